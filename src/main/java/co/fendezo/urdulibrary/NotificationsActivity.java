/*
 * Loads the notification rows once and shows them through an adapter that shares the same list. A
 * tap marks the tapped row read, both in memory and in the database, then redraws the list.
 * Notifications raised while this screen is open do not appear until it is opened again.
 */
package co.fendezo.urdulibrary;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import co.fendezo.urdulibrary.adapters.ArrayAdapterNotifications;
import co.fendezo.urdulibrary.dal.tblNotifications;
import co.fendezo.urdulibrary.misc.Global;

import java.util.ArrayList;

/**
 * The notifications the app has raised, newest first; tapping an unread one marks it read.
 */
public class NotificationsActivity extends BaseActivity {

	ArrayList<tblNotifications> lstNotifications;
	ArrayAdapterNotifications adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_titles);
		Global.context = this;
		setTitle("Notifications");

		lstNotifications = new tblNotifications().getNotifications();
		adapter = new ArrayAdapterNotifications(this, R.layout.notification_list_item, lstNotifications);

		ListView lstView = (ListView) findViewById(R.id.lstView);
		lstView.setEmptyView(findViewById(android.R.id.empty));
		lstView.setAdapter(adapter);
		lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the same list the adapter holds, so the tapped row and this
				// object are the same. An already-read row is simply written again.
				tblNotifications notification = lstNotifications.get(position);
				notification.bIsRead = true;
				// The row is saved to the database before the adapter is told to redraw.
				notification.update(notification);
				adapter.notifyDataSetChanged();
			}
		});
	}
}
