/*
 * Walks vTuner's History, Favorites, browse and search screens against favourites and history kept
 * by the player. It then checks that the two stations played were recorded in the player's history
 * in play order.
 */
package com.draratro.ANAP.functions.internetradio;

import static host.Screen.*;
import static org.junit.Assert.*;

import com.draratro.ANAP.functions.playback.PlaybackActivity;

import host.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VTunerTest {
    @Test
    public void browseHistoryFavouritesAndSearch() throws Exception {
        try (Session s = new Session().start().connect()) {
            // Seeding the favourite vt103 before entering lets Favorites list Chamber Hours, while
            // History, still empty, only shows a toast.
            s.player.radio.favorites.add("vTuner|vt103");
            tap(s.host, "Internet Radio", "vTuner", "History");
            assertTrue(s.host.waitFor(() -> "No stations yet.".equals(ShadowToast.getTextOfLatestToast()), 5000));
            tap(s.host, "Favorites");
            assertTrue(shows(s.host, "Chamber Hours"));
            s.host.top().onBackPressed();
            tap(s.host, "Browse", "Genres", "Jazz", "Night Owl Radio");
            // The browse path is sent with JSON-escaped slashes, so /Genres/Jazz appears as
            // \/Genres\/Jazz in the request.
            assertTrue(sent(s, "serviceName=vTuner&path=\\/Genres\\/Jazz"));
            assertTrue(s.host.waitFor(() -> s.host.top() instanceof PlaybackActivity && "vt102".equals(s.player.radioId), 15000));
            tap(s.host, "Radio back");
            // Three back presses are needed after leaving playback before History can be tapped
            // again.
            for (int i = 0; i < 3; i++) {
                s.host.top().onBackPressed();
            }
            tap(s.host, "History", "By location", "Lake Town");
            assertTrue(shows(s.host, "Night Owl Radio"));
            tap(s.host, "Search");
            search(s.host, "loopback");
            assertTrue(sent(s, "\"search\":{\"word\":\"loopback\"}"));
            tap(s.host, "Loopback Jazz FM");
            assertTrue(s.host.waitFor(() -> s.host.top() instanceof PlaybackActivity && "vt101".equals(s.player.radioId), 15000));
            // History holds vt102 then vt101, the order in which they were played.
            assertEquals("[vt102, vt101]", s.player.radio.history.toString());
        }
    }
}
