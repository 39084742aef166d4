/*
 * Runs the app under Host against a PlayerStandIn after setting hap.ssdp.address to the player's
 * local SSDP port. start accepts the licence; connect waits for first-run setup, picks the player
 * and waits for LauncherActivity; reopen backs out and launches afresh. close waits for AsyncTask
 * work, destroys the activities, stops the player and resets the listed singletons by reflection.
 */
package host;

import android.os.AsyncTask;

import com.draratro.ANAP.framework.MainActivity;
import com.draratro.ANAP.framework.functions.LauncherActivity;
import com.draratro.ANAP.functions.appsettings.InitialSettingsActivity;
import com.draratro.HAP.HDDAudioRemote.R;

import jp.co.draratro.lfx.anap.dao.CommonDao;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Consumer;

import player.PlayerStandIn;

/**
 * A run of the app on Robolectric's host against the player stand-in, taken forward by a user's taps:
 * the app starts from its launcher activity, the licence is accepted on first boot, and connect() chooses
 * to use a player and picks the one that the app's discovery finds.
 */
public final class Session implements AutoCloseable {
    public final PlayerStandIn player = new PlayerStandIn();
    public Host host;
    private final Consumer<String> onScreen;

    /** onScreen is told the name of each screen that the taps below are made on. */
    public Session(Consumer<String> onScreen) {
        this.onScreen = onScreen;
    }

    public Session() {
        this(name -> { });
    }

    /** Starts the stand-in and the app, and accepts the licence; the app then goes on by itself. */
    public Session start() throws Exception {
        player.start(0, 0);
        System.setProperty("hap.ssdp.address", "127.0.0.1:" + player.ssdpPort());
        host = Host.launch(MainActivity.class);
        String agree = string(R.string.MBAPID_EULA_BTN1);
        if (!host.waitFor(() -> host.texts().contains(agree), 10000)) {
            throw new AssertionError("no licence: " + host.texts());
        }
        onScreen.accept("licence");
        host.tap(agree);
        return this;
    }

    /** On the first-run setup: use with a player, pick the stand-in, wait for the launcher. */
    public Session connect() {
        if (!host.waitFor(() -> host.top() instanceof InitialSettingsActivity, 10000)) {
            throw new AssertionError("no first-run setup: " + host.texts());
        }
        host.run(500);
        onScreen.accept("first-run setup");
        host.tap(string(R.string.MBAPID_APPSTGCNCT_TITLE2));
        if (!host.waitFor(() -> host.texts().contains(PlayerStandIn.NAME), 40000)) {
            throw new AssertionError("player not found: " + host.texts());
        }
        onScreen.accept("players found");
        host.tap(PlayerStandIn.NAME);
        if (!host.waitFor(() -> host.top() instanceof LauncherActivity, 60000)) {
            throw new AssertionError("no launcher: " + host.texts());
        }
        return this;
    }

    /** Once no dialog is open, the user leaves the launcher with Back and opens the app again. */
    public Session reopen() {
        if (!host.waitFor(() -> host.windows().size() == 1, 30000)) {
            throw new AssertionError("a dialog stays open: " + host.texts());
        }
        host.top().onBackPressed();
        if (!host.waitFor(() -> host.top() == null, 10000)) {
            throw new AssertionError("app still open: " + host.texts());
        }
        player.requests.clear();
        host = Host.launch(MainActivity.class);
        return this;
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * The app's process ends with the run: its activities go once its background tasks are done (a user
     * cannot leave while they run: the connecting dialog holds Back).
     */
    @Override
    public void close() {
        if (host != null) {
            host.waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0, 20000);
            host.finishAll();
        }
        player.stop();
        // The system ends the app's process with the run; in this JVM its singletons outlive it.
        renew(CommonSoundInfo.getInstance());
        renew(CommonDao.getInstance());
        for (String c : ("jp.co.draratro.lfx.anap.entity.Common jp.co.draratro.lfx.anap.entity.CommonBoost"
                + " jp.co.draratro.lfx.anap.dao.RadioDao jp.co.draratro.lfx.anap.dao.HistoryDao"
                + " com.draratro.ANAP.framework.util.CommonPreference com.draratro.ANAP.framework.util.BitmapCache"
                + " com.draratro.ANAP.framework.widget.HddAudioRemoteNotificationWidget"
                + " com.draratro.ANAP.functions.internetradio.radiko.RadikoCmCache"
                + " com.draratro.ANAP.functions.internetradio.vtuner.VTunerDataCache"
                + " com.draratro.ANAP.functions.internetradio.LogoCache com.draratro.ANAP.functions.common.DemoModeContent")
                .split(" ")) {
            ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(Session.class.getClassLoader(), c), "mInstance", null);
        }
    }

    private static void renew(Object single) {
        Object fresh = ReflectionHelpers.callConstructor(single.getClass());
        for (Field f : single.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                ReflectionHelpers.setField(single, f.getName(), ReflectionHelpers.getField(fresh, f.getName()));
            }
        }
    }
}
