/*
 * Covers the secondary screens: all bookmarks and one title's bookmarks, tag search, the downloads
 * grid and list, notifications, storage management, sign-out from the main menu and the sign-in
 * form. Each test seeds the library, adjusts rows through the DAL and builds one screen. It then
 * checks that screen's adapter rows and the intents or database changes its buttons produce.
 * bookmark adds a bookmark row, and downloaded flags a title downloaded through update, which the
 * download and storage screens filter on.
 */
package co.fendezo.urdulibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.fendezo.urdulibrary.dal.tblBookmarks;
import co.fendezo.urdulibrary.dal.tblContents;
import co.fendezo.urdulibrary.dal.tblNotifications;
import co.fendezo.urdulibrary.dal.tblTitleSection;
import co.fendezo.urdulibrary.misc.Global;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static void bookmark(int titleId, int contentId) {
        tblBookmarks b = new tblBookmarks();
        b.nTitleId = titleId;
        b.nContentId = contentId;
        b.add(b);
    }

    private static void downloaded(int titleId) {
        tblTitleSection t = new tblTitleSection().getTitles(titleId);
        t.bIsDownloaded = true;
        t.update(t);
    }

    @Test
    public void allBookmarksListsTitlesWithUpToFourAndOpensThem() {
        Library.seed();
        // Five extra contents, 201 to 205, under the paid title, each bookmarked, plus one
        // bookmark on the book, give two titles in the list.
        for (int id = 1; id <= 5; id++) {
            Library.content(200 + id, Library.PAID, "Ghazal " + id, "g" + id + ".png", false, false);
            bookmark(Library.PAID, 200 + id);
        }
        bookmark(Library.BOOK, 102);
        AllBookmarksActivity all = Robolectric.buildActivity(AllBookmarksActivity.class).setup().get();
        ListView list = all.findViewById(R.id.lstViewBookmarks);
        assertEquals(2, list.getAdapter().getCount());

        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Diwan", Library.text(row, R.id.lblTitle));
        LinearLayout marks = row.findViewById(R.id.layoutBookmarks);
        // The paid title's row has five bookmarks but lays out only four; the rest are reached
        // through More.
        assertEquals(4, marks.getChildCount());

        // Child 1 is the second bookmark, content 202; its click opens the book with a string id
        // and selects the paid title in Global.
        marks.getChildAt(1).performClick();
        Intent book = shadowOf(all).getNextStartedActivity();
        assertEquals(BookActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("202", book.getStringExtra("id"));
        assertEquals(Library.PAID, Global.nSelectedTitleId);

        // More opens every bookmark of the title
        row.findViewById(R.id.btnMore).performClick();
        assertEquals(BookmarksActivity.class.getName(), shadowOf(all).getNextStartedActivity().getComponent().getClassName());
        // Built without the intent More produced, it still lists the five bookmarks of the paid
        // title selected earlier.
        BookmarksActivity more = Robolectric.buildActivity(BookmarksActivity.class).setup().get();
        ListView moreList = more.findViewById(R.id.lstView);
        assertEquals(5, moreList.getAdapter().getCount());
        View last = moreList.getAdapter().getView(4, null, moreList);
        moreList.performItemClick(last, 4, 0);
        assertEquals("205", shadowOf(more).getNextStartedActivity().getStringExtra("id"));
        // Opening the last bookmark sends 205 and leaves a play list whose first entry is 205.
        assertEquals(205, Global.lstContentPlayList.get(0).nId);
    }

    @Test
    public void searchListsMatchingTagsWithTheirContentTitles() {
        Library.seed();
        SearchResultsActivity search = Robolectric.buildActivity(SearchResultsActivity.class).setup().get();
        ListView results = search.findViewById(R.id.lstResults);

        // An empty query lists both tags; gha matches only ghazal, shown with its content's title;
        // none matches nothing.
        search.Search("");
        assertEquals(2, results.getAdapter().getCount());

        // The button takes its query from txtSearch.
        search.txtSearch.setText("gha");
        search.findViewById(R.id.btnSearch).performClick();
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("Chapter 1", Library.text(results.getAdapter().getView(0, null, results), R.id.lblTitle));

        search.Search("none");
        assertEquals(0, results.getAdapter().getCount());
    }

    @Test
    public void downloadsGridOpensLikesAndShowsBookmarksOfItsTitle() {
        Library.seed();
        // Only the book is flagged downloaded, so the grid has one cell.
        downloaded(Library.BOOK);
        DownloadsActivity grid = Robolectric.buildActivity(DownloadsActivity.class).setup().get();
        GridView cells = grid.findViewById(R.id.grdLayout);
        assertEquals(1, cells.getAdapter().getCount());
        View cell = cells.getAdapter().getView(0, null, cells);
        assertEquals("Kitab", Library.text(cell, R.id.lblTitle));
        // The hit rects are taken from the attached child, since a fresh view from getView has not
        // been laid out; the like button must have area and must not overlap the bookmarks button.
        Rect like = new Rect();
        Rect bookmarks = new Rect();
        cells.getChildAt(0).findViewById(R.id.btnLike).getHitRect(like);
        cells.getChildAt(0).findViewById(R.id.btnBookmarks).getHitRect(bookmarks);
        assertFalse(like.isEmpty() || Rect.intersects(like, bookmarks));

        // Liking writes bIsLiked and keeps the title in the grid.
        cell.findViewById(R.id.btnLike).performClick();
        assertTrue(new tblTitleSection().getTitles(Library.BOOK).bIsLiked);
        assertEquals(1, cells.getAdapter().getCount());

        cell.findViewById(R.id.btnBookmarks).performClick();
        Intent marks = shadowOf(grid).getNextStartedActivity();
        assertEquals(BookmarksActivity.class.getName(), marks.getComponent().getClassName());
        // The title id goes as a string extra named titleid.
        assertEquals(String.valueOf(Library.BOOK), marks.getStringExtra("titleid"));

        // Tapping the cell selects the title in Global and opens its title page.
        cells.performItemClick(cell, 0, 0);
        assertEquals(ContentActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Library.BOOK, Global.nSelectedTitleId);
    }

    @Test
    public void myDownloadsListOpensViewsAndShowsBookmarks() {
        Library.seed();
        downloaded(Library.AUDIO);
        // This list screen is separate from the grid above and shows the writer with its own
        // bookmark and view buttons.
        ActivityDownloads mine = Robolectric.buildActivity(ActivityDownloads.class).setup().get();
        ListView list = mine.findViewById(R.id.lstView);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Faiz", Library.text(row, R.id.lblWriter));

        row.findViewById(R.id.btnBookmarks).performClick();
        assertEquals(String.valueOf(Library.AUDIO), shadowOf(mine).getNextStartedActivity().getStringExtra("titleid"));
        row.findViewById(R.id.btnViewTitle).performClick();
        assertEquals(ContentActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Library.AUDIO, Global.nSelectedTitleId);
    }

    @Test
    public void myDownloadsRowReboundToAnotherTitleShowsOnlyThatTitle() throws Exception {
        Library.seed();
        downloaded(Library.BOOK);
        downloaded(Library.AUDIO);
        // The cover content is flagged downloaded and given a real image so the book row loads a
        // cover; the audio title gets an empty writer and zero downloads, so rebinding to it must
        // clear those fields.
        tblContents cover = new tblContents().getContent(100);
        cover.bIsDownloaded = true;
        cover.update(cover);
        Library.image(Library.BOOK, "cover10.png");
        tblTitleSection audio = new tblTitleSection().getTitles(Library.AUDIO);
        audio.strWriter = "";
        audio.nNoOfDownloads = 0;
        audio.update(audio);

        ActivityDownloads mine = Robolectric.buildActivity(ActivityDownloads.class).setup().get();
        ListView list = mine.findViewById(R.id.lstView);
        // The row order is not fixed, so the book's position is taken from the adapter item.
        int book = ((tblTitleSection) list.getAdapter().getItem(0)).nId == Library.BOOK ? 0 : 1;
        View row = list.getAdapter().getView(book, null, list);
        ImageView img = row.findViewById(R.id.imgCover);
        // The cover loads off the main thread, so waitFor polls until the drawable is set.
        Library.waitFor(() -> img.getDrawable() != null);
        assertEquals("7", Library.text(row, R.id.lblDownloads));

        // Rebinding the same row view to the other title must drop the image and show empty writer
        // and downloads text, even for a count of 0.
        list.getAdapter().getView(1 - book, row, list);
        assertEquals(null, img.getDrawable());
        assertEquals("", Library.text(row, R.id.lblWriter));
        assertEquals("", Library.text(row, R.id.lblDownloads));
    }

    @Test
    public void newContentNotificationIsListedUnreadUntilTapped() {
        Library.seed();
        // A new notification is unread and shown bold; tapping it marks it read, and a freshly
        // built row is no longer bold.
        Global.createNewContentNotification("New Content available!");
        NotificationsActivity screen = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.lstView);
        View row = list.getAdapter().getView(0, null, list);
        TextView message = row.findViewById(R.id.lblMessage);
        assertEquals("New Content available!", message.getText().toString());
        assertTrue(message.getTypeface() != null && message.getTypeface().isBold());

        list.performItemClick(row, 0, 0);
        assertTrue(new tblNotifications().getNotifications().get(0).bIsRead);
        TextView read = list.getAdapter().getView(0, null, list).findViewById(R.id.lblMessage);
        assertFalse(read.getTypeface() != null && read.getTypeface().isBold());
    }

    @Test
    public void memoryListsLargeTitlesAndClearKeepsThumbs() throws Exception {
        Library.seed();
        downloaded(Library.BOOK);
        File dir = Global.getTitleDirectory(Library.BOOK);
        // A 1 MiB page gives the size 1.00 MB; .nomedia and the thumbs file are what clearing must
        // keep; the audio file lies in a title not flagged downloaded, so it adds no cell.
        RandomAccessFile big = new RandomAccessFile(new File(dir, "page1.png"), "rw");
        big.setLength(1024 * 1024);
        big.close();
        new File(dir, ".nomedia").createNewFile();
        new File(dir, "thumbs").mkdirs();
        new File(dir, "thumbs/cover10.png").createNewFile();
        new File(Global.getTitleDirectory(Library.AUDIO), "track1.mp3").createNewFile();

        MemoryManageActivity memory = Robolectric.buildActivity(MemoryManageActivity.class).setup().get();
        GridView grid = memory.findViewById(R.id.grdLayout);
        assertEquals(1, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("1.00 MB", Library.text(cell, R.id.lblSize));

        cell.findViewById(R.id.btnClear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clearing runs in the background, so waitFor polls until the grid is empty.
        Library.waitFor(() -> grid.getAdapter().getCount() == 0);

        // Only the page is deleted, and the title is flagged not downloaded.
        assertFalse(new File(dir, "page1.png").exists());
        assertTrue(new File(dir, ".nomedia").exists());
        assertTrue(new File(dir, "thumbs/cover10.png").exists());
        assertFalse(new tblTitleSection().getTitles(Library.BOOK).bIsDownloaded);
    }

    @Test
    public void signedInMenuReadsSignOutAndSignOutForgetsTheUser() throws Exception {
        Library.seed();
        // A stored user of the app's own login type makes MainActivity start signed in.
        co.fendezo.urdulibrary.dal.tblUserInfo user = new co.fendezo.urdulibrary.dal.tblUserInfo();
        user.nId = 5;
        user.strUserName = "reader";
        user.strImage = "reader.png";
        user.strType = Global.tblUserInfoLoginTypes.urdulibrary.toString();
        user.addUpdate(user);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Global.bIsLoggedIn);
        // no server here: the profile image fails to download and leaves no empty file behind
        ListView drawer = main.findViewById(R.id.lstDrawer);
        ImageView picture = drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.imgUserProfile);
        // The picture still gets a drawable, while no file is left in the thumb directory.
        Library.waitFor(() -> picture.getDrawable() != null);
        assertFalse(new File(Global.getThumbDirectory(), "reader.png").exists());

        // RoboMenu starts empty; onCreateOptionsMenu fills it, and the same MenuItem is checked
        // again after sign-out to see its title change.
        android.view.Menu menu = new org.robolectric.fakes.RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        android.view.MenuItem login = menu.findItem(R.id.btnMenuLogin);
        assertEquals("Sign Out", login.getTitle().toString());

        main.onOptionsItemSelected(login);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog and idling the looper clears Global.bIsLoggedIn and the stored
        // user.
        ShadowLooper.idleMainLooper();
        assertFalse(Global.bIsLoggedIn);
        assertEquals(null, new co.fendezo.urdulibrary.dal.tblUserInfo().get());
        assertEquals("Sign In", login.getTitle().toString());

        // signed out, the same item opens the sign-in screen for request 1
        main.onOptionsItemSelected(login);
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(1, next.requestCode);
    }

    @Test
    public void signInRefusesEmptyFields() {
        Library.seed();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each click flags the first empty field: the user name first, then, once it has text, the
        // password; the screen stays open.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Required", ((TextView) login.findViewById(R.id.txtUserName)).getError().toString());
        ((TextView) login.findViewById(R.id.txtUserName)).setText("reader");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Required", ((TextView) login.findViewById(R.id.txtPassword)).getError().toString());
        assertFalse(login.isFinishing());
    }
}
