/*
 * Lists titles that have bookmarks: either the single title passed as the "titleid" extra, or
 * every title that tblBookmarks reports. onMoreClick opens BookmarksActivity for the tapped title
 * through Global.nSelectedTitleId. StartContent loads the selected title's contents into the
 * shared playlist, reversed, and opens BookActivity on a given bookmark id.
 */
package co.fendezo.urdulibrary;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import co.fendezo.urdulibrary.adapters.ArrayAdapterAllBookmarks;
import co.fendezo.urdulibrary.dal.tblBookmarks;
import co.fendezo.urdulibrary.dal.tblContents;
import co.fendezo.urdulibrary.misc.Global;

import java.util.ArrayList;
import java.util.Collections;

public class AllBookmarksActivity extends BaseActivity {
	ArrayList<Integer> lstBookmarkTitles;
	tblBookmarks _bookmarks = new tblBookmarks();
	private Menu menuOptions;
	ListView lstViewBookmarks;
	tblContents content = new tblContents();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_bookmarks);
		Global.context = this;
		setTitle("Favorites");
		if(this.getIntent().hasExtra("titleid"))
		{
			Bundle bundle = getIntent().getExtras();
			// The extra is a string, so a non-numeric value makes parseInt throw.
			int iTitleID = Integer.parseInt(bundle.getString("titleid"));
			lstBookmarkTitles = new ArrayList<Integer>();
			lstBookmarkTitles.add(iTitleID);
		} else {
			// With no extra, every title that has bookmarks is listed.
			lstBookmarkTitles = _bookmarks.getBookmarksTitles();
			
		}
		ArrayAdapterAllBookmarks adapter = new ArrayAdapterAllBookmarks(this, R.layout.item_bookmark, lstBookmarkTitles);
		lstViewBookmarks = (ListView) findViewById(R.id.lstViewBookmarks);
		TextView emptyView = (TextView) findViewById(android.R.id.empty);
		lstViewBookmarks.setEmptyView(emptyView);
		lstViewBookmarks.setAdapter(adapter);
		
	}
	
	public void onMoreClick(View v){
		Intent intent = new Intent(this, BookmarksActivity.class);
		// The title id travels through the global, not as an extra, and is read from the clicked
		// view's tag.
		Global.nSelectedTitleId = Integer.parseInt(v.getTag().toString());
		startActivity(intent);
	}
	
	/**
	 * Relies on Global.nSelectedTitleId already being set before the call; this method does not
	 * set it.
	 */
	public void StartContent(String sBookmarkId ) {
		content = new tblContents();
		Global.lstContentPlayList = content.getContents(Global.nSelectedTitleId);
		// Reversed in place, so the playlist runs opposite to the order getContents returns; for
		// example [a, b, c] becomes [c, b, a].
		Collections.reverse(Global.lstContentPlayList);
		Intent intent = new Intent(AllBookmarksActivity.this, BookActivity.class); 
		// The bookmark id is passed unchanged as the string extra "id".
		intent.putExtra("id", sBookmarkId);
		AllBookmarksActivity.this.startActivity(intent);
		
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);
	
		// Same handling as the downloads screen: only RESULT_OK with request code 1 relabels the
		// login item.
		if (resultCode == RESULT_OK){
		    switch(requestCode){
		        case 1:
		        	setUserLoginInformation(this.menuOptions);
		            break;
		    }
		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.main, menu);
		this.menuOptions = menu;
		setUserLoginInformation(menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();
	    return super.onOptionsItemSelected(item);
	}
	
	
}
