/*
 * Builds a list of contents from one title's bookmark rows, skipping any bookmark whose content
 * row no longer exists. A tap rebuilds the shared play list from all of the title's contents, not
 * just the bookmarked ones, so swiping in BookActivity moves through the whole title. The tapped
 * content's id is read back from the row's tag and sent as the "id" extra.
 */
package co.fendezo.urdulibrary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import co.fendezo.urdulibrary.adapters.ArrayAdapterContents;
import co.fendezo.urdulibrary.dal.tblBookmarks;
import co.fendezo.urdulibrary.dal.tblContents;
import co.fendezo.urdulibrary.dal.tblTitleSection;
import co.fendezo.urdulibrary.misc.Global;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Every bookmark of one title (the "titleid" extra, else Global.nSelectedTitleId); one opens its
 * content.
 */
public class BookmarksActivity extends BaseActivity {

	int nTitleId;
	ArrayList<tblContents> lstContents = new ArrayList<tblContents>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_titles);
		Global.context = this;
		setTitle("Bookmarks");

		// The "titleid" extra is a string and is parsed here, so a non-numeric value throws.
		nTitleId = getIntent().hasExtra("titleid")
				? Integer.parseInt(getIntent().getStringExtra("titleid"))
				: Global.nSelectedTitleId;

		tblContents content = new tblContents();
		for (tblBookmarks bookmark : new tblBookmarks().getAllBookmarksByTitleId(nTitleId)) {
			tblContents objContent = content.getContent(bookmark.nContentId);
			// Bookmarks whose content is missing are dropped, so the list can be shorter than the
			// bookmark count.
			if (objContent != null) {
				lstContents.add(objContent);
			}
		}
		tblTitleSection title = new tblTitleSection().getTitles(nTitleId);

		ListView lstView = (ListView) findViewById(R.id.lstView);
		lstView.setEmptyView(findViewById(android.R.id.empty));
		lstView.setAdapter(new ArrayAdapterContents(this, R.layout.content_list_item, lstContents,
				title != null ? title.strType : null));
		lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView lblContentTitle = (TextView) view.findViewById(R.id.lblContentTitle);
				Global.nSelectedTitleId = nTitleId;
				// The list is rebuilt on every tap and reversed into the order BookActivity's
				// swipes expect.
				Global.lstContentPlayList = new tblContents().getContents(nTitleId);
				Collections.reverse(Global.lstContentPlayList);
				Intent intent = new Intent(BookmarksActivity.this, BookActivity.class);
				// The tag is an Integer; it is sent as a string, which BookActivity parses back
				// with toString.
				intent.putExtra("id", lblContentTitle.getTag().toString());
				startActivity(intent);
			}
		});
	}
}
