/*
 * Shows the titles that the local store marks as downloaded and opens a title's content or
 * bookmarks when a row or one of its buttons is tapped. onCreate loads lstTitles once and gives
 * that same list to the adapter, so later refreshes clear and refill it instead of replacing it. A
 * row tap or a view click writes the title id to Global.nSelectedTitleId before starting
 * ContentActivity. Purchase and download results arrive through callbackDownloadCompleteSuccess,
 * which picks its action from flag keys in the dictionary. The options menu is kept so the login
 * label can be updated when a screen started with request code 1 returns.
 */
package co.fendezo.urdulibrary;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.fendezo.urdulibrary.adapters.ArrayAdapterDownloadedTitles;
import co.fendezo.urdulibrary.dal.tblTitleSection;
import co.fendezo.urdulibrary.misc.Global;
import co.fendezo.urdulibrary.misc.IDataImportResponse;
import co.fendezo.urdulibrary.webservice.serviceDataSync;

import com.ebookfrenzy.inappbilling.util.IabHelper;

import java.util.ArrayList;
import java.util.Dictionary;

public class ActivityDownloads extends BaseActivity implements IDataImportResponse {


	/**
	 * Saved in onCreateOptionsMenu so onActivityResult can relabel the login item; it stays null
	 * until the menu has been created.
	 */
	private Menu menuOptions;
	tblTitleSection titleSection = new tblTitleSection();
	ArrayList<tblTitleSection> lstTitles;
	LinearLayout.LayoutParams _layoutParams;
	serviceDataSync dataImporter = new serviceDataSync();
	ArrayAdapterDownloadedTitles adapter;
	IabHelper _helper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_titles);
		// Points the shared context at this screen, so BaseActivity's menu and drawer handlers
		// that use Global.context start their screens from here.
		Global.context = this;
		
		setTitle("My Downloads");
		_layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		_layoutParams.setMargins(25, 20, 25, 5);
		// This exact list instance goes to the adapter below, so later changes must be made to
		// this list for adapter.refresh to show them.
		lstTitles = titleSection.getDownloadedTitles();
		Log.i("downloaded", String.valueOf(lstTitles.size()));
		ListView lst = (ListView)findViewById(R.id.lstView);
		TextView emptyView = (TextView)findViewById(android.R.id.empty);
	    // The ListView switches to the empty TextView whenever the adapter has zero rows.
	    lst.setEmptyView(emptyView);
		adapter = new ArrayAdapterDownloadedTitles(this, R.layout.title_download_list_item, lstTitles);
	    lst.setAdapter(adapter);
		lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The title id is read from lblTitle's tag, so each row's label must carry the
				// numeric id as text, or parseInt throws.
				TextView t = ((TextView)view.findViewById(R.id.lblTitle));
				Intent intent = new Intent(ActivityDownloads.this, ContentActivity.class); 
				Global.nSelectedTitleId = Integer.parseInt(t.getTag().toString());
				// Request code 1 is the one onActivityResult handles to refresh the login menu
				// item when ContentActivity returns OK.
				ActivityDownloads.this.startActivityForResult(intent, 1);
			}
			
		});
		
	}
	
	/**
	 * The clicked view's tag must hold the title id as text; it is passed on as the string extra
	 * "titleid", not through the global.
	 */
	public void onBookmarksClick(View v){
		int iTitleID = Integer.parseInt(v.getTag().toString());
		Intent intent = new Intent(ActivityDownloads.this, BookmarksActivity.class); 
		intent.putExtra("titleid", String.valueOf(iTitleID));
		ActivityDownloads.this.startActivity(intent);
	}
	
	
	/**
	 * Unlike a row tap, this starts ContentActivity without a request code, so returning from it
	 * does not refresh the login item.
	 */
	public void onViewClick(View v){
		int iTitleID = Integer.parseInt(v.getTag().toString());
		Intent intent = new Intent(ActivityDownloads.this, ContentActivity.class); 
		Global.nSelectedTitleId = iTitleID;
		ActivityDownloads.this.startActivity(intent);
	}
	
	
	/**
	 * Keys are tested in the order purchase, downloadtitle, downloadsingle, and the first match
	 * wins; absent keys or values other than "1" and "0" do nothing. For example
	 * {"downloadtitle":"1"} marks the title in Global.nSelectedTitleId as downloaded.
	 */
	@Override
	public void callbackDownloadCompleteSuccess(Dictionary<String, String> obj) {
		
			if(obj.get("purchase")!=null && obj.get("purchase").equals("1"))
			{
				Toast.makeText(this, "Purchase successful", Toast.LENGTH_SHORT).show();
			} else if(obj.get("purchase")!=null && obj.get("purchase").equals("0"))
			{
				// Clear and addAll keep the adapter's list instance, so refresh shows the reloaded
				// titles.
				lstTitles.clear();
				lstTitles.addAll(titleSection.getDownloadedTitles());
				adapter.refresh();
				
				Toast.makeText(this, "Purchase failed", Toast.LENGTH_SHORT).show();
			
		} else if(obj.get("downloadtitle")!=null && obj.get("downloadtitle").equals("1"))
		{
			// Replaces the titleSection field with the selected title's record, sets its
			// downloaded flag and saves it; the visible list is not reloaded here.
			titleSection = titleSection.getTitles(Global.nSelectedTitleId);
			titleSection.bIsDownloaded = true;
			titleSection.update(titleSection);
				
				Toast.makeText(this, "Download successful", Toast.LENGTH_SHORT).show();
			
		} else if(obj.get("downloadtitle")!=null && obj.get("downloadtitle").equals("0"))
		{
			Toast.makeText(this, "Download failed", Toast.LENGTH_SHORT).show();
		} else if(obj.get("downloadsingle")!=null && obj.get("downloadsingle").equals("1"))
		{
		adapter.refresh();
		
		} else if(obj.get("downloadsingle")!=null && obj.get("downloadsingle").equals("0"))
		{
		Toast.makeText(this, "Download failed", Toast.LENGTH_SHORT).show();
		}
		
	}

	
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);
	
		// Only RESULT_OK with request code 1 is handled; other results just go to super.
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
		// Kept so onActivityResult can update the same menu later.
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
