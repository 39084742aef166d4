/*
 * Simulates touching NFC tags to the phone and checks what the app does with each one. tag builds
 * an NDEF message with an external-type record carrying a query-style payload, followed by an
 * application record naming the app's package. toast and shows poll for up to ten seconds for a
 * string resource, in the latest toast or on screen. Each test marks the phone as having NFC
 * through NfcWriteTest.phoneWithNfc(true) before the Session starts.
 */
package com.draratro.ANAP.functions.nfc;

import static host.Session.string;
import static org.junit.Assert.*;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import com.draratro.HAP.HDDAudioRemote.R;

import host.NfcTag;
import host.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NfcReadTest {
    /** A tag written by the app: its record, then the app's own. */
    private static NfcTag tag(String payload) {
        NfcTag tag = new NfcTag();
        tag.message = new NdefMessage(NdefRecord.createExternal("draratro.com", "hap", payload.getBytes()),
                NdefRecord.createApplicationRecord(RuntimeEnvironment.getApplication().getPackageName()));
        return tag;
    }

    private static boolean toast(Session s, int id) {
        return s.host.waitFor(() -> string(id).equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    private static boolean shows(Session s, int id) {
        return s.host.waitFor(() -> s.host.texts().contains(string(id)), 10000);
    }

    @Test
    public void aPowerTagTurnsThePlayerOnWithVolumeAndSleep() throws Exception {
        NfcWriteTest.phoneWithNfc(true);
        try (Session s = new Session().start().connect()) {
            // Gives the connected session two seconds before the player is switched to standby and
            // the tag is touched.
            s.host.run(2000);
            s.player.power = "standby";
            s.player.standbyDetail = "networkReady";
            s.host.touch(tag("type=pow&val=1&sleep=1800&vol=30"));
            assertTrue(toast(s, R.string.MBAPID_READNFCCMP_MSG));
            assertEquals("active", s.player.power);
            assertEquals(30, s.player.volume);
            assertEquals("off", s.player.mute);
            // The tag's sleep=1800 reaches the player as sleepTimerSec with status on, and vol=30
            // becomes volume 30 with mute off.
            assertTrue(s.player.requests.toString().contains("\"status\":\"on\",\"sleepTimerSec\":1800"));
        }
    }

    @Test
    public void playlistAndPowerOffTagsAndTheirErrors() throws Exception {
        NfcWriteTest.phoneWithNfc(true);
        try (Session s = new Session().start().connect()) {
            s.host.run(2000);
            s.host.touch(tag("type=pl&id=1"));
            assertTrue(toast(s, R.string.MBAPID_READNFCCMP_MSG));
            // Playlist id 1 must start tracks 101, 106 and 109 in that order, with the player in
            // PLAYING.
            assertEquals(Arrays.asList(101, 106, 109), s.player.playing);
            assertEquals("PLAYING", s.player.state);

            s.host.touch(tag("type=pl&id=9"));
            // Playlist id 9 gives the FAVORITE_LIST3 toast instead of playback.
            assertTrue(toast(s, R.string.MBAPID_FAVORITE_LIST3));
            s.host.touch(tag("type=tv&id=1"));
            // A tag of type tv opens the NDEF error dialog, which is dismissed with its button
            // before the next touch.
            assertTrue(shows(s, R.string.MBAPID_READNFC_NDEFERR_MSG));
            s.host.tap(string(R.string.MBAPID_READNFC_UNEXPECTEDERR_BTN));
            // a tag with a letter outside ASCII is read byte by byte, not a crash
            s.host.touch(tag("type=tv&id=\u00e9"));
            assertTrue(shows(s, R.string.MBAPID_READNFC_NDEFERR_MSG));
            s.host.tap(string(R.string.MBAPID_READNFC_UNEXPECTEDERR_BTN));

            s.host.touch(tag("type=pow&val=0"));
            // type=pow with val=0 must put the player back into standby.
            assertTrue(s.host.waitFor(() -> s.player.power.equals("standby"), 5000));
        }
    }
}
