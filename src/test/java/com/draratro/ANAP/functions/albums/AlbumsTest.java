/*
 * Checks the Albums list and its long-press menu while nothing plays. The list shows album names
 * and counts, and the menu offers Play, Play next, Add to queue and Merge albums. The two queue
 * entries must do nothing: they send no track ids, leave the player's playing list empty and keep
 * the launcher on top with the menu still showing.
 */
package com.draratro.ANAP.functions.albums;

import static org.junit.Assert.*;

import com.draratro.ANAP.framework.functions.LauncherActivity;

import host.Screen;
import host.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumsTest {
    @Test
    public void albumsListAndTheirMenuKeepQueueEntriesGreyedWhileNothingPlays() throws Exception {
        try (Session s = Screen.launched(new Session())) {
            Screen.tap(s.host, "Albums");
            assertTrue(Screen.shows(s.host, "Morning Pieces"));
            assertTrue(s.host.texts().containsAll(Arrays.asList("All albums", "4", "Live at the Pier", "Long Way",
                    "The Lanterns")));
            Screen.longTap(s.host, "Long Way");
            assertTrue(s.host.texts().containsAll(Arrays.asList("Play", "Play next", "Add to queue", "Merge albums")));
            Screen.tap(s.host, "Add to queue");
            Screen.tap(s.host, "Play next");
            // Neither queue entry may reach the player: no recorded request carries trackIds= and
            // the playing list stays empty.
            assertFalse(s.player.requests.toString().contains("trackIds="));
            assertTrue(s.player.playing.isEmpty());
            assertTrue(s.host.texts().contains("Add to queue"));
            assertTrue(s.host.top() instanceof LauncherActivity);
        }
    }
}
