package com.draratro.ANAP.functions.input;

import static com.draratro.ANAP.Ui.*;
import static org.junit.Assert.*;

import android.view.View;

import com.draratro.HAP.HDDAudioRemote.R;

import host.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InputTest {
    @Test
    public void theInputListSwitchesThePlayersInputAndMarksIt() throws Exception {
        try (Session s = ready(new Session())) {
            tap(s, "Input");
            see(s, "Optical", "Coaxial", "Analog", "Analog (direct)");
            tap(s, "Coaxial");
            until(s, () -> s.player.input.equals("extInput:coaxial"));
            until(s, () -> marked(s, "Coaxial") && !marked(s, "Optical"));
            tap(s, "Optical");
            until(s, () -> s.player.input.equals("extInput:optical"));
            until(s, () -> marked(s, "Optical") && !marked(s, "Coaxial"));

            s.player.stop();
            tap(s, "Analog");
            until(s, () -> Session.string(R.string.MBAPID_NETWORKERR_MSG).equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(marked(s, "Optical"));
        }
    }

    private static boolean marked(Session s, String input) {
        return ((View) row(s, input).getParent()).findViewById(R.id.ivInput).getVisibility() == View.VISIBLE;
    }
}
