/*
 * Narrows the genre list to one genre, then to an artist and an album, checking that each level
 * hides what it filters out. It uses the header's back button and onBackPressed to climb back. A
 * whole genre is then played from its long-press menu, and the test checks the queue and the first
 * request. The last step stops the player and expects the unexpected-error toast when using MENU2
 * on a genre.
 */
package com.draratro.ANAP.functions.genres;

import static org.junit.Assert.*;

import com.draratro.ANAP.functions.playback.PlaybackActivity;
import com.draratro.HAP.HDDAudioRemote.R;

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
public class GenresTest {
    @Test
    public void genreDownToTracksThenPlayAWholeGenre() throws Exception {
        try (Session s = Screen.launched(new Session())) {
            Screen.tap(s.host, "Genres");
            assertTrue(Screen.shows(s.host, "Rock"));
            assertTrue(s.host.texts().containsAll(Arrays.asList("All genres", "3", "Classical", "Jazz")));
            Screen.tap(s.host, "Jazz");
            assertTrue(Screen.shows(s.host, "Ben Ortiz"));
            // Choosing Jazz must hide artists outside it, so Clara Voss is absent.
            assertFalse(s.host.texts().contains("Clara Voss"));
            Screen.tap(s.host, "Ada Lane");
            assertTrue(Screen.shows(s.host, "Live at the Pier"));
            Screen.tap(s.host, "Night Lines");
            assertTrue(Screen.shows(s.host, "3. Quiet Street"));
            // The breadcrumb joins genre and artist with " / ".
            assertTrue(s.host.texts().containsAll(Arrays.asList("Genres / Jazz / Ada Lane", "1. Blue Hour")));
            // a finger on the header's back button, just below the action bar: one level up
            s.host.tap(Screen.view(s.host, R.id.backButton));
            assertTrue(Screen.shows(s.host, "Live at the Pier"));
            // A single backButton tap goes up exactly one level: the album list returns and the
            // track rows are gone.
            assertFalse(s.host.texts().contains("1. Blue Hour"));
            // Two back presses from the album list reach the genre list, where Jazz can be
            // long-pressed.
            for (int i = 0; i < 2; i++) {
                s.host.top().onBackPressed();
                s.host.run(300);
            }
            Screen.longTap(s.host, "Jazz");
            Screen.tap(s.host, Session.string(R.string.MBAPID_GENRESCONTXT_MENU1));
            assertTrue(s.host.waitFor(() -> s.host.top() instanceof PlaybackActivity, 10000));
            // The genre's five tracks must be queued in this order. The first request must start
            // at listIndex 0 with listCount 5, matching the list length.
            assertTrue(s.host.waitFor(() -> s.player.playing.equals(Arrays.asList(104, 105, 101, 102, 103)), 10000));
            assertTrue(s.player.requests.toString().contains("\"uri\":\"audio:track?id=104\",\"listIndex\":0,\"listCount\":5"));
            assertTrue(Screen.shows(s.host, "Blue Hour (Live)"));

            // the player gone: queuing a genre shows the app's error
            s.host.top().onBackPressed();
            s.host.run(300);
            // The player is stopped before MENU2, so the request fails and the unexpected-error
            // toast is expected.
            s.player.stop();
            Screen.longTap(s.host, "Rock");
            Screen.tap(s.host, Session.string(R.string.MBAPID_GENRESCONTXT_MENU2));
            assertTrue(s.host.waitFor(() -> Session.string(R.string.MBAPID_UNEXPECTEDERR_MSG)
                    .equals(ShadowToast.getTextOfLatestToast()), 10000));
        }
    }
}
