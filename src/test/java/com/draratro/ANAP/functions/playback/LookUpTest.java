/*
 * Checks the web look-up menu on the now-playing screen, which sends intents built from the
 * playing track's artist, title and album to other apps. lookUp opens the menu, picks an item and
 * returns the newest intent recorded in host.external. The assertions then check each intent's
 * action, URI or query. The last case installs an app that handles ACTION_SEARCH, after which live
 * video search goes to that package instead of to a URL.
 */
package com.draratro.ANAP.functions.playback;

import static host.Screen.*;
import static org.junit.Assert.*;

import android.app.SearchManager;
import android.content.Intent;
import android.content.IntentFilter;

import com.draratro.HAP.HDDAudioRemote.R;

import host.Host;
import host.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LookUpTest {
    @Test
    public void thePlayingArtistAndTrackAreLookedUpInTheBrowserSearchAndVideoApps() throws Exception {
        try (Session s = launched(new Session())) {
            tap(s.host, "Tracks");
            tap(s.host, "Blue Hour");
            // Look-ups use the track playing on PlaybackActivity, so the test waits for that
            // screen before opening the menu.
            until(s.host, () -> s.host.top() instanceof PlaybackActivity);
            assertTrue(shows(s.host, "Blue Hour", "Ada Lane"));

            Intent artist = lookUp(s, "Search artist");
            assertEquals(Intent.ACTION_VIEW, artist.getAction());
            // The artist search URL is the MBAPID_SELAUNCHER_URL1 string with the artist name
            // appended, and there is no separator or encoding between them in what is compared.
            assertEquals(Session.string(R.string.MBAPID_SELAUNCHER_URL1) + "Ada Lane", artist.getDataString());
            Intent web = lookUp(s, "Search the web");
            assertEquals(Intent.ACTION_WEB_SEARCH, web.getAction());
            // The web search query is the artist, then the title, then the word lyrics, separated
            // by spaces.
            assertEquals("Ada Lane Blue Hour lyrics", web.getStringExtra(SearchManager.QUERY));
            Intent images = lookUp(s, "Search images");
            // The image search names the album and then the artist, not the track title, in the q
            // parameter, and it sets tbm to isch.
            assertEquals("Night Lines Ada Lane", images.getData().getQueryParameter("q"));
            assertEquals("isch", images.getData().getQueryParameter("tbm"));
            Intent video = lookUp(s, "Search videos");
            // Before any app handles ACTION_SEARCH, video search is the
            // MBAPID_SELAUNCHER_YOUTUBE_MOBILE_URL format string filled with the artist and title.
            assertEquals(String.format(Session.string(R.string.MBAPID_SELAUNCHER_YOUTUBE_MOBILE_URL), "Ada Lane Blue Hour"),
                    video.getDataString());

            // Installing a package with an ACTION_SEARCH filter changes the next look-up from a
            // URL into a search intent aimed at that package.
            Host.install(Session.string(R.string.PACKAGENAME_YOUTUBE), new IntentFilter(Intent.ACTION_SEARCH));
            Intent live = lookUp(s, "Search live videos");
            assertEquals(Intent.ACTION_SEARCH, live.getAction());
            assertEquals(Session.string(R.string.PACKAGENAME_YOUTUBE), live.getPackage());
            assertEquals("Ada Lane Blue Hour live", live.getStringExtra(SearchManager.QUERY));
            // After a pick the menu is closed, so its first item is no longer on screen.
            assertFalse(s.host.texts().contains("Search artist"));
        }
    }

    /** Opens the look-up menu, picks the item and returns the intent the app sent to another app. */
    private static Intent lookUp(Session s, String item) {
        // The count taken before tapping lets the wait below detect the one new intent, even when
        // earlier look-ups have already filled the list.
        int sent = s.host.external.size();
        tap(s.host, "Web");
        tap(s.host, item);
        until(s.host, () -> s.host.external.size() > sent);
        return s.host.external.get(s.host.external.size() - 1);
    }
}
