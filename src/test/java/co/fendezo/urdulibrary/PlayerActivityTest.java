/*
 * Tests the audio player on the seeded audio title: play and pause, next and previous over a
 * reversed play list, repeat and shuffle, seeking, bookmarking, and a track that is not on disk.
 * downloaded flags a content downloaded and creates an empty file for it. It also registers that
 * path with ShadowMediaPlayer as 125000 ms long, so the shadow player can prepare it without real
 * audio. play sets Global.lstContentPlayList before building the activity, as the title page does,
 * and passes the id as an int with the Audio type.
 */
package co.fendezo.urdulibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import co.fendezo.urdulibrary.dal.tblBookmarks;
import co.fendezo.urdulibrary.dal.tblContents;
import co.fendezo.urdulibrary.misc.Global;

import java.io.File;
import java.util.Collections;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private static void downloaded(int id, String file) throws Exception {
        tblContents c = new tblContents().getContent(id);
        c.bIsDownloaded = true;
        c.update(c);
        File f = new File(Global.getTitleDirectory(Library.AUDIO), file);
        f.createNewFile();
        // MediaInfo(125000, 0) means a 125 s duration with no preparation delay; 125 s is shown as
        // 02:05.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(125000, 0));
    }

    private static PlayerActivity play(int id) {
        Global.lstContentPlayList = new tblContents().getContents(Library.AUDIO);
        Collections.reverse(Global.lstContentPlayList);
        Intent intent = new Intent().putExtra("id", id).putExtra("type", "Audio");
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }

    private static String text(PlayerActivity p, int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadedTrackPlaysPausesMovesOnAndRepeats() throws Exception {
        Library.seed();
        downloaded(111, "track1.mp3");
        downloaded(112, "track2.mp3");
        // a zone half an hour off UTC still shows the length as it is
        TimeZone zone = TimeZone.getDefault();
        // The zone applies only while the activity builds and is restored in finally, so later
        // tests keep the previous default.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        PlayerActivity player;
        try {
            player = play(111);
        } finally {
            TimeZone.setDefault(zone);
        }

        assertEquals("Track 1", text(player, R.id.lblTitle));
        assertEquals("02:05", text(player, R.id.lblContentLength));
        // Playback starts as soon as the screen opens.
        assertTrue(player.mpAudio.isPlaying());

        player.findViewById(R.id.btnPlay).performClick();
        assertFalse(player.mpAudio.isPlaying());
        player.findViewById(R.id.btnPlay).performClick();
        assertTrue(player.mpAudio.isPlaying());

        // the list is reversed: 112 then 111; next past the end wraps to the start
        player.findViewById(R.id.btnNext).performClick();
        assertEquals("Track 2", text(player, R.id.lblTitle));
        player.findViewById(R.id.btnPrevious).performClick();
        assertEquals("Track 1", text(player, R.id.lblTitle));

        // The first press toasts Repeat One; the third press from the start lands on Repeat
        // Disabled.
        player.findViewById(R.id.btnRepeat).performClick();
        assertEquals("Repeat One", ShadowToast.getTextOfLatestToast());
        player.findViewById(R.id.btnRepeat).performClick();
        player.findViewById(R.id.btnRepeat).performClick();
        assertEquals("Repeat Disabled", ShadowToast.getTextOfLatestToast());

        player.findViewById(R.id.btnShuffle).performClick();
        assertTrue(player.IsShuffle);

        // the bar set from code, as each tick sets it, leaves the player; the user's seek moves it
        SeekBar bar = player.findViewById(R.id.sbPlayer);
        // setProgress from code is not a user change, so the player stays below 60000; a
        // DPAD_RIGHT key press is a user change and moves the player at least to the new progress.
        bar.setProgress(60000);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(player.mpAudio.getCurrentPosition() < 60000);
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(player.mpAudio.getCurrentPosition() >= bar.getProgress() && bar.getProgress() > 60000);

        // marking the title purchased keeps the plays counted
        int plays = new tblContents().getContent(111).nNoOfPlayed;
        // Plays were counted while the track played; setUserContentPurchased must leave
        // nNoOfPlayed unchanged.
        assertTrue(plays > 0);
        new tblContents().setUserContentPurchased(Library.AUDIO);
        assertEquals(plays, new tblContents().getContent(111).nNoOfPlayed);
    }

    @Test
    public void menuBookmarksTheTrackUnderItsTitle() throws Exception {
        Library.seed();
        downloaded(111, "track1.mp3");
        PlayerActivity player = play(111);
        shadowOf(player).clickMenuItem(R.id.btnMenuBookmarks);
        // The bookmark is keyed by the content id and records the audio title's id.
        assertEquals(Library.AUDIO, new tblBookmarks().getBookmark(111).nTitleId);
    }

    @Test
    public void missingTrackIsFetchedAndAFailureIsReportedOnce() throws Exception {
        Library.seed();
        // Track 112 is never marked downloaded, so the player fetches it; the fetch fails, exactly
        // one toast appears and playback does not start.
        PlayerActivity player = play(112);
        Library.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("content download problem", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(player.mpAudio.isPlaying());
    }
}
