/*
 * Lists each title with the disk space its downloaded files take, read through
 * tblTitleSection.getTitlesWithDirSize into a grid. Tapping a grid item stores the title id in
 * Global.nSelectedTitleId and opens ContentActivity. An item's clear button asks for confirmation.
 * clearMemoryTask then deletes the title folder's contents on a worker thread and marks the title
 * as not downloaded. Back on the UI thread, it rebuilds the adapter from a fresh query. The grid's
 * empty view shows when the query returns no titles.
 */
package co.fendezo.urdulibrary;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.fendezo.urdulibrary.adapters.ArrayAdapterMemoryManagement;
import co.fendezo.urdulibrary.dal.tblTitleSection;
import co.fendezo.urdulibrary.misc.Global;
import co.fendezo.urdulibrary.misc.IDataImportResponse;

import com.ebookfrenzy.inappbilling.util.IabHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Dictionary;

/*
 * This class present interface to show data of what contents are downloaded against what title
 * and how much space consumed by each title
 */

public class MemoryManageActivity extends BaseActivity implements IDataImportResponse {
	
	IabHelper _helper;
	private Menu menuOptions;
	ArrayAdapterMemoryManagement bookAdapter;
	ArrayList<tblTitleSection> lstTitles;
	/**
	 * Used on the UI thread for the grid's queries, both at start and in refreshAdapter; the
	 * background task makes its own instance.
	 */
	tblTitleSection titleSection = new tblTitleSection();
	int mainSectionId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_downloads);
		
		Global.context=this; 	
		
		lstTitles=titleSection.getTitlesWithDirSize();
		
		GridView grdLayout = (GridView) findViewById(R.id.grdLayout);
		TextView txtNoData= (TextView)findViewById(android.R.id.empty);
        // The view android.R.id.empty from the layout is shown in place of the grid whenever the
        // adapter holds no titles.
        grdLayout.setEmptyView(txtNoData);
		
		bookAdapter = new ArrayAdapterMemoryManagement(this, R.layout.title_books_list_item_memory_management, lstTitles);
		grdLayout.setAdapter(bookAdapter);
		
		grdLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				RelativeLayout l = (RelativeLayout) view.findViewById(R.id.layoutItem);
				
				Intent intentBookContents = new Intent(MemoryManageActivity.this, ContentActivity.class);
				// Each item's layoutItem tag holds the title id as text; it reaches
				// ContentActivity through the shared Global field, not the intent, so it must be
				// set before startActivity.
				Global.nSelectedTitleId = Integer.parseInt(l.getTag().toString());
				startActivity(intentBookContents);
			}
			
		});
	}
	
	public void onClearClick(View view){
		// The clear button's tag carries the title id; it is final so the dialog listener can read
		// it later.
		final int id=Integer.parseInt(view.getTag().toString());
		AlertDialog.Builder alert = new AlertDialog.Builder(MemoryManageActivity.this); 

		alert.setTitle("Confirmation");
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.setMessage("Are you sure to delete?");
		 
		// Not cancelable, so the dialog closes only through Yes or No.
		alert.setCancelable(false);

		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {

			// The title folder path is the app data dir plus the id and a slash, e.g. "12/" for
			// title 12; the task receives the path and the id as two Object params.
			String path=Global.strAppDataDir + id + "/";
			new clearMemoryTask().execute(path,id);

		}
		});

		alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {

		      dialog.cancel();  

		     }
		});
		alert.create().show();
	}
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread, doInBackground on a worker; params[0]
	 * is the folder path and params[1] the title id.
	 */
	public class clearMemoryTask extends AsyncTask<Object, String, Boolean>{
		
		ProgressDialog progress;
		tblTitleSection titleSection;
		int titleId=0;

		@Override
		protected void onPreExecute() {
			progress = new ProgressDialog(MemoryManageActivity.this);		
			progress.setTitle("Refreshing");
			progress.setMessage("Please Wait....");
			progress.show();
		}

		@Override
		protected Boolean doInBackground(Object[] params) {
			 
			File fDir= new File(params[0].toString());
			// The id is parsed from its string form, so the caller may pass an Integer or a
			// String.
			titleId=Integer.parseInt(params[1].toString());
			Boolean isCleared = clear(fDir);	
			if(isCleared){
				
				titleSection = new tblTitleSection();
				// Reloads the title row by id; when no row matches this is null and no flag is
				// written.
				titleSection=titleSection.getTitles(titleId);
				
				if(titleSection!=null){
					
					titleSection.bIsDownloaded=false;
					titleSection.update(titleSection);
					
				}
				
			}
			return null;
		}
		
		/**
		 * Runs on the UI thread once the background work ends, whatever it returned; the dialog is
		 * dismissed first, then the grid is re-queried so the sizes reflect the deletion.
		 */
		protected void onPostExecute(Boolean isCleared){

			if (progress != null) 
			if (progress.isShowing()){
		         progress.dismiss();
		         progress = null;
			}
			
			refreshAdapter();		
		}
		
		/**
		 * Deletes each top-level entry of dir except the kept ones; a missing or empty folder is
		 * left alone. Returns true in every case, so doInBackground always goes on to update the
		 * title row.
		 */
		public boolean clear(File dir) {
			
			if(dir.exists()){
				if(dir.list().length>0){
			
			    for (String child : dir.list()) {
			    	// thumbnails and the .nomedia marker are kept
			    	if(!child.equals("thumbs") && !child.equals(".nomedia")){
				        deleteFiles(new File(dir + "/" + child));	
			    	}
			    }
			  }				
		   }
		  
		   return true;
		}
		
		/**
		 * Depth-first delete. A child folder holding entries is emptied by recursion before it is
		 * deleted itself, because File.delete removes only empty folders. Plain files and empty
		 * folders are deleted directly. Example: for a/b/c.mp3 this deletes c.mp3, then b, then a.
		 */
		public void deleteFiles(File fileOrDirectory) {
			
			if (fileOrDirectory.isDirectory()){

				if (fileOrDirectory.listFiles().length > 0) {
					for (String child : fileOrDirectory.list()) {

						File fileObject = new File(fileOrDirectory.getAbsolutePath() + "/" + child);

						if (fileObject.isDirectory()) {
							if (fileObject.listFiles().length > 0) {
								deleteFiles(fileObject);
							}
						}
						fileObject.delete();

					}
				}
			}
			
			fileOrDirectory.delete();
		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the options menu stays empty here.
		return true;
	}

	/* (non-Java-doc)
	 * @see android.app.Activity#onPostCreate(android.os.Bundle)
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	/* (non-Java-doc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/* (non-Java-doc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Replaces the adapter's items with a fresh query so the sizes shown match the files left on
	 * disk.
	 */
	private void refreshAdapter() {
		bookAdapter.clear();
		lstTitles=titleSection.getTitlesWithDirSize();
		bookAdapter.addAll(lstTitles);

		Log.i("delete", "adapter size "+String.valueOf(lstTitles.size()));
		bookAdapter.notifyDataSetChanged();
	}
	
	/* (non-Java-doc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful result of request 1 refreshes the login entries of the options menu.
		if (resultCode == RESULT_OK && requestCode == 1)
        {
            setUserLoginInformation(menuOptions);
        }
		// Results the billing helper does not handle are passed to the base class again.
		if(_helper != null && !_helper.handleActivityResult(requestCode,resultCode, data)){
			super.onActivityResult(requestCode, resultCode,data);
		}
	}

	/**
	 * Required by IDataImportResponse; this screen does nothing when a download finishes.
	 */
	@Override
	public void callbackDownloadCompleteSuccess(Dictionary<String, String> values) {
		
		
	}

}
