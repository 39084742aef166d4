/*
 * Drives the app through Robolectric to build, reorder, save, rename and delete playlists. Each
 * step is checked against a toast, the requests the session's player received, the player's
 * library or the app's local database. Each test opens a Session with Screen.launched inside
 * try-with-resources, so the session is closed even when an assertion fails. Between taps, h.run
 * lets the app's queued work finish, so the next lookup sees the updated screen.
 */
package com.draratro.ANAP.functions.playlists;

import static host.Screen.*;
import static org.junit.Assert.*;

import com.draratro.HAP.HDDAudioRemote.R;

import android.widget.TextView;

import host.Host;
import host.Screen;
import host.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {
    @Test
    public void playlistPickedThroughTheBrowsersIsReorderedAndSaved() throws Exception {
        try (Session s = launched(new Session())) {
            Host h = s.host;
            h.tap("Playlists");
            h.run(1000);
            h.tap("New playlist");
            // type replaces whatever the new-playlist dialog's field holds, so the name is exactly
            // "Mix" before OK creates it.
            type(h, "Mix");
            h.tap("OK");
            h.run(1000);
            h.tap("Add tracks");
            h.run(1000);
            h.tap("Genres");
            h.run(1000);
            // The add icon inside the Classical row adds that genre's tracks without opening it;
            // the toast then reports the 3 tracks added.
            h.tap(row(h, "Classical").findViewById(R.id.imgAddPlaylist));
            assertEquals("3 tracks added.", ShadowToast.getTextOfLatestToast());
            // Returns to the picker's category menu so the next browser can be opened for more
            // tracks.
            back(h);
            h.tap("Artists");
            h.run(1000);
            h.tap(row(h, "Ben Ortiz").findViewById(R.id.imgAddPlaylist));
            back(h);
            h.tap("Albums");
            h.run(1000);
            h.tap(row(h, "Live at the Pier").findViewById(R.id.imgAddPlaylist));
            back(h);
            h.tap("Tracks");
            h.run(1000);
            h.tap(row(h, "Blue Hour").findViewById(R.id.imgAddPlaylist));
            back(h);
            // Folders lies below the shown part of the category menu, so scrollTo scrolls the list
            // to it before the tap.
            h.tap(scrollTo(h, "Folders"));
            h.run(1000);
            h.tap("HDD");
            h.run(1000);
            h.tap("Jazz");
            h.run(1000);
            // Screen.tap waits for Low Tide and scrolls to it before the tap; its row's add icon
            // is then used.
            tap(h, "Low Tide");
            h.tap(row(h, "Low Tide").findViewById(R.id.imgAddPlaylist));
            // The toast now reads nine, counting the picks made from all the browsers in this
            // editing session.
            assertEquals("9 tracks added.", ShadowToast.getTextOfLatestToast());
            h.tap("Done");
            h.run(1000);
            // Drags the second row's move handle onto the first row, so Study No. 2 and Prelude in
            // C swap places before the save.
            h.drag(row(h, "2. Study No. 2").findViewById(R.id.imgMove), row(h, "1. Prelude in C"));
            h.tap("3. Nocturne");
            // After tapping Nocturne the screen must show 8, one fewer than the nine tracks added.
            assertTrue(h.texts().contains("8"));
            h.tap("Save");
            // Saving runs in the background, so waitFor polls for up to 10 s until the saved toast
            // appears.
            assertTrue(h.waitFor(() -> "Playlist saved.".equals(ShadowToast.getTextOfLatestToast()), 10000));
            // Exactly one create request named Mix must reach the player; a second save would make
            // the count 2.
            assertEquals(1, received(s.player.requests, "\"createPlaylist\",\"params\":[{\"name\":\"Mix\"}]").size());
            // The closing quote pins the end of the list, so an extra id would fail the match. The
            // ids follow the edited order, positions run 0 to 7 for the eight tracks, each list
            // starts with -1, and 105 appears twice.
            assertEquals(1, received(s.player.requests, "trackIds=-1,107,106,105,112,104,105,101,102&positions=-1,0,1,2,3,4,5,6,7\"").size());
            scrollTo(h, "Mix");
            // The Mix row in the playlists list shows the same count of 8.
            assertEquals("8", ((TextView) row(h, "Mix").findViewById(R.id.count)).getText().toString());
            // The app's local copy holds the same eight ids. They are taken in PROP2053 order for
            // the FTF003 row named Mix and joined by GROUP_CONCAT with commas.
            assertEquals("107,106,105,112,104,105,101,102", local("SELECT GROUP_CONCAT(PROP3601) FROM (SELECT PROP3601"
                + " FROM FTF004 WHERE PROP3006 = (SELECT PROP3601 FROM FTF003 WHERE PROP7020 = 'Mix') ORDER BY PROP2053)"));
        }
    }

    @Test
    public void favouritePlaylistAndSearchPickersThenRenameAndDelete() throws Exception {
        try (Session s = launched(new Session())) {
            Host h = s.host;
            h.tap("Tracks");
            h.run(1000);
            // The long press opens the track's menu; Favorite opens the rating dialog.
            longTap(h, "Static");
            h.tap("Favorite");
            h.run(300);
            // row picks the list entry "Favorite", not the dialog title with the same words.
            h.tap(row(h, "Favorite"));
            h.tap("OK");
            h.run(2000);
            back(h);
            // Done before opening Playlists, so the rest of the test runs with the hidden settings
            // on.
            Screen.unlockHiddenSettings(h);
            assertEquals("Hidden settings unlocked.", ShadowToast.getTextOfLatestToast());
            h.tap("Playlists");
            h.run(1000);
            longTap(h, "Evening");
            h.tap("Edit");
            h.run(1000);
            h.tap("Add tracks");
            h.run(1000);
            // Screen.tap is used here instead of h.tap because it waits for the entry and scrolls
            // to it.
            tap(h, "Playlists");
            h.run(1000);
            h.tap(row(h, "Weekend Mix").findViewById(R.id.imgAddPlaylist));
            back(h);
            tap(h, "Favorites");
            h.run(1000);
            h.tap(row(h, "Static").findViewById(R.id.imgAddPlaylist));
            back(h);
            search(h, "Paper");
            h.tap(row(h, "Paper Moon").findViewById(R.id.imgAddPlaylist));
            // Six tracks in all come from Weekend Mix, the favourite Static and Paper Moon.
            assertEquals("6 tracks added.", ShadowToast.getTextOfLatestToast());
            h.tap("Done");
            h.run(1000);
            h.tap("Save");
            assertTrue(h.waitFor(() -> "Playlist saved.".equals(ShadowToast.getTextOfLatestToast()), 10000));
            // The trailing "&" pins the end of the track list, so any id after the final 111 would
            // fail the match.
            assertEquals(1, received(s.player.requests, "trackIds=-1,101,106,109,102,104,110,111,110,111&").size());

            longTap(h, "Evening");
            h.tap("Rename");
            h.run(300);
            // An empty name must disable the dialog's positive button (android.R.id.button1).
            type(h, "");
            assertFalse(view(h, android.R.id.button1).isEnabled());
            type(h, "Dusk");
            h.tap("OK");
            assertTrue(h.waitFor(() -> h.texts().contains("Dusk"), 10000));
            // The rename reaches the player's library: the FTF003 row with PROP3601 = 1 now has
            // PROP7020 "Dusk".
            assertEquals("Dusk", s.player.library.rows("SELECT PROP7020 FROM FTF003 WHERE PROP3601 = 1").get(0).get("PROP7020"));
            longTap(h, "Weekend Mix");
            h.tap("Delete");
            h.run(300);
            h.tap("Delete");
            // The local copy is polled until no row named Weekend Mix remains. The player's
            // library must then lack row 2 as well.
            assertTrue(h.waitFor(() -> "0".equals(local("SELECT COUNT(*) FROM FTF003 WHERE PROP7020 = 'Weekend Mix'")), 10000));
            assertEquals(0, s.player.library.num("SELECT COUNT(*) FROM FTF003 WHERE PROP3601 = 2"));
            // Gives the list time to redraw before the deleted name is checked as gone.
            h.run(500);
            assertFalse(h.texts().contains("Weekend Mix"));

            // With the player stopped, the next rename cannot be sent, and the app's network-error
            // toast is awaited for up to 15 s.
            s.player.stop();
            longTap(h, "Dusk");
            h.tap("Rename");
            h.run(300);
            type(h, "Late");
            h.tap("OK");
            assertTrue(h.waitFor(() -> "A network error occurred.".equals(ShadowToast.getTextOfLatestToast()), 15000));
        }
    }

    /**
     * Taps the app's own on-screen back button. Screen.back instead calls onBackPressed on the top
     * activity.
     */
    private static void back(Host h) {
        h.tap(view(h, R.id.backButton));
        h.run(500);
    }
}
