/*
 * Drives the album "Long Way" through the music-info editor in a Robolectric session. The tests
 * change its year, pick album art from a picture on the phone or from a web image search, and keep
 * the art choice through an activity recreation. Each test launches a Session and taps through the
 * screens with Host. It then checks the requests the player received and the values in the local
 * database. openEditor opens the editor from the album's long-press menu and returns once the
 * editor's screen shows.
 */
package com.draratro.ANAP.functions.playback.edit;

import static host.Screen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.draratro.ANAP.functions.playback.PlaybackActivity;
import com.draratro.HAP.HDDAudioRemote.R;

import host.Host;
import host.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditMusicInfoTest {
    @Test
    public void albumYearAndArtFromAPictureOnThePhoneAreSaved() throws Exception {
        try (Session s = launched(new Session())) {
            Host h = s.host;
            // The picture is added before any navigation, so it already exists when the
            // phone-picture picker later lists what is on the phone.
            addPicture("cover.jpg", 0x20c040);
            h.tap("Albums");
            h.run(1000);
            openEditor(h, "Long Way");
            // Tapping the shown year opens an input. type enters the new year and OK confirms it,
            // but nothing is sent until Save.
            h.tap("2010");
            h.run(300);
            type(h, "2011");
            h.tap("OK");
            h.tap(view(h, R.id.edit_music_info_album_art));
            h.run(300);
            h.tap("Pictures on this phone");
            h.run(300);
            // Grants what the top activity last asked for, so the picker can read phone pictures.
            // The "200x200" text is the sign that the picture is listed, and the test waits up to
            // 10 s for it.
            h.answerPermissions(true);
            assertTrue(h.waitFor(() -> h.texts().contains("200x200"), 10000));
            h.tap("cover.jpg");
            h.run(500);
            h.tap("Save");
            // The edited year must reach the local database within 15 s of Save.
            assertTrue(h.waitFor(() -> "2011".equals(local("SELECT PROP6844 FROM FT000A WHERE PROP7020 = 'Long Way'")), 15000));
            // Exactly one year edit and exactly one cover-art upload must be sent, however many
            // times the save path runs.
            assertEquals(1, received(s.player.requests, "{\"editInfo\":[{\"tagUri\":\"meta:album_year\",\"value\":\"2011\"}],\"contentUri\":\"audio:track?id=112\"}").size());
            assertEquals(1, received(s.player.requests, "upload method=editContentInfoWithUpload&type=setCoverArt&uri=audio:track?id=109").size());
            // The player's stored art bytes are read once, before waiting, so the lambda compares
            // the local blob against a fixed array.
            byte[] art = (byte[]) s.player.library.rows("SELECT PROP78D9 FROM FT000A WHERE PROP7020 = 'Long Way'").get(0).get("PROP78D9");
            assertTrue(h.waitFor(() -> Arrays.equals(art, blob("SELECT PROP78D9 FROM FT000A WHERE PROP7020 = 'Long Way'")), 10000));
            h.run(1000);
            // Reopening the editor after the save must show the new year, not the original 2010.
            openEditor(h, "Long Way");
            assertTrue(h.texts().contains("2011"));
        }
    }

    @Test
    public void webImageSearchOpensInTheAppAndAPartialSaveIsRefused() throws Exception {
        try (Session s = launched(new Session())) {
            Host h = s.host;
            h.tap("Albums");
            h.run(1000);
            openEditor(h, "Long Way");
            h.tap(view(h, R.id.edit_music_info_album_art));
            h.run(300);
            h.tap("Search the web");
            h.run(500);
            // "Search the web" must open an in-app WebView rather than an external browser. The
            // expected URL carries the album and artist names with spaces encoded as %20.
            WebView web = (WebView) view(h, R.id.select_album_art_web_view);
            assertEquals("https://www.google.com/search?hl=en&tbm=isch&q=Long%20Way%20The%20Lanterns&gbv=1",
                shadowOf(web).getLastLoadedUrl());
            // Back leaves the web view and returns to the editor with its fields intact, so the
            // year edit below still applies.
            h.tap("Back");
            h.run(300);
            h.tap("2010");
            h.run(300);
            type(h, "2012");
            h.tap("OK");
            // all tracks unticked, then one of the four ticked
            h.tap(view(h, R.id.edit_music_info_track_saved_track_check_box));
            scrollTo(h, "Open Road");
            h.tap(view(h, R.id.edit_music_info_track_outline_check_box));
            h.tap("Save");
            h.run(300);
            // Only the year changed, so saving a subset of the four tracks is refused with this
            // message.
            assertTrue(h.texts().contains("To save only some tracks, change the album or album artist."));
            // The refusal must happen before any request: the player receives no editContentInfo
            // at all.
            assertTrue(received(s.player.requests, "editContentInfo").isEmpty());
        }
    }

    @Test
    public void theAlbumArtChoiceSurvivesARotation() throws Exception {
        try (Session s = launched(new Session())) {
            Host h = s.host;
            h.tap("Albums");
            h.run(1000);
            openEditor(h, "Long Way");
            h.tap(view(h, R.id.edit_music_info_album_art));
            assertTrue(shows(h, "Search the web"));
            // The art-source choice is open when the top activity is recreated. The tap after it
            // only succeeds if the rebuilt screen shows the choice again.
            h.recreate();
            h.tap("Search the web");
            h.run(500);
            WebView web = (WebView) view(h, R.id.select_album_art_web_view);
            assertEquals("https://www.google.com/search?hl=en&tbm=isch&q=Long%20Way%20The%20Lanterns&gbv=1",
                shadowOf(web).getLastLoadedUrl());
        }
    }

    /**
     * Opens the editor through the album's long-press menu and waits up to 10 s for
     * PlaybackActivity showing "Album artist". It then denies the permission request the editor
     * made on opening, so a test that needs the permission must grant it later, as the first test
     * does.
     */
    private static void openEditor(Host h, String album) {
        longTap(h, album);
        h.tap("Edit music info");
        assertTrue(h.waitFor(() -> h.top() instanceof PlaybackActivity && h.texts().contains("Album artist"), 10000));
        h.answerPermissions(false);
    }
}
