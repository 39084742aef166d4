/*
 * Walks the demo-mode flow from first-run setup to playback. The setup list entry opens a
 * confirmation dialog; declining keeps demo mode off, and accepting leads to the launcher. From
 * the launcher, a track from the demo library is opened and played. The last assertion checks the
 * player's request log to prove the whole run never called the device's web API.
 */
package com.draratro.ANAP.functions.appsettings;

import static com.draratro.HAP.HDDAudioRemote.R.string.*;
import static host.Session.string;
import static org.junit.Assert.*;

import com.draratro.ANAP.framework.functions.LauncherActivity;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.functions.playback.PlaybackActivity;
import com.draratro.HAP.HDDAudioRemote.R;

import host.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DemoTest {
    @Test
    public void demoModeShowsTheDemoLibraryAndPlaysIt() throws Exception {
        try (Session s = new Session().start()) {
            assertTrue(s.host.waitFor(() -> s.host.texts().contains(string(MBAPID_APPSTGCNCT_LIST1)), 10000));
            s.host.tap(string(MBAPID_APPSTGCNCT_LIST1));
            // get(0) relies on the confirmation message being the first text on screen while the
            // dialog is up.
            assertEquals(string(MBAPID_DEMOCONF_MSG), s.host.texts().get(0));
            s.host.tap(string(MBAPID_DBSYNCCONF_BTN1));
            assertTrue(s.host.texts().contains(string(MBAPID_APPSTGCNCT_TITLE2)));
            // BTN1 declines: the setup screen returns and demo mode stays off, so the same entry
            // is tapped again and BTN2 accepts.
            assertFalse(CommonPreference.getInstance().isDemoMode(s.host.top()));
            s.host.tap(string(MBAPID_APPSTGCNCT_LIST1));
            s.host.tap(string(MBAPID_DBSYNCCONF_BTN2));
            assertTrue(s.host.waitFor(() -> s.host.top() instanceof LauncherActivity, 20000));
            s.host.run(1000);
            assertTrue(s.host.texts().contains(string(MBAPID_HOME_BTN1_3)));
            s.host.tap(string(MBAPID_TRACKS_TITLE));
            assertTrue(s.host.waitFor(() -> s.host.texts().contains("Track 02"), 5000));
            s.host.tap("Track 02");
            assertTrue(s.host.waitFor(() -> s.host.top() instanceof PlaybackActivity, 5000));
            s.host.run(1000);
            assertTrue(s.host.texts().containsAll(java.util.Arrays.asList("Track 02", "Artist B")));
            // The current demo playing state is captured so the play button's effect can be
            // checked as a change, without depending on a particular value.
            int state = CommonPreference.getInstance().getDemoPlayingState(s.host.top());
            s.host.tap(s.host.top().findViewById(R.id.controlPlay));
            assertNotEquals(state, CommonPreference.getInstance().getDemoPlayingState(s.host.top()));
            // String.matches anchors both ends, so a request fails the test only if it begins with
            // system, audio, avContent or database followed by a space.
            assertFalse(s.player.requests.stream().anyMatch(r -> r.matches("(system|audio|avContent|database) .*")));
        }
    }
}
