/*
 * Tests the start screen in four situations: first start on an empty database, a later start on a
 * seeded library, the database upgrade offered by the update prompt, and the navigation drawer.
 * Service starts are read from the application's shadow and activity starts from the activity's
 * shadow. Each is a queue that nextService and getNextStartedActivity consume in start order, so
 * the order of these calls in a test must match the order of the starts.
 */
package co.fendezo.urdulibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import co.fendezo.urdulibrary.dal.MySQLiteHelper;
import co.fendezo.urdulibrary.dal.tblContents;
import co.fendezo.urdulibrary.dal.tblNotifications;
import co.fendezo.urdulibrary.dal.tblTitleSection;
import co.fendezo.urdulibrary.misc.Global;
import co.fendezo.urdulibrary.service.ContentsSyncService;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static Intent nextService(Application app) {
        // Removes and returns the oldest service start recorded on the application, or null when
        // none remain.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void firstStartImportsThenShowsTopicsAndStartsContentSync() throws Exception {
        // Only start, not seed, so the database is empty; waitFor peeks without consuming, so the
        // ContentsSyncService start is still there for the next assertion.
        final Application app = Library.start();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // no library server here: the import ends with nothing, then the topics and the content sync follow
        Library.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(ContentsSyncService.class.getName(), nextService(app).getComponent().getClassName());
        ListView topics = main.findViewById(R.id.lstTopics);
        assertNotNull(topics.getAdapter());
        assertEquals(0, topics.getAdapter().getCount());
    }

    @Test
    public void laterStartShowsTopicsAndStartsSyncs() {
        Application app = Library.seed();
        // Marking the audio title not synced makes the start launch ContentsSyncService after
        // AutoDataSync; the next test shows that with every title synced only AutoDataSync starts.
        new tblTitleSection().updateSyncStatus(Library.AUDIO, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        ListView topics = main.findViewById(R.id.lstTopics);
        assertEquals(2, topics.getAdapter().getCount());
        android.view.View row = topics.getAdapter().getView(0, null, topics);
        assertEquals("Islamic books", ((TextView) row.findViewById(R.id.lblTopic)).getText().toString());
        // The count 2 is the number of seeded titles in section 1.
        assertEquals("2", ((TextView) row.findViewById(R.id.lblTopicsCount)).getText().toString());
        assertEquals(AutoDataSync.class.getName(), nextService(app).getComponent().getClassName());
        assertEquals(ContentsSyncService.class.getName(), nextService(app).getComponent().getClassName());

        // a topic opens its titles
        topics.performItemClick(row, 0, 0);
        Intent titles = shadowOf(main).getNextStartedActivity();
        assertEquals(TitlesActivity.class.getName(), titles.getComponent().getClassName());
        // The topic is passed as its section id in an int extra.
        assertEquals(1, titles.getIntExtra("mainSectionId", 0));
    }

    @Test
    public void completeSyncStartsNoContentSync() {
        Application app = Library.seed();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(AutoDataSync.class.getName(), nextService(app).getComponent().getClassName());
        assertEquals(null, nextService(app));
    }

    @Test
    public void updatePromptUpgradesAnOlderLibraryThroughEveryStep() {
        Library.seed();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the library as version 3 left it
        SQLiteDatabase old = new MySQLiteHelper(main).getWritableDatabase();
        // The notifications table, the file-available column and six user columns are dropped, and
        // the views column is renamed back; then user_version is set to 3, so the helper treats
        // the file as an old database.
        old.execSQL("drop table tblNotifications");
        old.execSQL("alter table tblContents drop column bIsFileAvailable");
        for (String column : new String[] { "strFirstName", "strLastName", "strImage", "strToken", "strEmail", "strFBId" }) {
            old.execSQL("alter table tblUserInfo drop column " + column);
        }
        old.execSQL("alter table tblTitleSection rename column nNoOfViews to nNoOfPlayed");
        old.setVersion(3);
        old.close();

        // The callback gets a table with param1 set to 5, which leads to the dialog confirmed
        // next; reopening through Global.dbHelper then runs the upgrade steps.
        Hashtable<String, String> answer = new Hashtable<String, String>();
        answer.put("param1", "5");
        main.checkForUpdatesCallback(answer);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Global.dbHelper.getWritableDatabase().close();

        // After the upgrade the notifications table exists again and is empty, while the seeded
        // title and its two index contents are kept.
        assertEquals(0, new tblNotifications().getNotifications().size());
        assertEquals("Kitab", new tblTitleSection().getTitles(Library.BOOK).strTitle);
        assertEquals(2, new tblContents().getContentsIndex(Library.BOOK).size());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndIntents() {
        Library.seed();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = main.findViewById(R.id.lstDrawer);
        // Eight rows: the header at 0, four screens at 1 to 4, share at 5, rate at 6, and row 7,
        // which shows the LikeView and starts a view intent.
        assertEquals(8, drawer.getAdapter().getCount());
        Class<?>[] screens = { AllBookmarksActivity.class, DownloadsActivity.class,
                NotificationsActivity.class, MemoryManageActivity.class };
        for (int i = 0; i < screens.length; i++) {
            // A null view is passed; the position alone picks the action.
            drawer.performItemClick(null, i + 1, 0);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        drawer.performItemClick(null, 5, 0);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        drawer.performItemClick(null, 6, 0);
        Uri rate = shadowOf(main).getNextStartedActivity().getData();
        // The rating link is checked only by its ending, the app's package name as the id query.
        assertTrue(rate.toString().endsWith("?id=co.fendezo.urdulibrary"));

        drawer.performItemClick(null, 7, 0);
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());

        // the header is the sign-in button while signed out, the Like row shows LikeView
        assertNotNull(drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.btnSignIn));
        assertNotNull(drawer.getAdapter().getView(7, null, drawer).findViewById(R.id.fbLikeView));
        // a recycled header handed back for a menu row still gives that row
        android.view.View header = drawer.getAdapter().getView(0, null, drawer);
        // The header view passed as convertView must not be reused as it is; row 3 must come back
        // with its own item text.
        assertEquals(drawer.getAdapter().getItem(3), Library.text(drawer.getAdapter().getView(3, header, drawer), R.id.textView));
    }
}
