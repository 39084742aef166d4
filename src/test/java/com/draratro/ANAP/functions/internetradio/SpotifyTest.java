/*
 * Exercises Spotify presets and the playback menu. It plays a preset and finds Add to presets not
 * clickable, then removes all presets, re-adds the playing item and launches the Spotify app. Open
 * the app is tapped twice. With no Spotify activity known, the store link is expected. After a
 * launcher activity is registered with Robolectric's package manager, an intent for that component
 * is expected. Both results are read through last, which returns the newest external intent.
 */
package com.draratro.ANAP.functions.internetradio;

import static host.Screen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.draratro.ANAP.functions.playback.PlaybackActivity;
import com.draratro.HAP.HDDAudioRemote.R;

import host.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SpotifyTest {
    @Test
    public void presetsRemoveAllAddThePlayingItemAndOpenTheApp() throws Exception {
        try (Session s = new Session().start().connect()) {
            tap(s.host, "Internet Radio", "Spotify", "Presets", "Road Trip");
            assertTrue(s.host.waitFor(() -> s.host.top() instanceof PlaybackActivity && "sp401".equals(s.player.radioId), 15000));
            // The play request is a setPlayContent call whose uri names spotify_connect and id
            // sp401.
            assertTrue(sent(s, "\"method\":\"setPlayContent\",\"params\":[{\"uri\":\"netService:audio?serviceName=spotify_connect&id=sp401\""));
            tap(s.host, "Menu");
            assertTrue(shows(s.host, "Add to presets"));
            assertFalse(s.host.windows().get(0).findViewById(R.id.menu_item_add_preset_spotify).isClickable());
            s.host.tap(s.host.windows().get(0).findViewById(R.id.top_margin));
            tap(s.host, "Radio back", "Menu", "Remove all presets", "Remove");
            assertTrue(shows(s.host, "No presets yet."));
            assertTrue(s.player.radio.presets.isEmpty());
            // The mini jacket leads back to the playing item, whose menu now offers Add to presets
            // after the list was emptied.
            s.host.tap(s.host.top().findViewById(R.id.miniJacket));
            tap(s.host, "Menu", "Add to presets");
            // Presets map station id to name, so re-adding sp401 stores its title Road Trip, sent
            // to the player through editPresetInfo.
            assertTrue(s.host.waitFor(() -> "Road Trip".equals(s.player.radio.presets.get("sp401")), 15000));
            assertTrue(sent(s, "\"method\":\"editPresetInfo\""));
            tap(s.host, "Radio back");
            s.host.top().onBackPressed();
            tap(s.host, "Open the app");
            assertEquals("market://details?id=com.spotify.music", last(s).getDataString());
            ComponentName app = new ComponentName("com.spotify.music", "com.spotify.music.MainActivity");
            ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
            // Both the activity and a MAIN/LAUNCHER filter are registered, so a launch intent for
            // com.spotify.music now resolves to MainActivity.
            pm.addActivityIfNotPresent(app);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(app, launcher);
            tap(s.host, "Open the app");
            assertEquals(app, last(s).getComponent());
            s.player.stop();
            tap(s.host, "Presets");
            assertTrue(s.host.waitFor(() -> "A network error occurred.".equals(ShadowToast.getTextOfLatestToast()), 15000));
        }
    }

    /**
     * Waits up to five seconds for at least one external intent, failing the test if none arrives,
     * then returns the most recent one.
     */
    private static Intent last(Session s) {
        assertTrue(s.host.waitFor(() -> !s.host.external.isEmpty(), 5000));
        return s.host.external.get(s.host.external.size() - 1);
    }
}
