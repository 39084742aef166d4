/*
 * Checks the app's settings list opened from the launcher: its rows, the connection search, the
 * external help links and the licence and about pages chosen by locale. It also covers the ten-tap
 * unlock of hidden rows, the play count and tablet layout options, and the clear-data prompt.
 * openSettings scrolls the launcher list to its end to reach the settings row, then back to the
 * top. back presses back on the top activity and runs a second. page opens a row, reads its
 * WebView's last URL and goes back. External intents are read from host.external, newest last.
 */
package com.draratro.ANAP.functions.appsettings;

import static host.Session.string;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.LocaleList;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import com.draratro.ANAP.framework.functions.LauncherActivity;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.HAP.HDDAudioRemote.R;

import host.Screen;
import host.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import player.PlayerStandIn;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    /**
     * The request text the player records for each discovery search; counting it before and after
     * tapping Connection shows that a new search went out.
     */
    private static final String SSDP = "ssdp urn:schemas-sony-com:service:ScalarWebAPI:1";

    @Test
    public void settingsOpenTheConnectionHelpLicenceAndAbout() throws Exception {
        try (Session s = Screen.launched(new Session())) {
            openSettings(s);
            assertEquals(asList("Settings", "Connection", "Clear acquired data", "Help", "About",
                    "License agreement"), s.host.texts().subList(0, 6));
            int searches = Collections.frequency(s.player.requests, SSDP);
            s.host.tap("Connection");
            // Allows 20000 ms because the new search has to find the player again before its name
            // is listed.
            assertTrue(s.host.waitFor(() -> s.host.texts().contains(PlayerStandIn.NAME), 20000));
            assertTrue(Collections.frequency(s.player.requests, SSDP) > searches);
            back(s);
            s.host.tap("Help");
            s.host.run(300);
            assertEquals("https://help.example/ha/hap1/", lastExternal(s, Intent.ACTION_VIEW));
            assertEquals("file:///android_asset/eula/eula-US.html", page(s, "License agreement", R.id.eulaWebView));
            // Opening the asset proves the US page file exists, not just that its URL was loaded.
            RuntimeEnvironment.getApplication().getAssets().open("eula/eula-US.html").close();
            LocaleList locales = LocaleList.getDefault();
            // The default locale list is process wide, so it is saved first and put back after the
            // page checks.
            LocaleList.setDefault(new LocaleList(Locale.CANADA_FRENCH));
            // Canadian French gets its own en_CA page, while the UK gets the generic EN page for
            // both the licence and about.
            assertEquals("file:///android_asset/eula/eula-en_CA.html", page(s, "License agreement", R.id.eulaWebView));
            LocaleList.setDefault(new LocaleList(Locale.UK));
            assertEquals("file:///android_asset/eula/eula-EN.html", page(s, "License agreement", R.id.eulaWebView));
            assertEquals("file:///android_asset/about/about-EN.html", page(s, "About", R.id.aboutWebView));
            // Spanish outside Spain gets the Spanish page
            LocaleList.setDefault(new LocaleList(new Locale("es", "MX")));
            assertEquals("file:///android_asset/about/about-ES.html", page(s, "About", R.id.aboutWebView));
            LocaleList.setDefault(locales);
            back(s);
            scroll(s, android.R.id.list, true);
            s.host.tap(string(R.string.MBAPID_APPSTG_LIST4));
            s.host.run(300);
            assertEquals("https://support.example/help/ha/hap1/", lastExternal(s, Intent.ACTION_VIEW));
        }
    }

    @Test
    public void tenTapsOnTheAboutTitleUnlockTheHiddenRowsUntilSwitchedOff() throws Exception {
        try (Session s = Screen.launched(new Session())) {
            openSettings(s);
            s.host.tap("About");
            s.host.run(500);
            List<String> toasts = new ArrayList<>();
            // After the tap that opened About, eleven more are counted: six show no toast, the
            // next three count down 3, 2, 1, and the tenth and eleventh show the unlocked message,
            // five toasts in all.
            for (int i = 0; i < 11; i++) {
                s.host.tap("About");
                toasts.add(ShadowToast.getTextOfLatestToast());
            }
            String unlocked = string(R.string.MBAPID_RELEASE_UNSUPPORTED_FEATURE);
            assertEquals(asList(null, null, null, null, null, null, "3", "2", "1", unlocked, unlocked), toasts);
            assertEquals(5, ShadowToast.shownToastCount());
            back(s);
            // Unlocking adds the Unsupported features row, set to Shown, and the play count row,
            // set to Hide, right after Clear acquired data.
            assertEquals(asList("Settings", "Connection", "Clear acquired data", "Unsupported features", "Shown",
                    "Show play count", "Hide"), s.host.texts().subList(0, 7));
            Screen.scrollTo(s.host, "Layout");
            assertTrue(s.host.top().findViewById(R.id.menu_item_action_codecfilter).isShown());
            scroll(s, R.id.list, true);
            s.host.tap("Open store page");
            s.host.run(300);
            assertEquals("market://details?id=com.draratro.HAP.HDDAudioRemote", lastExternal(s, Intent.ACTION_VIEW));
            scroll(s, R.id.list, false);
            s.host.tap("Unsupported features");
            s.host.run(500);
            // Switching to Hidden hides the codec filter action at once, yet isUnsupportedFeature
            // still returns true. The hidden rows go away only after leaving and reopening
            // settings.
            assertEquals(asList("Unsupported features", "Hidden", "Show play count", "Hide"), s.host.texts().subList(3, 7));
            assertFalse(s.host.top().findViewById(R.id.menu_item_action_codecfilter).isShown());
            assertTrue(CommonPreference.getInstance().isUnsupportedFeature(s.host.top()));
            back(s);
            openSettings(s);
            assertEquals(asList("Settings", "Connection", "Clear acquired data", "Help"), s.host.texts().subList(0, 4));
        }
    }

    @Test
    public void playCountShowsInTracksAndTabletLayoutRestartsTheApp() throws Exception {
        try (Session s = Screen.launched(new Session())) {
            s.host.tap(string(R.string.MBAPID_TRACKS_TITLE));
            assertTrue(s.host.waitFor(() -> s.host.texts().contains("Blue Hour"), 5000));
            assertFalse(s.host.texts().contains("0 play"));
            back(s);
            openSettings(s);
            // unlock makes the same opening tap plus ten more, which is the count that reached the
            // unlocked message above.
            unlock(s);
            s.host.tap("Show play count");
            s.host.run(300);
            assertEquals(asList("Show play count", "Show"), s.host.texts().subList(5, 7));
            back(s);
            scroll(s, android.R.id.list, false);
            s.host.tap(string(R.string.MBAPID_TRACKS_TITLE));
            // The "0 play" text appears in Tracks only once the row reads Show; before that it was
            // absent.
            assertTrue(s.host.waitFor(() -> s.host.texts().contains("0 play"), 5000));
            back(s);
            openSettings(s);
            Screen.tap(s.host, "Layout");
            assertEquals(asList("Layout", "Tablet", "Phone"), s.host.texts().subList(0, 3));
            Activity phone = s.host.top();
            int sent = s.player.requests.size();
            s.host.tap("Tablet");
            // Choosing Tablet must replace the launcher with a new one showing All genres, destroy
            // the old one, request sensor landscape and send getPowerStatus again, all within
            // 20000 ms.
            assertTrue(s.host.waitFor(() -> s.host.top() != phone && s.host.top() instanceof LauncherActivity
                    && s.host.texts().contains("All genres"), 20000));
            assertTrue(phone.isDestroyed());
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, s.host.top().getRequestedOrientation());
            assertTrue(s.player.requests.subList(sent, s.player.requests.size()).toString().contains("getPowerStatus"));
            scroll(s, android.R.id.list, true);
            s.host.tap("Settings");
            Screen.scrollTo(s.host, "Tablet");
        }
    }

    @Test
    public void clearingDataAsksFirstAndIsOffWhileThePlayerIsInStandby() throws Exception {
        try (Session s = Screen.launched(new Session())) {
            openSettings(s);
            TextView row = (TextView) ((AbsListView) s.host.top().findViewById(R.id.list)).getChildAt(1)
                    .findViewById(R.id.name);
            // Child 1 of the list is the Clear acquired data row; its text is opaque white
            // 0xffffffff while the player is on and 0x80ffffff, half alpha, in standby.
            assertTrue(s.host.waitFor(() -> row.getCurrentTextColor() == 0xffffffff, 10000));
            s.host.tap("Clear acquired data");
            s.host.run(300);
            assertEquals(asList("Clear the data taken from the player and load it again?", "Cancel", "OK"),
                    s.host.texts().subList(0, 3));
            // Cancel must not start a new hdd_browse.db download, so the count of that request
            // must stay the same.
            int downloads = Collections.frequency(s.player.requests, "GET /files/hdd_browse.db");
            s.host.tap("Cancel");
            s.host.run(1000);
            assertEquals("Settings", s.host.texts().get(0));
            assertEquals(downloads, Collections.frequency(s.player.requests, "GET /files/hdd_browse.db"));
            s.player.power = "standby";
            s.player.standbyDetail = "networkReady";
            assertTrue(s.host.waitFor(() -> row.getCurrentTextColor() == 0x80ffffff, 10000));
            // In standby the tap must open no dialog: the count of shown dialogs stays the same
            // and Settings stays on top.
            int dialogs = ShadowDialog.getShownDialogs().size();
            s.host.tap("Clear acquired data");
            s.host.run(300);
            assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
            assertEquals("Settings", s.host.texts().get(0));
        }
    }

    /**
     * Scrolls the launcher list to its end to reach the settings row, opens it, then scrolls the
     * settings list back to the top so the row-index checks start at Settings.
     */
    private static void openSettings(Session s) {
        scroll(s, android.R.id.list, true);
        s.host.tap(string(R.string.MBAPID_APPSTG_TITLE));
        s.host.run(1000);
        scroll(s, R.id.list, false);
    }

    private static void unlock(Session s) {
        s.host.tap("About");
        s.host.run(500);
        for (int i = 0; i < 10; i++) {
            s.host.tap("About");
        }
        back(s);
    }

    /**
     * Opens the row, reads the URL its WebView loaded last, then goes back so the caller is on the
     * settings list again.
     */
    private static String page(Session s, String row, int webView) {
        s.host.tap(row);
        s.host.run(500);
        String url = shadowOf((WebView) s.host.top().findViewById(webView)).getLastLoadedUrl();
        back(s);
        return url;
    }

    /**
     * Moves the list by selecting an item, the last when toEnd is set and otherwise the first,
     * then runs 300 ms for layout.
     */
    private static void scroll(Session s, int list, boolean toEnd) {
        AbsListView view = s.host.top().findViewById(list);
        view.setSelection(toEnd ? view.getCount() - 1 : 0);
        s.host.run(300);
    }

    private static void back(Session s) {
        // Calls onBackPressed on the top activity directly instead of sending a key event, then
        // allows 1000 ms for the screen change.
        s.host.top().onBackPressed();
        s.host.run(1000);
    }

    private static String lastExternal(Session s, String action) {
        // Takes the newest recorded external intent; it throws if none was recorded and fails if
        // the action is not the expected one.
        Intent i = s.host.external.get(s.host.external.size() - 1);
        assertEquals(action, i.getAction());
        return i.getDataString();
    }
}
