/*
 * Deletes a track, an album and a folder through the long-press menu and confirmation dialog. Each
 * deletion is verified three ways: the local database loses the rows, exactly one matching request
 * reaches the player, and the list stops showing the item. A last delete with the player stopped
 * must end in the could-not-delete toast. The helpers delete and back keep every step in the same
 * order: open the dialog, confirm, wait, then climb back out.
 */
package com.draratro.ANAP.functions.common;

import static host.Screen.*;
import static org.junit.Assert.*;

import com.draratro.HAP.HDDAudioRemote.R;

import host.Host;
import host.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeleteContentTest {
    @Test
    public void trackAlbumAndFolderAreDeletedFromThePlayersDisk() throws Exception {
        try (Session s = launched(new Session())) {
            Host h = s.host;
            h.tap("Tracks");
            h.run(1000);
            delete(h, "Harbour Song");
            // The confirmation names the file with its extension, not just the track title.
            assertTrue(h.texts().contains("Harbour Song.wav"));
            h.tap("Delete");
            // The local row for 105 must disappear first. Then exactly one logged request may
            // contain the single-track uri fragment, so a duplicated call fails the size check.
            assertTrue(h.waitFor(() -> local("SELECT PROP3601 FROM FT0002 WHERE PROP3601 = 105") == null, 10000));
            assertEquals(1, received(s.player.requests, "\"params\":[{\"uri\":[\"audio:track?id=105\"]}]").size());
            h.run(1000);
            assertFalse(h.texts().contains("Harbour Song"));
            back(h);

            h.tap("Albums");
            h.run(1000);
            delete(h, "Morning Pieces");
            assertTrue(h.texts().contains("3. Nocturne"));
            h.tap("Delete");
            assertTrue(h.waitFor(() -> local("SELECT PROP3601 FROM FT000A WHERE PROP7020 = 'Morning Pieces'") == null, 10000));
            // Deleting an album must send all three track ids together in one request, in this
            // order.
            assertEquals(1, received(s.player.requests,
                "[{\"uri\":[\"audio:track?id=106\",\"audio:track?id=107\",\"audio:track?id=108\"]}]").size());
            h.run(1000);
            assertFalse(h.texts().contains("Morning Pieces"));
            back(h);

            h.tap("Folders");
            h.run(1000);
            h.tap("HDD");
            h.run(1000);
            h.tap("Jazz");
            h.run(1000);
            delete(h, "Live");
            assertTrue(h.texts().contains("HDD/Jazz/Live/"));
            h.tap("Delete");
            // Folder deletion is checked by counting FT0002 rows with PROP3006 = 11, which must
            // fall to 0, plus one request naming folder id 11.
            assertTrue(h.waitFor(() -> "0".equals(local("SELECT COUNT(*) FROM FT0002 WHERE PROP3006 = 11")), 10000));
            assertEquals(1, received(s.player.requests, "\"params\":[{\"uri\":[\"audio:folder?id=11\"]}]").size());
            h.run(1000);
            assertFalse(h.texts().contains("Live"));
            // Three back taps climb out of the folder tree so the launcher's Tracks entry can be
            // tapped again.
            back(h);
            back(h);
            back(h);

            s.player.stop();
            h.tap("Tracks");
            h.run(1000);
            delete(h, "Low Tide");
            h.tap("Delete");
            // The failure toast is matched as a literal string, not a string resource.
            assertTrue(h.waitFor(() -> "Could not delete.".equals(ShadowToast.getTextOfLatestToast()), 15000));
        }
    }

    /** Long-press the item, choose Delete: the confirmation shows. */
    private static void delete(Host h, String item) {
        longTap(h, item);
        tap(h, "Delete");
        // The dialog title wraps the item name in straight double quotes.
        assertTrue(h.waitFor(() -> h.texts().contains("Delete \"" + item + "\"?"), 5000));
    }

    /**
     * Uses the header's backButton instead of onBackPressed, then runs the host for 500 so the
     * previous list is drawn before the next tap.
     */
    private static void back(Host h) {
        h.tap(view(h, R.id.backButton));
        h.run(500);
    }
}
