/*
 * Drives the launcher's mini player from start to finish. A track picked from the Tracks list
 * starts playback, then the test returns to the launcher. There the mini player's title,
 * play/pause, next, previous and hold-to-scan controls are checked against the player's recorded
 * state and requests. A tap on the jacket must reopen the playback screen, and standby must hide
 * the mini player.
 */
package com.draratro.ANAP.framework.functions;

import static host.Screen.*;
import static org.junit.Assert.*;

import android.widget.TextView;

import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.ANAP.functions.playback.PlaybackActivity;
import com.draratro.HAP.HDDAudioRemote.R;

import host.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MiniPlayerTest {
    @Test
    public void theLaunchersMiniPlayerDrivesThePlayerAndOpensNowPlaying() throws Exception {
        try (Session s = launched(new Session())) {
            tap(s.host, "Tracks");
            tap(s.host, "Blue Hour");
            until(s.host, () -> s.host.top() instanceof PlaybackActivity);
            tap(s.host, "Back");
            until(s.host, () -> s.host.top() instanceof LauncherActivity);
            // The title is read from the top activity, so this wait only makes sense once the back
            // navigation has landed on the launcher.
            until(s.host, () -> title(s).equals("Blue Hour"));

            s.host.tap(view(s.host, R.id.controlPlay));
            until(s.host, () -> s.player.state.equals("PAUSED"));
            until(s.host, () -> image(s.host, ImgID.FTR_PLAYER_PLAY) != null);
            s.host.tap(view(s.host, R.id.controlPlay));
            until(s.host, () -> s.player.state.equals("PLAYING"));
            s.host.tap(view(s.host, R.id.controlNext));
            until(s.host, () -> title(s).equals("Blue Hour (Live)"));
            s.host.tap(view(s.host, R.id.controlPrev));
            until(s.host, () -> title(s).equals("Blue Hour"));
            // Holding next for 2500 ms must send a forward scan request instead of a skip; index 0
            // confirms the track did not change.
            s.host.hold(view(s.host, R.id.controlNext), 2500);
            assertTrue(last(s, "scanPlayingContent").contains("\"direction\":\"fwd\""));
            assertEquals(0, s.player.index);

            s.host.tap(view(s.host, R.id.miniJacket));
            until(s.host, () -> s.host.top() instanceof PlaybackActivity);
            assertTrue(shows(s.host, "Blue Hour", "Night Lines"));
            tap(s.host, "Back");
            until(s.host, () -> s.host.top() instanceof LauncherActivity);

            standby(s);
            until(s.host, () -> !s.host.top().findViewById(R.id.miniplayer).isShown());
        }
    }

    /**
     * Reads the title from whichever activity is on top when called, so it throws if that activity
     * has no R.id.miniTrackTitle view.
     */
    private static String title(Session s) {
        return ((TextView) s.host.top().findViewById(R.id.miniTrackTitle)).getText().toString();
    }
}
