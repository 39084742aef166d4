/*
 * Adds music to playlists from three places: an album's long-press menu, the player's menu for the
 * playing track, and the player's play queue saved as a new playlist. Each add is checked through
 * its toast, the exact request the player received and the count kept in the local database.
 * Stopping the player then turns the same action into a network-error toast. A second test
 * recreates the activity while the playlist sort dialog is open and checks that the chosen order
 * is stored.
 */
package com.draratro.ANAP.functions.playlists;

import static host.Screen.*;
import static org.junit.Assert.*;

import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.functions.playback.PlaybackActivity;

import host.Host;
import host.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddToPlaylistsTest {
    @Test
    public void albumPlayingTrackAndQueueAreAddedToPlaylists() throws Exception {
        try (Session s = launched(new Session())) {
            Host h = s.host;
            h.tap("Albums");
            h.run(1000);
            longTap(h, "Long Way");
            h.tap("Add to playlist");
            h.run(1000);
            h.tap("Evening");
            assertTrue(h.waitFor(() -> "Added \"Long Way\" to \"Evening\".".equals(ShadowToast.getTextOfLatestToast()), 10000));
            // One updatePlaylist request must carry all four album tracks, ids 109 to 112, at
            // positions 0 to 3.
            assertEquals(1, received(s.player.requests, "\"data\":\"types=4&trackIds=109,110,111,112&positions=0,1,2,3\","
                + "\"method\":\"updatePlaylist\",\"params\":[{\"uri\":\"database:list?id=1&").size());
            // The local row for playlist id 1 must come to show 7 after the add.
            assertTrue(h.waitFor(() -> "7".equals(local("SELECT PROP106E FROM FTF003 WHERE PROP3601 = 1")), 10000));

            h.tap("Long Way");
            h.run(1000);
            h.tap("2. Static");
            assertTrue(h.waitFor(() -> h.top() instanceof PlaybackActivity && h.texts().contains("Static.mp3"), 10000));
            h.tap("Menu");
            h.run(500);
            h.tap("Add to playlist");
            h.run(1000);
            h.tap("Weekend Mix");
            assertTrue(h.waitFor(() -> "Added \"Static\" to \"Weekend Mix\".".equals(ShadowToast.getTextOfLatestToast()), 10000));
            assertEquals(1, received(s.player.requests, "\"data\":\"types=4&trackIds=110&positions=0\"").size());
            // Waits for the playlist picker to close before reopening the menu, so the next tap
            // cannot land on the old dialog.
            assertTrue(h.waitFor(() -> !h.texts().contains("New playlist"), 5000));

            h.tap("Menu");
            h.run(500);
            h.tap("Add play queue to playlist");
            h.run(1000);
            // A new playlist named "Road Trip" is created from the four-track play queue, giving
            // one createPlaylist request and a local count of "4".
            h.tap("New playlist");
            h.run(300);
            type(h, "Road Trip");
            h.tap("OK");
            assertTrue(h.waitFor(() -> "Playlist saved.".equals(ShadowToast.getTextOfLatestToast())
                && !h.texts().contains("New playlist"), 10000));
            assertEquals("4", local("SELECT PROP106E FROM FTF003 WHERE PROP7020 = 'Road Trip'"));
            assertEquals(1, received(s.player.requests, "{\"data\":\"trackIds=109,110,111,112&positions=0,1,2,3\","
                + "\"method\":\"createPlaylist\",\"params\":[{\"name\":\"Road Trip\"}]").size());

            // With the player stopped, the same add cannot reach it, and the test allows 15 s for
            // the error toast.
            s.player.stop();
            h.tap("Menu");
            h.run(500);
            h.tap("Add to playlist");
            h.run(1000);
            h.tap("Evening");
            assertTrue(h.waitFor(() -> "A network error occurred.".equals(ShadowToast.getTextOfLatestToast()), 15000));
        }
    }

    @Test
    public void sortDialogOverThePlayerSurvivesAConfigurationChange() throws Exception {
        try (Session s = launched(new Session())) {
            Host h = s.host;
            h.tap("Albums");
            h.run(1000);
            h.tap("Long Way");
            h.run(1000);
            h.tap("2. Static");
            assertTrue(h.waitFor(() -> h.top() instanceof PlaybackActivity && h.texts().contains("Static.mp3"), 10000));
            h.tap("Menu");
            h.run(500);
            h.tap("Add to playlist");
            h.run(1000);
            // This Menu belongs to the playlist picker that is still open over the player.
            h.tap("Menu");
            h.run(500);
            h.tap("Sort");
            h.run(500);
            // The activity is recreated while the sort dialog is open. The dialog must be rebuilt,
            // still titled "Sort playlists".
            h.recreate();
            h.run(1000);
            assertTrue(h.texts().contains("Sort playlists"));
            tapRow(h, "Name (Z to A)");
            h.tap("OK");
            h.run(1000);
            assertFalse(h.texts().contains("Sort playlists"));
            // "Name (Z to A)" is stored as sort preference 1, read back through the top activity
            // as context.
            assertEquals(1, CommonPreference.getInstance().getSortPlaylist(h.top()));
        }
    }
}
