/*
 * Checks the album split and merge screens, which are reached from the library's long-tap menu and
 * open on PlaybackActivity. A track is moved by dragging its row handle onto a group row. Save
 * then sends an edit request to the player, and the test waits for the app's database to match
 * through local. The row counts in the album list are then read with count. The split has to be
 * given a name different from the original before Save goes through. Merging the split album back
 * returns Long Way to its four tracks.
 */
package com.draratro.ANAP.functions.playback.combine;

import static host.Screen.*;
import static org.junit.Assert.*;

import android.widget.TextView;

import com.draratro.ANAP.functions.playback.PlaybackActivity;
import com.draratro.HAP.HDDAudioRemote.R;

import host.Host;
import host.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlbumCombineTest {
    @Test
    public void albumIsDividedInItsFolderAndCombinedBack() throws Exception {
        try (Session s = launched(new Session())) {
            Host h = s.host;
            h.tap("Albums");
            h.run(1000);
            longTap(h, "Long Way");
            h.tap("Merge albums");
            h.run(500);
            // With only one album in the folder, merging is refused with a toast and no screen
            // opens.
            assertEquals("There is no other album to merge with.", ShadowToast.getTextOfLatestToast());

            longTap(h, "Long Way");
            h.tap("Split album");
            assertTrue(h.waitFor(() -> h.top() instanceof PlaybackActivity && h.texts().contains("Open Road"), 10000));
            // Open Road is dragged onto the New album row, so it becomes the one track of a second
            // album.
            h.drag(row(h, "Open Road").findViewById(R.id.item_album_combine_move), row(h, "New album"));
            h.tap("Save");
            h.run(300);
            // The first Save is refused because the new album still has the original name. Its OK
            // button leads to the name prompt that type fills in.
            assertTrue(h.texts().contains("Enter a new name that differs from the original album."));
            h.tap("OK");
            h.run(300);
            type(h, "Long Way Singles");
            h.tap("OK");
            h.run(300);
            h.tap("Save");
            // Track 109 is Open Road, and the wait lasts until its album row holds the new name.
            assertTrue(h.waitFor(() -> "Long Way Singles".equals(local("SELECT A.PROP7020 FROM FT000A A, FT0002 T"
                + " WHERE A.PROP3601 = T.PROPB2BB AND T.PROP3601 = 109")), 15000));
            // The split is sent as one edit setting the album tag to the new name.
            assertEquals(1, received(s.player.requests, "{\"tagUri\":\"meta:album\",\"value\":\"Long Way Singles\"}").size());
            h.run(1000);
            // The counts are read after a run, and the split leaves three tracks in Long Way and
            // one in Long Way Singles.
            assertEquals("3", count(h, "Long Way"));
            assertEquals("1", count(h, "Long Way Singles"));

            longTap(h, "Long Way Singles");
            h.tap("Merge albums");
            assertTrue(h.waitFor(() -> h.top() instanceof PlaybackActivity && h.texts().contains("Static"), 10000));
            // Open Road is dragged onto the Static row, which puts it back with Long Way's other
            // tracks.
            h.drag(row(h, "Open Road").findViewById(R.id.item_album_combine_move), row(h, "Static"));
            h.tap("Save");
            assertTrue(h.waitFor(() -> "4".equals(local("SELECT COUNT(*) FROM FT0002 T, FT000A A"
                + " WHERE A.PROP3601 = T.PROPB2BB AND A.PROP7020 = 'Long Way'")), 15000));
            // The merge sends an edit for track 109 with an empty value, and albumID 4, in the
            // combineAlbumInFolder scope.
            assertEquals(1, received(s.player.requests, "[{\"editInfo\":[{\"tagUri\":\"audio:track?id=109\",\"value\":\"\"}],"
                + "\"albumID\":\"4\",\"contentUri\":\"\"}],\"method\":\"editTrackInfo\",\"scope\":\"combineAlbumInFolder\"").size());
            h.run(1000);
            assertEquals("4", count(h, "Long Way"));
            // Once merged, the split album's row is gone from the list.
            assertFalse(h.texts().contains("Long Way Singles"));
        }
    }

    private static String count(Host h, String album) {
        // Reads the count label of the album's list row as text, so the asserts compare strings
        // such as "3".
        return ((TextView) row(h, album).findViewById(R.id.count)).getText().toString();
    }
}
