package com.draratro.ANAP.functions.playback;

import static com.draratro.ANAP.Ui.*;
import static org.junit.Assert.*;

import com.draratro.HAP.HDDAudioRemote.R;

import host.Session;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayFromLibraryTest {
    @Test
    public void tappingATrackPlaysTheListFromItAndOpensNowPlaying() throws Exception {
        try (Session s = ready(new Session())) {
            tap(s, "Tracks");
            tap(s, "Blue Hour (Live)");
            assertTrue(s.host.waitFor(() -> s.host.top() instanceof PlaybackActivity, 10000));
            see(s, "Blue Hour (Live)", "Ada Lane", "Live at the Pier", "WAV 44.1kHz/16bit");
            until(s, () -> s.player.playing.equals(Arrays.asList(101, 104, 105, 112, 102, 108, 109, 111, 106, 103, 110, 107)));
            assertEquals(1, s.player.index);
            assertEquals("PLAYING", s.player.state);
            assertTrue(last(s, "createPlayingListAndQuickPlay").contains("\"playbackControlMode\":\"track\""));
        }
    }

    @Test
    public void eachSourceBuildsItsListAndAPlayerInStandbyIsTurnedOnFirst() throws Exception {
        try (Session s = ready(new Session())) {
            standby(s);
            see(s, Session.string(R.string.MBAPID_HOME_BTN1_2));
            tap(s, "Albums");
            hold(s, "Long Way");
            tap(s, "Play");
            assertTrue(s.host.waitFor(() -> Session.string(R.string.MBAPID_POWERON_MSG)
                    .equals(ShadowToast.getTextOfLatestToast()), 5000));
            assertTrue(s.host.waitFor(() -> s.host.top() instanceof PlaybackActivity, 30000));
            until(s, () -> s.player.playing.equals(Arrays.asList(109, 110, 111, 112)));
            see(s, "Open Road", "The Lanterns");
            assertEquals("active", s.player.power);

            home(s);
            tap(s, "Genres");
            hold(s, "Jazz");
            tap(s, "Play");
            until(s, () -> s.player.playing.equals(Arrays.asList(104, 105, 101, 102, 103)));
            see(s, "Blue Hour (Live)", "Live at the Pier");

            home(s);
            tap(s, "Folders");
            tap(s, "HDD");
            hold(s, "Classical");
            tap(s, "Play");
            until(s, () -> s.player.playing.equals(Arrays.asList(108, 106, 107)));
            see(s, "Nocturne", "DSD 2.8MHz");
            assertEquals("folder", s.player.mode);

            home(s);
            tap(s, "Playlists");
            tap(s, "Evening");
            tap(s, "Prelude in C");
            until(s, () -> s.player.playing.equals(Arrays.asList(101, 106, 109)));
            see(s, "Prelude in C", "FLAC 44.1kHz/16bit");
            assertEquals(1, s.player.index);

            home(s);
            tap(s, "Mood channels");
            tap(s, "Morning");
            until(s, () -> s.player.playing.equals(Arrays.asList(106)));
            see(s, "Prelude in C", "Morning");
            assertEquals("sensMe", s.player.mode);
        }
    }
}
