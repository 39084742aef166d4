/*
 * Browses from the artist list into one artist's albums and a single album's tracks. It then plays
 * all of another artist's tracks from the long-press menu and checks the exact queue the player
 * received. A final step stops the player and expects the app's unexpected-error toast when
 * queuing an artist. Screen helpers wrap tapping, waiting and scrolling against the session's
 * host.
 */
package com.draratro.ANAP.functions.artists;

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
public class ArtistsTest {
    @Test
    public void artistToAlbumsAndTracksThenPlayTheArtist() throws Exception {
        try (Session s = Screen.launched(new Session())) {
            Screen.tap(s.host, "Artists");
            assertTrue(Screen.shows(s.host, "Clara Voss"));
            assertTrue(s.host.texts().containsAll(Arrays.asList("All artists", "4", "Ada Lane", "Ben Ortiz")));
            Screen.scrollTo(s.host, "The Lanterns");
            Screen.tap(s.host, "Ben Ortiz");
            assertTrue(Screen.shows(s.host, "Long Way"));
            assertTrue(s.host.texts().contains("Live at the Pier"));
            Screen.tap(s.host, "Long Way");
            assertTrue(Screen.shows(s.host, "4. Last Light"));
            // The track list must be limited to the tapped album, so 1. Open Road must be absent.
            assertFalse(s.host.texts().contains("1. Open Road"));
            // Each back press is followed by run(300) so the transition settles; the two together
            // return from the track list to the artist list.
            s.host.top().onBackPressed();
            s.host.run(300);
            s.host.top().onBackPressed();
            s.host.run(300);
            Screen.longTap(s.host, "Clara Voss");
            Screen.tap(s.host, Session.string(R.string.MBAPID_ARTISTSCONTXT_MENU1));
            assertTrue(s.host.waitFor(() -> s.host.top() instanceof PlaybackActivity, 10000));
            // equals requires exactly ids 106, 107 and 108 in that order; an extra or reordered
            // entry fails.
            assertTrue(s.host.waitFor(() -> s.player.playing.equals(Arrays.asList(106, 107, 108)), 10000));
            assertTrue(Screen.shows(s.host, "Prelude in C"));

            // the player gone: queuing an artist shows the app's error
            s.host.top().onBackPressed();
            s.host.run(300);
            // With the player stopped, MENU3 on Ada Lane must end in the MBAPID_UNEXPECTEDERR_MSG
            // toast.
            s.player.stop();
            Screen.longTap(s.host, "Ada Lane");
            Screen.tap(s.host, Session.string(R.string.MBAPID_ARTISTSCONTXT_MENU3));
            assertTrue(s.host.waitFor(() -> Session.string(R.string.MBAPID_UNEXPECTEDERR_MSG)
                    .equals(ShadowToast.getTextOfLatestToast()), 10000));
        }
    }
}
