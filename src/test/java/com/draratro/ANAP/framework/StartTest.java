package com.draratro.ANAP.framework;

import static org.junit.Assert.*;

import android.support.v4.app.FragmentActivity;

import com.draratro.ANAP.functions.appsettings.InitialSettingsActivity;
import com.draratro.ANAP.functions.appsettings.UsageSelectFragment;
import com.draratro.HAP.HDDAudioRemote.R;

import host.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void freshInstallReachesFirstRunSetup() throws Exception {
        try (Session s = new Session().start()) {
            assertTrue(s.host.waitFor(() -> s.host.top() instanceof InitialSettingsActivity, 5000));
            s.host.run(300);
            assertTrue(((FragmentActivity) s.host.top()).getSupportFragmentManager()
                    .findFragmentById(R.id.current_fragment) instanceof UsageSelectFragment);
        }
    }
}
