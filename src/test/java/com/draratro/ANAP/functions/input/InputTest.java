/*
 * Switches the player's input from a list and checks that only the active row is marked. Each tap
 * is checked twice: first the player's input value changes, then the mark moves. With the player
 * stopped, a tap must show the network-error toast and leave the previous mark in place.
 */
package com.draratro.ANAP.functions.input;

import static host.Screen.*;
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
        try (Session s = launched(new Session())) {
            tap(s.host, "Input");
            assertTrue(shows(s.host, "Optical", "Coaxial", "Analog", "Analog (direct)"));
            tap(s.host, "Coaxial");
            // The player's input is waited on before the mark, since the mark is expected only
            // after the switch.
            until(s.host, () -> s.player.input.equals("extInput:coaxial"));
            until(s.host, () -> marked(s, "Coaxial") && !marked(s, "Optical"));
            tap(s.host, "Optical");
            until(s.host, () -> s.player.input.equals("extInput:optical"));
            until(s.host, () -> marked(s, "Optical") && !marked(s, "Coaxial"));

            s.player.stop();
            tap(s.host, "Analog");
            until(s.host, () -> Session.string(R.string.MBAPID_NETWORKERR_MSG).equals(ShadowToast.getTextOfLatestToast()));
            // A failed switch must leave Optical marked.
            assertTrue(marked(s, "Optical"));
        }
    }

    /**
     * A row counts as marked when its ivInput view is VISIBLE; INVISIBLE and GONE both count as
     * unmarked.
     */
    private static boolean marked(Session s, String input) {
        return row(s.host, input).findViewById(R.id.ivInput).getVisibility() == View.VISIBLE;
    }
}
