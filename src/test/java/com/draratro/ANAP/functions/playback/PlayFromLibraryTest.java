/*
 * Checks that starting playback from each library source builds the list that source should send
 * to the player. The expected lists are the track ids PlayerStandIn ends up holding in
 * s.player.playing. Tapping a track plays the whole track list from that track and opens
 * PlaybackActivity. Long-tap Play on an album, genre or folder, a tap inside a playlist, and a
 * mood channel each produce their own list and mode. The second test starts with the player in
 * standby, so the first play must also power it on.
 */
package com.draratro.ANAP.functions.playback;

import static host.Screen.*;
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
        try (Session s = launched(new Session())) {
            tap(s.host, "Tracks");
            tap(s.host, "Blue Hour (Live)");
            assertTrue(s.host.waitFor(() -> s.host.top() instanceof PlaybackActivity, 10000));
            assertTrue(shows(s.host, "Blue Hour (Live)", "Ada Lane", "Live at the Pier", "WAV 44.1kHz/16bit"));
            // The full 12-track list is sent in the track list's order, not just the tapped track.
            // The order is the library's sort order, not the order of the ids.
            until(s.host, () -> s.player.playing.equals(Arrays.asList(101, 104, 105, 112, 102, 108, 109, 111, 106, 103, 110, 107)));
            // Blue Hour (Live) is the second entry, 104, so playback starts at index 1 of the
            // list.
            assertEquals(1, s.player.index);
            assertEquals("PLAYING", s.player.state);
            // last returns the most recent request that contains the method name, and a track tap
            // must send track control mode.
            assertTrue(last(s, "createPlayingListAndQuickPlay").contains("\"playbackControlMode\":\"track\""));
        }
    }

    @Test
    public void eachSourceBuildsItsListAndAPlayerInStandbyIsTurnedOnFirst() throws Exception {
        try (Session s = launched(new Session())) {
            standby(s);
            assertTrue(shows(s.host, Session.string(R.string.MBAPID_HOME_BTN1_2)));
            tap(s.host, "Albums");
            longTap(s.host, "Long Way");
            tap(s.host, "Play");
            // Pressing Play while in standby shows the power-on toast first. The longer 30-second
            // wait that follows allows for the player waking up before it opens playback.
            assertTrue(s.host.waitFor(() -> Session.string(R.string.MBAPID_POWERON_MSG)
                    .equals(ShadowToast.getTextOfLatestToast()), 5000));
            assertTrue(s.host.waitFor(() -> s.host.top() instanceof PlaybackActivity, 30000));
            // The album's list holds only its four tracks, 109 to 112, in track order.
            until(s.host, () -> s.player.playing.equals(Arrays.asList(109, 110, 111, 112)));
            assertTrue(shows(s.host, "Open Road", "The Lanterns"));
            assertEquals("active", s.player.power);

            home(s.host);
            tap(s.host, "Genres");
            longTap(s.host, "Jazz");
            tap(s.host, "Play");
            // A genre plays its tracks in the genre's own order, not sorted by id.
            until(s.host, () -> s.player.playing.equals(Arrays.asList(104, 105, 101, 102, 103)));
            assertTrue(shows(s.host, "Blue Hour (Live)", "Live at the Pier"));

            home(s.host);
            tap(s.host, "Folders");
            tap(s.host, "HDD");
            longTap(s.host, "Classical");
            tap(s.host, "Play");
            until(s.host, () -> s.player.playing.equals(Arrays.asList(108, 106, 107)));
            assertTrue(shows(s.host, "Nocturne", "DSD 2.8MHz"));
            // Playing a folder switches the player to folder mode, as well as sending the folder's
            // tracks 108, 106 and 107.
            assertEquals("folder", s.player.mode);

            home(s.host);
            tap(s.host, "Playlists");
            tap(s.host, "Evening");
            tap(s.host, "Prelude in C");
            // Tapping a track inside a playlist sends the whole playlist with that track as the
            // start. Prelude in C is 106, at index 1 of 101, 106, 109.
            until(s.host, () -> s.player.playing.equals(Arrays.asList(101, 106, 109)));
            assertTrue(shows(s.host, "Prelude in C", "FLAC 44.1kHz/16bit"));
            assertEquals(1, s.player.index);

            home(s.host);
            tap(s.host, "Mood channels");
            tap(s.host, "Morning");
            until(s.host, () -> s.player.playing.equals(Arrays.asList(106)));
            assertTrue(shows(s.host, "Prelude in C", "Morning"));
            // A mood channel uses the sensMe mode, and here the channel holds one track.
            assertEquals("sensMe", s.player.mode);
        }
    }
}
