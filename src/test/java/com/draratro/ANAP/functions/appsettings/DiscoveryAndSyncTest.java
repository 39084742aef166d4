/*
 * Exercises first-run discovery, the errors shown for a player that is in standby or gone, and
 * syncing of the player's library database, all against PlayerStandIn. Each test stores its
 * session in the field s so lambdas can reach it. The first test's screen callback is one of these
 * lambdas. The local helper reads the app's copy of hdd_browse.db and lets waitFor poll it until
 * the sync has written rows. The player's requests list records what the app sent, such as "ssdp
 * …" searches, "GET /files/…" downloads and API calls, so the tests can check the order of the
 * sync from the outside.
 */
package com.draratro.ANAP.functions.appsettings;

import static com.draratro.HAP.HDDAudioRemote.R.string.*;
import static host.Session.string;
import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draratro.ANAP.framework.functions.LauncherActivity;
import com.draratro.ANAP.framework.util.CommonPreference;

import host.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import player.PlayerStandIn;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryAndSyncTest {
    /**
     * The first test's constructor callback reads this field, so it is assigned right after
     * construction and before start() is called.
     */
    private Session s;

    @Test
    public void discoveryFindsThePlayerAndTheSyncWritesItsLibrary() throws Exception {
        Map<String, List<String>> seen = new HashMap<>();
        // The callback saves the screen texts under each name the session reports, such as
        // "first-run setup" and "players found". That lets the test check screens that are already
        // gone by the time connect() returns.
        try (Session session = new Session(name -> seen.put(name, s.host.texts()))) {
            s = session;
            s.start().connect();
            assertTrue(seen.get("first-run setup").containsAll(Arrays.asList(string(usage_select_title),
                    string(MBAPID_APPSTGCNCT_TITLE2), string(MBAPID_APPSTGCNCT_LIST1))));
            assertTrue(seen.get("players found").containsAll(Arrays.asList(PlayerStandIn.NAME, "127.0.0.1",
                    PlayerStandIn.MAC)));
            // A count of "12" in FT0002 shows the downloaded browse database has been written
            // locally; the query returns null until then.
            assertTrue(s.host.waitFor(() -> "12".equals(local("SELECT COUNT(*) FROM FT0002")), 20000));
            assertEquals("127.0.0.1", CommonPreference.getInstance().getAnapIp(s.host.top()));
            assertTrue(s.player.requests.containsAll(Arrays.asList("ssdp urn:schemas-sony-com:service:ScalarWebAPI:1",
                    "GET /files/icon.jpg", "GET /files/hdd_browse.db")));
            assertTrue(s.player.requests.stream().anyMatch(r -> r.contains("getSystemInformation")));
        }
    }

    @Test
    public void pickedPlayerInStandbyOrGone() throws Exception {
        try (Session session = new Session().start()) {
            s = session;
            assertTrue(s.host.waitFor(() -> s.host.texts().contains(string(MBAPID_APPSTGCNCT_TITLE2)), 10000));
            s.host.tap(string(MBAPID_APPSTGCNCT_TITLE2));
            assertTrue(s.host.waitFor(() -> s.host.texts().contains(PlayerStandIn.NAME), 20000));
            // A power of "standby" with standbyDetail "networkReady" makes picking the player show
            // the network-standby error. BTN1 of that error only dismisses it.
            s.player.power = "standby";
            s.player.standbyDetail = "networkReady";
            s.host.tap(PlayerStandIn.NAME);
            assertTrue(s.host.waitFor(() -> s.host.texts().contains(string(MBAPID_NWSTBYERR_MSG)), 10000));
            s.host.tap(string(MBAPID_NWSTBYERR_BTN1));
            // With gone set, the not-found error offers BTN2 but not BTN3. Tapping BTN2 once the
            // player is back lists it again.
            s.player.gone = true;
            s.host.tap(PlayerStandIn.NAME);
            assertTrue(s.host.waitFor(() -> s.host.texts().contains(string(MBAPID_NOTFOUNDERR_MSG)), 10000));
            assertTrue(s.host.texts().contains(string(MBAPID_NOTFOUNDERR_BTN2)));
            assertFalse(s.host.texts().contains(string(MBAPID_NOTFOUNDERR_BTN3)));
            s.player.gone = false;
            s.host.tap(string(MBAPID_NOTFOUNDERR_BTN2));
            assertTrue(s.host.waitFor(() -> s.host.texts().contains(PlayerStandIn.NAME), 20000));
            s.host.tap(PlayerStandIn.NAME);
            assertTrue(s.host.waitFor(() -> s.host.texts().contains(string(MBAPID_NWSTBYERR_BTN2)), 10000));
            // BTN2 of the standby error powers the player on: the POWERON_MSG toast appears, the
            // launcher opens and the player reports "active".
            s.host.tap(string(MBAPID_NWSTBYERR_BTN2));
            assertTrue(s.host.waitFor(() -> string(MBAPID_POWERON_MSG).equals(ShadowToast.getTextOfLatestToast()), 5000));
            assertTrue(s.host.waitFor(() -> s.host.top() instanceof LauncherActivity, 30000));
            assertEquals("active", s.player.power);
        }
    }

    @Test
    public void setupDialogsComeBackAfterAConfigurationChange() throws Exception {
        try (Session session = new Session().start()) {
            s = session;
            assertTrue(s.host.waitFor(() -> s.host.texts().contains(string(MBAPID_APPSTGCNCT_TITLE2)), 10000));
            s.host.tap(string(MBAPID_APPSTGCNCT_TITLE2));
            assertTrue(s.host.waitFor(() -> s.host.texts().contains(PlayerStandIn.NAME), 20000));
            s.player.gone = true;
            s.host.tap(PlayerStandIn.NAME);
            assertTrue(s.host.waitFor(() -> s.host.texts().contains(string(MBAPID_NOTFOUNDERR_MSG)), 10000));
            // Recreating while the not-found dialog is open must keep its BTN2 within 5000 ms.
            s.host.recreate();
            assertTrue(s.host.waitFor(() -> s.host.texts().contains(string(MBAPID_NOTFOUNDERR_BTN2)), 5000));
            s.player.gone = false;
            s.host.tap(string(MBAPID_NOTFOUNDERR_BTN2));
            // After BTN2, TITLE2 is tapped again to restart the player list.
            s.host.tap(string(MBAPID_APPSTGCNCT_TITLE2));
            assertTrue(s.host.waitFor(() -> s.host.texts().contains(PlayerStandIn.NAME), 20000));
            s.player.power = "standby";
            s.player.standbyDetail = "networkReady";
            s.host.tap(PlayerStandIn.NAME);
            assertTrue(s.host.waitFor(() -> s.host.texts().contains(string(MBAPID_NWSTBYERR_MSG)), 10000));
            s.host.recreate();
            assertTrue(s.host.waitFor(() -> s.host.texts().contains(string(MBAPID_NWSTBYERR_BTN2)), 5000));
            s.host.tap(string(MBAPID_NWSTBYERR_BTN2));
            assertTrue(s.host.waitFor(() -> s.host.top() instanceof LauncherActivity, 30000));
            assertEquals("active", s.player.power);
        }
    }

    @Test
    public void notFoundAtStartRetriesOrSearches() throws Exception {
        try (Session session = new Session().start().connect()) {
            s = session;
            s.player.gone = true;
            // Reopening with the player gone shows not-found at start. BTN2 while still gone
            // brings the same error back, and BTN2 after the player returns reaches the launcher.
            s.reopen();
            assertTrue(s.host.waitFor(() -> s.host.texts().contains(string(MBAPID_NOTFOUNDERR_BTN2)), 10000));
            s.host.tap(string(MBAPID_NOTFOUNDERR_BTN2));
            assertTrue(s.host.waitFor(() -> s.host.texts().contains(string(MBAPID_NOTFOUNDERR_BTN2)), 10000));
            s.player.gone = false;
            s.host.tap(string(MBAPID_NOTFOUNDERR_BTN2));
            assertTrue(s.host.waitFor(() -> s.host.top() instanceof LauncherActivity, 10000));
            s.player.gone = true;
            s.reopen();
            assertTrue(s.host.waitFor(() -> s.host.texts().contains(string(MBAPID_NOTFOUNDERR_BTN1)), 10000));
            s.player.gone = false;
            // BTN1 leads instead to InitialSettingsActivity, which must list the player before it
            // can be picked again.
            s.host.tap(string(MBAPID_NOTFOUNDERR_BTN1));
            assertTrue(s.host.waitFor(() -> s.host.top() instanceof InitialSettingsActivity
                    && s.host.texts().contains(PlayerStandIn.NAME), 20000));
            s.host.tap(PlayerStandIn.NAME);
            assertTrue(s.host.waitFor(() -> s.host.top() instanceof LauncherActivity, 20000));
        }
    }

    @Test
    public void libraryFollowsThePlayer() throws Exception {
        try (Session session = new Session().start().connect()) {
            s = session;
            assertTrue(s.host.waitFor(() -> "12".equals(local("SELECT COUNT(*) FROM FT0002")), 20000));
            // Renaming genre Rock to Blues on the player must reach the local copy through the
            // history database, checked by the "GET /files/hdd_history.db" request.
            s.player.library.change("UPDATE FT4502 SET PROP7020 = ?, PROP7065 = ? WHERE PROP7020 = ?", "Blues", "Blues",
                    "Rock");
            assertTrue(s.host.waitFor(() -> local("SELECT PROP3601 FROM FT4502 WHERE PROP7020 = 'Blues'") != null, 40000));
            assertTrue(s.player.requests.contains("GET /files/hdd_history.db"));
            // After renew, the sync action appears in the action bar. Tapping it first shows the
            // DBSYNCCONF_MSG confirmation, and BTN2 accepts it.
            s.player.library.renew();
            String sync = string(launcher_action_bar_db_sync);
            assertTrue(s.host.waitFor(() -> s.host.texts().contains(sync), 40000));
            s.host.tap(sync);
            assertEquals(string(MBAPID_DBSYNCCONF_MSG), s.host.texts().get(0));
            s.host.tap(string(MBAPID_DBSYNCCONF_BTN2));
            // The sync counts as done when the local serial in FTF0FF equals the player's serial
            // and the sync action has gone.
            assertTrue(s.host.waitFor(() -> s.player.library.serial.equals(local("SELECT PROPFFF1 FROM FTF0FF WHERE PROP3601 = 1"))
                    && !s.host.texts().contains(sync), 30000));
        }
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void clearAcquiredDataSyncsAgain() throws Exception {
        try (Session session = new Session().start().connect()) {
            s = session;
            // Waiting for the home button and a single window as well as the row count means no
            // dialog is in the way when app settings are opened.
            assertTrue(s.host.waitFor(() -> "12".equals(local("SELECT COUNT(*) FROM FT0002"))
                    && s.host.texts().contains(string(MBAPID_HOME_BTN1_1)) && s.host.windows().size() == 1, 20000));
            s.host.tap(string(MBAPID_APPSTG_TITLE));
            assertTrue(s.host.waitFor(() -> s.host.texts().contains(string(MBAPID_APPSTG_LIST7)), 5000));
            // The request log is cleared here so the later checks see only the requests made by
            // the re-download.
            s.player.requests.clear();
            s.host.tap(string(MBAPID_APPSTG_LIST7));
            assertEquals(string(MBAPID_DBRETRIEVECONF_MSG), s.host.texts().get(0));
            s.host.tap(string(MBAPID_DBRETRIEVECONF_BTN2));
            assertTrue(s.host.waitFor(() -> s.player.requests.contains("GET /files/hdd_browse.db")
                    && "12".equals(local("SELECT COUNT(*) FROM FT0002")), 20000));
            // The re-download after clearing must send an empty dbSerial and originalVersion=-1.
            assertTrue(s.player.requests.stream().anyMatch(r -> r.contains("dbSerial=&originalVersion=-1")));
        }
    }

    /**
     * Each call opens the database read-only and closes it with its cursor. Any RuntimeException,
     * such as a missing file or table while the sync is still running, becomes null, so callers
     * treat null as "not there yet".
     */
    static String local(String sql) {
        File db = RuntimeEnvironment.getApplication().getDatabasePath("hdd_browse.db");
        try (SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = d.rawQuery(sql, null)) {
            // A COUNT(*) query always yields one row, such as "12". A filtered SELECT with no
            // match yields null.
            return c.moveToFirst() ? c.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
