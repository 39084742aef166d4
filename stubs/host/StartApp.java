package host;

import com.draratro.ANAP.framework.MainActivity;
import com.draratro.ANAP.framework.functions.LauncherActivity;
import com.draratro.ANAP.functions.appsettings.InitialSettingsActivity;
import com.draratro.HAP.HDDAudioRemote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import player.PlayerStandIn;
import player.Samba;

/**
 * The start command (see README): Robolectric hosts the app as Android would; the player stand-in runs on
 * loopback. The app starts from its launcher activity; the user's taps (accept the licence, choose to use a
 * player, pick the one found) take it to the launcher. Each screen on the way is printed and drawn to
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private Host host;
    private int shot;

    @Test
    public void start() throws Exception {
        PlayerStandIn player = new PlayerStandIn();
        player.start(0, 0);
        Samba samba = new Samba();
        try {
            samba.start();
        } catch (Exception e) {
            System.out.println("samba not started: " + e.getMessage());
        }
        System.setProperty("hap.ssdp.address", "127.0.0.1:" + player.ssdpPort());
        try {
            host = Host.launch(MainActivity.class);
            String agree = RuntimeEnvironment.getApplication().getString(R.string.MBAPID_EULA_BTN1);
            if (host.waitFor(() -> host.texts().contains(agree), 10000)) {
                show("licence");
                host.tap(agree);
            }
            if (host.waitFor(() -> host.top() instanceof InitialSettingsActivity, 10000)) {
                host.run(500);
                show("first-run setup");
                host.tap(RuntimeEnvironment.getApplication().getString(R.string.MBAPID_APPSTGCNCT_TITLE2));
                host.waitFor(() -> host.texts().contains(PlayerStandIn.NAME), 40000);
                show("players found");
                host.tap(PlayerStandIn.NAME);
            }
            host.waitFor(() -> host.top() instanceof LauncherActivity, 60000);
            host.run(5000);
            show("launcher");
        } finally {
            samba.stop();
            player.stop();
        }
    }

    private void show(String name) throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", ++shot, name.replace(' ', '-')));
        host.png(png);
        System.out.println("== " + host.top().getClass().getSimpleName() + " (" + png + ")");
        for (String text : host.texts()) {
            System.out.println("  " + text);
        }
    }
}
