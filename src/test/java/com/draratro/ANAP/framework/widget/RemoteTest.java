/*
 * Checks the home screen widgets and the playback notification while the player plays Blue Hour.
 * Each check looks up the widget or notification root again through Views, so it reads the remote
 * layout as it is at that moment. shows and text compare the mini track title and other labels
 * within timeouts. The tests tap remote buttons, change the player's fields directly and fire the
 * widgets' alarms to see refreshed content. They also cover the standby and connecting messages
 * and the removal of the notification.
 */
package com.draratro.ANAP.framework.widget;

import static host.Session.string;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import com.draratro.ANAP.framework.MainActivity;
import com.draratro.HAP.HDDAudioRemote.R;

import host.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import player.PlayerStandIn;

@RunWith(RobolectricTestRunner.class)
public class RemoteTest {
    /**
     * Asked again on every call, so a check never reuses a root it read earlier.
     */
    private interface Views {
        View get();
    }

    private static String text(View root, int id) {
        // A null root gives null instead of throwing, so a waitFor condition simply stays false
        // until the widget or notification exists.
        return root == null ? null : ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean shows(Session s, Views views, String title) {
        // Gives false after 10000 ms without a match, so the caller's assertTrue is what fails the
        // test.
        return s.host.waitFor(() -> title.equals(text(views.get(), R.id.miniTrackTitle)), 10000);
    }

    private static void tap(Session s, Views views, int id) {
        s.host.tap(views.get().findViewById(id));
    }

    /**
     * Starts Blue Hour from the Tracks list; the 2000 ms runs give each screen time to appear
     * before the next tap, and the wait requires the player to reach PLAYING.
     */
    private static void playBlueHour(Session s) {
        s.host.run(2000);
        s.host.tap(string(R.string.MBAPID_TRACKS_TITLE));
        s.host.run(2000);
        s.host.tap("Blue Hour");
        assertTrue(s.host.waitFor(() -> s.player.state.equals("PLAYING"), 10000));
    }

    @Test
    public void aHomeScreenWidgetShowsWhatPlaysDrivesThePlayerAndRefreshesOnItsAlarm() throws Exception {
        try (Session s = new Session().start().connect()) {
            playBlueHour(s);
            int id = s.host.addWidget(HddAudioRemoteWidget.class);
            Views widget = () -> s.host.widget(id);
            assertTrue(s.host.alarm(HddAudioRemoteWidget.class));
            assertTrue(shows(s, widget, "Blue Hour"));
            assertEquals("Ada Lane", text(widget.get(), R.id.miniArtistName));
            assertEquals("Night Lines", text(widget.get(), R.id.miniAlbumName));

            tap(s, widget, R.id.controlNext);
            assertTrue(shows(s, widget, "Blue Hour (Live)"));
            assertTrue(s.player.requests.toString().contains("setPlayNextContent"));

            // Changing index skips the app entirely, so only the refresh set off by the alarm can
            // bring Harbour Song onto the widget.
            s.player.index = 2;
            assertTrue(s.host.alarm(HddAudioRemoteWidget.class));
            assertTrue(shows(s, widget, "Harbour Song"));

            tap(s, widget, R.id.miniJacket);
            assertTrue(s.host.waitFor(() -> s.host.top() instanceof MainActivity, 3000));
        }
    }

    @Test
    public void theNotificationRemoteWhilePlayingAndItsRemoval() throws Exception {
        try (Session s = new Session().start().connect()) {
            playBlueHour(s);
            Views notification = () -> s.host.notification(0);
            assertTrue(shows(s, notification, "Blue Hour"));
            tap(s, notification, R.id.controlNext);
            assertTrue(shows(s, notification, "Blue Hour (Live)"));
            assertTrue(s.player.requests.toString().contains("setPlayNextContent"));

            s.host.leave();
            // the notification's five refresh passes after a press (1.5 s each) end before the user swipes it away
            s.host.run(12000);
            s.host.dismissNotification(0);
            s.host.run(3000);
            // After the swipe the notification is gone, and the alarm check for the notification
            // widget class now gives false.
            assertNull(s.host.notification(0));
            assertFalse(s.host.alarm(HddAudioRemoteNotificationWidget.class));
        }
    }

    @Test
    public void buttonsOfTheSmallWidgetAndTheNotificationAndThePlayerInStandby() throws Exception {
        try (Session s = new Session().start().connect()) {
            playBlueHour(s);
            int id = s.host.addWidget(HddAudioRemoteWidgetSimple.class);
            Views widget = () -> s.host.widget(id);
            assertTrue(s.host.alarm(HddAudioRemoteWidgetSimple.class));
            assertTrue(shows(s, widget, "Blue Hour"));
            tap(s, widget, R.id.volumeUp2);
            assertTrue(s.host.waitFor(() -> "21".equals(text(widget.get(), R.id.volumeLabel2)), 5000));
            tap(s, widget, R.id.controlPlay);
            assertTrue(s.host.waitFor(() -> s.player.state.equals("PAUSED"), 5000));
            tap(s, widget, R.id.controlPrev);
            // Previous must both resume playback after the pause and move the player to index 11.
            assertTrue(s.host.waitFor(() -> s.player.state.equals("PLAYING") && s.player.index == 11, 5000));

            Views notification = () -> s.host.notification(0);
            tap(s, notification, R.id.volumeDown2);
            assertTrue(s.host.waitFor(() -> s.player.volume == 20, 5000));
            tap(s, notification, R.id.volume2);
            assertTrue(s.host.waitFor(() -> s.player.mute.equals("on"), 5000));

            s.player.power = "standby"; // as its sleep timer ends
            s.player.standbyDetail = "networkReady";
            s.player.state = "STOPPED";
            // The standby text is the widget status message formatted with the player's name; the
            // small widget and the notification must both show it after their alarms fire.
            String standby = String.format(string(R.string.MBAPID_WIDGET_STATUS_MSG), PlayerStandIn.NAME);
            assertTrue(s.host.alarm(HddAudioRemoteWidgetSimple.class));
            assertTrue(shows(s, widget, standby));
            assertTrue(s.host.alarm(HddAudioRemoteNotificationWidget.class));
            assertTrue(shows(s, notification, standby));
            // The small widget's power button must show the connecting message and set the
            // player's power back to active.
            tap(s, widget, R.id.device_power);
            assertTrue(shows(s, widget, String.format(string(R.string.MBAPID_WIDGET_CONNECTING_MSG), PlayerStandIn.NAME)));
            assertEquals("active", s.player.power);
        }
    }
}
