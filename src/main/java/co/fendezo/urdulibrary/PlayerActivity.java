/*
 * Plays audio items from the shared list Global.lstContentPlayList, starting with the item whose
 * nId comes in the intent extra "id". PlayOrDownload handles the current item: a downloaded file
 * is loaded into the one MediaPlayer and started. Anything else is requested from serviceDataSync,
 * whose success callback calls PlayOrDownload again. nCurrentIndex and _Contents together mark the
 * current item, and next, previous, completion and shuffle all move both before calling
 * PlayOrDownload. seekUpdate refreshes the seek bar once a second by reposting itself on a
 * Handler, until onDestroy removes it and releases the player.
 */
package co.fendezo.urdulibrary;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import co.fendezo.urdulibrary.dal.tblBookmarks;
import co.fendezo.urdulibrary.dal.tblContents;
import co.fendezo.urdulibrary.misc.Global;
import co.fendezo.urdulibrary.misc.IDataImportResponse;
import co.fendezo.urdulibrary.webservice.serviceDataSync;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Random;
import java.util.TimeZone;

public class PlayerActivity  extends Activity implements IDataImportResponse {
	/**
	 * Toggled by OnShuffle and read only when a track ends with repeat off.
	 */
	public boolean IsShuffle=false;
	

	tblContents _Contents=new tblContents();
	serviceDataSync _importer=new serviceDataSync();
	Button btnNext,btnLast,btnPlay,btnShuffle,btnRepeat;
	TextView lblTitle,lblDurationGone;
	SeekBar sbPlayer;
	String type="";
	/**
	 * Repeat mode, one of "NoRepeat", "OneRepeat" or "AllRepeat"; onCreate sets it to "NoRepeat".
	 */
	String strRepeat="";
	/**
	 * Position of _Contents in Global.lstContentPlayList.
	 */
	int nCurrentIndex=0;
	tblBookmarks _bookmarks= new tblBookmarks();
	Handler seekHandler = new Handler();
	public MediaPlayer mpAudio = new MediaPlayer();
	/**
	 * Formats millisecond positions. Only minutes of the hour appear: 125000 ms shows "02:05", and
	 * 1:02:05 also shows "02:05". onCreate sets it to UTC, as positions carry no zone offset.
	 */
	SimpleDateFormat timeFormat =  new SimpleDateFormat("mm:ss");
	
	/**
	 * Posted by seekUpdate with a one-second delay; each run calls seekUpdate, which posts it
	 * again.
	 */
	Runnable run = new Runnable() {
		@Override
		public void run() {
			seekUpdate();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);


		Global.context=this;
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		btnPlay = (Button)findViewById(R.id.btnPlay);
		btnNext = (Button)findViewById(R.id.btnNext);
		btnLast = (Button)findViewById(R.id.btnPrevious);
		
		lblTitle=(TextView)findViewById(R.id.lblTitle);
		
		sbPlayer=(SeekBar)findViewById(R.id.sbPlayer);
		btnRepeat= (Button)findViewById(R.id.btnRepeat);
		lblDurationGone=(TextView)findViewById(R.id.lblContentDurationGone);
		strRepeat="NoRepeat";
		
		btnRepeat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Each tap moves to the next mode in the cycle NoRepeat, OneRepeat, AllRepeat and
				// back, with a toast naming the new mode.
				if(strRepeat.equals("NoRepeat")){
					strRepeat="OneRepeat";
					Toast.makeText(PlayerActivity.this,"Repeat One",Toast.LENGTH_SHORT).show();	
				}
				else if(strRepeat.equals("OneRepeat")){
					strRepeat="AllRepeat";
					Toast.makeText(PlayerActivity.this,"Repeat All",Toast.LENGTH_SHORT).show();	
				}
				else if(strRepeat.equals("AllRepeat")){
					strRepeat="NoRepeat";
					Toast.makeText(PlayerActivity.this,"Repeat Disabled",Toast.LENGTH_SHORT).show();	
				}
				
			}
		});
		
		btnPlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				
				// Pausing also refreshes the seek bar and elapsed label at once; otherwise the
				// existing player is resumed.
				if (mpAudio != null && mpAudio.isPlaying()) {
					mpAudio.pause();
					btnPlay.setBackgroundResource(R.drawable.icon_player_play);
					seekUpdate();
				} else if (mpAudio != null) {
					mpAudio.start();
					btnPlay.setBackgroundResource(R.drawable.icon_player_pause);
				}
				
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				
				nCurrentIndex++;
				// Wraps past the end: with 5 items, index 4 becomes 5 and then 0.
				if(nCurrentIndex>=Global.lstContentPlayList.size()){
					nCurrentIndex=0;
					
				}
				
				_Contents=Global.lstContentPlayList.get(nCurrentIndex);
				PlayOrDownload();
			}
		});

		
		btnLast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				nCurrentIndex--;
				
				// Wraps before the start: index 0 becomes -1 and then the last index, 4 for 5
				// items.
				if(nCurrentIndex<0){
					nCurrentIndex=Global.lstContentPlayList.size()-1;
					
				}
				
				_Contents=Global.lstContentPlayList.get(nCurrentIndex);
				PlayOrDownload();
			}
		});
		

		
		
		// Both extras are read from the starting intent; "type" is only stored.
		int id = Integer.parseInt(getIntent().getExtras().get("id").toString());
		type=getIntent().getExtras().get("type").toString();
		
		setContent(id);
		
		
		
		PlayOrDownload();
		mpAudio.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				
				// With repeat off this defers to shuffle, which picks a random item or the next
				// one; OneRepeat reloads the same _Contents from its start.
				if(strRepeat.equals("NoRepeat")){
					shuffle();		
				}
				else if(strRepeat.equals("OneRepeat")){
					
					PlayOrDownload();
					
				}
				else if(strRepeat.equals("AllRepeat")){
					
					// AllRepeat wraps to the first item after the last one, so playback continues
					// round the list.
					if(nCurrentIndex==(Global.lstContentPlayList.size()-1)){
						
						nCurrentIndex=0;
						_Contents=Global.lstContentPlayList.get(nCurrentIndex);
						PlayOrDownload();
					}
					else{
						nCurrentIndex=nCurrentIndex+1;
						_Contents=Global.lstContentPlayList.get(nCurrentIndex);
						PlayOrDownload();
					}
					
				}
				
			}
		});
		
		sbPlayer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
				
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				// Progress is in milliseconds, because PlayOrDownload sets the bar's max to the
				// track duration.
				if (mpAudio != null && fromUser) {
					
					// Only a user's drag seeks; each seekUpdate tick's setProgress does not.
					mpAudio.seekTo(progress);
				}
				
				
			}
		});
		
		
		}
	/**
	 * Runs when a track ends with repeat off. With shuffle on, any item can be chosen, including
	 * the one just played, and indexOf recovers its position. With shuffle off, the index moves
	 * forward and playback stops after the last item, leaving nCurrentIndex equal to the list
	 * size.
	 */
	private void shuffle(){
		
		if (IsShuffle == true){
			Random r = new Random();
			int randomIndex = r.nextInt(Global.lstContentPlayList.size());
		
			
			_Contents=Global.lstContentPlayList.get(randomIndex);
			nCurrentIndex=Global.lstContentPlayList.indexOf(_Contents);
			PlayOrDownload();
 		}
		else{
			
			
			nCurrentIndex++;
			
			if(nCurrentIndex<Global.lstContentPlayList.size()){
				_Contents=Global.lstContentPlayList.get(nCurrentIndex);
				PlayOrDownload();
			}
			
			
			
		}
				
	}
	/**
	 * Bound from the layout; flips IsShuffle and swaps the button image to match.
	 */
	public void OnShuffle(View v){
		 
		btnShuffle = (Button)findViewById(R.id.btnShuffle);
		
		if (IsShuffle){
			btnShuffle.setBackgroundResource(R.drawable.icon_player_unshuffle);
			IsShuffle  = false;
		}
		else{
			btnShuffle.setBackgroundResource(R.drawable.icon_player_shuffle);
			IsShuffle  = true;
		}	
	}
	
	/**
	 * Selects the first item whose nId matches; when none does, _Contents and nCurrentIndex keep
	 * their earlier values.
	 */
	public void setContent(int nId){
		
		for (tblContents t : Global.lstContentPlayList) {
			
			if(t.nId==nId){
				
				_Contents= t;
				nCurrentIndex=Global.lstContentPlayList.indexOf(t);
				break;
			}
			
		
		}
		
	}
	
	/**
	 * A downloaded item is prepared synchronously and started. Otherwise the title folder is
	 * created and a download is requested. Errors are printed and reported with a toast.
	 */
	private void PlayOrDownload() { 
		try{		
			
		if(_Contents!=null && _Contents.bIsDownloaded==true){
		
			// The path is the title section's folder under the app data dir, then the file name;
			// the download branch below creates the same folder.
			String strFile=Global.strAppDataDir + "/" + String.valueOf(_Contents.nTitleSectionId) + "/" + _Contents.strFileName;				
			File file = new File(strFile);
			
			// reset returns the player to its idle state so a new data source can be set, whatever
			// it was doing before.
			mpAudio.reset();
			mpAudio.setDataSource(file.getPath());
			mpAudio.prepare();
			sbPlayer.setProgress(0);
			// The bar's range is the duration in milliseconds, so progress values can be passed
			// straight to seekTo.
			sbPlayer.setMax(mpAudio.getDuration());
			

			TextView lblDuration=(TextView)findViewById(R.id.lblContentLength);
			
			long time = mpAudio.getDuration();				
			
			lblDuration.setText(timeFormat.format(new Date(time)));
			
			seekUpdate();
			mpAudio.start();
			_Contents.addNoOfPlayed(_Contents);
			btnPlay.setBackgroundResource(R.drawable.icon_player_pause);
			lblTitle.setText(_Contents.strTitle);
		}
		else{
			
			// Makes sure the title's folder exists before the download is requested; mkdirs also
			// creates missing parent folders.
			File fDir = new File(Global.strAppDataDir + "/" + String.valueOf(_Contents.nTitleSectionId));
			if(!fDir.exists()){
				fDir.mkdirs();
			}
			
			Dictionary<String , String> args = new Hashtable<String, String>();
			args.put("id", String.valueOf(_Contents.nId));
			_importer.downloadFile(this,args,_Contents);
		}
		}
		catch(Exception ex){
			
			ex.printStackTrace();
			callbackDownloadCompleteFailure();
		}
	}
	/**
	 * Reads the current position in milliseconds, e.g. 65000 shows "01:05", then schedules the
	 * next refresh one second later.
	 */
	public void seekUpdate() {
		
        
        sbPlayer.setProgress(mpAudio.getCurrentPosition());
        lblDurationGone.setText(timeFormat.format(new Date(mpAudio.getCurrentPosition())));

			
		seekHandler.postDelayed(run, 1000);
	}
	
	@Override
	public void callbackDownloadCompleteSuccess(Dictionary<String, String> values) {

		// Runs PlayOrDownload again for the same _Contents once its file is fetched.
		if("1".equals(values.get("download"))){
			PlayOrDownload();
		} else {
			// Any other value of "download", a missing key included, shows the failure toast.
			callbackDownloadCompleteFailure();
		}
		
	}
	
	/**
	 * Also called by PlayOrDownload when loading, starting or requesting a file throws.
	 */
	public void callbackDownloadCompleteFailure(){
		
		Toast.makeText(PlayerActivity.this, "content download problem", Toast.LENGTH_LONG).show();
	}
	@Override
	public void checkForUpdatesCallback(Dictionary<String, String> result) {
		
	}

	 @Override
	    public boolean onCreateOptionsMenu (Menu menu ) {

	        MenuInflater menuInflater = getMenuInflater();
	        menuInflater.inflate ( R.menu.content, menu );
	        


	        return true;
	    }
	 
	 @Override
	    public boolean onOptionsItemSelected ( MenuItem item ) {

	        int itemId = item.getItemId();

	        
		 
		 if(itemId==R.id.btnMenuBookmarks){

			// Bookmarks the current item by its title section and content id, reusing the single
			// _bookmarks object; the toast shows only when add reports success.
			_bookmarks.nTitleId=_Contents.nTitleSectionId;
			_bookmarks.nContentId=_Contents.nId;
	        boolean bIsInserted=false;
	        
	     	bIsInserted=_bookmarks.add(_bookmarks);
	    	
	     	if(bIsInserted == true){
	     		Toast.makeText(PlayerActivity.this, "Content Bookmarked",Toast.LENGTH_LONG ).show();		
	     	}
	        	
	        	return true;            
	           }
	        
	        else{        	
	            return super.onOptionsItemSelected ( item );
	        }
	    }
	 
	 @Override
	    public void onDestroy() {

		 // The pending refresh is removed before the player is released, so seekUpdate cannot run
		 // on a released player; nulling the player makes the play button's null checks skip it.
		 seekHandler.removeCallbacks(run);
		 mpAudio.release();
		 mpAudio=null;
	        super.onDestroy();
	    }
	 
}
