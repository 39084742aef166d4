package com.draratro.ANAP.framework.functions;

import static com.draratro.ANAP.Ui.*;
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
        try (Session s = ready(new Session())) {
            tap(s, "Tracks");
            tap(s, "Blue Hour");
            until(s, () -> s.host.top() instanceof PlaybackActivity);
            tap(s, "Back");
            until(s, () -> s.host.top() instanceof LauncherActivity);
            until(s, () -> title(s).equals("Blue Hour"));

            s.host.tap(view(s, R.id.controlPlay));
            until(s, () -> s.player.state.equals("PAUSED"));
            until(s, () -> image(s, ImgID.FTR_PLAYER_PLAY) != null);
            s.host.tap(view(s, R.id.controlPlay));
            until(s, () -> s.player.state.equals("PLAYING"));
            s.host.tap(view(s, R.id.controlNext));
            until(s, () -> title(s).equals("Blue Hour (Live)"));
            s.host.tap(view(s, R.id.controlPrev));
            until(s, () -> title(s).equals("Blue Hour"));
            s.host.hold(view(s, R.id.controlNext), 2500);
            assertTrue(last(s, "scanPlayingContent").contains("\"direction\":\"fwd\""));
            assertEquals(0, s.player.index);

            s.host.tap(view(s, R.id.miniJacket));
            until(s, () -> s.host.top() instanceof PlaybackActivity);
            see(s, "Blue Hour", "Night Lines");
            tap(s, "Back");
            until(s, () -> s.host.top() instanceof LauncherActivity);

            standby(s);
            until(s, () -> !s.host.top().findViewById(R.id.miniplayer).isShown());
        }
    }

    private static String title(Session s) {
        return ((TextView) s.host.top().findViewById(R.id.miniTrackTitle)).getText().toString();
    }
}
