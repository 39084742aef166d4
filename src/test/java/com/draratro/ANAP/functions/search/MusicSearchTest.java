/*
 * Checks the action-bar search: results for a word, the message when nothing matches, and the
 * search history. The history is read straight from the app's content provider, newest first,
 * limited to ten words and finally cleared. The helpers reopen the search box before every query,
 * and words() reads the stored history independently of what the screen shows.
 */
package com.draratro.ANAP.functions.search;

import static org.junit.Assert.*;

import android.database.Cursor;

import com.actionbarsherlock.widget.SearchView;
import com.draratro.HAP.HDDAudioRemote.DBSearchHistory;
import com.draratro.HAP.HDDAudioRemote.R;

import host.Screen;
import host.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicSearchTest {
    @Test
    public void searchFromTheActionBarWithItsHistoryKeptShownAndCleared() throws Exception {
        try (Session s = Screen.launched(new Session())) {
            search(s, "Blue");
            assertTrue(Screen.shows(s.host, "Blue Hour (Live).wav"));
            assertTrue(s.host.texts().containsAll(Arrays.asList("Search results", "Tracks", "Blue Hour", "Files")));
            assertFalse(s.host.texts().contains("Low Tide"));
            // nothing matches: the app says so
            search(s, "zzz");
            assertTrue(Screen.shows(s.host, "No results found."));
            search(s, "Night");
            assertTrue(Screen.shows(s.host, "Night Lines"));
            // words() returns the history newest first, so the three searches come back in reverse
            // order.
            assertEquals(Arrays.asList("Night", "zzz", "Blue"), words());

            openSearch(s);
            List<String> t = s.host.texts();
            // The history list under the search box keeps the same newest-first order.
            assertTrue(t.indexOf("Night") < t.indexOf("zzz") && t.indexOf("zzz") < t.indexOf("Blue"));
            // Picking a history entry runs that search again.
            Screen.tap(s.host, "Blue");
            assertTrue(Screen.shows(s.host, "Blue Hour (Live).wav"));

            // at most ten words are kept, the oldest go when the history shows
            for (int i = 1; i <= 9; i++) {
                search(s, "Word" + i);
            }
            // Showing the history is what trims it, so the history is opened before words() is
            // read.
            openSearch(s);
            assertTrue(s.host.texts().contains("Word9"));
            assertEquals(10, words().size());
            assertFalse(words().contains("zzz") || words().contains("Blue"));
            Screen.scrollTo(s.host, "Clear search history");
            Screen.tap(s.host, "Clear search history");
            assertEquals("Search history cleared.", ShadowToast.getTextOfLatestToast());
            assertTrue(words().isEmpty());
            // Once the history is empty, its clear entry is no longer shown.
            assertFalse(s.host.texts().contains("Clear search history"));
        }
    }

    /**
     * Taps the search item in the top activity's action bar, then waits 1 s for the box to open.
     */
    private static void openSearch(Session s) {
        s.host.tap(s.host.top().findViewById(R.id.menu_item_action_search));
        s.host.run(1000);
    }

    /**
     * setQuery with submit true sends the query as a press of the search key would; 1.5 s lets the
     * results load.
     */
    private static void search(Session s, String word) {
        openSearch(s);
        ((SearchView) s.host.top().findViewById(R.id.searchView)).setQuery(word, true);
        s.host.run(1500);
    }

    /**
     * Sorts by date and then _id, both descending, so two words saved with the same date still
     * come out newest first.
     */
    private static List<String> words() {
        List<String> out = new ArrayList<>();
        // The cursor is closed by try-with-resources once all words are read.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                DBSearchHistory.HistoryColumns.CONTENT_URI, null, null, null, "date DESC, _id DESC")) {
            while (c.moveToNext()) {
                out.add(c.getString(c.getColumnIndex("word")));
            }
        }
        return out;
    }
}
