package com.draratro.ANAP.framework;

import static org.junit.Assert.*;

import android.support.v4.app.FragmentActivity;

import com.draratro.ANAP.functions.appsettings.InitialSettingsActivity;
import com.draratro.ANAP.functions.appsettings.UsageSelectFragment;
import com.draratro.HAP.HDDAudioRemote.R;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void freshInstallReachesFirstRunSetup() {
        Host host = Host.launch(MainActivity.class);
        String agree = RuntimeEnvironment.getApplication().getString(R.string.MBAPID_EULA_BTN1);
        assertTrue(host.waitFor(() -> host.texts().contains(agree), 5000));
        host.tap(agree);
        assertTrue(host.waitFor(() -> host.top() instanceof InitialSettingsActivity, 5000));
        host.run(500);
        System.out.println(host.texts());
        assertTrue(((FragmentActivity) host.top()).getSupportFragmentManager()
                .findFragmentById(R.id.current_fragment) instanceof UsageSelectFragment);
    }
}
