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
    public void albumsQueuedLastAndNextFromTheirMenuStayOnTheList() throws Exception {
        try (Session s = new Session().start().connect()) {
            Screen.launched(s);
            Screen.tap(s.host, "Albums");
            assertTrue(Screen.shows(s.host, "Morning Pieces", 5000));
            assertTrue(s.host.texts().containsAll(Arrays.asList("All albums", "4", "Live at the Pier", "Long Way",
                    "The Lanterns")));
            Screen.longTap(s.host, "Long Way");
            assertTrue(s.host.texts().containsAll(Arrays.asList("Play", "Play next", "Add to queue", "Merge albums")));
            Screen.tap(s.host, "Add to queue");
            assertTrue(s.host.waitFor(() -> s.player.playing.equals(Arrays.asList(109, 110, 111, 112)), 10000));
            Screen.longTap(s.host, "Morning Pieces");
            Screen.tap(s.host, "Play next");
            assertTrue(s.host.waitFor(() -> s.player.playing.equals(Arrays.asList(109, 106, 107, 108, 110, 111, 112)),
                    10000));
            assertTrue(s.player.requests.toString().contains("\"data\":\"types=3&trackIds=106,107,108"));
            assertTrue(s.host.top() instanceof LauncherActivity);
            assertTrue(s.host.texts().containsAll(Arrays.asList("Albums", "All albums", "Long Way")));
            assertFalse(s.host.texts().contains("Add to queue"));
        }
    }
}
