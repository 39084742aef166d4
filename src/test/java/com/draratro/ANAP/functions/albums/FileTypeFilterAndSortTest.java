/*
 * Checks the file type filter, which appears only after hidden settings are unlocked, and the
 * album sort. Choosing MP3 drops The Lanterns' count from 4 to 1. It also makes editing music info
 * show a message asking to reset the filter first. Sorting by Name (Z to A) must then put Night
 * Lines above Morning Pieces.
 */
package com.draratro.ANAP.functions.albums;

import static org.junit.Assert.*;

import host.Screen;
import host.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileTypeFilterAndSortTest {
    @Test
    public void filterByFileTypeRefusesEditsAndSortTheAlbums() throws Exception {
        try (Session s = Screen.launched(new Session())) {
            // The codec filter action is shown only while the hidden settings are unlocked, so
            // this has to come before opening Albums.
            Screen.unlockHiddenSettings(s.host);
            Screen.tap(s.host, "Albums");
            assertTrue(Screen.shows(s.host, "Long Way"));
            // The count is taken as the text right after the album name in host.texts(), so it
            // relies on each row listing its name and then its count.
            assertEquals("4", s.host.texts().get(s.host.texts().indexOf("The Lanterns") + 1));
            s.host.tap(s.host.top().findViewById(com.draratro.HAP.HDDAudioRemote.R.id.menu_item_action_codecfilter));
            s.host.run(500);
            assertTrue(s.host.texts().containsAll(Arrays.asList("File types", "All", "AAC", "FLAC", "MP3")));
            Screen.tapRow(s.host, "MP3");
            Screen.tap(s.host, "OK");
            assertTrue(s.host.waitFor(() -> "1".equals(s.host.texts().get(s.host.texts().indexOf("The Lanterns") + 1)),
                    5000));
            // an album edit while some files are filtered out: the app asks for the filter to be reset
            Screen.longTap(s.host, "Long Way");
            Screen.tap(s.host, "Edit music info");
            assertTrue(Screen.shows(s.host, "Set the file type filter to All first."));
            Screen.tap(s.host, "OK");
            Screen.back(s.host, 1);
            Screen.tap(s.host, "Tracks");
            assertTrue(Screen.shows(s.host, "9"));
            assertFalse(s.host.texts().contains("MP3 320kbps"));
            Screen.back(s.host, 1);

            Screen.tap(s.host, "Albums");
            Screen.tap(s.host, "Menu");
            Screen.tap(s.host, "Sort");
            Screen.tap(s.host, "Name (Z to A)");
            Screen.tap(s.host, "OK");
            assertTrue(Screen.shows(s.host, "Night Lines"));
            // With the Z to A order, Night Lines must come earlier in the screen's text order than
            // Morning Pieces.
            assertTrue(s.host.texts().indexOf("Night Lines") < s.host.texts().indexOf("Morning Pieces"));
        }
    }
}
