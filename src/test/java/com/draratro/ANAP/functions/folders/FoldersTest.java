/*
 * Walks the folder tree of the disk and of the USB storage, checking breadcrumbs and which folders
 * appear at each level. Tapping one file must queue its whole folder and start at that file. The
 * last step stops the player and expects the unexpected-error toast when queuing a folder.
 */
package com.draratro.ANAP.functions.folders;

import static org.junit.Assert.*;

import com.draratro.ANAP.functions.playback.PlaybackActivity;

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
public class FoldersTest {
    @Test
    public void folderTreeOfTheDiskAndTheUsbStorageThenPlayAFile() throws Exception {
        try (Session s = Screen.launched(new Session())) {
            Screen.tap(s.host, "Folders");
            assertTrue(Screen.shows(s.host, "USB storage"));
            assertTrue(s.host.texts().containsAll(Arrays.asList("HDD", "8", "4")));
            Screen.tap(s.host, "HDD");
            assertTrue(Screen.shows(s.host, "Classical"));
            // Rock is reached later under USB storage and must not appear under HDD.
            assertFalse(s.host.texts().contains("Rock"));
            Screen.tap(s.host, "Jazz");
            Screen.tap(s.host, "Live");
            assertTrue(Screen.shows(s.host, "Harbour Song.wav"));
            assertTrue(s.host.texts().contains("Folders / HDD / Jazz"));
            // Three levels back return from Live to the folder root, where USB storage can be
            // tapped.
            Screen.back(s.host, 3);
            Screen.tap(s.host, "USB storage");
            Screen.tap(s.host, "Rock");
            assertTrue(Screen.shows(s.host, "Static.mp3"));
            Screen.tap(s.host, "Static.mp3");
            assertTrue(s.host.waitFor(() -> s.host.top() instanceof PlaybackActivity, 10000));
            // The folder is queued as ids 112, 109, 111, 110. The play request must use listIndex
            // 3, the position of 110 in that list, which is the id sent for Static.mp3.
            assertTrue(s.host.waitFor(() -> s.player.playing.equals(Arrays.asList(112, 109, 111, 110)), 10000));
            assertTrue(s.player.requests.toString().contains("\"uri\":\"audio:track?id=110\",\"listIndex\":3"));
            assertTrue(Screen.shows(s.host, "Static"));

            // the player gone: queuing a folder shows the app's error
            Screen.back(s.host, 2);
            s.player.stop();
            Screen.longTap(s.host, "Rock");
            Screen.tap(s.host, "Add to queue");
            assertTrue(s.host.waitFor(() -> "An unexpected error occurred.".equals(ShadowToast.getTextOfLatestToast()),
                    10000));
        }
    }
}
