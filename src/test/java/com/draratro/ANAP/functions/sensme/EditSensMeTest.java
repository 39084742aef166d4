/*
 * Clears a track's mood channels, then checks that the channel list counts it as not analysed and
 * that no channel still holds it. Rebuilding the channels restores the track. The test ends by
 * stopping the player and checking the error shown when saving a track's channels fails. The edit
 * helper opens the channel editor from a track's long-press menu.
 */
package com.draratro.ANAP.functions.sensme;

import static org.junit.Assert.*;

import host.Screen;
import host.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditSensMeTest {
    @Test
    public void channelsOfATrackClearedListItUnanalysedUntilRebuilt() throws Exception {
        try (Session s = Screen.launched(new Session())) {
            Screen.tap(s.host, "Tracks");
            Screen.scrollTo(s.host, "Static");
            edit(s, "Static");
            // Static belongs to three channels before the edit.
            assertTrue(s.host.texts().containsAll(Arrays.asList("Evening", "Extreme", "Dance")));
            Screen.tap(s.host, "Delete");
            // After Delete, all three channel slots read "Not set".
            assertEquals(3, s.host.texts().stream().filter("Not set"::equals).count());
            Screen.tap(s.host, "OK");
            // OK sends deleteSensMe for track 110; the player's library then stores -1 in PROP08E8
            // for that track.
            assertTrue(s.host.waitFor(() -> s.player.requests.toString().contains(
                    "{\"target\":[{\"contentUri\":\"audio:track?id=110\"}],\"method\":\"deleteSensMe\"}"), 5000));
            assertEquals(-1, s.player.library.num("SELECT PROP08E8 FROM FT0002 WHERE PROP3601 = 110"));
            // Lets the app finish its refresh before leaving the editor.
            s.host.run(2000);

            Screen.back(s.host, 1);
            Screen.tap(s.host, "Mood channels");
            Screen.scrollTo(s.host, "Not analyzed");
            // Counts are read by their place after a label: the second text after "Dance" is its
            // track count, now 0. The text right after "Not analyzed" is 1.
            assertEquals("0", s.host.texts().get(s.host.texts().indexOf("Dance") + 2));
            assertEquals("1", s.host.texts().get(s.host.texts().indexOf("Not analyzed") + 1));
            // a channel with no tracks left: the app says so
            Screen.tap(s.host, "Dance");
            assertTrue(Screen.shows(s.host, "There are no tracks to play."));
            Screen.tap(s.host, "OK");
            Screen.tap(s.host, "Not analyzed");
            assertTrue(Screen.shows(s.host, "Static"));
            // The not-analysed list shows Static under "All tracks" with a count of 1.
            assertTrue(s.host.texts().containsAll(Arrays.asList("All tracks", "1")));
            Screen.back(s.host, 1);

            Screen.tap(s.host, "Menu");
            // Restore sends editSensMe, after which PROP08E8 for track 110 is 2 again.
            Screen.tap(s.host, "Rebuild mood channels");
            Screen.tap(s.host, "Restore");
            assertTrue(s.host.waitFor(() -> s.player.requests.toString().contains("\"method\":\"editSensMe\""), 5000));
            assertEquals(2, s.player.library.num("SELECT PROP08E8 FROM FT0002 WHERE PROP3601 = 110"));
            Screen.scrollTo(s.host, "Not analyzed");
            // The not-analysed count refreshes later, so it is polled for up to 5 s until it reads
            // 0.
            assertTrue(s.host.waitFor(() -> "0".equals(s.host.texts().get(s.host.texts().indexOf("Not analyzed") + 1)),
                    5000));

            // the player gone: saving a track's channels shows the app's error
            Screen.back(s.host, 1);
            Screen.tap(s.host, "Tracks");
            // The player is stopped before the editor opens, so OK fails and shows the
            // unexpected-error toast.
            s.player.stop();
            edit(s, "Blue Hour");
            Screen.tap(s.host, "OK");
            assertTrue(s.host.waitFor(() -> "An unexpected error occurred.".equals(ShadowToast.getTextOfLatestToast()),
                    10000));
        }
    }

    /**
     * Long-presses the track's row, then scrolls the menu to its "Edit mood channels" entry before
     * tapping it.
     */
    private static void edit(Session s, String track) {
        Screen.longTap(s.host, track);
        Screen.scrollTo(s.host, "Edit mood channels");
        Screen.tap(s.host, "Edit mood channels");
    }
}
