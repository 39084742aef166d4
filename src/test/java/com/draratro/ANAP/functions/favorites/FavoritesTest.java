/*
 * Rates a track as Favorite and checks it on the player's database and in the Favorites list. It
 * then sets the rating back to Normal until the list is empty again, and marks an internet radio
 * station as a favourite. A last rating attempt with the player stopped must show the
 * network-error toast. The rate helper holds the shared long-press, Favorite, rating row, OK
 * sequence.
 */
package com.draratro.ANAP.functions.favorites;

import static org.junit.Assert.*;

import host.Screen;
import host.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavoritesTest {
    @Test
    public void ratedTrackListedUntilMadeNormalAndAStationMadeFavourite() throws Exception {
        try (Session s = Screen.launched(new Session())) {
            Screen.tap(s.host, "Favorites");
            assertTrue(Screen.shows(s.host, "No tracks"));
            Screen.back(s.host, 1);
            Screen.tap(s.host, "Tracks");
            Screen.scrollTo(s.host, "Quiet Street");
            rate(s, "Quiet Street", "Favorite");
            // library.num queries the player's own database, so this proves the rating reached the
            // player: PROP087E of row 103 is 1 after Favorite and 0 after Normal.
            assertEquals(1, s.player.library.num("SELECT PROP087E FROM FT0002 WHERE PROP3601 = 103"));
            Screen.back(s.host, 1);
            Screen.tap(s.host, "Favorites");
            assertTrue(Screen.shows(s.host, "Quiet Street"));
            // Only the rated track may be listed; Blue Hour is never rated in this test.
            assertFalse(s.host.texts().contains("Blue Hour"));
            rate(s, "Quiet Street", "Normal");
            assertEquals(0, s.player.library.num("SELECT PROP087E FROM FT0002 WHERE PROP3601 = 103"));
            assertTrue(Screen.shows(s.host, "No tracks"));
            Screen.back(s.host, 1);

            Screen.tap(s.host, "Internet Radio");
            Screen.tap(s.host, "vTuner");
            Screen.tap(s.host, "Browse");
            Screen.tap(s.host, "Genres");
            Screen.tap(s.host, "Jazz");
            assertTrue(Screen.shows(s.host, "Night Owl Radio"));
            Screen.longTap(s.host, "Night Owl Radio");
            Screen.tap(s.host, "Favorite");
            // The first Favorite tap opens the rating choice; tapRow then selects the Favorite row
            // before OK confirms.
            Screen.tapRow(s.host, "Favorite");
            Screen.tap(s.host, "OK");
            // Station favourites show up on the player as service|id strings.
            assertTrue(s.host.waitFor(() -> s.player.radio.favorites.contains("vTuner|vt102"), 5000));
            Screen.back(s.host, 3);
            assertTrue(Screen.shows(s.host, "Stations: 1"));

            // the player gone: rating shows the app's error
            Screen.back(s.host, 2);
            Screen.tap(s.host, "Tracks");
            s.player.stop();
            rate(s, "Blue Hour", "Dislike");
            // No waitFor is needed because rate already ran the host for 2000, so the toast is in
            // place.
            assertEquals("A network error occurred.", ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * The host is run for 2000 after OK so the rating request and the list refresh finish before
     * the caller asserts.
     */
    private static void rate(Session s, String track, String rating) {
        Screen.longTap(s.host, track);
        Screen.tap(s.host, "Favorite");
        Screen.tapRow(s.host, rating);
        Screen.tap(s.host, "OK");
        s.host.run(2000);
    }
}
