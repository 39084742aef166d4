/*
 * Walks the radiko service from start to finish. It covers the area notice on first entry, the
 * terms page fetched from the player, playing a station, the advert banner on the playback screen,
 * the advert list from the menu, and the network error once the player stops. Before navigating,
 * each advert URL is registered with Robolectric's package manager as resolvable by a browser
 * activity. Tapping an advert then yields a VIEW intent, which the host records in
 * s.host.external.
 */
package com.draratro.ANAP.functions.internetradio;

import static host.Screen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;

import com.draratro.ANAP.functions.playback.PlaybackActivity;
import com.draratro.HAP.HDDAudioRemote.R;

import host.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp") // a phone tall enough to show the now-playing banner below the action bar
public class RadikoTest {
    @Test
    public void browseAndPlayWithNoticeTermsAndAdverts() throws Exception {
        try (Session s = new Session().start().connect()) {
            // Advert links live under the player's base URL at /ad/. The same prefix is rebuilt
            // later to compare against the data URI of the newest external intent.
            String ads = s.player.baseUrl() + "/ad/";
            for (String ad : new String[] {"ad1", "ad2"}) {
                ResolveInfo browser = new ResolveInfo();
                browser.activityInfo = new ActivityInfo();
                browser.activityInfo.packageName = "browser";
                // Registers a resolver so the VIEW intents for ad1 and ad2 resolve to an activity
                // in Robolectric's package manager.
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                        .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(ads + ad)), browser);
            }
            tap(s.host, "Internet Radio", "radiko");
            assertTrue(shows(s.host, "This service can only be used in some areas."));
            tap(s.host, "OK", "About this service");
            assertTrue(page(s.host).contains("Radio terms of the stand-in player."));
            assertTrue(s.player.requests.contains("GET /files/terms.html"));
            // Backing out of the terms page returns to the radiko menu, where Stations is tapped
            // next.
            s.host.top().onBackPressed();
            tap(s.host, "Stations", "Station One");
            assertTrue(s.host.waitFor(() -> s.host.top() instanceof PlaybackActivity && "rk301".equals(s.player.radioId), 15000));
            // The banner ImageView sits inside the radiko_play_statiion_cm1 container, so it is
            // looked up through that view first.
            ImageView banner = (ImageView) s.host.top().findViewById(R.id.radiko_play_statiion_cm1).findViewById(R.id.radiko_cm);
            assertTrue(s.host.waitFor(() -> banner.getDrawable() instanceof BitmapDrawable, 15000));
            // The banner image was fetched from the player as ad-ad1.jpg, and tapping it must open
            // ad1's link.
            assertTrue(s.player.requests.contains("GET /files/ad-ad1.jpg"));
            s.host.tap(banner);
            assertTrue(s.host.waitFor(() -> !s.host.external.isEmpty()
                    && Uri.parse(ads + "ad1").equals(s.host.external.get(s.host.external.size() - 1).getData()), 5000));
            tap(s.host, "Menu", "Advertisement");
            assertTrue(shows(s.host, "Advertisement"));
            // The advert dialog is the first window. Its ListView is two parents above the
            // ImageView and must hold two rows.
            ImageView ad = (ImageView) s.host.windows().get(0).findViewById(R.id.radiko_cm);
            assertTrue(s.host.waitFor(() -> ad.getDrawable() instanceof BitmapDrawable, 15000));
            assertEquals(2, ((ListView) ad.getParent().getParent()).getCount());
            // Here the image comes from ad-ad3.jpg while the tap opens ad2's link, so the image
            // file and the link target are checked separately.
            assertTrue(s.player.requests.contains("GET /files/ad-ad3.jpg"));
            s.host.tap(ad);
            assertTrue(s.host.waitFor(() -> Uri.parse(ads + "ad2").equals(s.host.external.get(s.host.external.size() - 1).getData()), 5000));
            tap(s.host, "OK", "Radio back");
            s.host.top().onBackPressed();
            s.host.top().onBackPressed();
            // On this second entry the menu shows without the area notice.
            tap(s.host, "radiko");
            assertTrue(shows(s.host, "About this service"));
            assertFalse(s.host.texts().contains("This service can only be used in some areas."));
            // With the player stopped, the next terms request fails and the app shows the network
            // error toast.
            s.player.stop();
            tap(s.host, "About this service");
            assertTrue(s.host.waitFor(() -> "A network error occurred.".equals(ShadowToast.getTextOfLatestToast()), 15000));
        }
    }
}
