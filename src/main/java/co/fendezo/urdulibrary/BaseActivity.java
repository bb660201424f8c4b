/*
 * Common base for the app's screens: it sets Global.context on creation, handles the shared
 * options-menu items and drawer positions, and offers sign-in, sign-out, share, rate and follow
 * actions. Global.bIsLoggedIn decides whether the login item asks to sign out or starts
 * LoginActivity with request code 1. setUserLoginInformation changes that item's label.
 * checkForUpdatesCallback compares a version from the dictionary with the local database version
 * and, once the user confirms, rebuilds Global.dbHelper with the newer one. UpdateLibraryData does
 * the same using the current version plus one. The IDataImportResponse callbacks are empty here
 * for subclasses to override.
 */
package co.fendezo.urdulibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import co.fendezo.urdulibrary.dal.MySQLiteHelper;
import co.fendezo.urdulibrary.dal.tblUserInfo;
import co.fendezo.urdulibrary.misc.Global;
import co.fendezo.urdulibrary.misc.IDataImportResponse;

import com.ebookfrenzy.inappbilling.util.IabHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Dictionary;

public class BaseActivity extends Activity implements IDataImportResponse {

	IabHelper _helper;
	/**
	 * Used by userLogout to delete the stored user record.
	 */
	tblUserInfo _user = new tblUserInfo();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		Global.context = this;
	}
	
	/**
	 * Request code 1 matches what subclasses check in onActivityResult to refresh the login label.
	 */
	public void onSignInClick(View v){
		startActivityForResult(new Intent(this, LoginActivity.class), 1);
	}
	
	/**
	 * Inflates nothing; subclasses inflate R.menu.main themselves.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    return true;
	}

	
	private void shareMyApp(){
		Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Urdu Library (Open it in Google Play Store to Download the Application)");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=co.fendezo.urdulibrary");
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share via"));
	}

	private void followUs(){
        String facebookPage = "fb://page/100000000000000";
        String facebookID = "100000000000000";
 
        // Prefer the Facebook app, fall back to the mobile site
        try{
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookPage)));
        } catch(ActivityNotFoundException e){
        	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://touch.facebook.com/pages/x/" + facebookID)));
        }
	}
	
	/**
	 * Tries the market: scheme first; if no app handles it, ActivityNotFoundException falls back
	 * to the https store page.
	 */
	public void rateApp() {
	    try {
	        Intent rateIntent = rateIntentForUrl("market://details");
	        startActivity(rateIntent);
	    } catch (ActivityNotFoundException e) {
	        Intent rateIntent = rateIntentForUrl("https://play.google.com/store/apps/details");
	        startActivity(rateIntent);
	    }
	}

	private Intent rateIntentForUrl(String url) {
	    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getPackageName())));
	    // NO_HISTORY keeps the store page off the back stack, and MULTIPLE_TASK with NEW_DOCUMENT
	    // on API 21+, or CLEAR_WHEN_TASK_RESET before it, opens it apart from this app's task.
	    int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
	    if (Build.VERSION.SDK_INT >= 21) {
	        flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
	    } else {
	        //noinspection deprecation
	        flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
	    }
	    intent.addFlags(flags);
	    return intent;
	}
	
	/**
	 * Bookmarks and downloads return true at once; search and login fall through to super after
	 * acting.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();
	    if(id == R.id.btnMenuBookmarks)
	    {
	    	// Global.context is whichever screen last set it in onCreate.
	    	Intent intent = new Intent(Global.context, BookmarksActivity.class);
	    	startActivity(intent);
	    	return true;
	    } 
	    if(id == R.id.btnMenuDownloads)
	    {
	    	Intent intent = new Intent(Global.context, ActivityDownloads.class);
	    	startActivity(intent);
	    	return true;
	    } else if (id == R.id.btnMenuSearch) {
	        Intent intent = new Intent(BaseActivity.this, SearchResultsActivity.class);
	        startActivity(intent);
	    } else if(id == R.id.btnMenuLogin)
	    {
	    	// When signed in, a confirm dialog runs userLogout on Yes and relabels the item "Sign
	    	// In"; No just closes it.
	    	if(Global.bIsLoggedIn){
	    		
	    		new AlertDialog.Builder(this)
	    	    .setTitle("Sign out")
	    	    .setMessage("Sure to sign out?")
	    	    .setIcon(android.R.drawable.ic_dialog_alert)
	    	    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	BaseActivity.this.userLogout();
                	item.setTitle("Sign In");
                }
         })
         .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) { 
                 // do nothing
             }
         })
	     .show();
	    
	    	}else 
	    	{
	    	startActivityForResult(new Intent(this, LoginActivity.class), 1);
	    	}
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	
	
	private void writeToSD() throws IOException {
		String external = Environment.getExternalStorageDirectory().toString();

	    File sd = new File(external);
		if (sd.canWrite()) {
			
	        File currentDB = new File(Global.dbHelper.getDatabaseName());
	        File backupDB = new File(external + "/files/", "backupdb.db");

	        if (currentDB.exists()) {
	            FileChannel src = new FileInputStream(currentDB).getChannel();
	            FileChannel dst = new FileOutputStream(backupDB).getChannel();
	            dst.transferFrom(src, 0, src.size());
	            src.close();
	            dst.close();
	        }
	    }

	}

	public void userLogout(){
		if (Global.objUser.strType.equals(Global.tblUserInfoLoginTypes.facebook.toString())) {
		}else if (Global.objUser.strType.equals(Global.tblUserInfoLoginTypes.googleplus)) {
		}
		// Deletes the stored user record, then refreshes the shared user object through
		// Global.setUserObject.
		_user.delete();
		Global.setUserObject();
		
		Toast.makeText(this, "Sign out successful", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Drawer positions 1 to 7 map to screens or actions; any other position does nothing. Position
	 * 2 opens DownloadsActivity, not ActivityDownloads.
	 */
	public class DrawerItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			if(position == 1){
				Intent intent = new Intent(Global.context, AllBookmarksActivity.class); 
				BaseActivity.this.startActivity(intent);
			} else if(position == 2) {
				Intent intent = new Intent(Global.context, DownloadsActivity.class); 
				BaseActivity.this.startActivity(intent);
			} else if (position == 3) {
				Intent intent = new Intent(Global.context, NotificationsActivity.class);
				startActivity(intent);
			} else if (position == 4) {
				Intent intent = new Intent(Global.context, MemoryManageActivity.class);
				startActivity(intent);
			} else if (position == 5) {
				shareMyApp();
			} else if (position == 6) {
				rateApp();
			} else if(position == 7){
				followUs();
			} 
		}
	}
	
	/**
	 * Empty here; screens such as ActivityDownloads override it to react to results.
	 */
	@Override
	public void callbackDownloadCompleteSuccess(Dictionary<String, String> obj) {
		
		
	}

	public void callbackDownloadCompleteFailure() {
		
	}
	/**
	 * Only ever sets "Sign Out", and only when the item exists and the user is logged in; the
	 * label goes back to "Sign In" in the sign-out dialog.
	 */
	public void setUserLoginInformation(Menu menuOptions){
		MenuItem mi = menuOptions.findItem(R.id.btnMenuLogin);
		if(mi != null && Global.bIsLoggedIn){
			mi.setTitle("Sign Out");
		}
	}
	
	
	public void checkForUpdatesCallback(Dictionary<String, String> obj){
		// Expects "param1" to hold an integer version; a missing key or non-numeric text throws.
		int version = Integer.parseInt(obj.get("param1").toString());
    	// For example a version of 5 against a local 4 shows the prompt, and Yes builds the helper
    	// with 5; a local 5 shows "No Update Available".
    	if(version > Global.getDatabaseVersion(Global.context)){
    		AlertDialog.Builder alert = new AlertDialog.Builder(Global.context);

        	alert.setTitle("Update Available");
        	alert.setMessage("Would you like to update?");
        	alert.setIcon(android.R.drawable.ic_dialog_alert);

        	alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {
        	  Global.dbHelper = new MySQLiteHelper(Global.context, version);
        	  return;
        	  }
        	});

        	alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {
        	  Toast.makeText(Global.context, "Not Updating", Toast.LENGTH_SHORT).show();
        	  return;
        	  }
        	});

        	alert.show();
    	}else {
    		Toast.makeText(Global.context, "No Update Available", Toast.LENGTH_SHORT).show();
    	}
	}
	
	public void UpdateLibraryData(){
		// Raises the version by one without any server check; for example local version 3 gives a
		// helper built with 4.
		int version = Global.getDatabaseVersion(Global.context)+1;
   	  Global.dbHelper = new MySQLiteHelper(Global.context, version);
	}
}
