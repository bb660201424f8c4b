/*
 * Sets up the process-wide state in Global before any screen reads it: the data directory, the
 * database helper and the signed-in user. When the database is empty it requests the initial data,
 * and the reply carrying "SyncPrimary" fills the topic list and starts ContentsSyncService.
 * Otherwise topics show at once, AutoDataSync starts, any incomplete contents sync is resumed, and
 * an update check runs. The options menu is kept so that a successful sign-in result can refresh
 * the login entries and the drawer.
 */
package co.fendezo.urdulibrary;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import co.fendezo.urdulibrary.adapters.ArrayAdapterDrawer;
import co.fendezo.urdulibrary.adapters.ArrayAdapterTopics;
import co.fendezo.urdulibrary.dal.MySQLiteHelper;
import co.fendezo.urdulibrary.dal.tblMainSection;
import co.fendezo.urdulibrary.dal.tblTitleSection;
import co.fendezo.urdulibrary.misc.Global;
import co.fendezo.urdulibrary.service.ContentsSyncService;
import co.fendezo.urdulibrary.webservice.serviceDataSync;

import java.io.File;
import java.util.Dictionary;

/**
 * The start: sets up the shared state, imports the library on the first start, and lists the
 * topics beside the drawer.
 */
public class MainActivity extends BaseActivity {

	private Menu menuOptions;
	ListView lstDrawer;
	ListView lstTopics;
	ArrayAdapterDrawer drawerAdapter;
	serviceDataSync service = new serviceDataSync();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Global.context = this;

		// Other classes join paths as strAppDataDir + titleId + "/" + file. For example, title 7
		// with file "a.jpg" maps to ".../files/library/7/a.jpg".
		Global.strAppDataDir = getFilesDir().getAbsolutePath() + "/library/";
		new File(Global.strAppDataDir).mkdirs();
		// The helper is assigned before any table class is used on this screen.
		Global.dbHelper = new MySQLiteHelper(this);
		Global.setUserObject();

		lstDrawer = (ListView) findViewById(R.id.lstDrawer);
		drawerAdapter = new ArrayAdapterDrawer(this, R.layout.drawer_list_item, getResources().getStringArray(R.array.drawer_items));
		lstDrawer.setAdapter(drawerAdapter);
		lstDrawer.setOnItemClickListener(new DrawerItemClickListener());

		lstTopics = (ListView) findViewById(R.id.lstTopics);
		lstTopics.setEmptyView(findViewById(android.R.id.empty));
		lstTopics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView lblTopic = (TextView) view.findViewById(R.id.lblTopic);
				Intent intent = new Intent(MainActivity.this, TitlesActivity.class);
				// The topic row's tag is parsed to an int because TitlesActivity reads the extra
				// with getIntExtra, which falls back to 0 for any other type.
				intent.putExtra("mainSectionId", Integer.parseInt(lblTopic.getTag().toString()));
				startActivity(intent);
			}
		});

		// First start: the topics are shown only when the "SyncPrimary" reply arrives in
		// callbackDownloadCompleteSuccess.
		if (!Global.dbHelper.hasData()) {
			service.downloadInitialData(this);
		} else {
			showTopics();
			startService(new Intent(this, AutoDataSync.class));
			// Resumes a contents sync that did not finish in an earlier run.
			if (new tblTitleSection().hasIncompleteSync()) {
				startService(new Intent(this, ContentsSyncService.class));
			}
			service.checkForUpdates(this);
		}
	}

	private void showTopics() {
		lstTopics.setAdapter(new ArrayAdapterTopics(this, R.layout.topic_list_item, new tblMainSection().getSections()));
	}

	@Override
	public void callbackDownloadCompleteSuccess(Dictionary<String, String> response) {
		// Only the initial-data reply is acted on; other keys are ignored.
		if (response.get("SyncPrimary") != null) {
			showTopics();
			startService(new Intent(this, ContentsSyncService.class));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		// This stays null until the menu is created, which is why onActivityResult checks it.
		menuOptions = menu;
		setUserLoginInformation(menu);
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK with request code 1 refreshes anything; every other result is ignored.
		if (resultCode == RESULT_OK && requestCode == 1) {
			if (menuOptions != null) {
				setUserLoginInformation(menuOptions);
			}
			drawerAdapter.notifyDataSetChanged();
		}
	}
}
