/*
 * If Samba fails to start, the failure is only printed and the session runs anyway. Samba is
 * stopped afterwards even when the session throws. Each screen shown gets the next two-digit
 * number in its file name.
 */
package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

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
    private Session session;
    private int shot;

    @Test
    public void start() throws Exception {
        Samba samba = new Samba();
        try {
            samba.start();
        } catch (Exception e) {
            System.out.println("samba not started: " + e.getMessage());
        }
        try (Session s = new Session(this::show)) {
            session = s;
            s.start().connect();
            s.host.run(5000);
            show("launcher");
        } finally {
            samba.stop();
        }
    }

    private void show(String name) {
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", ++shot, name.replace(' ', '-')));
        try {
            session.host.png(png);
        } catch (Exception e) {
            System.out.println("no picture: " + e);
        }
        System.out.println("== " + session.host.top().getClass().getSimpleName() + " (" + png + ")");
        for (String text : session.host.texts()) {
            System.out.println("  " + text);
        }
    }
}
