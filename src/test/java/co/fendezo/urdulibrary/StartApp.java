/*
 * Launches MainActivity under Robolectric and prints the drawer entries and one line per topic: a
 * console view of the first start that asserts nothing. It first waits for the topics list to get
 * an adapter, which comes only after the background import, and then reads each row straight from
 * the adapters.
 */
package co.fendezo.urdulibrary;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.fendezo.urdulibrary.misc.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start under Robolectric: launches MainActivity and prints what its screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView topics = main.findViewById(R.id.lstTopics);
        // the first start imports the library in the background, then fills the topics
        for (int i = 0; i < 600 && topics.getAdapter() == null; i++) {
            // Idling the main looper lets the import's posted results reach the list; the loop
            // gives up after 600 rounds of 100 ms, about a minute.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        System.out.println("== " + main.getTitle() + " (service " + Global.strServiceUrl + ")");
        System.out.println("-- Drawer");
        ListView drawer = main.findViewById(R.id.lstDrawer);
        // Starts at 1 because row 0 of the drawer is the user header.
        for (int i = 1; i < drawer.getAdapter().getCount(); i++) {
            System.out.println("   " + drawer.getAdapter().getItem(i));
        }
        System.out.println("-- Topics");
        ListAdapter adapter = topics.getAdapter();
        // If the import never finished or brought nothing, the list's empty-view text is printed
        // instead of any rows.
        if (adapter == null || adapter.getCount() == 0) {
            System.out.println("   " + ((TextView) main.findViewById(android.R.id.empty)).getText());
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, topics);
            System.out.println("   " + Library.text(row, R.id.lblTopic) + ": " + Library.text(row, R.id.lblTopicsCount) + " titles, "
                    + Library.text(row, R.id.lblAuthorCount) + " writers, " + Library.text(row, R.id.lblViewsCount) + " views, "
                    + Library.text(row, R.id.lblLikesCount) + " likes, " + Library.text(row, R.id.lblDownloadsCount) + " downloads");
        }
    }
}
