package com.draratro.ANAP.framework.functions;

import static com.draratro.ANAP.Ui.*;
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
        try (Session s = ready(new Session())) {
            standby(s);
            see(s, Session.string(R.string.MBAPID_HOME_BTN1_2));
            s.host.tap("Loopback Player");
            see(s, "Power", "Off", "Sleep timer", "Close");
            s.host.tap(row(s, "Sleep timer"));
            until(s, () -> Session.string(R.string.MBAPID_NETWORKERR_MSG).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("", last(s, "setSleepTimer"));

            s.host.tap(row(s, "Power"));
            until(s, () -> Session.string(R.string.MBAPID_POWERON_MSG).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("active", s.player.power);
            see(s, "Loopback Player", "On");

            s.host.tap("Loopback Player");
            see(s, "Sleep timer", "Off");
            s.host.tap(row(s, "Sleep timer"));
            see(s, "30 min", "1 hour", "1 hour 30 min", "2 hours");
            tap(s, "30 min");
            see(s, "29 min");
            assertTrue(last(s, "setSleepTimer").contains("{\"status\":\"on\",\"sleepTimerSec\":1800}"));

            s.host.tap(row(s, "Power"));
            until(s, () -> Session.string(R.string.MBAPID_POWEROFF_MSG).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("standby", s.player.power);
            see(s, Session.string(R.string.MBAPID_HOME_BTN1_2));
        }
    }
}
