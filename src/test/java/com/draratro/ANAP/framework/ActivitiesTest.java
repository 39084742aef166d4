/*
 * Checks that every activity declared for the app package gets created at least once. A lifecycle
 * callback records each created activity. A connected Session then opens the main screens under
 * layout mode 2 and then mode 1, each time waiting for a marker text in a single window. Finally
 * it starts the two NFC activities and shows one NFC message.
 */
package com.draratro.ANAP.framework;

import static com.draratro.HAP.HDDAudioRemote.R.string.*;
import static host.Session.string;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Bundle;

import com.draratro.ANAP.framework.functions.LauncherActivity;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.functions.appsettings.InitialSettingsActivity;
import com.draratro.ANAP.functions.fullbrowse.FullBrowserActivity;
import com.draratro.ANAP.functions.musictransfer.MusicTransferActivity;
import com.draratro.ANAP.functions.nfc.NfcConstants;
import com.draratro.ANAP.functions.nfc.read.NfcReadActivity;
import com.draratro.ANAP.functions.nfc.write.NfcWriteActivity;
import com.draratro.ANAP.functions.playback.PlaybackActivity;

import host.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import player.PlayerStandIn;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {
    @Test
    public void everyDeclaredActivityOpensInBothLayouts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Set<String> created = new HashSet<>();
        // Registered before anything is launched, so every onActivityCreated, including those
        // during connect, lands in created.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) {
                created.add(a.getClass().getName());
            }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        // Granted before the session starts, so no screen opens with the audio permission denied.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        try (Session s = new Session().start().connect()) {
            for (int mode : new int[] {2, 1}) {
                CommonPreference.getInstance().setLayoutMode(app, mode);
                open(s, new Intent(app, LauncherActivity.class), LauncherActivity.class, string(MBAPID_GENRES_TITLE));
                // In mode 2 the launcher must not show the full browse title.
                assertFalse(mode == 2 && s.host.texts().contains(string(MBAPID_FULLBROWSE_TITLE)));
                open(s, new Intent(app, InitialSettingsActivity.class).putExtra("key_from_main_activity", true),
                        InitialSettingsActivity.class, PlayerStandIn.NAME);
                open(s, new Intent(app, PlaybackActivity.class).putExtra("key_position", -1).putExtra("key_all_play", false)
                        .putExtra("key_base_type", 0).putExtra("key_playback_type", 0), PlaybackActivity.class,
                        string(playback_info));
                open(s, new Intent(app, MusicTransferActivity.class).putExtra("key_playback_type", 0),
                        MusicTransferActivity.class, string(musictransfer_transfer));
                // FullBrowserActivity is opened only in mode 1, where its list is expected to show
                // Classical.
                if (mode == 1) {
                    open(s, new Intent(app, FullBrowserActivity.class).putExtra("key_playback_type", 0),
                            FullBrowserActivity.class, "Classical");
                }
            }
            // The NFC activities get no marker wait; running the host for 500 ms lets each one be
            // created before the next start.
            s.host.top().startActivity(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setClass(app, NfcReadActivity.class));
            s.host.run(500);
            s.host.top().startActivity(new Intent(app, NfcWriteActivity.class).putExtra("key_nfc_tag", "type=power&val=1"));
            s.host.run(500);
            // Shows the NDEF error message through NfcConstants and waits up to 5 s for its text.
            NfcConstants.showMessage(app, NfcConstants.MSG_READ_DIALOG, MBAPID_READNFC_NDEFERR_MSG);
            assertTrue(s.host.waitFor(() -> s.host.texts().contains(string(MBAPID_READNFC_NDEFERR_MSG)), 5000));
            // Compares against the activities that the package manager reports for the package;
            // the assert message names any activity that is missing.
            for (ActivityInfo a : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_ACTIVITIES).activities) {
                assertTrue(a.name, created.contains(a.name));
            }
        }
    }

    /**
     * Starts from whatever activity is on top, so the result depends on the previous open having
     * finished.
     */
    private static void open(Session s, Intent intent, Class<? extends Activity> cls, String text) {
        s.host.top().startActivity(intent);
        // Waits up to 10 s for the class to be on top, the text to be shown and exactly one window
        // to exist, so a dialog that is still open fails the check.
        assertTrue(cls.getSimpleName(), s.host.waitFor(() -> cls.isInstance(s.host.top())
                && s.host.texts().contains(text) && s.host.windows().size() == 1, 10000));
        // Finishing and running for 300 ms returns to the earlier top before the next open.
        s.host.top().finish();
        s.host.run(300);
    }
}
