/*
 * Exercises the app's server-facing jobs end to end under Robolectric: one LibraryServer, started
 * once for the class, serves every test, and the tests check the local tables, the files under
 * Global.strAppDataDir and what the server recorded. Most tests begin with imported(), which runs
 * a first start and returns only once MainActivity has started a service, so the catalogue and
 * covers are already on the device. The work runs off the main thread, so outcomes are checked as
 * Library.waitFor conditions rather than at once. signIn() writes a user row and reloads Global's
 * user, and confirm() presses the positive button of whatever dialog came last.
 */
package co.fendezo.urdulibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.fendezo.urdulibrary.dal.tblBookmarks;
import co.fendezo.urdulibrary.dal.tblContents;
import co.fendezo.urdulibrary.dal.tblMainSection;
import co.fendezo.urdulibrary.dal.tblNotifications;
import co.fendezo.urdulibrary.dal.tblTitleSection;
import co.fendezo.urdulibrary.dal.tblUserInfo;
import co.fendezo.urdulibrary.dal.tblUserSettings;
import co.fendezo.urdulibrary.misc.Global;
import co.fendezo.urdulibrary.service.BookDownloadService;
import co.fendezo.urdulibrary.service.ContentsSyncService;
import co.fendezo.urdulibrary.service.MyInstanceIDListenerService.MyInstanceIDListenerService;
import co.fendezo.urdulibrary.webservice.serviceDataSync;

import com.ebookfrenzy.inappbilling.util.IabHelper;
import com.ebookfrenzy.inappbilling.util.Purchase;

import java.io.File;
import java.util.Collections;
import java.util.Hashtable;

import libraryserver.LibraryServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The jobs that talk to the library's server, against the server stand-in started in-process. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * Shared by all tests; some read its purchases, bookmarks and registrations collections to see
     * what the app actually sent.
     */
    static LibraryServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Serves from the data directory whose files folder the player test renames a track in, so
        // every count asserted below depends on that tree's contents.
        server = new LibraryServer(new File("stubs/server/data"), 8080, 21);
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        // Runs once after the last test, even when a test has failed.
        server.stop();
    }

    /** A first start against the server, up to the content sync it hands on to. */
    private static Application imported() throws Exception {
        final Application app = Library.start();
        Robolectric.buildActivity(MainActivity.class).setup();
        // A started service marks the end of the first start's import; waiting on it keeps the
        // test's own steps from racing the import.
        Library.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        // Clearing the record means a later getNextStartedService sees only services that the
        // test's own steps started, as the download and purchase tests rely on.
        shadowOf(app).clearStartedServices();
        return app;
    }

    private static void signIn() {
        tblUserInfo user = new tblUserInfo();
        // The user name "reader" is the key the server files purchases and bookmarks under, as the
        // purchase and bookmark tests check.
        user.nId = 5;
        user.strUserName = "reader";
        user.strImage = "reader.png";
        user.strType = Global.tblUserInfoLoginTypes.urdulibrary.toString();
        user.addUpdate(user);
        // Comes after addUpdate so that Global picks up the row just stored.
        Global.setUserObject();
    }

    /**
     * Only valid while a dialog is showing; in the purchase test this is the confirmation opened
     * by the purchase button.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void firstStartImportsTopicsTitlesTagsAndCovers() throws Exception {
        imported();
        // The counts follow the server's data set: two topics and three titles, ids 10, 11 and 20.
        assertEquals(2, new tblMainSection().getSections().size());
        assertEquals(3, new tblTitleSection().getTitles().size());
        // The stored data version must equal what the server reported at import, which is what a
        // later start compares against.
        assertEquals("2", new tblUserSettings().get(Global.appUserSettings.DataVersion.toString()).strValue);
        assertEquals(1, new co.fendezo.urdulibrary.dal.tblTags().getTags("ghalib").size());
        // Each imported title must have its cover on disk straight after import, not fetched
        // lazily on first view.
        for (int title : new int[] {10, 11, 20}) {
            assertTrue(Global.isFileExists(title, "cover.png"));
        }
    }

    @Test
    public void contentSyncFetchesTheContentsOfIncompleteTitles() throws Exception {
        // No import here, so syncTitles alone fills the titles and leaves their contents
        // unfetched.
        Application app = Library.start();
        new serviceDataSync().syncTitles(2);
        // Titles stored without contents count as an incomplete sync; this precondition is what
        // ContentsSyncService acts on.
        assertTrue(new tblTitleSection().hasIncompleteSync());

        // startCommand(0, 1) hands flags 0 and start id 1 to onStartCommand.
        Robolectric.buildService(ContentsSyncService.class).create().startCommand(0, 1);
        Library.waitFor(() -> !new tblTitleSection().hasIncompleteSync());
        assertEquals(3, new tblContents().getContents(11).size());
        assertEquals("Ghazal 1", new tblContents().getContent(201).strTitle);
        // The service is expected to stop itself once nothing is left to sync.
        Library.waitFor(() -> shadowOf(app).getNextStoppedService() != null);
    }

    @Test
    public void laterStartPicksUpNewTitlesNotifiesAndAnswersTheUpdateCheck() throws Exception {
        imported();
        // the device last synced at data version 1, before the paid title was added
        Global.dbHelper.getWritableDatabase().execSQL("delete from tblTitleSection where nId=20");
        tblUserSettings version = new tblUserSettings();
        version.strKey = Global.appUserSettings.DataVersion.toString();
        version.strValue = "1";
        // Rolling the stored version back to 1 makes the server's version look new, so the next
        // sync fetches the deleted title 20.
        version.addUpdate(version);

        Robolectric.buildService(AutoDataSync.class).create().startCommand(0, 1);
        // A notification is the sign that the sync found something new; the title, cover and
        // version checks follow only once it exists.
        Library.waitFor(() -> new tblNotifications().getNotifications().size() == 1);
        assertEquals("Diwan", new tblTitleSection().getTitles(20).strTitle);
        assertEquals(200, new tblContents().getCover(20).nId);
        assertEquals("2", new tblUserSettings().get(Global.appUserSettings.DataVersion.toString()).strValue);
        assertEquals("New Content available!", new tblNotifications().getNotifications().get(0).strMessage);

        // the same version and a passed daily date: the daily refresh, which moves the date on
        tblUserSettings daily = new tblUserSettings();
        daily.strKey = Global.appUserSettings.DbDailyUpdateDate.toString();
        // A date of 0 is always in the past, which forces the daily refresh on this run.
        daily.strValue = "0";
        daily.addUpdate(daily);
        Robolectric.buildService(AutoDataSync.class).create().startCommand(0, 1);
        // The refresh writes a date beyond now, which is how the test knows it ran.
        Library.waitFor(() -> Long.parseLong(new tblUserSettings().get(Global.appUserSettings.DbDailyUpdateDate.toString()).strValue) > System.currentTimeMillis());
        // Still one notification: a refresh at an unchanged version adds none.
        assertEquals(1, new tblNotifications().getNotifications().size());

        // Resetting first stops an earlier toast from satisfying the wait.
        ShadowToast.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        Library.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // With everything current, MainActivity's start-up update check reports through this
        // toast.
        assertEquals("No Update Available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void titlePageFetchesItsCoverAndSendsTheView() throws Exception {
        imported();
        // Deleting the cover forces ContentActivity to fetch it again.
        new File(Global.strAppDataDir + "10/cover.png").delete();
        // Read before the page opens, so the one view the page records shows as exactly one more.
        final int views = new tblTitleSection().getTitles(10).nNoOfViews;
        Global.nSelectedTitleId = 10;
        Robolectric.buildActivity(ContentActivity.class).setup();
        // The wait is on the thumbnail and the assertion on the full-size file, so both must
        // exist.
        Library.waitFor(() -> Global.isThumbFileExists(10, "cover.png"));
        assertTrue(Global.isFileExists(10, "cover.png"));
        Library.waitFor(() -> new tblTitleSection().getTitles(10).nNoOfViews == views + 1);

        final int likes = new tblTitleSection().getTitles(10).nNoOfLikes;
        // Liking goes through the table call rather than the UI; the rise in likes is checked the
        // same way as views.
        new tblTitleSection().setTitleIsLiked(10);
        Library.waitFor(() -> new tblTitleSection().getTitles(10).nNoOfLikes == likes + 1);
    }

    @Test
    public void bookPageIsFetchedOverHttpAndShown() throws Exception {
        imported();
        Global.lstContentPlayList = new tblContents().getContents(10);
        // The playlist is loaded from the table and reversed before the activity reads it, as the
        // player test also does.
        Collections.reverse(Global.lstContentPlayList);
        // The id goes in as a String for BookActivity, but as an int for PlayerActivity below.
        Intent intent = new Intent().putExtra("id", "101").putExtra("type", "Books");
        final BookActivity book = Robolectric.buildActivity(BookActivity.class, intent).setup().get();
        final ImageView page = book.findViewById(R.id.imgPage);
        // A drawable on the page view shows the page was both downloaded and decoded.
        Library.waitFor(() -> page.getDrawable() != null);
        assertTrue(Global.isFileExists(10, "page1.png"));
    }

    @Test
    public void playerFetchesItsFileOverFtpAndPlaysIt() throws Exception {
        imported();
        String path = new File(Global.strAppDataDir + "11/track1.wav").getPath();
        // ShadowMediaPlayer only plays sources it has been told about, so the path the download
        // will write is registered first, with a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Global.lstContentPlayList = new tblContents().getContents(11);
        Collections.reverse(Global.lstContentPlayList);
        Intent intent = new Intent().putExtra("id", 111).putExtra("type", "Audio");
        final PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        Library.waitFor(() -> player.mpAudio.isPlaying());
        // 8044 bytes is the size of the served track: the file must be complete, not just present.
        assertEquals(8044, new File(path).length());
        assertEquals("Track 1", ((TextView) player.findViewById(R.id.lblTitle)).getText().toString());

        // a track missing on the server leaves no empty file that would later pass as fetched
        File away = new File("stubs/server/data/files/11/track2.wav");
        File kept = new File(away.getPath() + ".away");
        // A failed rename would leave the track in place and the check meaningless, hence the
        // assertion.
        assertTrue(away.renameTo(kept));
        try {
            ShadowToast.reset();
            Robolectric.buildActivity(PlayerActivity.class, new Intent().putExtra("id", 112).putExtra("type", "Audio")).setup();
            // The toast signals that the fetch failed; only after it does the file's absence mean
            // anything.
            Library.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertFalse(Global.isFileExists(11, "track2.wav"));
        } finally {
            // Puts the track back whatever happens, so later tests and runs see the full data set.
            kept.renameTo(away);
        }
    }

    @Test
    public void titleDownloadEndsWithTheTitleInMyDownloads() throws Exception {
        imported();
        Global.nSelectedTitleId = 10;
        ContentActivity page = Robolectric.buildActivity(ContentActivity.class).setup().get();
        page.findViewById(R.id.btnDownload).performClick();
        Intent start = shadowOf(page).getNextStartedService();
        // The download button only starts BookDownloadService; the test then runs that service
        // itself with the intent it was given.
        assertEquals(BookDownloadService.class.getName(), start.getComponent().getClassName());

        Robolectric.buildService(BookDownloadService.class, start).create().startCommand(0, 1);
        Library.waitFor(() -> new tblTitleSection().getTitles(10).bIsDownloaded);
        // page3.png is checked as well as the flag, so more than the first page must have arrived.
        assertTrue(Global.isFileExists(10, "page3.png"));
        ActivityDownloads mine = Robolectric.buildActivity(ActivityDownloads.class).setup().get();
        ListView list = mine.findViewById(R.id.lstView);
        // Only title 10 is downloaded at this point, so My Downloads lists exactly one row.
        assertEquals(1, list.getAdapter().getCount());
        // its cover, fetched at import, is shown from disk
        final ImageView cover = list.getAdapter().getView(0, null, list).findViewById(R.id.imgCover);
        Library.waitFor(() -> cover.getDrawable() != null);

        // the audio title's files are not pages: the download ends as failed and the title stays out
        Global.nSelectedTitleId = 11;
        // No intent is passed here; the title is the one just set in Global.nSelectedTitleId, with
        // start id 2.
        Robolectric.buildService(BookDownloadService.class).create().startCommand(0, 2);
        NotificationManager notices = (NotificationManager) mine.getSystemService(Context.NOTIFICATION_SERVICE);
        // The failure shows only as a notification titled with the title's name, Awaz, so every
        // notification is searched for it.
        Library.waitFor(() -> shadowOf(notices).getAllNotifications().stream().anyMatch(n ->
                "Awaz".equals(shadowOf(n).getContentTitle()) && "Download failed".equals(shadowOf(n).getContentText())));
        assertFalse(new tblTitleSection().getTitles(11).bIsDownloaded);
    }

    @Test
    public void paidPurchaseIsRecordedAndStartsTheDownload() throws Exception {
        imported();
        // A signed-in user is needed because the server records the purchase under the user name.
        signIn();
        Global.nSelectedTitleId = 20;
        ContentActivity page = Robolectric.buildActivity(ContentActivity.class).setup().get();
        // IabHelper answers the next purchase flow with this purchase and then clears it; without
        // it the flow ends as user-cancelled.
        IabHelper.setTestPurchase(new Purchase("diwan_full", "GPA.1", "tok"));
        page.findViewById(R.id.btnPurchase).performClick();
        confirm();
        // The server's record joins user, title, order id and token with colons.
        Library.waitFor(() -> server.purchases.contains("reader:20:GPA.1:tok"));
        // Once the purchase is recorded, the button is hidden, the title is marked purchased and
        // the download is started.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.btnPurchase).getVisibility());
        assertTrue(new tblTitleSection().getTitles(20).bIsPurchased);
        assertEquals(BookDownloadService.class.getName(), shadowOf(page).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void signInRefusesAWrongPasswordThenStoresTheUserAndSyncsBookmarksDown() throws Exception {
        imported();
        Hashtable<String, String> mark = new Hashtable<>();
        mark.put("Username", "reader");
        mark.put("ContentId", "102");
        // Puts bookmark 102 on the server first, so the sign-in's bookmark sync has something to
        // bring down.
        assertNotNull(Global.callService("SyncBookmarksUp", mark));

        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.txtUserName)).setText("reader");
        ((TextView) login.findViewById(R.id.txtPassword)).setText("wrong");
        ShadowToast.reset();
        login.findViewById(R.id.btnLogin).performClick();
        Library.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid user name or password", ShadowToast.getTextOfLatestToast());
        assertFalse(Global.bIsLoggedIn);

        ((TextView) login.findViewById(R.id.txtPassword)).setText("urdu123");
        login.findViewById(R.id.btnLogin).performClick();
        Library.waitFor(() -> login.isFinishing());
        // RESULT_OK tells the login screen's caller that the sign-in succeeded.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(Global.bIsLoggedIn);
        // The first name comes from the server's profile, not from anything typed.
        assertEquals("Amina", Global.objUser.strFirstName);
        // Bookmark 102 arrives carrying its title id, 10.
        assertEquals(10, new tblBookmarks().getBookmark(102).nTitleId);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A RoboMenu lets the options menu be built outside a real window.
        android.view.Menu menu = new org.robolectric.fakes.RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertEquals("Sign Out", menu.findItem(R.id.btnMenuLogin).getTitle().toString());
        ListView drawer = main.findViewById(R.id.lstDrawer);
        // Row 0 of the drawer is the user header.
        View header = drawer.getAdapter().getView(0, null, drawer);
        assertEquals("Amina Khan", ((TextView) header.findViewById(R.id.txtUserName)).getText().toString());
        // The user's image, reader.png, is fetched into the thumbnail directory after sign-in.
        Library.waitFor(() -> new File(Global.getThumbDirectory(), "reader.png").length() > 0);
    }

    @Test
    public void bookmarkIsUploadedWhenSignedIn() throws Exception {
        imported();
        signIn();
        Global.lstContentPlayList = new tblContents().getContents(10);
        Intent intent = new Intent().putExtra("id", "103").putExtra("type", "Books");
        BookActivity book = Robolectric.buildActivity(BookActivity.class, intent).setup().get();
        // Bookmarking content 103 while signed in sends it up; the server keeps bookmarks per user
        // name.
        shadowOf(book).clickMenuItem(R.id.btnMenuBookmarks);
        Library.waitFor(() -> server.bookmarks.containsKey("reader") && server.bookmarks.get("reader").contains("103"));
    }

    @Test
    public void serviceAnswersListsAndScalarsAndAFailedCallIsNull() {
        Library.start();
        Hashtable<String, String> title = new Hashtable<>();
        title.put("TitleId", "11");
        org.ksoap2.serialization.SoapObject contents = Global.callService("GetContents", title);
        // GetContents answers with a list: the first property holds one entry per content of title
        // 11, three here.
        assertEquals(3, ((org.ksoap2.serialization.SoapObject) contents.getProperty(0)).getPropertyCount());
        // GetDbVersion answers with a scalar, read as the text of the first property.
        assertEquals("5", Global.callService("GetDbVersion").getProperty(0).toString());

        Hashtable<String, String> unknown = new Hashtable<>();
        unknown.put("ContentId", "999");
        unknown.put("Username", "");
        // An unknown content id makes the call fail, and callService then returns null.
        assertEquals(null, Global.callService("DownloadContentParams", unknown));
    }

    @Test
    public void pushRegistrationSendsAndStoresItsToken() throws Exception {
        Library.seed();
        MyInstanceIDListenerService service = Robolectric.buildService(MyInstanceIDListenerService.class).create().get();
        service.onTokenRefresh();
        Library.waitFor(() -> new tblUserSettings().get(Global.appUserSettings.GCMRegId.toString()) != null);
        // Read back from the settings table and then looked for among the server's registrations,
        // so both the local save and the upload are checked.
        final String token = new tblUserSettings().get(Global.appUserSettings.GCMRegId.toString()).strValue;
        Library.waitFor(() -> server.registrations.contains(token));
    }
}
