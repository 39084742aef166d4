/*
 * Runs the full browser on an extra-large landscape screen with native graphics, covering the
 * condition panes, their sort dialogs, playing a track from the mini player and changing the font
 * size. The sort helper gathers every view in the top window whose text contains "Sort", in
 * view-tree order, so index 0 and index 1 are the first two panes' buttons. The size helper
 * scrolls to a text and returns its text size in pixels, which allows comparing sizes before and
 * after a change.
 */
package com.draratro.ANAP.functions.fullbrowse;

import static org.junit.Assert.*;

import android.view.View;

import com.draratro.HAP.HDDAudioRemote.R;

import host.Screen;
import host.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xlarge-land")
public class FullBrowserTest {
    @Test
    public void conditionPanesNarrowTheTracksPlayOneWithTheMiniPlayerAndFontSize() throws Exception {
        try (Session s = Screen.launched(new Session())) {
            Screen.tap(s.host, "Full Browse");
            assertTrue(s.host.waitFor(() -> s.host.top() instanceof FullBrowserActivity, 5000));
            assertTrue(Screen.shows(s.host, "Morning Pieces"));
            // The numbers in parentheses are the item counts shown in the panes.
            assertTrue(s.host.texts().containsAll(Arrays.asList("(3)", "(4)", "(12)", "Related artists")));

            // each pane's Sort, under the action bar's row, opens its own sort dialog
            s.host.tap(sort(s).get(0));
            // The first pane's sort dialog lists release-year orders but not album order, which
            // shows each pane opens its own dialog.
            assertTrue(Screen.shows(s.host, "Release year (newest first)"));
            assertFalse(s.host.texts().contains("Album order"));
            Screen.tapRow(s.host, "Name (Z to A)");
            Screen.tap(s.host, Session.string(R.string.MBAPID_OPTALBUMSORT_BTN2));
            List<String> texts = s.host.texts();
            // After "Name (Z to A)", Night Lines must come before Live at the Pier in the order
            // texts() returns.
            assertTrue(texts.indexOf("Night Lines") < texts.indexOf("Live at the Pier"));
            s.host.tap(sort(s).get(1));
            assertTrue(Screen.shows(s.host, "Album order (reverse)"));
            Screen.tap(s.host, Session.string(R.string.MBAPID_OPTALBUMSORT_BTN2));
            // Picking Jazz narrows the panes to counts of 5 and 2. Picking Ben Ortiz narrows the
            // tracks to 1, so Harbour Song is listed and Low Tide is not.
            Screen.tap(s.host, "Jazz");
            assertTrue(Screen.shows(s.host, "(5)"));
            assertTrue(s.host.texts().containsAll(Arrays.asList("(2)", "Ada Lane", "Ben Ortiz", "Night Lines")));
            Screen.tap(s.host, "Ben Ortiz");
            assertTrue(Screen.shows(s.host, "(1)"));
            assertTrue(s.host.texts().contains("2. Harbour Song"));
            assertFalse(s.host.texts().contains("2. Low Tide"));
            Screen.tap(s.host, "2. Harbour Song");
            // The tap must start track id 105 on the player and send its audio:track URI. The mini
            // player then shows 05:56 and the title, artist and album while FullBrowserActivity
            // stays on top.
            assertTrue(s.host.waitFor(() -> s.player.playing.contains(105) && "PLAYING".equals(s.player.state), 10000));
            assertTrue(s.player.requests.toString().contains("\"uri\":\"audio:track?id=105\""));
            assertTrue(Screen.shows(s.host, "05:56"));
            assertTrue(s.host.texts().containsAll(Arrays.asList("Harbour Song", "Ben Ortiz", "Live at the Pier")));
            assertTrue(s.host.top() instanceof FullBrowserActivity);

            float before = size(s, "Classical");
            Screen.tap(s.host, "Menu");
            Screen.tap(s.host, "Font size");
            Screen.tapRow(s.host, "15 pt");
            Screen.tap(s.host, "OK");
            // A font size of "15 pt" must draw the Classical label smaller than it was before.
            assertTrue(size(s, "Classical") < before);
        }
    }

    @Test
    public void albumSortDialogSurvivesAConfigurationChange() throws Exception {
        try (Session s = Screen.launched(new Session())) {
            Screen.tap(s.host, "Full Browse");
            assertTrue(s.host.waitFor(() -> s.host.top() instanceof FullBrowserActivity, 5000));
            assertTrue(Screen.shows(s.host, "Morning Pieces"));
            s.host.tap(sort(s).get(0));
            assertTrue(Screen.shows(s.host, "Release year (newest first)"));
            // The album sort dialog is open during recreate and must come back with its options.
            s.host.recreate();
            assertTrue(Screen.shows(s.host, "Release year (newest first)"));
            Screen.tapRow(s.host, "Name (Z to A)");
            Screen.tap(s.host, Session.string(R.string.MBAPID_OPTALBUMSORT_BTN2));
            List<String> texts = s.host.texts();
            assertTrue(texts.contains("Live at the Pier"));
            assertTrue(texts.indexOf("Night Lines") < texts.indexOf("Live at the Pier"));
        }
    }

    private static List<View> sort(Session s) {
        ArrayList<View> found = new ArrayList<>();
        s.host.top().getWindow().getDecorView().findViewsWithText(found, "Sort", View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    private static float size(Session s, String text) {
        return Screen.scrollTo(s.host, text).getTextSize();
    }
}
