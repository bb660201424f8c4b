/*
 * Covers browsing from topic to title to content. TitlesActivity lists the titles of one main
 * section and selects one through Global.nSelectedTitleId. ContentActivity reads that global to
 * show the title, its index, the purchase, download and continue buttons. Because selection
 * travels through Global and not through extras, each test sets Global.nSelectedTitleId after
 * Library.seed, which resets it to 0, and before building ContentActivity. Started activities and
 * services are read from Robolectric shadows, which record them without launching anything.
 */
package co.fendezo.urdulibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import co.fendezo.urdulibrary.dal.tblTitleSection;
import co.fendezo.urdulibrary.misc.Global;
import co.fendezo.urdulibrary.service.BookDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Test
    public void topicListsBooksAndAudioAndOpensTitlePage() {
        Library.seed();
        // Section 1 holds the book and the audio title, so the list has two rows; row 1 is the
        // audio title, and clicking it stores its id in Global and opens ContentActivity.
        Intent intent = new Intent().putExtra("mainSectionId", 1);
        TitlesActivity titles = Robolectric.buildActivity(TitlesActivity.class, intent).setup().get();
        ListView list = titles.findViewById(R.id.lstView);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Awaz", Library.text(row, R.id.lblTitle));

        list.performItemClick(row, 1, 0);
        assertEquals(Library.AUDIO, Global.nSelectedTitleId);
        assertEquals(ContentActivity.class.getName(), shadowOf(titles).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void titlePageShowsTheTitleAndItsIndexAndMarksItViewed() {
        Library.seed();
        Global.nSelectedTitleId = Library.BOOK;
        ContentActivity page = Robolectric.buildActivity(ContentActivity.class).setup().get();

        // The likes count shows the seeded 3, and the purchase button is hidden because seed marks
        // every unpaid title purchased; opening the page also flags the title viewed in the
        // database.
        assertEquals("Kitab", page.getTitle().toString());
        assertEquals("Iqbal", Library.text(page.getWindow().getDecorView(), R.id.lblAuthor));
        assertEquals("3", Library.text(page.getWindow().getDecorView(), R.id.lblLikesCount));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.btnPurchase).getVisibility());
        assertTrue(new tblTitleSection().getTitles(Library.BOOK).bIsViewed);

        ListView index = page.findViewById(R.id.lstView);
        // Two rows match the two contents seeded with the index flag, 101 and 102; the cover 100
        // and page 103 are left out.
        assertEquals(2, index.getAdapter().getCount());
        View row = index.getAdapter().getView(1, null, index);
        assertEquals("Chapter 2", Library.text(row, R.id.lblContentTitle));

        // an index entry opens the book there, with the title's contents reversed as the play list
        index.performItemClick(row, 1, 0);
        Intent book = shadowOf(page).getNextStartedActivity();
        assertEquals(BookActivity.class.getName(), book.getComponent().getClassName());
        // The id goes as a string here, while the continue button in a later test sends an int.
        assertEquals("102", book.getStringExtra("id"));
        assertEquals("Books", book.getStringExtra("type"));
        assertEquals(103, Global.lstContentPlayList.get(0).nId);
    }

    @Test
    public void paidTitleOffersPurchaseAndTheStoreStandInLeavesItUnpaid() {
        Library.seed();
        // The paid title is seeded unpurchased, so the button shows; confirming the dialog and
        // idling the main looper still leaves it shown, the flag false and no service started.
        Global.nSelectedTitleId = Library.PAID;
        ContentActivity page = Robolectric.buildActivity(ContentActivity.class).setup().get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.btnPurchase).getVisibility());

        page.findViewById(R.id.btnPurchase).performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();

        assertEquals(View.VISIBLE, page.findViewById(R.id.btnPurchase).getVisibility());
        assertEquals(false, new tblTitleSection().getTitles(Library.PAID).bIsPurchased);
        assertEquals(null, shadowOf(page).getNextStartedService());
    }

    @Test
    public void downloadStartsTheDownloadServiceUnlessDownloaded() {
        Library.seed();
        Global.nSelectedTitleId = Library.BOOK;
        ContentActivity page = Robolectric.buildActivity(ContentActivity.class).setup().get();
        // While the title is not flagged downloaded, the button starts BookDownloadService; after
        // the flag is written back through update, a second click starts nothing and toasts
        // Download Complete.
        page.findViewById(R.id.btnDownload).performClick();
        assertEquals(BookDownloadService.class.getName(), shadowOf(page).getNextStartedService().getComponent().getClassName());

        tblTitleSection title = new tblTitleSection().getTitles(Library.BOOK);
        title.bIsDownloaded = true;
        title.update(title);
        page.findViewById(R.id.btnDownload).performClick();
        assertEquals(null, shadowOf(page).getNextStartedService());
        assertEquals("Download Complete", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void continueReopensTheBookOrThePlayerAtTheLastPosition() {
        Library.seed();
        // A stored position of 102 makes the continue button open BookActivity at 102, passed as
        // an int extra.
        new tblTitleSection().setTitleLastReadPosition(Library.BOOK, 102);
        Global.nSelectedTitleId = Library.BOOK;
        ContentActivity page = Robolectric.buildActivity(ContentActivity.class).setup().get();
        page.findViewById(R.id.btnLastRead).performClick();
        Intent book = shadowOf(page).getNextStartedActivity();
        assertEquals(BookActivity.class.getName(), book.getComponent().getClassName());
        assertEquals(102, book.getIntExtra("id", 0));

        // no position yet: the first content; an audio title goes to the player with its type
        Global.nSelectedTitleId = Library.AUDIO;
        ContentActivity audio = Robolectric.buildActivity(ContentActivity.class).setup().get();
        audio.findViewById(R.id.btnLastRead).performClick();
        Intent player = shadowOf(audio).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(111, player.getIntExtra("id", 0));
        assertEquals("Audio", player.getStringExtra("type"));

        // a title with no contents yet opens nothing
        Library.title(30, 1, "Naya", "Books", "Faraz", false);
        Global.nSelectedTitleId = 30;
        ContentActivity empty = Robolectric.buildActivity(ContentActivity.class).setup().get();
        empty.findViewById(R.id.btnLastRead).performClick();
        assertEquals(null, shadowOf(empty).getNextStartedActivity());
    }

    @Test
    public void titlePageOfAnUnknownTitleCloses() {
        Library.seed();
        // No title 99 is seeded, so the screen finishes during setup.
        Global.nSelectedTitleId = 99;
        assertTrue(Robolectric.buildActivity(ContentActivity.class).setup().get().isFinishing());
    }
}
