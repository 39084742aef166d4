package com.draratro.ANAP.functions.internetradio;

import static com.draratro.ANAP.functions.internetradio.Steps.*;
import static org.junit.Assert.*;

import com.draratro.ANAP.functions.playback.PlaybackActivity;

import host.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TuneInTest {
    @Test
    public void browseSearchOtherStreamAccountAndTerms() throws Exception {
        try (Session s = new Session().start().connect()) {
            tap(s, "Internet Radio", "TuneIn", "Cancel", "TuneIn", "Accept", "Browse", "Music", "Test Tone Classics");
            assertTrue(s.host.waitFor(() -> s.host.top() instanceof PlaybackActivity && "ti202".equals(s.player.radioId), 15000));
            tap(s, "Menu", "Choose stream", "mp3/64kbps");
            assertTrue(shows(s, "Classical / Lake Town / mp3 64 kbps"));
            assertEquals(1, s.player.stream);
            tap(s, "Radio back");
            s.host.top().onBackPressed();
            s.host.top().onBackPressed();
            search(s, "morning");
            assertTrue(shows(s, "Morning Beats"));
            assertTrue(sent(s, "\"search\":{\"word\":\"morning\"}"));
            s.host.top().onBackPressed();
            tap(s, "TuneIn", "Account");
            assertTrue(shows(s, "Sign-in code:"));
            assertTrue(s.host.texts().contains(s.player.pinCode));
            assertTrue(s.player.tuneInRegistered);
            tap(s, "OK", "Account", "Sign out");
            assertTrue(s.host.waitFor(() -> !s.player.tuneInRegistered, 10000));
            tap(s, "Terms of use");
            assertTrue(page(s).contains("Internet Radio Terms of Use"));
            s.host.top().onBackPressed();
            assertTrue(shows(s, "Account"));
            s.player.stop();
            tap(s, "Account");
            assertTrue(s.host.waitFor(() -> "A network error occurred.".equals(ShadowToast.getTextOfLatestToast()), 15000));
        }
    }
}
