/*
 * Checks the power dialog reached by tapping the player name on the home screen, first in standby
 * and then with the player active. In standby the sleep timer row is refused with a network error
 * toast. The power row switches the player's power field and shows a toast each way. Once the
 * player is on, the sleep timer sends a 1800 second request and shows the remaining time.
 */
package com.draratro.ANAP.framework.functions;

import static host.Screen.*;
import static org.junit.Assert.*;

import com.draratro.HAP.HDDAudioRemote.R;

import host.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PowerTest {
    @Test
    public void thePowerDialogTurnsThePlayerOnAndOffAndSetsTheSleepTimer() throws Exception {
        try (Session s = launched(new Session())) {
            standby(s);
            assertTrue(shows(s.host, Session.string(R.string.MBAPID_HOME_BTN1_2)));
            s.host.tap("Loopback Player");
            assertTrue(shows(s.host, "Power", "Off", "Sleep timer", "Close"));
            s.host.tap(row(s.host, "Sleep timer"));
            until(s.host, () -> Session.string(R.string.MBAPID_NETWORKERR_MSG).equals(ShadowToast.getTextOfLatestToast()));
            // No setSleepTimer request may be recorded while in standby, so last gives an empty
            // string here.
            assertEquals("", last(s, "setSleepTimer"));

            s.host.tap(row(s.host, "Power"));
            until(s.host, () -> Session.string(R.string.MBAPID_POWERON_MSG).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("active", s.player.power);
            assertTrue(shows(s.host, "Loopback Player", "On"));

            s.host.tap("Loopback Player");
            assertTrue(shows(s.host, "Sleep timer", "Off"));
            s.host.tap(row(s.host, "Sleep timer"));
            assertTrue(shows(s.host, "30 min", "1 hour", "1 hour 30 min", "2 hours"));
            tap(s.host, "30 min");
            // Right after choosing 30 min the countdown already reads 29 min, while the request
            // carries the full 30 × 60 = 1800 seconds.
            assertTrue(shows(s.host, "29 min"));
            assertTrue(last(s, "setSleepTimer").contains("{\"status\":\"on\",\"sleepTimerSec\":1800}"));

            s.host.tap(row(s.host, "Power"));
            until(s.host, () -> Session.string(R.string.MBAPID_POWEROFF_MSG).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("standby", s.player.power);
            assertTrue(shows(s.host, Session.string(R.string.MBAPID_HOME_BTN1_2)));
        }
    }
}
