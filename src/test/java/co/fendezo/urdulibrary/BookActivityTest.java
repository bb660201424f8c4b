/*
 * Drives the page-reading screen under Robolectric on a seeded library. It shows a page image from
 * disk, turns pages by horizontal swipe and stores the last read position. It also bookmarks from
 * the menu, reports a failed page fetch with a toast and hands audio content to the player. open
 * builds the play list the way the title page does, from the book's contents reversed, and
 * launches the screen with a string id and the Books type; swipe feeds the page view one
 * three-event gesture. Each test calls Library.seed first, because the screens read the static
 * Global state it rebuilds.
 */
package co.fendezo.urdulibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import co.fendezo.urdulibrary.dal.tblBookmarks;
import co.fendezo.urdulibrary.dal.tblContents;
import co.fendezo.urdulibrary.dal.tblTitleSection;
import co.fendezo.urdulibrary.misc.Global;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookActivityTest {

    private static BookActivity open(String id) {
        // The play list must be in Global before the activity is built, since each swipe moves
        // through it; reversed, it starts at 103, as the title page's list does in BrowseTest.
        Global.lstContentPlayList = new tblContents().getContents(Library.BOOK);
        Collections.reverse(Global.lstContentPlayList);
        Intent intent = new Intent().putExtra("id", id).putExtra("type", "Books");
        return Robolectric.buildActivity(BookActivity.class, intent).setup().get();
    }

    private static void swipe(ImageView view, float fromX, float toX) {
        // One gesture at y 200: down at fromX, a move to the midpoint 20 ms later, then up at toX
        // at 40 ms; going from 100 to 400 runs left to right, which the first test expects to
        // reach the next chapter.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    @Test
    public void pageOnDiskIsShownSwipesTurnPagesAndThePositionIsStored() throws Exception {
        Library.seed();
        // Only pages 1 to 3 get files, so the screen can decode page 2 without fetching it; the
        // cover gets none.
        Library.image(Library.BOOK, "page1.png");
        Library.image(Library.BOOK, "page2.png");
        Library.image(Library.BOOK, "page3.png");
        BookActivity book = open("102");
        ImageView page = book.findViewById(R.id.imgPage);

        // Opening 102 shows that content's title and already writes 102 as the title's last read
        // position.
        assertEquals("Chapter 2", book.getTitle().toString());
        assertNotNull(page.getDrawable());
        assertEquals(102, new tblTitleSection().getTitles(Library.BOOK).nLastReadPosition);

        // A left-to-right swipe moves to 103 and stores it; two right-to-left swipes then step
        // back through 102 to 101, which the static BookActivity.content also holds.
        swipe(page, 100, 400);
        assertEquals("Chapter 3", book.getTitle().toString());
        assertEquals(103, new tblTitleSection().getTitles(Library.BOOK).nLastReadPosition);

        swipe(page, 400, 100);
        swipe(page, 400, 100);
        assertEquals("Chapter 1", book.getTitle().toString());
        assertEquals(101, BookActivity.content.nId);
    }

    @Test
    public void missingPageIsFetchedAndAFailedFetchSaysSo() throws Exception {
        Library.seed();
        final BookActivity book = open("101");
        // Page 101 has no file here, so no drawable is shown at first; the fetch fails and the
        // screen toasts its download_error string, which waitFor polls for while running the main
        // looper.
        assertNull(((ImageView) book.findViewById(R.id.imgPage)).getDrawable());
        Library.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(book.getString(R.string.download_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuBookmarksThePageUnderItsTitle() {
        Library.seed();
        BookActivity book = open("102");
        // The bookmark is stored under the content id and records the open title's id.
        shadowOf(book).clickMenuItem(R.id.btnMenuBookmarks);
        tblBookmarks bookmark = new tblBookmarks().getBookmark(102);
        assertEquals(Library.BOOK, bookmark.nTitleId);
        assertEquals("Page Bookmarked", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void audioContentGoesToThePlayer() {
        Library.seed();
        // Content 111 belongs to the audio title; the intent has no type and the play list is
        // empty, yet the screen starts PlayerActivity with an int id and the Audio type.
        Intent intent = new Intent().putExtra("id", "111");
        BookActivity book = Robolectric.buildActivity(BookActivity.class, intent).setup().get();
        Intent player = shadowOf(book).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(111, player.getIntExtra("id", 0));
        assertEquals("Audio", player.getStringExtra("type"));
    }
}
