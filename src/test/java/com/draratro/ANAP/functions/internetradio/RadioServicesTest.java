/*
 * Checks the Internet Radio service list and what entering and leaving a service does. Opening
 * Internet Radio sends a netService:audio request with an empty scope and shows a logo bitmap for
 * each of the four services. Entering radiko fills LogoCache with station logos. Backing out must
 * send a finish request for each service that was entered and clear the cached radiko logos, while
 * TuneIn, never opened, must see no request. A second test confirms the service list does not open
 * in demo mode.
 */
package com.draratro.ANAP.functions.internetradio;

import static host.Screen.*;
import static org.junit.Assert.*;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.draratro.ANAP.framework.functions.LauncherActivity;
import com.draratro.HAP.HDDAudioRemote.R;

import host.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RadioServicesTest {
    @Test
    public void theServicesComeFromThePlayerAndLeavingLogsOut() throws Exception {
        try (Session s = new Session().start().connect()) {
            tap(s.host, "Internet Radio");
            assertTrue(sent(s, "\"uri\":\"netService:audio\",\"scope\":\"\""));
            for (String service : new String[] {"vTuner", "TuneIn", "radiko", "Spotify"}) {
                ImageView logo = (ImageView) row(s.host, service).findViewById(R.id.item_internet_radio_image);
                // The service name is the assertion message, so a failure names the service whose
                // logo lacked a bitmap.
                assertTrue(service, logo.getDrawable() instanceof BitmapDrawable);
            }
            tap(s.host, "radiko");
            // Station logos for rk301 and rk302 are cached even though the area notice keeps
            // Station One off the screen, as the next assertion checks.
            assertTrue(s.host.waitFor(() -> LogoCache.getInstance().getLogo("radiko", "rk301") != null
                    && LogoCache.getInstance().getLogo("radiko", "rk302") != null, 15000));
            assertFalse(s.host.texts().contains("Station One"));
            tap(s.host, "OK");
            s.host.top().onBackPressed();
            tap(s.host, "vTuner");
            assertTrue(shows(s.host, "History"));
            s.host.top().onBackPressed();
            s.host.top().onBackPressed();
            assertTrue(shows(s.host, "Genres"));
            assertTrue(sent(s, "{\"uri\":\"netService:audio?serviceName=radiko\",\"finish\":true}"));
            assertTrue(sent(s, "{\"uri\":\"netService:audio?serviceName=vTuner\",\"finish\":true}"));
            assertFalse(s.player.requests.stream().anyMatch(r -> r.contains("serviceName=tunein")));
            // After leaving radiko its station logo is no longer in the cache.
            assertNull(LogoCache.getInstance().getLogo("radiko", "rk301"));
            s.player.stop();
            tap(s.host, "Internet Radio", "vTuner");
            assertTrue(s.host.waitFor(() -> "A network error occurred.".equals(ShadowToast.getTextOfLatestToast()), 15000));
        }
    }

    @Test
    public void inDemoModeTheRadioDoesNotOpen() throws Exception {
        try (Session s = new Session().start()) {
            tap(s.host, "Demo mode", "OK");
            assertTrue(s.host.waitFor(() -> s.host.top() instanceof LauncherActivity && s.host.texts().contains("Genres"), 30000));
            tap(s.host, "Internet Radio");
            // Runs the host for one second so a service list that was going to open would have had
            // time to appear before the checks.
            s.host.run(1000);
            assertFalse(s.host.texts().contains("vTuner"));
            assertTrue(s.host.texts().contains("Genres"));
        }
    }
}
