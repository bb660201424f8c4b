/*
 * Opens one content by id and either hands Audio titles to PlayerActivity or shows the page image
 * here. The content's position in Global.lstContentPlayList is looked up once, and swipes then
 * step that index through the list. display() records the last read position and loads the image
 * from local storage, or clears the view and asks serviceDataSync for the file. The download reply
 * comes back through callbackDownloadCompleteSuccess, which loads whatever the static content is
 * at that moment. The menu bookmarks the current page locally and also uploads it when a user is
 * signed in.
 */
package co.fendezo.urdulibrary;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import co.fendezo.urdulibrary.dal.tblBookmarks;
import co.fendezo.urdulibrary.dal.tblContents;
import co.fendezo.urdulibrary.dal.tblTitleSection;
import co.fendezo.urdulibrary.misc.FileCache;
import co.fendezo.urdulibrary.misc.Global;
import co.fendezo.urdulibrary.webservice.serviceDataSync;

import java.util.Dictionary;
import java.util.Hashtable;

/**
 * Shows one page of a book ("id" extra) from disk, or fetches it first. Swipes move through
 * Global.lstContentPlayList, which holds the title's contents in reverse, so a right swipe turns
 * to the next page. An Audio title ("type" extra, or the title's own type) goes to the player.
 */
public class BookActivity extends BaseActivity {

	/** The page on screen; serviceDataSync.downloadPageAsync compares against it. */
	public static tblContents content = new tblContents();

	ImageView imgPage;
	int nCurrentIndex = -1;
	tblTitleSection titleSection = new tblTitleSection();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book);
		Global.context = this;

		// The extra is read with get().toString() so that both an int extra and a numeric string
		// extra parse; BookmarksActivity sends a string.
		int nId = Integer.parseInt(getIntent().getExtras().get("id").toString());
		content = new tblContents().getContent(nId);
		String type = getIntent().getStringExtra("type");
		// The title's own type is looked up only when the caller gave none and the content row
		// exists.
		if (type == null && content != null) {
			tblTitleSection title = titleSection.getTitles(content.nTitleSectionId);
			type = title != null ? title.strType : null;
		}

		// A null type fails this comparison, so it falls through to the page view. finish() keeps
		// this screen off the back stack after the redirect.
		if ("Audio".equals(type)) {
			Intent intent = new Intent(this, PlayerActivity.class);
			intent.putExtra("id", nId);
			intent.putExtra("type", type);
			startActivity(intent);
			finish();
			return;
		}

		// The loop keeps the last match. If the id is not in the list, the index stays -1, and a
		// left swipe then jumps to index 0.
		for (int i = 0; i < Global.lstContentPlayList.size(); i++) {
			if (Global.lstContentPlayList.get(i).nId == nId) {
				nCurrentIndex = i;
			}
		}

		imgPage = (ImageView) findViewById(R.id.imgPage);
		imgPage.setOnTouchListener(new OnSwipeTouchListener(this) {
			@Override
			public void onSwipeRight() {
				showPage(nCurrentIndex - 1);
			}

			@Override
			public void onSwipeLeft() {
				showPage(nCurrentIndex + 1);
			}
		});

		// If the content is not in the play list it is still displayed, but swipes do not start
		// from it. If neither is found, nothing is shown.
		if (nCurrentIndex >= 0) {
			showPage(nCurrentIndex);
		} else if (content != null) {
			display();
		}
	}

	private void showPage(int nIndex) {
		// Out-of-range swipes are ignored, so the ends of the list stay put. For example, with
		// size 3 at index 2, a left swipe asks for 3 and returns here.
		if (nIndex < 0 || nIndex >= Global.lstContentPlayList.size()) {
			return;
		}
		nCurrentIndex = nIndex;
		content = Global.lstContentPlayList.get(nIndex);
		display();
	}

	private void display() {
		setTitle(content.strTitle);
		// Every page shown, including each swipe, becomes the title's last read position.
		titleSection.setTitleLastReadPosition(content.nTitleSectionId, content.nId);

		if (Global.isFileExists(content.nTitleSectionId, content.strFileName)) {
			new FileCache(this).loadImage(imgPage, content);
		} else {
			// The old page is cleared so it is not left on screen while the new one downloads.
			imgPage.setImageDrawable(null);
			Dictionary<String, String> args = new Hashtable<String, String>();
			args.put("id", String.valueOf(content.nId));
			new serviceDataSync().downloadPage(this, args, content);
		}
	}

	@Override
	public void callbackDownloadCompleteSuccess(Dictionary<String, String> response) {
		// Only the "downloadsingle" key is handled; other replies are ignored. A "1" reloads the
		// static content, which is the page current when the reply arrives.
		if ("1".equals(response.get("downloadsingle"))) {
			new FileCache(this).loadImage(imgPage, content);
		} else if ("0".equals(response.get("downloadsingle"))) {
			Toast.makeText(this, getString(R.string.download_error), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.content, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.btnMenuBookmarks) {
			tblBookmarks bookmark = new tblBookmarks();
			bookmark.nTitleId = content.nTitleSectionId;
			bookmark.nContentId = content.nId;
			// The toast depends on add() succeeding, but the upload below runs for signed-in users
			// either way.
			if (bookmark.add(bookmark)) {
				Toast.makeText(this, "Page Bookmarked", Toast.LENGTH_SHORT).show();
			}
			if (Global.bIsLoggedIn) {
				new serviceDataSync().uploadBookmarks(this, bookmark);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
