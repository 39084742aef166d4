/*
 * Drives the app through its NFC tag writing screens under Robolectric and checks the bytes that
 * reach a fake tag. Each test first sets up the NFC adapter with phoneWithNfc, then opens a
 * Session that starts the app and connects it to PlayerStandIn. The steps go through screen text
 * and view ids, and the final checks read the NdefMessage written to an NfcTag. One test writes a
 * power tag with volume and sleep time. The other writes a playlist tag after NFC is turned on in
 * settings, and it goes through the protected-tag and no-space errors on the way.
 */
package com.draratro.ANAP.functions.nfc;

import static host.Session.string;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.view.View;

import com.draratro.ANAP.functions.nfc.write.NfcWriter;
import com.draratro.HAP.HDDAudioRemote.R;

import host.NfcTag;
import host.Screen;
import host.Session;

import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import player.PlayerStandIn;

@RunWith(RobolectricTestRunner.class)
public class NfcWriteTest {
    /** The phone has NFC, switched on or off in its settings. */
    static NfcAdapter phoneWithNfc(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // getDefaultAdapter only returns an adapter when the package manager reports FEATURE_NFC,
        // so the hardware flag and the system feature are both set before this call.
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(app);
        shadowOf(adapter).setEnabled(on);
        // a new app process: NfcWriter keeps the adapter of the first run in a static field
        ReflectionHelpers.setStaticField(NfcWriter.class, "mNfcAdapter", null);
        return adapter;
    }

    /**
     * Decodes the first record of the message with the platform default charset. It throws if the
     * message has no records, which makes a test fail if the tag was left empty.
     */
    static String payload(NdefMessage message) {
        return new String(message.getRecords()[0].getPayload());
    }

    private static View view(Session s, int id) {
        return s.host.windows().get(0).findViewById(id);
    }

    /**
     * Taps the spinner to open its drop-down, then taps the entry by its visible text, with a
     * short run after each tap so the list and its result can appear.
     */
    private static void pick(Session s, int spinner, String item) {
        s.host.tap(view(s, spinner));
        s.host.run(300);
        s.host.tap(item);
        s.host.run(300);
    }

    /**
     * Waits up to 12 seconds for the text of a string resource to appear anywhere on screen, and
     * returns false instead of throwing when it never does.
     */
    private static boolean shows(Session s, int id) {
        return s.host.waitFor(() -> s.host.texts().contains(string(id)), 12000);
    }

    @Test
    public void writesAPowerTagWithVolumeAndSleepFromThePowerDialog() throws Exception {
        phoneWithNfc(true);
        try (Session s = new Session().start().connect()) {
            // The player starts at volume 20. Waiting for that value means the single volumeUp tap
            // below yields the 21 that is checked later.
            s.host.waitFor(() -> CommonSoundInfo.getInstance().getVolume() == 20, 5000);
            s.host.tap(PlayerStandIn.NAME);
            s.host.run(1000);
            s.host.tap(string(R.string.MBAPID_POWERCTRL_MENU3));
            s.host.run(1000);
            pick(s, R.id.nfc_setting_dialog_power_spinner, string(R.string.MBAPID_POWERCTRL_MENU1_VALUE1));
            s.host.tap(string(R.string.nfc_setting_dialog_volume));
            s.host.tap(view(s, R.id.volumeUp));
            s.host.tap(string(R.string.MBAPID_POWERCTRL_MENU2));
            s.host.run(300);
            // The sleep entry is found by the text Common shows for 1800 seconds, so the test
            // follows the app's own format for times. That same 1800 appears in the payload.
            pick(s, R.id.nfc_setting_dialog_sleep_spinner, Common.getSupportedTimeForDisp(s.host.top(), 1800));
            s.host.tap(string(R.string.MBAPID_WRITENFCPLAYCONTXT_BTN2));
            assertTrue(shows(s, R.string.MBAPID_WAITINGNFCTAGTOUCH_MSG));

            NfcTag tag = new NfcTag();
            s.host.touch(tag);
            // The completion toast is the sign that writing has finished, so tag.message is only
            // read after it.
            assertTrue(s.host.waitFor(() -> string(R.string.MBAPID_WRITENFCCMP_MSG).equals(ShadowToast.getTextOfLatestToast()), 3000));
            // The volume in the payload is 21, not 20: the volumeUp tap is written into the tag.
            // The next assert shows the same tap was also sent to the player.
            assertEquals("type=pow&val=1&sleep=1800&vol=21", payload(tag.message));
            // The second record holds the app's package name, in the way an Android application
            // record carries one.
            assertEquals("com.draratro.HAP.HDDAudioRemote", new String(tag.message.getRecords()[1].getPayload()));
            assertEquals(21, s.player.volume);
            // The write button is gone once the tag is written, which shows the dialog has closed.
            assertFalse(s.host.texts().contains(string(R.string.MBAPID_WRITENFCPLAYCONTXT_BTN2)));
        }
    }

    @Test
    public void aPlaylistTagPastNfcOffAndTheTagErrors() throws Exception {
        // NFC starts switched off, so pressing write must first raise the enable-NFC prompt.
        NfcAdapter adapter = phoneWithNfc(false);
        try (Session s = new Session().start().connect()) {
            s.host.run(2000);
            s.host.tap(string(R.string.MBAPID_PLAYLISTS_TITLE));
            s.host.run(2000);
            Screen.longTap(s.host, "Evening");
            s.host.run(1000);
            s.host.tap(string(R.string.MBAPID_CTMPLLISTCONTXT_MENU7));
            s.host.run(1000);
            // The dialog subtitle is the SUBTITLE1 string followed directly by the playlist name.
            assertTrue(s.host.texts().contains(string(R.string.MBAPID_WRITENFCPLAYCONTXT_SUBTITLE1) + "Evening"));
            s.host.tap(string(R.string.MBAPID_WRITENFCPLAYCONTXT_BTN2));
            assertTrue(shows(s, R.string.MBAPID_NFCENABLECONF_MSG));
            s.host.tap(string(R.string.MBAPID_NFCENABLECONF_BTN2));
            s.host.run(500);
            // The settings button must send ACTION_NFC_SETTINGS. The last entry in host.external
            // is the most recent intent sent to another app.
            assertEquals(Settings.ACTION_NFC_SETTINGS, s.host.external.get(s.host.external.size() - 1).getAction());
            // NFC is switched on while the app is away, as if the user had done it in settings.
            // After comeBack, pressing write goes straight to waiting for a tag.
            s.host.leave();
            shadowOf(adapter).setEnabled(true);
            s.host.comeBack();
            s.host.tap(string(R.string.MBAPID_WRITENFCPLAYCONTXT_BTN2));
            assertTrue(shows(s, R.string.MBAPID_WAITINGNFCTAGTOUCH_MSG));
            NfcTag tag = new NfcTag();
            // A read-only tag must give the protected error and stay unwritten, which is why
            // message is still null.
            tag.writable = false;
            s.host.touch(tag);
            assertTrue(shows(s, R.string.MBAPID_WRITENFC_PROTECTEDERR_MSG));
            assertNull(tag.message);
            s.host.tap(string(R.string.MBAPID_WRITENFC_TIMEOUTERR_BTN2));
            assertTrue(shows(s, R.string.MBAPID_WAITINGNFCTAGTOUCH_MSG));
            // 20 bytes cannot hold the message: the package name in the second record is 31
            // characters by itself. So this touch has to give the no-space error.
            tag.maxSize = 20;
            tag.writable = true;
            s.host.touch(tag);
            assertTrue(shows(s, R.string.MBAPID_WRITENFC_NOSPACEERR_MSG));
            // On the no-space dialog, the TIMEOUTERR_BTN2 button leads to the timeout dialog.
            // Pressing the same button there returns to waiting for a tag.
            s.host.tap(string(R.string.MBAPID_WRITENFC_TIMEOUTERR_BTN2));
            assertTrue(shows(s, R.string.MBAPID_WRITENFC_TIMEOUTERR_MSG));
            s.host.tap(string(R.string.MBAPID_WRITENFC_TIMEOUTERR_BTN2));
            assertTrue(shows(s, R.string.MBAPID_WAITINGNFCTAGTOUCH_MSG));
            // With 137 bytes the same message fits. The written payload names the playlist by id
            // 1, not by its name.
            tag.maxSize = 137;
            s.host.touch(tag);
            assertTrue(s.host.waitFor(() -> tag.message != null, 3000));
            assertEquals("type=pl&id=1", payload(tag.message));
        }
    }
}
