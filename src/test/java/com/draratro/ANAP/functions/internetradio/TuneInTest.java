package com.draratro.ANAP.functions.internetradio;

import static host.Screen.*;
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
            // The first TuneIn prompt is cancelled and the second accepted, so both answers are
            // passed before browsing reaches station ti202.
            tap(s.host, "Internet Radio", "TuneIn", "Cancel", "TuneIn", "Accept", "Browse", "Music", "Test Tone Classics");
            assertTrue(s.host.waitFor(() -> s.host.top() instanceof PlaybackActivity && "ti202".equals(s.player.radioId), 15000));
            tap(s.host, "Menu", "Choose stream", "mp3/64kbps");
            assertTrue(shows(s.host, "Classical / Lake Town / mp3 64 kbps"));
            // Choosing "mp3/64kbps" selects stream index 1 on the player.
            assertEquals(1, s.player.stream);
            tap(s.host, "Radio back");
            s.host.top().onBackPressed();
            s.host.top().onBackPressed();
            tap(s.host, "Search");
            search(s.host, "morning");
            assertTrue(shows(s.host, "Morning Beats"));
            // The search word must reach the player inside a JSON "search" object.
            assertTrue(sent(s, "\"search\":{\"word\":\"morning\"}"));
            s.host.top().onBackPressed();
            tap(s.host, "TuneIn", "Account");
            assertTrue(shows(s.host, "Sign-in code:"));
            // The dialog must show the player's current pinCode while the player reports itself
            // registered.
            assertTrue(s.host.texts().contains(s.player.pinCode));
            assertTrue(s.player.tuneInRegistered);
            tap(s.host, "OK", "Account", "Sign out");
            assertTrue(s.host.waitFor(() -> !s.player.tuneInRegistered, 10000));
            tap(s.host, "Terms of use");
            assertTrue(page(s.host).contains("Internet Radio Terms of Use"));
            s.host.top().onBackPressed();
            assertTrue(shows(s.host, "Account"));
            // With the player stopped, the Account request fails and must raise the network-error
            // toast within 15000 ms.
            s.player.stop();
            tap(s.host, "Account");
            assertTrue(s.host.waitFor(() -> "A network error occurred.".equals(ShadowToast.getTextOfLatestToast()), 15000));
        }
    }

    @Test
    public void theStreamChoiceSurvivesARotation() throws Exception {
        try (Session s = new Session().start().connect()) {
            tap(s.host, "Internet Radio", "TuneIn", "Cancel", "TuneIn", "Accept", "Browse", "Music", "Test Tone Classics");
            assertTrue(s.host.waitFor(() -> s.host.top() instanceof PlaybackActivity && "ti202".equals(s.player.radioId), 15000));
            tap(s.host, "Menu", "Choose stream");
            assertTrue(shows(s.host, "mp3/64kbps"));
            s.host.recreate();
            tap(s.host, "mp3/64kbps");
            assertTrue(s.host.waitFor(() -> s.player.stream == 1, 15000));
        }
    }
}
