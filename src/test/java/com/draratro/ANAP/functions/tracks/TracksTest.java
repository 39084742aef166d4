/*
 * Exercises the tracks list: filtering by rating, sorting by release year, and jumping from a
 * track to its album. A queued track's menu must also still remove that track after the activity
 * is recreated. The show and rate helpers each drive a menu dialog and then let the main looper
 * run, so the list has reloaded before the next check reads the screen.
 */
package com.draratro.ANAP.functions.tracks;

import static org.junit.Assert.*;

import com.draratro.ANAP.functions.playback.PlaybackActivity;
import com.draratro.HAP.HDDAudioRemote.R;

import host.Screen;
import host.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TracksTest {
    @Test
    public void tracksFilteredByRatingSortedAndJumpToTheirAlbum() throws Exception {
        try (Session s = Screen.launched(new Session())) {
            Screen.unlockHiddenSettings(s.host);
            Screen.tap(s.host, "Tracks");
            assertTrue(Screen.shows(s.host, "Blue Hour"));
            // The unfiltered list starts on "All tracks" with a count of 12.
            assertTrue(s.host.texts().containsAll(Arrays.asList("All tracks", "12")));
            // nothing rated yet: the favourites-only list says so
            show(s, "Favorites only");
            assertTrue(Screen.shows(s.host, "No tracks"));
            show(s, "All tracks");
            // One track becomes a favourite and one a dislike, giving each filter below exactly
            // one track to show or hide.
            rate(s, "Blue Hour", "Favorite");
            rate(s, "Harbour Song", "Dislike");
            // The dislike is sent to the player as a meta:favorite edit for track 105, which is
            // Harbour Song.
            assertTrue(s.player.requests.toString().contains("\"contentUri\":\"audio:track?id=105\",\"editInfo\":"
                    + "[{\"tagUri\":\"meta:favorite\",\"value\":\"dislike\"}"));
            show(s, "Favorites only");
            assertTrue(Screen.shows(s.host, "Blue Hour"));
            assertFalse(s.host.texts().contains("Harbour Song"));
            show(s, "Dislikes only");
            assertTrue(Screen.shows(s.host, "Harbour Song"));
            assertFalse(s.host.texts().contains("Blue Hour"));
            // "All but dislikes" counts 11, that is the 12 tracks minus the single dislike.
            show(s, "All but dislikes");
            assertTrue(Screen.shows(s.host, "11"));
            show(s, "All tracks");
            assertTrue(Screen.shows(s.host, "12"));

            Screen.tap(s.host, "Menu");
            Screen.tap(s.host, "Sort");
            Screen.tap(s.host, "Release year (newest first)");
            Screen.tap(s.host, "OK");
            assertTrue(Screen.shows(s.host, "2010"));
            // After sorting newest first, the text right after the first "2010" on screen must be
            // "Static".
            assertEquals("Static", s.host.texts().get(s.host.texts().indexOf("2010") + 1));
            Screen.longTap(s.host, "Static");
            Screen.tap(s.host, "Go to album");
            assertTrue(Screen.shows(s.host, "1. Open Road"));
            assertTrue(s.host.texts().containsAll(Arrays.asList("Long Way", "2. Static", "4. Last Light")));
        }
    }

    @Test
    public void aQueuedTrackMenuRebuiltAfterAConfigurationChangeStillRemovesThatTrack() throws Exception {
        try (Session s = Screen.launched(new Session())) {
            Screen.tap(s.host, "Tracks");
            Screen.tap(s.host, "Blue Hour");
            Screen.until(s.host, () -> s.host.top() instanceof PlaybackActivity);
            // Opens the play queue from the player. Harbour Song must be listed there before its
            // menu is opened.
            s.host.tap(Screen.view(s.host, R.id.playPq));
            assertTrue(Screen.shows(s.host, "Play queue", "Harbour Song"));
            Screen.longTap(s.host, "Harbour Song");
            // Recreation happens while the long-press menu is open. The rebuilt menu must still
            // act on Harbour Song.
            s.host.recreate();
            assertTrue(Screen.shows(s.host, "Harbour Song", "Remove from queue"));
            Screen.tap(s.host, "Remove from queue");
            // Removing the track leaves 11 queued, and id 105 is no longer among them.
            Screen.until(s.host, () -> s.player.playing.size() == 11 && !s.player.playing.contains(105));
        }
    }

    /**
     * Picks a filter through Menu, "Tracks to show", a row and OK, then runs one second so the
     * list can reload.
     */
    private static void show(Session s, String which) {
        Screen.tap(s.host, "Menu");
        Screen.tap(s.host, "Tracks to show");
        Screen.tapRow(s.host, which);
        Screen.tap(s.host, "OK");
        s.host.run(1000);
    }

    /**
     * Rates a track through its long-press "Favorite" dialog, then runs two seconds so the rating
     * can be sent and the list updated.
     */
    private static void rate(Session s, String track, String rating) {
        Screen.longTap(s.host, track);
        Screen.tap(s.host, "Favorite");
        Screen.tapRow(s.host, rating);
        Screen.tap(s.host, "OK");
        s.host.run(2000);
    }
}
