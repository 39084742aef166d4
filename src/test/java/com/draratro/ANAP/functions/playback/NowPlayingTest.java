package com.draratro.ANAP.functions.playback;

import static com.draratro.ANAP.Ui.*;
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
        try (Session s = ready(new Session())) {
            tap(s, "Tracks");
            tap(s, "Blue Hour");
            until(s, () -> s.host.top() instanceof PlaybackActivity);
            see(s, "Blue Hour", "Ada Lane", "Night Lines", "FLAC 44.1kHz/16bit", "Blue Hour.flac");
            until(s, () -> near(cover(s), 0x588c84));
            tap(s, "Info");
            see(s, "Track info", "Jazz", "HDD/Jazz/", "Blue Hour.flac", "FLAC 44.1kHz/16bit");
            tap(s, "Close");

            s.host.tap(view(s, R.id.controlPlay));
            until(s, () -> s.player.state.equals("PAUSED"));
            s.host.tap(view(s, R.id.controlPlay));
            until(s, () -> s.player.state.equals("PLAYING"));
            s.host.tap(view(s, R.id.controlNext));
            see(s, "Blue Hour (Live)", "Live at the Pier", "WAV 44.1kHz/16bit");
            s.host.tap(view(s, R.id.controlPrev));
            see(s, "Blue Hour", "Night Lines");

            int scans = count(s, "\"direction\":\"fwd\"");
            s.host.hold(view(s, R.id.controlNext), 2500);
            assertTrue(count(s, "\"direction\":\"fwd\"") >= scans + 2);
            s.host.hold(view(s, R.id.controlPrev), 2500);
            assertTrue(count(s, "\"direction\":\"bwd\"") >= 2);
            assertEquals(0, s.player.index);
            s.host.hold(view(s, R.id.playSeek), 100);
            until(s, () -> last(s, "positionSec").matches(".*\"positionSec\":1[0-4][0-9]\\..*"));
            SeekBar seek = (SeekBar) view(s, R.id.playSeek);
            until(s, () -> seek.getProgress() >= 100 && seek.getProgress() < 160);

            s.host.tap(view(s, R.id.controlRepeat));
            until(s, () -> s.player.repeat.equals("one"));
            until(s, () -> image(s, ImgID.PLAY_REP_ONE) != null);
            s.host.tap(view(s, R.id.controlShuffle));
            until(s, () -> s.player.shuffle.equals("track"));

            synchronized (s.player) {
                s.player.index = 2;
            }
            see(s, "Harbour Song", "Ben Ortiz");

            standby(s);
            until(s, () -> s.host.top() instanceof LauncherActivity);
            home(s);
            see(s, Session.string(R.string.MBAPID_HOME_BTN1_2));
        }
    }

    private static int count(Session s, String part) {
        int n = 0;
        for (String r : s.player.requests.toArray(new String[0])) {
            n += r.contains(part) ? 1 : 0;
        }
        return n;
    }

    /** The colour in the middle of the cover art on screen (-1 while there is none). */
    private static int cover(Session s) {
        ImageView jacket = (ImageView) ((ViewGroup) view(s, R.id.jacketPager)).getChildAt(0);
        if (!(jacket.getDrawable() instanceof BitmapDrawable)) {
            return -1;
        }
        Bitmap b = ((BitmapDrawable) jacket.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** Colours alike up to what JPEG changes. */
    private static boolean near(int c, int rgb) {
        return c != -1 && Math.abs((c >> 16 & 255) - (rgb >> 16)) < 8 && Math.abs((c >> 8 & 255) - (rgb >> 8 & 255)) < 8
                && Math.abs((c & 255) - (rgb & 255)) < 8;
    }
}
