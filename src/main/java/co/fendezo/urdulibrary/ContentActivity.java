/*
 * Shows the detail screen for the title in Global.nSelectedTitleId and launches its contents for
 * reading or playback. onCreate loads the title record, marks it viewed, and fills in the cover,
 * counts, author, purchase button and contents list; it finishes at once when no title is found. A
 * purchase runs through the confirmation dialog, IabHelper setup, the purchase flow and
 * purchaseFinishedListener, then into purchaseSuccess or purchaseFailure, which mark the title
 * purchased and call startDownload. The fields titleSection, content, strContentId, type and
 * _helper are shared across these callbacks.
 */
package co.fendezo.urdulibrary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.fendezo.urdulibrary.adapters.ArrayAdapterContents;
import co.fendezo.urdulibrary.dal.tblContents;
import co.fendezo.urdulibrary.dal.tblTitleSection;
import co.fendezo.urdulibrary.misc.Global;
import co.fendezo.urdulibrary.service.BookDownloadService;
import co.fendezo.urdulibrary.webservice.serviceDataSync;

import com.ebookfrenzy.inappbilling.util.IabHelper;
import com.ebookfrenzy.inappbilling.util.IabResult;
import com.ebookfrenzy.inappbilling.util.Purchase;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Dictionary;

public class ContentActivity extends BaseActivity {
	
	/**
	 * Created anew each time "Yes" is chosen in the purchase dialog and disposed after a purchase
	 * result or in onDestroy; it stays null until the first purchase attempt, which
	 * onActivityResult checks before forwarding.
	 */
	IabHelper _helper;
	private Menu menuOptions;
	/**
	 * Reused as scratch: it holds the cover record, then serves as the query object for the index,
	 * then holds the tapped item.
	 */
	tblContents content = new tblContents();
	private tblTitleSection titleSection = new tblTitleSection();
	ArrayList<tblContents> lstIndexContents;
	/**
	 * Set from the tapped row before StartContent runs, and passed on to BookActivity as a String
	 * "id" extra.
	 */
	String strContentId;
	Button btnPurchase;
	String type;
	
	serviceDataSync service = new serviceDataSync();
	
	InterstitialAd interstitialAd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content);
		Global.context = this;
		// The title is needed by every later step, so the activity finishes and returns here when
		// the lookup gives null.
		titleSection = titleSection.getTitles(Global.nSelectedTitleId);
		if (titleSection != null) {
			titleSection.setTitleIsViewed(Global.nSelectedTitleId);
			setTitle(titleSection.strTitle);
		} else {
			finish();
			return;
		}
		
		RelativeLayout layoutCover = (RelativeLayout) findViewById(R.id.layoutCover);
		TextView lblTitle = (TextView) findViewById(R.id.lblTitle);
		
		content = new tblContents();
		content = content.getCoverWithoutAvailableCheck(Global.nSelectedTitleId);
		if (content != null) {
			// Without a cached thumbnail the plain background and the title text are shown and a
			// cover download is requested; otherwise the image is decoded from strAppDataDir +
			// section id + "/thumbs/" + file name (section 12 and "a.jpg" give
			// "<dataDir>12/thumbs/a.jpg") and the title label is cleared.
			if (!Global.isThumbFileExists(content.nTitleSectionId, content.strFileName)) {
				layoutCover.setBackgroundColor(getResources().getColor(R.color.clrActivityBG));
				lblTitle.setText(titleSection.strTitle);		
							
				service = new serviceDataSync();
				service.downloadCover(this, content);
					
			} else {
				String strPath = Global.strAppDataDir + String.valueOf(content.nTitleSectionId) + "/thumbs/" + content.strFileName;
				Bitmap bmp = BitmapFactory.decodeFile(strPath);		
				
				layoutCover.setBackgroundDrawable(new BitmapDrawable(bmp));	
				
				lblTitle.setText("");
			}
		} else {
			lblTitle.setText(titleSection.strTitle);	
			layoutCover.setBackgroundColor(getResources().getColor(R.color.clrActivityBG));	
		}
		
		TextView lblLikesCount = (TextView) findViewById(R.id.lblLikesCount);
		lblLikesCount.setText(String.valueOf(titleSection.nNoOfLikes));
		
		TextView lblDownloadsCount = (TextView) findViewById(R.id.lblDownloadsCount);
		lblDownloadsCount.setText(String.valueOf(titleSection.nNoOfDownloads));
		
		TextView lblAuthor =(TextView) findViewById(R.id.lblAuthor);
		
		lblAuthor.setText(String.valueOf(titleSection.strWriter));
		btnPurchase = (Button) findViewById(R.id.btnPurchase);
		
		Log.i("purchased", String.valueOf(titleSection.bIsPurchased));
		
		// Once the title is purchased the button is hidden, so onPurchaseClick can only be reached
		// for unpurchased titles.
		if (titleSection.bIsPurchased == true) {
			btnPurchase.setVisibility(View.INVISIBLE);
		} else {
			btnPurchase.setVisibility(View.VISIBLE);
		}
		
		content = new tblContents();
		lstIndexContents = content.getContentsIndex(Global.nSelectedTitleId);
		
		type = titleSection.strType;
		
		ListView lstView =  (ListView) findViewById(R.id.lstView);
		TextView emptyText = (TextView)findViewById(android.R.id.empty);
		lstView.setEmptyView(emptyText);
		lstView.setAdapter(new ArrayAdapterContents(this, R.layout.content_list_item, lstIndexContents, type));
		lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				
				TextView txtContentId = (TextView) v.findViewById(R.id.lblContentTitle);
				// The content id comes from the tag on the row's title label; Integer.parseInt
				// throws if that tag is not numeric, and StartContent reads strContentId, so it
				// has to be set first.
				strContentId = txtContentId.getTag().toString();
				
				
				content = new tblContents();
				content = content.getContent(Integer.parseInt(strContentId));
				
				StartContent();
				
			}
			
		});
	
	}


	public void onBookmarksClick(View view) {
		Intent intent = new Intent(this, BookmarksActivity.class);
		intent.putExtra("titleid", String.valueOf(Global.nSelectedTitleId));
		startActivity(intent);
	}
	public void onDownloadClick(View view) {
		
		startDownload();

	}	
		
	
	


	/**
	 * When no position is stored (0), the first item of getContents is used, picked before the
	 * list is reversed; otherwise the stored content id is looked up. The reversed list becomes
	 * the shared playlist. "Audio" opens PlayerActivity and "Books" opens BookActivity; any other
	 * type does nothing, and an empty list returns early. The local titleSection shadows the
	 * field.
	 */
	public void onLastReadPositionClick(View view) {
		tblTitleSection titleSection = new tblTitleSection();
		titleSection = titleSection.getTitles(Global.nSelectedTitleId);
		
		tblContents content = new tblContents();
		ArrayList<tblContents> alContents = content.getContents(Global.nSelectedTitleId);
		if (alContents.isEmpty()) {
			return;
		}
		
		if (titleSection.nLastReadPosition == 0) {
			content = alContents.get(0);
		} else {
			content = content.getContent(titleSection.nLastReadPosition);
		}
		
		Collections.reverse(alContents);
		
		Global.lstContentPlayList = alContents;
		if (titleSection.strType.equals("Audio")) {
			Intent intent = new Intent(ContentActivity.this, PlayerActivity.class);
			intent.putExtra("id", content.nId);
			intent.putExtra("type", titleSection.strType);
			startActivity(intent);
		} else if (titleSection.strType.equals("Books")) {
			Intent intent = new Intent(ContentActivity.this, BookActivity.class);
			intent.putExtra("id", content.nId);
			startActivity(intent);
		}
	}
	
	
	
	public void onPurchaseClick(View view) {
		
		AlertDialog.Builder alertPurchase = new AlertDialog.Builder(ContentActivity.this);
    	alertPurchase.setTitle("Content Purchase");
    	
    	alertPurchase.setMessage("Would you like to buy now?");
    	alertPurchase.setIcon(android.R.drawable.ic_dialog_alert);
    	
    	// Billing setup is asynchronous: a failed setup is only logged, while a successful one
    	// launches the purchase with request code 10001 and payload "inapp:" + the title's store
    	// id.
    	alertPurchase.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    			
                _helper = new IabHelper(ContentActivity.this, Global.strBase64EncodedPublicKey);
           
                _helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        Log.d("inapp", "Inapp billing setup failed");
                    } else {
                        Log.d("inapp", "Inapp billing setup success");
                        String strSku = titleSection.strStoreId;
                        _helper.launchPurchaseFlow(ContentActivity.this, strSku, 10001,
                                   purchaseFinishedListener, "inapp:" + strSku);
                    	}
                    }
                });
                
                
    		}
    	});

    	alertPurchase.setNegativeButton("No", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    		}
    	});
		
		alertPurchase.show();
		
	}
	
	/**
	 * A failure goes to purchaseFailure; a success is acted on only when the purchased SKU matches
	 * this title's store id, and any other result is ignored.
	 */
	IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase info) {
			String strSku = titleSection.strStoreId;
			if (result.isFailure()) {
				purchaseFailure(result, info);
			} else if (result.isSuccess() && info.getSku().equals(strSku)) {
				purchaseSuccess(result, info);
			} 
		}
	};
	
	/**
	 * The server is told of the purchase only when a user is logged in, but the local purchased
	 * flag is set either way before the download starts.
	 */
	private void purchaseSuccess(IabResult result, Purchase info) {
		
		if (Global.bIsLoggedIn == true) {
			service = new serviceDataSync();
			service.buyTitleNow(this, titleSection.nId, Global.objUser.strUserName, info.getOrderId(), info.getToken());
		}
		
		titleSection.updateTitlePurchased(titleSection.nId, true);
		
		btnPurchase.setVisibility(View.INVISIBLE);
		
		Toast.makeText(ContentActivity.this, "Purchase Successfull", Toast.LENGTH_SHORT).show();
		
		startDownload();
		
		_helper.dispose();
	}
	
	
	private void startDownload() {
		// The title is reloaded so that bIsDownloaded reflects the stored state.
		// BookDownloadService starts only when the title is not downloaded; otherwise a toast is
		// shown.
		titleSection = new tblTitleSection();
		titleSection = titleSection.getTitles(Global.nSelectedTitleId);
				
		if (titleSection.bIsDownloaded == false) {
						
			Intent msgIntent = new Intent(ContentActivity.this, BookDownloadService.class);
			startService(msgIntent);
		} else {
			Toast.makeText(this, "Download Complete", Toast.LENGTH_SHORT).show();
		}
		
		
		
	}
	
	private void purchaseFailure(IabResult result, Purchase info) {
		
		// item already owned
		if (result.getResponse() == 7) {
			
			if (Global.bIsLoggedIn == true) {
				service = new serviceDataSync();
				service.buyTitleNow(this, titleSection.nId, Global.objUser.strUserName, "N/A", "N/A");
			}
			
			titleSection.updateTitlePurchased(titleSection.nId, true);
			
			btnPurchase.setVisibility(View.INVISIBLE);
			
			Toast.makeText(ContentActivity.this, "Already purchased", Toast.LENGTH_SHORT).show();
			
			startDownload();
			
			
		} else if (result.getResponse() == 2) {
			// billing service unavailable
			Toast.makeText(ContentActivity.this, getString(R.string.not_connected_internet), Toast.LENGTH_SHORT).show();
		}
		
		_helper.dispose();
	}
	
	
	private void requestNewInterstital() {
		
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
	    }
	}

	/**
	 * Loads all contents of the title, reversed, as the shared playlist and always opens
	 * BookActivity with the tapped id and the title type.
	 */
	public void StartContent() {
		
		content = new tblContents();
		ArrayList<tblContents> alContents = content.getContents(Global.nSelectedTitleId);
		Collections.reverse(alContents);
		Global.lstContentPlayList = alContents;
		
		Intent intent = new Intent(ContentActivity.this, BookActivity.class);
		intent.putExtra("id", strContentId);
		intent.putExtra("type", type);
		startActivity(intent);
		
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 with RESULT_OK refreshes the login details in the menu; any other result
		// is offered to the billing helper, which handles the 10001 purchase request.
		if (resultCode == RESULT_OK && requestCode == 1) {
			setUserLoginInformation(menuOptions);
		} else {
			if (_helper == null || !_helper.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu is inflated, so the options menu stays empty.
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

	@Override
	public void onDestroy() {
	   super.onDestroy();
	   
	   // Nulling the helper after disposal keeps onActivityResult from forwarding to a disposed
	   // helper.
	   if (_helper != null) _helper.dispose();
	   _helper = null;
	}


	@Override
	public void callbackDownloadCompleteFailure() {
		
	}


	@Override
	public void callbackDownloadCompleteSuccess(
			Dictionary<String, String> response) {
		
		// Only the "download" key is read: "1" shows the completion toast, "0" shows the error
		// toast, and a missing or other value shows nothing.
		if(response.get("download")!=null && response.get("download").equals("1")) {
			Toast.makeText(ContentActivity.this, getString(R.string.download_complete), Toast.LENGTH_SHORT).show();
		} else if(response.get("download")!=null && response.get("download").equals("0")) {
			Toast.makeText(ContentActivity.this, getString(R.string.download_error), Toast.LENGTH_SHORT).show();
		}
	}
	
	

}
