/*
 * Drives the sound settings menu through the host.Screen helpers against the simulated player held
 * by a Session, and checks both the rows the menu lists and the values that reach the player's
 * sound map. Each test launches a session in try-with-resources so it is closed when the test
 * ends. Player fields set before launch, such as model, radio service and state, decide which
 * settings the menu offers. The choose helper handles the open-pick-confirm dialog pattern, and
 * value reads a menu label by id. Checks on the player's map go through until, not a direct
 * assert.
 */
package com.draratro.ANAP.framework.functions;

import static host.Screen.*;
import static org.junit.Assert.*;

import android.widget.TextView;

import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.functions.playback.PlaybackActivity;
import com.draratro.HAP.HDDAudioRemote.R;

import host.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoundSettingsTest {
    @Test
    public void theMenuSetsTheSoundOfAnAbsoluteVolumePlayerWithToneControl() throws Exception {
        // A default Session offers Sound enhancement HX and the tone control rows but neither DSD
        // remastering nor Oversampling.
        try (Session s = launched(new Session())) {
            tap(s.host, "Menu");
            assertTrue(shows(s.host, "Sound enhancement HX", "Sound enhancement", "Gapless playback", "Tone control",
                    "Tone control bypass", "Volume normalization"));
            assertFalse(s.host.texts().contains("DSD remastering"));
            assertFalse(s.host.texts().contains("Oversampling"));
            // The labels differ from the stored values: "On" for HX and for volume normalization
            // arrives as "auto", and gapless "Off" arrives as "off".
            choose(s, "Sound enhancement HX", "On");
            until(s.host, () -> "auto".equals(s.player.sound.get("dseeHX")));
            choose(s, "Gapless playback", "Off");
            until(s.host, () -> "off".equals(s.player.sound.get("gaplessPlayback")));
            choose(s, "Volume normalization", "On");
            until(s.host, () -> "auto".equals(s.player.sound.get("volumeNormalization")));

            tap(s.host, "Menu");
            // Reopening the menu must show the values just sent, and tone control bypass must
            // still read On because it has not been touched yet.
            until(s.host, () -> value(s, R.id.menu_dsee_hx_value).equals("On") && value(s, R.id.menu_gapless_playback_value)
                    .equals("Off") && value(s, R.id.menu_tone_conrol_bypass_value).equals("On"));
            // While bypass is On the Tone control row is not clickable, so bypass is turned off
            // first with a plain tap that opens no dialog.
            assertFalse(view(s.host, R.id.menu_item_tone_control).isClickable());
            tap(s.host, "Tone control bypass");
            until(s.host, () -> "off".equals(s.player.sound.get("toneControlBypass")));
            until(s.host, () -> value(s, R.id.menu_tone_conrol_bypass_value).equals("Off"));
            tap(s.host, "Tone control");
            assertTrue(shows(s.host, "Bass", "Treble"));
            // Dragging from the bass seek bar onto the treble label must raise bass above 0 and
            // leave treble at "0".
            s.host.drag(view(s.host, R.id.equalizerBassSeekBar), view(s.host, R.id.equalizerTrebleText));
            until(s.host, () -> Integer.parseInt(s.player.sound.get("toneControlBass")) > 0);
            assertEquals("0", s.player.sound.get("toneControlTreble"));

            // After standby and Close, a single window and the home button text must be shown.
            // Tapping Sound enhancement HX then must bring up no OK dialog within a 1000 ms run.
            standby(s);
            tap(s.host, "Close");
            until(s.host, () -> s.host.windows().size() == 1);
            assertTrue(shows(s.host, Session.string(R.string.MBAPID_HOME_BTN1_2)));
            tap(s.host, "Menu");
            tap(s.host, "Sound enhancement HX");
            s.host.run(1000);
            assertFalse(s.host.texts().contains("OK"));
        }
    }

    @Test
    public void aStepwisePlayerOffersDsdRemasteringOversamplingAndRadioBufferTime() throws Exception {
        // These fields are set before launch so the app starts against a player of model
        // MODEL_NAME_SPIRITOSO that is playing a radiko station. That setup swaps HX and tone
        // control for DSD remastering, Oversampling and Buffer time.
        Session session = new Session();
        session.player.model = CommonPreference.MODEL_NAME_SPIRITOSO;
        session.player.radioService = "radiko";
        session.player.radioId = "rk301";
        session.player.mode = "station";
        session.player.state = "PLAYING";
        try (Session s = launched(session)) {
            assertTrue(shows(s.host, "Station One"));
            tap(s.host, "Menu");
            assertTrue(shows(s.host, "Sound enhancement", "Gapless playback", "Volume normalization", "DSD remastering",
                    "Oversampling", "Normal", "Buffer time", "3 sec"));
            assertFalse(s.host.texts().contains("Sound enhancement HX"));
            assertFalse(s.host.texts().contains("Tone control"));
            choose(s, "Sound enhancement", "On");
            until(s.host, () -> "auto".equals(s.player.sound.get("dsee")));
            tap(s.host, "Menu");
            // DSD remastering switches on a single tap with no dialog, and the player stores it as
            // "on".
            tap(s.host, "DSD remastering");
            until(s.host, () -> "on".equals(s.player.sound.get("dsdRemastering")));
            choose(s, "Oversampling", "Precision");
            until(s.host, () -> "precision".equals(s.player.sound.get("oversampling")));
            // Buffer time does not go to the sound map; "10 sec" lands as the number 10 in
            // bufferTime.
            choose(s, "Buffer time", "10 sec");
            until(s.host, () -> s.player.bufferTime == 10);
            tap(s.host, "Menu");
            assertTrue(shows(s.host, "10 sec", "Precision"));
        }
    }

    @Test
    public void theSoundDialogsOfThePlayingScreenSurviveARotation() throws Exception {
        try (Session s = launched(new Session())) {
            tap(s.host, "Tracks", "Blue Hour");
            until(s.host, () -> s.host.top() instanceof PlaybackActivity);
            // Recreating the activity with the HX dialog open must bring the dialog back with its
            // choices and its OK button.
            tap(s.host, "Menu", "Sound enhancement HX");
            assertTrue(shows(s.host, "OK"));
            s.host.recreate();
            assertTrue(shows(s.host, "On", "Off", "OK"));
            tap(s.host, "Cancel", "Menu", "Tone control bypass");
            until(s.host, () -> "off".equals(s.player.sound.get("toneControlBypass")));
            until(s.host, () -> value(s, R.id.menu_tone_conrol_bypass_value).equals("Off"));
            tap(s.host, "Tone control");
            assertTrue(shows(s.host, "Bass", "Treble"));
            s.host.drag(view(s.host, R.id.equalizerBassSeekBar), view(s.host, R.id.equalizerTrebleText));
            until(s.host, () -> Integer.parseInt(s.player.sound.get("toneControlBass")) > 0);
            // The bass label is read before the second recreate, so the check after it proves the
            // tone control screen kept the dragged value.
            String bass = value(s, R.id.equalizerBassText);
            s.host.recreate();
            until(s.host, () -> value(s, R.id.equalizerBassText).equals(bass));
        }
    }

    /** Taps the setting in the menu (opened when closed), picks the choice and confirms. */
    private static void choose(Session s, String setting, String choice) {
        // If the setting is not on screen, the menu is opened and 2000 ms are run so the row can
        // appear before it is tapped.
        if (!s.host.texts().contains(setting)) {
            tap(s.host, "Menu");
            s.host.run(2000);
        }
        tap(s.host, setting);
        assertTrue(shows(s.host, "OK"));
        s.host.tap(row(s.host, choice));
        tap(s.host, "OK");
    }

    /**
     * The view with this id must be a TextView, or the cast throws.
     */
    private static String value(Session s, int id) {
        return ((TextView) view(s.host, id)).getText().toString();
    }
}
