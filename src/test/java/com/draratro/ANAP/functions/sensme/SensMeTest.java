/*
 * Plays the Night mood channel from the channel list and checks the playback screen and the
 * player's mode, channel index and queued tracks. It then changes the playing track in the
 * player's state and plays a channel offered for that track from the playback menu.
 */
package com.draratro.ANAP.functions.sensme;

import static org.junit.Assert.*;

import com.draratro.ANAP.functions.playback.PlaybackActivity;

import host.Screen;
import host.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SensMeTest {
    @Test
    public void playAChannelThenAChannelOfThePlayingTrack() throws Exception {
        try (Session s = Screen.launched(new Session())) {
            Screen.tap(s.host, "Mood channels");
            assertTrue(Screen.shows(s.host, "Night"));
            // The count beside Night is 3, matching the three tracks queued below.
            assertEquals("3", s.host.texts().get(s.host.texts().indexOf("Night") + 1));
            Screen.tap(s.host, "Night");
            assertTrue(s.host.waitFor(() -> s.host.top() instanceof PlaybackActivity, 10000));
            // Compared as sets, so the order in which the player queues the tracks does not
            // matter.
            assertTrue(s.host.waitFor(() -> new HashSet<>(s.player.playing).equals(new HashSet<>(Arrays.asList(101, 103,
                    104))), 10000));
            assertEquals("sensMe", s.player.mode);
            assertEquals(3, s.player.sensMeIndex);
            assertTrue(Screen.shows(s.host, "Night"));

            // Puts track 105 at the current queue index directly in the player's state; 3 s lets
            // the app pick up the change.
            s.player.playing.set(s.player.index, 105);
            s.host.run(3000);
            Screen.tap(s.host, "Menu");
            Screen.tap(s.host, "Play a mood channel");
            // The menu offers the channels of the playing track, including Emotional.
            assertTrue(s.host.texts().containsAll(Arrays.asList("Evening", "Lounge", "Emotional")));
            Screen.tap(s.host, "Emotional");
            // Choosing Emotional must set the player's channel index to 9.
            assertTrue(s.host.waitFor(() -> s.player.sensMeIndex == 9, 10000));
            assertTrue(s.host.waitFor(() -> new HashSet<>(s.player.playing).equals(new HashSet<>(Arrays.asList(105, 107,
                    111, 112))), 10000));
            assertTrue(Screen.shows(s.host, "Emotional"));
        }
    }
}
