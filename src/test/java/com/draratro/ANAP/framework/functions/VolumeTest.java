/*
 * Checks the volume popup opened from the action bar's phone_vol image for two kinds of player. An
 * absolute volume player shows a number that +, - and holding volume up change directly, and
 * tapping the number mutes it. A stepwise player shows Mute, - and + and sends relative "+1" and
 * "toggle" requests. Hardware keys go through key to the front window and must change the volume,
 * except in standby, where neither keys nor + reach the player.
 */
package com.draratro.ANAP.framework.functions;

import static host.Screen.*;
import static org.junit.Assert.*;

import android.view.KeyEvent;

import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.HAP.HDDAudioRemote.R;

import host.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VolumeTest {
    @Test
    public void theActionBarSetsAnAbsoluteVolumeAndMuteAndTheVolumeKeysFollow() throws Exception {
        try (Session s = launched(new Session())) {
            s.host.tap(image(s.host, R.drawable.phone_vol));
            assertTrue(shows(s.host, "-", "+", "20"));
            tap(s.host, "+");
            assertTrue(shows(s.host, "21"));
            assertEquals(21, s.player.volume);
            tap(s.host, "-");
            assertTrue(shows(s.host, "20"));
            assertEquals(20, s.player.volume);
            // Holding up for 1500 ms must repeat the step: starting from 20, at least three steps
            // must arrive to reach 23.
            s.host.hold(view(s.host, R.id.volumeUp), 1500);
            until(s.host, () -> s.player.volume >= 23);
            s.host.tap(view(s.host, R.id.volume));
            until(s.host, () -> s.player.mute.equals("on"));
            until(s.host, () -> image(s.host, R.drawable.phone_muting) != null);

            // Muting left the volume as it was, so the current value is the base; the down key
            // must still lower it by one while muted.
            int volume = s.player.volume;
            key(s, KeyEvent.KEYCODE_VOLUME_DOWN);
            assertTrue(shows(s.host, String.valueOf(volume - 1)));
            assertEquals(volume - 1, s.player.volume);

            standby(s);
            until(s.host, () -> s.host.texts().contains(Session.string(R.string.MBAPID_HOME_BTN1_2)));
            // After a key press and a + tap in standby the volume must still be volume - 1, so
            // neither may reach the player.
            key(s, KeyEvent.KEYCODE_VOLUME_UP);
            tap(s.host, "+");
            s.host.run(1500);
            assertEquals(volume - 1, s.player.volume);
        }
    }

    @Test
    public void aStepwisePlayerGetsStepsAndMuteToggles() throws Exception {
        Session session = new Session();
        session.player.model = CommonPreference.MODEL_NAME_SPIRITOSO;
        try (Session s = launched(session)) {
            s.host.tap(image(s.host, R.drawable.phone_vol));
            assertTrue(shows(s.host, "Mute", "-", "+"));
            tap(s.host, "+");
            until(s.host, () -> s.player.volume == 21);
            assertTrue(last(s, "setAudioVolume").contains("\"volume\":\"+1\""));
            tap(s.host, "Mute");
            until(s.host, () -> s.player.mute.equals("on"));
            assertTrue(last(s, "setAudioMute").contains("\"mute\":\"toggle\""));
            key(s, KeyEvent.KEYCODE_BACK);
            // The back key must close the popup, so Mute disappears; the down key then lowers the
            // volume to 20 and brings the popup back.
            until(s.host, () -> !s.host.texts().contains("Mute"));
            key(s, KeyEvent.KEYCODE_VOLUME_DOWN);
            until(s.host, () -> s.player.volume == 20);
            assertTrue(shows(s.host, "Mute"));
        }
    }

    /** A press of the phone's key, which goes to the front window. */
    private static void key(Session s, int code) {
        s.host.windows().get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        s.host.windows().get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        s.host.run(1000);
    }
}
