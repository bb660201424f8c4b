/*
 * Shows the downloaded titles in a grid and opens ContentActivity for the one tapped, passing its
 * id through Global.nSelectedTitleId. The like and bookmark buttons read the title id from the
 * clicked view's tag. Results of data-sync calls arrive in callbackDownloadCompleteSuccess as a
 * key/value dictionary and are reported with toasts or stored locally.
 */
package co.fendezo.urdulibrary;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.fendezo.urdulibrary.adapters.ArrayAdapterBooksTitles;
import co.fendezo.urdulibrary.dal.tblTitleSection;
import co.fendezo.urdulibrary.misc.Global;
import co.fendezo.urdulibrary.misc.IDataImportResponse;
import co.fendezo.urdulibrary.webservice.serviceDataSync;

import com.ebookfrenzy.inappbilling.util.IabHelper;

import java.util.ArrayList;
import java.util.Dictionary;

public class DownloadsActivity extends BaseActivity implements IDataImportResponse {
	
	IabHelper _helper;
	
	tblTitleSection titleSection = new tblTitleSection();
	serviceDataSync dataImporter = new serviceDataSync();
	
	ArrayList<tblTitleSection> lstTitles;
	ArrayAdapterBooksTitles bookAdapter;
	
	
	int mainSectionId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_downloads);
		
		Global.context = this;
		
		setTitle("Titles");
		
		// The adapter and click listener are attached only when this list is non-null and
		// non-empty; otherwise bookAdapter stays null and only the empty view shows.
		lstTitles = titleSection.getDownloadedTitles();
		
		GridView grdLayout =  (GridView) findViewById(R.id.grdLayout);
		TextView emptyText = (TextView)findViewById(android.R.id.empty);
		grdLayout.setEmptyView(emptyText);
				
		if(lstTitles!=null && lstTitles.size() > 0) {
			bookAdapter = new ArrayAdapterBooksTitles(this, R.layout.title_books_list_item, lstTitles);
			grdLayout.setAdapter(bookAdapter);
		    grdLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {    
						RelativeLayout layoutItem =(RelativeLayout)v.findViewById(R.id.layoutItem);

						Intent activityContent = new Intent(DownloadsActivity.this, ContentActivity.class);
						// The id must be stored before startActivity because ContentActivity reads
						// Global.nSelectedTitleId in its onCreate.
						Global.nSelectedTitleId = Integer.parseInt(layoutItem.getTag().toString());
						startActivity(activityContent);
					}
			    	
			    });
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}
	
	private void selectItem(int position) {
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}
   
    private Menu menuOptions;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Kept so that onActivityResult can refresh the login details after the request with code
		// 1 returns.
		menuOptions = menu;
		
		setUserLoginInformation(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		 default:
			break;
		 }
		 return super.onOptionsItemSelected(item);
	}
	
	
	public void onLikeClick(View view) {
		// The list is cleared and refilled in place, rather than replaced, so the adapter that
		// holds the same list sees the new liked state after notifyDataSetChanged.
		int nId = Integer.parseInt(view.getTag().toString());
		titleSection.setTitleIsLiked(nId);
		
		lstTitles.clear();
		
		lstTitles.addAll(titleSection.getDownloadedTitles());
		
		bookAdapter.notifyDataSetChanged();
		
	}
	
	public void onBookmarksClick(View view) {
		int nId = Integer.parseInt(view.getTag().toString());
		Intent intent = new Intent(this, BookmarksActivity.class);
		intent.putExtra("titleid", String.valueOf(nId));
		startActivity(intent);
	}
	
	
	@Override
	public void callbackDownloadCompleteSuccess(Dictionary<String, String> response) {
		
		// The keys are checked in a fixed order (purchase, then downloadtitle, then
		// downloadsingle) and only the first matching branch runs. A "downloadtitle" value of "1"
		// marks the title in Global.nSelectedTitleId as downloaded and saves it.
		if(response.get("purchase")!=null && response.get("purchase").equals("1")) {
			Toast.makeText(DownloadsActivity.this, "Purchase successful", Toast.LENGTH_SHORT).show();
		} else if(response.get("purchase")!=null && response.get("purchase").equals("0")) {
			Toast.makeText(DownloadsActivity.this, "Purchase failed", Toast.LENGTH_SHORT).show();
		} else if(response.get("downloadtitle")!=null && response.get("downloadtitle").equals("1")) {
			titleSection = titleSection.getTitles(Global.nSelectedTitleId);
			titleSection.bIsDownloaded = true;
			titleSection.update(titleSection);
			Toast.makeText(DownloadsActivity.this, "Download successful", Toast.LENGTH_SHORT).show();
		} else if(response.get("downloadtitle")!=null && response.get("downloadtitle").equals("0")) {
			Toast.makeText(DownloadsActivity.this, "Download failed", Toast.LENGTH_SHORT).show();
		} else if(response.get("downloadsingle")!=null && response.get("downloadsingle").equals("1")) {
			bookAdapter.refresh();
		} else if(response.get("downloadsingle")!=null && response.get("downloadsingle").equals("0")) {
			Toast.makeText(DownloadsActivity.this, "Download failed", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 with RESULT_OK refreshes the login menu; the result is then offered to
		// the billing helper whenever one exists.
		if (resultCode == RESULT_OK && requestCode == 1) {
			setUserLoginInformation(menuOptions);
		} 
		// _helper is never set up in this activity
		if (_helper == null || !_helper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		
		}
	}

}
