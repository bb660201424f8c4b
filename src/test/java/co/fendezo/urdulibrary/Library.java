/*
 * Builds the app state the screens under test expect. start points Global at the Robolectric
 * application, a data directory under its files dir, a new database helper and the stored user,
 * and clears the selected title and play list. seed then writes a small fixed library through the
 * DAL add methods. The other helpers write single rows or a PNG, read a TextView's text, or wait
 * on background work by running the main looper. start must run before any helper that writes rows
 * or uses Global.getTitleDirectory, since those go through the Global fields it sets.
 */
package co.fendezo.urdulibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import co.fendezo.urdulibrary.dal.MySQLiteHelper;
import co.fendezo.urdulibrary.dal.tblContents;
import co.fendezo.urdulibrary.dal.tblMainSection;
import co.fendezo.urdulibrary.dal.tblTags;
import co.fendezo.urdulibrary.dal.tblTitleSection;
import co.fendezo.urdulibrary.misc.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/** Test helper: a local library written through the DAL, as MainActivity sets the app up. */
public final class Library {
    /**
     * Ids of the book, audio and paid titles that seed writes, shared by every test.
     */
    public static final int BOOK = 10, AUDIO = 11, PAID = 20;

    private Library() {
    }

    /** Global as MainActivity leaves it, on an empty database. */
    public static Application start() {
        Application app = RuntimeEnvironment.getApplication();
        Global.context = app;
        Global.strAppDataDir = app.getFilesDir().getAbsolutePath() + "/library/";
        // mkdirs does nothing for an existing directory, so start can run more than once.
        new File(Global.strAppDataDir).mkdirs();
        Global.dbHelper = new MySQLiteHelper(app);
        Global.setUserObject();
        // Building a new activity does not reset Global's static fields, so the selection and play
        // list are cleared here.
        Global.nSelectedTitleId = 0;
        Global.lstContentPlayList = new ArrayList<tblContents>();
        return app;
    }

    /** Two topics; a book (10) and an audio title (11) in the first, a paid book (20) in the second. */
    public static Application seed() {
        Application app = start();
        section(1, "Islamic books", "Islamic");
        section(2, "Poetry", "Poetry");
        title(BOOK, 1, "Kitab", "Books", "Iqbal", false);
        title(AUDIO, 1, "Awaz", "Audio", "Faiz", false);
        title(PAID, 2, "Diwan", "Books", "Ghalib", true);
        // The book has a cover 100, two index entries 101 and 102 and a plain page 103; the audio
        // title has two index tracks; the paid title has no contents.
        content(100, BOOK, "Cover", "cover10.png", true, false);
        content(101, BOOK, "Chapter 1", "page1.png", false, true);
        content(102, BOOK, "Chapter 2", "page2.png", false, true);
        content(103, BOOK, "Chapter 3", "page3.png", false, false);
        content(111, AUDIO, "Track 1", "track1.mp3", false, true);
        content(112, AUDIO, "Track 2", "track2.mp3", false, true);
        // The tag names are what the search screen matches: ghazal on 101 and nazm on 111.
        tag(1, 101, "ghazal");
        tag(2, 111, "nazm");
        return app;
    }

    public static void section(int id, String title, String type) {
        tblMainSection s = new tblMainSection();
        s.nId = id;
        s.strTitle = title;
        s.strType = type;
        s.add(s);
    }

    public static void title(int id, int sectionId, String name, String type, String writer, boolean paid) {
        tblTitleSection t = new tblTitleSection();
        t.nId = id;
        t.nMainSectionId = sectionId;
        t.strTitle = name;
        // Each title gets fixed text and counts, 3 likes and 7 downloads, so screens can be
        // checked against known values; bIsPurchased is the inverse of paid, so only paid titles
        // start unpurchased.
        t.strDescription = name + " by " + writer;
        t.strType = type;
        t.strWriter = writer;
        t.bIsPaid = paid;
        t.bIsPurchased = !paid;
        t.nNoOfLikes = 3;
        t.nNoOfDownloads = 7;
        t.bIsSyncComplete = true;
        t.add(t);
    }

    public static void content(int id, int titleId, String name, String file, boolean cover, boolean index) {
        tblContents c = new tblContents();
        c.nId = id;
        c.nTitleSectionId = titleId;
        c.strTitle = name;
        c.strFileName = file;
        c.bIsCover = cover;
        c.bIsIndex = index;
        // Every content is marked available whether or not a file exists on disk.
        c.bIsFileAvailable = true;
        c.add(c);
    }

    public static void tag(int id, int contentId, String name) {
        tblTags t = new tblTags();
        t.nId = id;
        t.nContentId = contentId;
        t.strTitle = name;
        t.add(t);
    }

    /** A small PNG at strAppDataDir/titleId/name. */
    public static File image(int titleId, String name) throws Exception {
        // A 4 by 6 ARGB bitmap is written as PNG at quality 100, after creating the title
        // directory.
        File file = new File(Global.getTitleDirectory(titleId), name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(4, 6, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** The text of the TextView with this id inside v. */
    public static String text(View v, int id) {
        // A ClassCastException follows if the view with this id is not a TextView, and a
        // NullPointerException if v holds no view with this id.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds (AsyncTasks finish on a real thread). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 20 s; the looper is idled before each check so results
        // posted to the main thread get delivered, and on timeout it fails with an AssertionError.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }
}
