/*
 * Checks the play queue screen and the queue commands in the library menus against PlayerStandIn's
 * list. The first test shows the queue, moves a row by dragging, removes a track and saves the
 * queue as a new playlist. The saved playlist is then counted in the player's own library. The
 * second test inserts an album after the current track and appends another album. It then stops
 * the player to check that the failure is reported with a toast. title reads a row's name from the
 * ListView, and num runs a count query on the player's library.
 */
package com.draratro.ANAP.functions.playback;

import static host.Screen.*;
import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draratro.HAP.HDDAudioRemote.R;

import host.Session;

import java.util.Arrays;

import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayQueueTest {
    @Test
    public void theQueueIsShownReorderedTrimmedAndSavedAsAPlaylist() throws Exception {
        try (Session s = launched(new Session())) {
            tap(s.host, "Tracks");
            tap(s.host, "Blue Hour");
            until(s.host, () -> s.host.top() instanceof PlaybackActivity);
            s.host.tap(view(s.host, R.id.playPq));
            // The queue header shows the count of the 12 tracks started from the track list.
            assertTrue(shows(s.host, "Play queue", "Tracks: 12", "Blue Hour", "Blue Hour (Live)", "Harbour Song"));
            // Dragged once the app has seen the player's queue id and version, holds that version and is
            // not reloading it: a reload replaces the rows under a drag.
            until(s.host, () -> CommonSoundInfo.getInstance().getAudioInfo().getPlayingListId() == s.player.listId
                    && CommonSoundInfo.getInstance().getAudioInfo().getPlayingListVersion() == s.player.listVersion
                    && CommonSoundInfo.getInstance().getNowPlayingListVer() == s.player.listVersion
                    && !((PlaybackActivity) s.host.top()).isUpdatingPlayQueueData());

            ListView list = (ListView) view(s.host, R.id.list);
            // Dragging the handle of row 1 onto row 2 swaps 104 and 105. The player's first four
            // go from 101, 104, 105, 112 to 101, 105, 104, 112, and the rows show the same swap.
            s.host.drag(list.getChildAt(1).findViewById(R.id.imgMove), list.getChildAt(2));
            until(s.host, () -> s.player.playing.subList(0, 4).equals(Arrays.asList(101, 105, 104, 112)));
            until(s.host, () -> title(list, 2).equals("Blue Hour (Live)"));
            assertEquals("Harbour Song", title(list, 1));

            longTap(s.host, "Harbour Song");
            tap(s.host, "Remove from queue");
            assertTrue(shows(s.host, "Tracks: 11"));
            // Removing Harbour Song, which is track 105, drops the count to 11 and takes the id
            // out of the player's list.
            assertFalse(s.player.playing.contains(105));

            s.host.tap(view(s.host, R.id.add));
            tap(s.host, "New playlist");
            ((EditText) view(s.host, R.id.edit)).setText("Queue Mix");
            tap(s.host, "OK");
            // The header still reads 11 after saving, so saving as a playlist does not change the
            // queue.
            assertTrue(shows(s.host, "Tracks: 11"));
            // The count query runs on the player's library. It is repeated until the playlist
            // named Queue Mix holds all 11 queued tracks.
            until(s.host, () -> num(s, "SELECT COUNT(*) FROM FTF004 F JOIN FTF003 P ON P.PROP3601 = F.PROP3006"
                    + " WHERE P.PROP7020 = 'Queue Mix'") == 11);
        }
    }

    @Test
    public void tracksAreQueuedNextOrLastFromAListAndAGonePlayerIsReported() throws Exception {
        try (Session s = launched(new Session())) {
            tap(s.host, "Tracks");
            tap(s.host, "Blue Hour");
            // Waiting for all 12 ids makes sure the queue exists before Play next adds to it.
            until(s.host, () -> s.host.top() instanceof PlaybackActivity && s.player.playing.size() == 12);
            home(s.host);
            tap(s.host, "Albums");
            longTap(s.host, "Long Way");
            tap(s.host, "Play next");
            until(s.host, () -> s.player.playing.size() == 16);
            // Play next puts the album's four tracks, 109 to 112, straight after the current track
            // 101 and before the rest. The list grows from 12 to 16.
            assertEquals(Arrays.asList(101, 109, 110, 111, 112, 104), s.player.playing.subList(0, 6));
            longTap(s.host, "Live at the Pier");
            tap(s.host, "Add to queue");
            until(s.host, () -> s.player.playing.size() == 18);
            // Add to queue appends the album's two tracks, 104 and 105, at positions 16 and 17,
            // even though these ids are already earlier in the queue.
            assertEquals(Arrays.asList(104, 105), s.player.playing.subList(16, 18));

            // With the player stopped, the request fails, and the app reports it with the
            // unexpected error toast.
            s.player.stop();
            longTap(s.host, "Long Way");
            tap(s.host, "Add to queue");
            until(s.host, () -> Session.string(R.string.MBAPID_UNEXPECTEDERR_MSG).equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    private static String title(ListView list, int row) {
        // Reads the name from a visible row by its index among the ListView's children, so row 0
        // is the first row on screen, not always the first in the queue.
        return ((TextView) list.getChildAt(row).findViewById(R.id.txtListAreaName)).getText().toString();
    }

    private static int num(Session s, String sql) {
        try {
            // Any failure reads as -1, so a caller polling with until keeps waiting instead of
            // failing on an error.
            return s.player.library.num(sql);
        } catch (Exception e) {
            return -1;
        }
    }
}
