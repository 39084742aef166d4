/*
 * Unit checks of two editing rules, run without any screen. One check covers the album-combine
 * message built by CommonControl, and the other covers Common's rule for whether another playlist
 * may be created. Robolectric supplies the application context the message builder needs.
 */
package jp.co.draratro.lfx.anap.control;

import static org.junit.Assert.*;

import com.draratro.ANAP.functions.playback.combine.AlbumCombineItem;
import com.draratro.ANAP.functions.playlists.PlaylistInfo;

import jp.co.draratro.lfx.anap.entity.Common;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EditRulesTest {
    @Test
    public void combineMessageGroupsMovedTracksByAlbumAndSkipsAlbumRows() throws Exception {
        ArrayList<AlbumCombineItem> moved = new ArrayList<>();
        // Pairs of album id and track id; the track id 0 under album 7 is an album row and must
        // not appear in the message.
        int[][] albumAndTrack = {{5, 101}, {5, 102}, {7, 0}, {7, 103}};
        for (int[] at : albumAndTrack) {
            AlbumCombineItem item = new AlbumCombineItem();
            item.setAlbumId(at[0]);
            item.setTrackId(at[1]);
            moved.add(item);
        }
        // The built message is parsed as JSON, and the first object of its params array is
        // checked.
        JSONObject params = new JSONObject(CommonControl.createMsgForAlbumCombine(RuntimeEnvironment.getApplication(), moved))
            .getJSONArray("params").getJSONObject(0);
        assertEquals("combineAlbumInFolder", params.getString("scope"));
        // Tracks are grouped under their album id, given as a string, with albums in first-seen
        // order. Each track is an audio:track tagUri with an empty value, and contentUri is empty.
        assertEquals("[{\"editInfo\":[{\"tagUri\":\"audio:track?id=101\",\"value\":\"\"},{\"tagUri\":\"audio:track?id=102\","
            + "\"value\":\"\"}],\"albumID\":\"5\",\"contentUri\":\"\"},{\"editInfo\":[{\"tagUri\":\"audio:track?id=103\","
            + "\"value\":\"\"}],\"albumID\":\"7\",\"contentUri\":\"\"}]", params.getJSONArray("target").toString());
    }

    @Test
    public void onlyUserPlaylistsCountTowardsTheLimit() {
        ArrayList<PlaylistInfo> lists = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Four playlists with ids 0 to -3, built with true; as the assertions show, they do
            // not count towards the limit.
            lists.add(new PlaylistInfo(-i, true));
        }
        for (int i = 1; i < Common.PLAYLIST_SAVING_LIMIT; i++) {
            // PLAYLIST_SAVING_LIMIT - 1 playlists built with false, one short of the limit, so
            // creating another is still allowed.
            lists.add(new PlaylistInfo(i, false));
        }
        assertTrue(Common.isCreatePlaylist(lists));
        // One more such playlist reaches PLAYLIST_SAVING_LIMIT, and isCreatePlaylist then returns
        // false.
        lists.add(new PlaylistInfo(Common.PLAYLIST_SAVING_LIMIT, false));
        assertFalse(Common.isCreatePlaylist(lists));
    }
}
