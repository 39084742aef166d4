/*
 * Drives the app's start sequence through Host and Session: first-run setup, licence refusal,
 * reopening with a stored player, version and Wi-Fi checks, standby handling and offline mode.
 * Each case changes fields of s.player before a reopen or a relaunch, then waits for the expected
 * text, screen or toast.
 */
package com.draratro.ANAP.framework;

import static com.draratro.HAP.HDDAudioRemote.R.string.*;
import static host.Session.string;
import static org.junit.Assert.*;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.support.v4.app.FragmentActivity;

import com.draratro.ANAP.framework.functions.LauncherActivity;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.functions.appsettings.InitialSettingsActivity;
import com.draratro.ANAP.functions.appsettings.UsageSelectFragment;
import com.draratro.HAP.HDDAudioRemote.R;

import host.Host;
import host.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import player.PlayerStandIn;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void freshInstallReachesFirstRunSetupAgainAfterBack() throws Exception {
        // start without connect leaves the app at InitialSettingsActivity, whose current_fragment
        // must be UsageSelectFragment.
        try (Session s = new Session().start()) {
            assertTrue(s.host.waitFor(() -> s.host.top() instanceof InitialSettingsActivity, 5000));
            s.host.run(300);
            assertTrue(((FragmentActivity) s.host.top()).getSupportFragmentManager()
                    .findFragmentById(R.id.current_fragment) instanceof UsageSelectFragment);
            // Back there ends the app; opened again, it asks once more and then connects
            s.host.top().onBackPressed();
            // top() becomes null once the app has ended.
            assertTrue(s.host.waitFor(() -> s.host.top() == null, 5000));
            s.host = Host.launch(MainActivity.class);
            s.connect();
        }
    }

    @Test
    public void declinedLicenceEndsTheAppAndIsAskedAgain() {
        Host host = Host.launch(MainActivity.class);
        // Waits up to 10 s for the licence dialog; BTN2 is the refusing button here.
        assertTrue(host.waitFor(() -> host.texts().contains(string(MBAPID_EULA_BTN2)), 10000));
        host.tap(string(MBAPID_EULA_BTN2));
        assertTrue(host.waitFor(() -> host.texts().contains(string(MBAPID_EULADISAGREEERR_MSG)), 1000));
        host.tap(string(MBAPID_EULADISAGREEERR_BTN));
        // Confirming the refusal ends the app.
        assertTrue(host.waitFor(() -> host.top() == null, 5000));
        Host again = Host.launch(MainActivity.class);
        // A new launch shows BTN1 again, so the refusal is not remembered.
        assertTrue(again.waitFor(() -> again.texts().contains(string(MBAPID_EULA_BTN1)), 10000));
    }

    @Test
    public void storedPlayerOpensTheLauncherOfItsModel() throws Exception {
        try (Session s = new Session()) {
            // Set before start, so connect records this model for the later reopen.
            s.player.model = CommonPreference.MODEL_NAME_SPIRITOSO;
            s.start().connect().reopen();
            assertTrue(s.host.waitFor(() -> s.host.top() instanceof LauncherActivity, 20000));
            s.host.run(1000);
            assertTrue(s.host.texts().containsAll(java.util.Arrays.asList(string(MBAPID_GENRES_TITLE),
                    string(MBAPID_APPSTG_TITLE), PlayerStandIn.NAME, string(MBAPID_HOME_BTN1_1))));
            // The input title is absent for this model.
            assertFalse(s.host.texts().contains(string(MBAPID_INPUT_TITLE)));
            // The first two recorded requests must be getPowerStatus and then
            // getSystemInformation, in that order.
            assertTrue(s.player.requests.get(0).contains("getPowerStatus"));
            assertTrue(s.player.requests.get(1).contains("getSystemInformation"));
        }
    }

    @Test
    public void generationChecksAndWifiOff() throws Exception {
        try (Session s = new Session().start().connect()) {
            // Generation 1.1 shows the version error, but tapping its button still reaches the
            // launcher.
            s.player.generation = "1.1";
            s.reopen();
            assertTrue(s.host.waitFor(() -> s.host.texts().contains(string(MBAPID_VERSIONERR_MSG)), 10000));
            s.host.tap(string(MBAPID_VERSIONERR_BTN));
            assertTrue(s.host.waitFor(() -> s.host.top() instanceof LauncherActivity, 10000));
            // Generation 2.0 shows the same message, but its button ends the app and opens an
            // intent with the market scheme, which is checked as the last external intent.
            s.player.generation = "2.0";
            s.reopen();
            assertTrue(s.host.waitFor(() -> s.host.texts().contains(string(MBAPID_VERSIONERR_MSG)), 10000));
            s.host.tap(string(MBAPID_VERSIONERR_BTN));
            assertTrue(s.host.waitFor(() -> s.host.top() == null, 5000));
            assertEquals("market", s.host.external.get(s.host.external.size() - 1).getScheme());
            // Generation 0.9 shows a different message, MBAPID_ANAPVERSIONERR_MSG, and its button
            // ends the app.
            s.player.generation = "0.9";
            s.host = Host.launch(MainActivity.class);
            assertTrue(s.host.waitFor(() -> s.host.texts().contains(string(MBAPID_ANAPVERSIONERR_MSG)), 10000));
            s.host.tap(string(MBAPID_ANAPVERSIONERR_BTN));
            assertTrue(s.host.waitFor(() -> s.host.top() == null, 5000));
            // With generation 1.0 and Wi-Fi off, the launch stops at the Wi-Fi error rather than a
            // version error.
            s.player.generation = "1.0";
            ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
            s.host = Host.launch(MainActivity.class);
            assertTrue(s.host.waitFor(() -> s.host.texts().contains(string(MBAPID_WIFIOFFERR_MSG)), 10000));
            // BTN2 continues into the launcher, with offline mode stored as true.
            s.host.tap(string(MBAPID_WIFIOFFERR_BTN2));
            assertTrue(s.host.waitFor(() -> s.host.top() instanceof LauncherActivity, 10000));
            assertTrue(CommonPreference.getInstance().isOfflineMode(s.host.top()));
        }
    }

    @Test
    public void standbyPlayerIsTurnedOnOrLeft() throws Exception {
        try (Session s = new Session().start().connect()) {
            // Standby with networkReady brings up NWSTBYERR2 on reopen.
            s.player.power = "standby";
            s.player.standbyDetail = "networkReady";
            s.reopen();
            assertTrue(s.host.waitFor(() -> s.host.texts().contains(string(MBAPID_NWSTBYERR2_MSG)), 10000));
            // BTN2 asks for power on: a POWERON toast appears, then the launcher, the player
            // becomes active and a setPowerStatus request is sent.
            s.host.tap(string(MBAPID_NWSTBYERR2_BTN2));
            assertTrue(s.host.waitFor(() -> string(MBAPID_POWERON_MSG).equals(ShadowToast.getTextOfLatestToast()), 5000));
            assertTrue(s.host.waitFor(() -> s.host.top() instanceof LauncherActivity, 20000));
            assertEquals("active", s.player.power);
            assertTrue(s.player.requests.stream().anyMatch(r -> r.contains("setPowerStatus")));
            s.player.power = "standby";
            s.player.standbyDetail = "networkReady";
            s.reopen();
            assertTrue(s.host.waitFor(() -> s.host.texts().contains(string(MBAPID_NWSTBYERR2_BTN1)), 10000));
            // BTN1 goes on without power on: the screen shows HOME_BTN1_2 and the player stays in
            // standby.
            s.host.tap(string(MBAPID_NWSTBYERR2_BTN1));
            assertTrue(s.host.waitFor(() -> s.host.texts().contains(string(MBAPID_HOME_BTN1_2)), 20000));
            assertEquals("standby", s.player.power);
            s.reopen();
            assertTrue(s.host.waitFor(() -> s.host.texts().contains(string(MBAPID_NWSTBYERR2_BTN2)), 10000));
            // The player vanishes before BTN2, so power on fails: the not-found dialog with BTN3
            // appears and the last toast is CNNTPOWONERR.
            s.player.gone = true;
            s.host.tap(string(MBAPID_NWSTBYERR2_BTN2));
            assertTrue(s.host.waitFor(() -> s.host.texts().contains(string(MBAPID_NOTFOUNDERR_BTN3)), 10000));
            assertEquals(string(MBAPID_CNNTPOWONERR_MSG), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void offlineOpensTheLastSyncedLibrary() throws Exception {
        try (Session s = new Session().start().connect()) {
            // With the player gone, reopen reaches the not-found dialog, and BTN3 goes offline
            // into the launcher.
            s.player.gone = true;
            s.reopen();
            assertTrue(s.host.waitFor(() -> s.host.texts().contains(string(MBAPID_NOTFOUNDERR_BTN3)), 10000));
            s.host.tap(string(MBAPID_NOTFOUNDERR_BTN3));
            assertTrue(s.host.waitFor(() -> s.host.top() instanceof LauncherActivity, 10000));
            s.host.run(500);
            // HOME_BTN1_1 is hidden offline, while the tracks screen still lists Blue Hour from
            // the library stored by the earlier connect.
            assertFalse(s.host.texts().contains(string(MBAPID_HOME_BTN1_1)));
            s.host.tap(string(MBAPID_TRACKS_TITLE));
            assertTrue(s.host.waitFor(() -> s.host.texts().contains("Blue Hour"), 5000));
            s.host.tap("Blue Hour");
            // Tapping a track offline makes OFFLINEERR the first text on screen.
            assertEquals(string(MBAPID_OFFLINEERR_MSG), s.host.texts().get(0));
            // With the player back, OFFLINEERR_BTN2 opens a screen showing PlayerStandIn.NAME;
            // choosing it returns to the screen with HOME_BTN1_1 and turns offline mode off.
            s.player.gone = false;
            s.host.tap(string(MBAPID_OFFLINEERR_BTN2));
            assertTrue(s.host.waitFor(() -> s.host.texts().contains(PlayerStandIn.NAME), 20000));
            s.host.tap(PlayerStandIn.NAME);
            assertTrue(s.host.waitFor(() -> s.host.texts().contains(string(MBAPID_HOME_BTN1_1)), 20000));
            assertFalse(CommonPreference.getInstance().isOfflineMode(s.host.top()));
        }
    }
}
