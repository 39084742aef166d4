/*
 * Drives the app against a running Session to check vTuner station playback. One test plays a
 * station and marks it as a favourite from the playback screen, then marks a second station from
 * the browse list's long-press menu. The other test puts the player into standby before tapping a
 * station. Each Session is opened in try-with-resources, so it is closed even when an assertion
 * fails. The checks read both the app's screens and the player-side state: favorites, mode, power
 * and radioId.
 */
package com.draratro.ANAP.functions.internetradio;

import static host.Screen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.ANAP.functions.playback.PlaybackActivity;
import com.draratro.HAP.HDDAudioRemote.R;

import host.Session;

import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayStationTest {
    @Test
    public void playAStationAndMakeItAFavourite() throws Exception {
        try (Session s = new Session().start().connect()) {
            tap(s.host, "Internet Radio", "vTuner", "Browse", "Genres", "Jazz", "Loopback Jazz FM");
            assertTrue(s.host.waitFor(() -> s.host.top() instanceof PlaybackActivity, 15000));
            assertTrue(shows(s.host, "Jazz / Harbour City / MP3 128 kbps"));
            // The play request must name the vTuner service, station id vt101 and type=playing.
            assertTrue(sent(s, "\"uri\":\"netService:audio?serviceName=vTuner&id=vt101&type=playing\""));
            assertEquals("station", s.player.mode);
            ImageView star = (ImageView) s.host.top().findViewById(R.id.internetradio_play_favorite_icon);
            s.host.tap(star);
            // Favourites are keyed as service|id, so vt101 under vTuner is stored as vTuner|vt101.
            // The star must also switch to the ON image, checked through the resource id its
            // drawable was created from.
            assertTrue(s.host.waitFor(() -> s.player.radio.favorites.contains("vTuner|vt101")
                    && shadowOf(star.getDrawable()).getCreatedFromResId() == ImgID.PLAY_FAVORITE_ON, 15000));
            tap(s.host, "Radio back");
            longTap(s.host, "Night Owl Radio");
            tapRow(s.host, "Favorite");
            tapRow(s.host, "Favorite");
            tap(s.host, "OK");
            assertTrue(s.host.waitFor(() -> s.player.radio.favorites.contains("vTuner|vt102"), 15000));
            // The row's drawable is null-checked because it can be absent while the list
            // refreshes, so the poll keeps waiting instead of throwing.
            assertTrue(s.host.waitFor(() -> {
                Drawable mark = ((ImageView) row(s.host, "Night Owl Radio").findViewById(R.id.item_internet_radio_favorite_icon))
                        .getDrawable();
                return mark != null && shadowOf(mark).getCreatedFromResId() == ImgID.BROWSE_TRACK_FAVORITE;
            }, 15000));
        }
    }

    @Test
    public void aStationPlayedInStandbyTurnsThePlayerOnFirst() throws Exception {
        try (Session s = new Session().start().connect()) {
            tap(s.host, "Internet Radio", "vTuner", "Browse", "Genres", "Classical");
            // Both fields are set so the player reports standby with the network ready. The wait
            // then holds the tap until CommonSoundInfo's power status is no longer 1, so the app
            // has seen the change before the station is chosen.
            s.player.power = "standby";
            s.player.standbyDetail = "networkReady";
            assertTrue(s.host.waitFor(() -> CommonSoundInfo.getInstance().getPowerStatus() != 1, 15000));
            tap(s.host, "Chamber Hours");
            assertTrue(s.host.waitFor(() -> "Turning the player on…".equals(ShadowToast.getTextOfLatestToast()), 15000));
            // The player must already be active once the toast shows. Reaching the station takes
            // longer, hence the 30-second wait for vt103.
            assertEquals("active", s.player.power);
            assertTrue(s.host.waitFor(() -> "vt103".equals(s.player.radioId), 30000));
            assertTrue(s.host.top() instanceof PlaybackActivity);
        }
    }
}
