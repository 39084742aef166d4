package com.draratro.ANAP.framework.functions;

import static com.draratro.ANAP.Ui.*;
import static org.junit.Assert.*;

import android.widget.TextView;

import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.HAP.HDDAudioRemote.R;

import host.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoundSettingsTest {
    @Test
    public void theMenuSetsTheSoundOfAnAbsoluteVolumePlayerWithToneControl() throws Exception {
        try (Session s = ready(new Session())) {
            tap(s, "Menu");
            see(s, "Sound enhancement HX", "Sound enhancement", "Gapless playback", "Tone control",
                    "Tone control bypass", "Volume normalization");
            assertFalse(s.host.texts().contains("DSD remastering"));
            assertFalse(s.host.texts().contains("Oversampling"));
            choose(s, "Sound enhancement HX", "On");
            until(s, () -> "auto".equals(s.player.sound.get("dseeHX")));
            choose(s, "Gapless playback", "Off");
            until(s, () -> "off".equals(s.player.sound.get("gaplessPlayback")));
            choose(s, "Volume normalization", "On");
            until(s, () -> "auto".equals(s.player.sound.get("volumeNormalization")));

            tap(s, "Menu");
            until(s, () -> value(s, R.id.menu_dsee_hx_value).equals("On") && value(s, R.id.menu_gapless_playback_value)
                    .equals("Off") && value(s, R.id.menu_tone_conrol_bypass_value).equals("On"));
            assertFalse(view(s, R.id.menu_item_tone_control).isClickable());
            tap(s, "Tone control bypass");
            until(s, () -> "off".equals(s.player.sound.get("toneControlBypass")));
            until(s, () -> value(s, R.id.menu_tone_conrol_bypass_value).equals("Off"));
            tap(s, "Tone control");
            see(s, "Bass", "Treble");
            s.host.drag(view(s, R.id.equalizerBassSeekBar), view(s, R.id.equalizerTrebleText));
            until(s, () -> Integer.parseInt(s.player.sound.get("toneControlBass")) > 0);
            assertEquals("0", s.player.sound.get("toneControlTreble"));

            standby(s);
            tap(s, "Close");
            until(s, () -> s.host.windows().size() == 1);
            see(s, Session.string(R.string.MBAPID_HOME_BTN1_2));
            tap(s, "Menu");
            tap(s, "Sound enhancement HX");
            s.host.run(1000);
            assertFalse(s.host.texts().contains("OK"));
        }
    }

    @Test
    public void aStepwisePlayerOffersDsdRemasteringOversamplingAndRadioBufferTime() throws Exception {
        Session session = new Session();
        session.player.model = CommonPreference.MODEL_NAME_SPIRITOSO;
        session.player.radioService = "radiko";
        session.player.radioId = "rk301";
        session.player.mode = "station";
        session.player.state = "PLAYING";
        try (Session s = ready(session)) {
            see(s, "Station One");
            tap(s, "Menu");
            see(s, "Sound enhancement", "Gapless playback", "Volume normalization", "DSD remastering", "Oversampling",
                    "Normal", "Buffer time", "3 sec");
            assertFalse(s.host.texts().contains("Sound enhancement HX"));
            assertFalse(s.host.texts().contains("Tone control"));
            choose(s, "Sound enhancement", "On");
            until(s, () -> "auto".equals(s.player.sound.get("dsee")));
            tap(s, "Menu");
            tap(s, "DSD remastering");
            until(s, () -> "on".equals(s.player.sound.get("dsdRemastering")));
            choose(s, "Oversampling", "Precision");
            until(s, () -> "precision".equals(s.player.sound.get("oversampling")));
            choose(s, "Buffer time", "10 sec");
            until(s, () -> s.player.bufferTime == 10);
            tap(s, "Menu");
            see(s, "10 sec", "Precision");
        }
    }

    /** Taps the setting in the menu (opened when closed), picks the choice and confirms. */
    private static void choose(Session s, String setting, String choice) {
        if (!s.host.texts().contains(setting)) {
            tap(s, "Menu");
            s.host.run(2000);
        }
        tap(s, setting);
        see(s, "OK");
        s.host.tap(row(s, choice));
        tap(s, "OK");
    }

    private static String value(Session s, int id) {
        return ((TextView) view(s, id)).getText().toString();
    }
}
