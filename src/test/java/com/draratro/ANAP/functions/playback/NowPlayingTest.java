/*
 * Runs the now-playing screen against PlayerStandIn, which lets the test check both sides. From
 * the app's side it looks at what is on screen and at the cover pixel. From the player's side it
 * looks at the state fields on s.player and at the request strings in s.player.requests. The test
 * goes through track info, play and pause, next and previous, hold-to-scan, seeking, repeat and
 * shuffle, and a track change made directly on the player. It ends with standby, which sends the
 * app back to the launcher. The private helpers count and read the player's requests, and sample
 * and compare the cover art's centre colour.
 */
package com.draratro.ANAP.functions.playback;

import static host.Screen.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.draratro.ANAP.framework.functions.LauncherActivity;
import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.HAP.HDDAudioRemote.R;

import host.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {
    @Test
    public void nowPlayingDrivesThePlayerAndFollowsItsPolls() throws Exception {
        try (Session s = launched(new Session())) {
            tap(s.host, "Tracks");
            tap(s.host, "Blue Hour");
            until(s.host, () -> s.host.top() instanceof PlaybackActivity);
            assertTrue(shows(s.host, "Blue Hour", "Ada Lane", "Night Lines", "FLAC 44.1kHz/16bit", "Blue Hour.flac"));
            // The cover loads after the text, so the test polls until the centre pixel is within
            // JPEG error of the expected colour.
            until(s.host, () -> near(cover(s), 0x588c84));
            tap(s.host, "Info");
            assertTrue(shows(s.host, "Track info", "Jazz", "HDD/Jazz/", "Blue Hour.flac", "FLAC 44.1kHz/16bit"));
            tap(s.host, "Close");

            // controlPlay toggles, and each tap is confirmed by the player's state and not by the
            // button image.
            s.host.tap(view(s.host, R.id.controlPlay));
            until(s.host, () -> s.player.state.equals("PAUSED"));
            s.host.tap(view(s.host, R.id.controlPlay));
            until(s.host, () -> s.player.state.equals("PLAYING"));
            s.host.tap(view(s.host, R.id.controlNext));
            assertTrue(shows(s.host, "Blue Hour (Live)", "Live at the Pier", "WAV 44.1kHz/16bit"));
            s.host.tap(view(s.host, R.id.controlPrev));
            assertTrue(shows(s.host, "Blue Hour", "Night Lines"));

            // Counting before the hold means only the scan requests sent during this hold are
            // measured. Two or more are expected from 2.5 seconds of holding.
            int scans = count(s, "\"direction\":\"fwd\"");
            s.host.hold(view(s.host, R.id.controlNext), 2500);
            assertTrue(count(s, "\"direction\":\"fwd\"") >= scans + 2);
            s.host.hold(view(s.host, R.id.controlPrev), 2500);
            assertTrue(count(s, "\"direction\":\"bwd\"") >= 2);
            // Holding previous scans backwards within the track rather than going to the track
            // before, so index is still 0.
            assertEquals(0, s.player.index);
            s.host.hold(view(s.host, R.id.playSeek), 100);
            // A short press on the seek bar must send a position from 100.x to 149.x seconds,
            // which the regex limits by requiring 1, then a digit 0 to 4, then any digit, then a
            // point.
            until(s.host, () -> last(s, "positionSec").matches(".*\"positionSec\":1[0-4][0-9]\\..*"));
            SeekBar seek = (SeekBar) view(s.host, R.id.playSeek);
            // The range for the bar's progress is a little wider than the range for the sent
            // position (up to 159), because the bar follows the player's reported position
            // afterwards.
            until(s.host, () -> seek.getProgress() >= 100 && seek.getProgress() < 160);

            s.host.tap(view(s.host, R.id.controlRepeat));
            until(s.host, () -> s.player.repeat.equals("one"));
            until(s.host, () -> image(s.host, ImgID.PLAY_REP_ONE) != null);
            s.host.tap(view(s.host, R.id.controlShuffle));
            until(s.host, () -> s.player.shuffle.equals("track"));

            // The index is changed on the player side under its monitor. The screen must then pick
            // up the new track from its polls without any tap.
            synchronized (s.player) {
                s.player.index = 2;
            }
            assertTrue(shows(s.host, "Harbour Song", "Ben Ortiz"));

            // After standby the app leaves playback for LauncherActivity, and the home screen
            // shows the MBAPID_HOME_BTN1_2 string.
            standby(s);
            until(s.host, () -> s.host.top() instanceof LauncherActivity);
            home(s.host);
            assertTrue(shows(s.host, Session.string(R.string.MBAPID_HOME_BTN1_2)));
        }
    }

    private static int count(Session s, String part) {
        int n = 0;
        // Iterates over an array copied from requests and not over the collection itself, and
        // counts every request that contains the fragment.
        for (String r : s.player.requests.toArray(new String[0])) {
            n += r.contains(part) ? 1 : 0;
        }
        return n;
    }

    /** The colour in the middle of the cover art on screen (-1 while there is none). */
    private static int cover(Session s) {
        // Only the first child of jacketPager is sampled, which is taken to be the cover on show.
        ImageView jacket = (ImageView) ((ViewGroup) view(s.host, R.id.jacketPager)).getChildAt(0);
        if (!(jacket.getDrawable() instanceof BitmapDrawable)) {
            return -1;
        }
        Bitmap b = ((BitmapDrawable) jacket.getDrawable()).getBitmap();
        // Samples the pixel at integer half width and half height: for a 200x150 bitmap that is
        // (100, 75).
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** Colours alike up to what JPEG changes. */
    private static boolean near(int c, int rgb) {
        // Compares red, green and blue separately and passes when each differs by less than 8, so
        // 100 against 107 passes and 100 against 108 fails. c is masked because getPixel includes
        // alpha. rgb is not masked, so it must be a plain 24-bit value.
        return c != -1 && Math.abs((c >> 16 & 255) - (rgb >> 16)) < 8 && Math.abs((c >> 8 & 255) - (rgb >> 8 & 255)) < 8
                && Math.abs((c & 255) - (rgb & 255)) < 8;
    }
}
