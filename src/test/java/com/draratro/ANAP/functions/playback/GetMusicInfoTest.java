/*
 * Checks the flow where album info is looked up for an album, from the library's long-tap menu
 * through to the chosen candidate being saved. Three albums cover the three outcomes: a format
 * mismatch refused with a toast, no candidates found, and a list of candidates where one is
 * picked. The test then reads the app's database through local, and the player's request log
 * through received. From these it confirms one request for the chosen candidate, and that the
 * library row now shows the new title and artist.
 */
package com.draratro.ANAP.functions.playback;

import static host.Screen.*;
import static org.junit.Assert.*;

import host.Host;
import host.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GetMusicInfoTest {
    @Test
    public void candidatesAreListedAndTheChosenOneIsApplied() throws Exception {
        try (Session s = launched(new Session())) {
            Host h = s.host;
            h.tap("Albums");
            h.run(1000);
            longTap(h, "Morning Pieces");
            h.tap("Get music info");
            h.run(500);
            // The toast appears without any wait, so the mixed-format check happens before any
            // lookup request is made.
            assertEquals("These tracks have different file formats.", ShadowToast.getTextOfLatestToast());
            longTap(h, "Night Lines");
            h.tap("Get music info");
            assertTrue(h.waitFor(() -> h.texts().contains("No information found"), 10000));
            // Cancel closes the no-result dialog so the next long tap reaches the album list.
            h.tap("Cancel");
            h.run(1000);

            longTap(h, "Live at the Pier");
            h.tap("Get music info");
            // The candidate list shows both the candidate album name and the full title that is
            // tapped next.
            assertTrue(h.waitFor(() -> h.texts().contains("Pier Sessions"), 10000));
            assertTrue(h.texts().contains("Live at the Pier (Complete)"));
            h.tap("Live at the Pier (Complete)");
            h.run(500);
            // Tapping a candidate opens its details, and the year is one of the fields shown.
            assertTrue(h.texts().contains("2005"));
            h.tap("Use this info");
            // The genre is read by joining track, genre and album rows on the columns shown. The
            // wait lasts until the new album title maps to the new genre.
            assertTrue(h.waitFor(() -> "Vocal Jazz".equals(local("SELECT G.PROP7020 FROM FT0002 T, FT4502 G, FT000A A WHERE"
                + " G.PROP3601 = T.PROP7045 AND A.PROP3601 = T.PROPB2BB AND A.PROP7020 = 'Live at the Pier (Complete)'")), 15000));
            // Exactly one request carries candidateIndex 0 for track id 0, so the candidate picked
            // above was the first one listed.
            assertEquals(1, received(s.player.requests, "\"candidateIndex\":0,\"contentUri\":\"audio:track?id=0\"}").size());
            h.run(1000);
            assertEquals("Ada Lane Quartet", ((android.widget.TextView) row(h, "Live at the Pier (Complete)")
                .findViewById(com.draratro.HAP.HDDAudioRemote.R.id.txtArtistName)).getText().toString());
            // The old album title has disappeared from the list, so the row was renamed rather
            // than added.
            assertFalse(h.texts().contains("Live at the Pier"));
        }
    }
}
