/*
 * Tests moving music from phone storage to the player's HDD over SMB, using a local Samba share
 * that each test starts and stops in finally. The file helper makes sized files under external
 * storage, and a copy arrives at the same full path beneath samba.hdd or samba.externalHdd. open()
 * answers the permission prompts and waits for the transfer screen, see() waits up to 10000 ms for
 * a text, and box() finds the check box of a list row by its name. samba.disk sets the sizes the
 * share reports, which is how free-space errors are produced.
 */
package com.draratro.ANAP.functions.musictransfer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.draratro.HAP.HDDAudioRemote.R;

import host.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import player.Samba;

@RunWith(RobolectricTestRunner.class)
// A phone screen tall enough to show the file list above the destination panel.
@Config(qualifiers = "w360dp-h740dp")
public class MusicTransferTest {
    /**
     * The phone side of every transfer is Robolectric's external storage directory.
     */
    private final File phone = Environment.getExternalStorageDirectory();

    @Test
    public void selectedMusicFilesArriveOnTheHdd() throws Exception {
        // The 3000 and 5000 byte music files add up to 8000 bytes, shown as "7.8KB" (8000 / 1024 =
        // 7.8). notes.txt is not a music file and must stay hidden.
        File a = file("Music/Band/a.mp3", 3000);
        file("Music/Band/b.flac", 5000);
        file("Music/Band/notes.txt", 10);
        Samba samba = new Samba();
        samba.start();
        try (Session s = new Session().start().connect()) {
            open(s);
            s.host.tap("Music");
            see(s, "Band");
            s.host.tap("Band");
            see(s, "a.mp3");
            assertFalse(s.host.texts().contains("notes.txt"));
            s.host.tap(box(s, "a.mp3"));
            s.host.tap(box(s, "b.flac"));
            see(s, "7.8KB");
            s.host.tap("Transfer");
            see(s, "Transfer complete");
            // new File(samba.hdd, a.getPath()) puts the phone file's full path beneath the share
            // root, which is where the copy is expected.
            File got = new File(samba.hdd, a.getPath());
            assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(got.toPath()));
            assertTrue(new File(got.getParentFile(), "b.flac").exists());
            s.host.tap("OK");
            s.host.run(300);
            // The destination spinner is switched to external storage, whose path is shown as
            // "ExternalHDD" followed by the phone folder.
            s.host.tap(s.host.top().findViewById(R.id.spinner));
            s.host.run(300);
            s.host.tap(Session.string(R.string.MBAPID_MUSICTRANSFER_DESTINATION_EXTERNAL_STORAGE));
            see(s, "ExternalHDD" + a.getParent());
            s.host.tap("Transfer");
            see(s, "Transfer complete");
            assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(samba.externalHdd, a.getPath()).toPath()));
            s.host.tap("OK");
            s.host.run(300);
            s.host.tap("Menu");
            s.host.run(300);
            // Unticking mp3 in the file-type filter must hide a.mp3 while b.flac stays listed.
            s.host.tap(Session.string(R.string.MBAPID_MUSICTRANSFER_FILETYPE_TITLE));
            see(s, "dsf");
            s.host.tap("mp3");
            s.host.tap("OK");
            assertTrue(s.host.waitFor(() -> !s.host.texts().contains("a.mp3") && s.host.texts().contains("b.flac"), 5000));
        } finally {
            samba.stop();
        }
    }

    @Test
    public void sameFilePromptSkipsReplacesOrStops() throws Exception {
        File a = file("Band/a.mp3", 3000);
        file("Band/b.flac", 5000);
        file("Band/c.mp3", 4000);
        Samba samba = new Samba();
        samba.start();
        // a.mp3 and b.flac already exist on the HDD as one-byte files writable by everyone, so the
        // share can replace them and each decision is visible in the file length.
        File onHdd = new File(samba.hdd, a.getParent());
        onHdd.mkdirs();
        for (String n : new String[] {"a.mp3", "b.flac"}) {
            Files.write(new File(onHdd, n).toPath(), new byte[] {1});
            new File(onHdd, n).setWritable(true, false);
        }
        onHdd.setWritable(true, false);
        try (Session s = new Session().start().connect()) {
            open(s);
            s.host.tap("Band");
            see(s, "c.mp3");
            s.host.tap(box(s, "a.mp3"));
            s.host.tap(box(s, "b.flac"));
            s.host.tap(box(s, "c.mp3"));
            String same = Session.string(R.string.MBAPID_MUSICTRANSFER_SAMEFILE_TITLE);
            s.host.tap("Transfer");
            see(s, same);
            // The SAMEFILE_BTN choice ends the whole transfer: nothing keeps transferring and
            // c.mp3, which had no conflict, is not written.
            s.host.tap(Session.string(R.string.MBAPID_MUSICTRANSFER_SAMEFILE_BTN));
            s.host.run(2000);
            assertFalse(s.host.texts().contains("Transferring"));
            assertFalse(new File(onHdd, "c.mp3").exists());

            s.host.tap("Transfer");
            see(s, same);
            assertTrue(s.host.texts().contains("a.mp3"));
            // Skip leaves a.mp3 at 1 byte and moves the prompt on to b.flac, which is then at
            // index 1 of the texts. Replace writes b.flac at 5000 bytes, and c.mp3 is copied at
            // 4000.
            s.host.tap("Skip");
            assertTrue(s.host.waitFor(() -> s.host.texts().contains(same) && s.host.texts().indexOf("b.flac") == 1, 5000));
            s.host.tap("Replace");
            see(s, "Transfer complete");
            assertEquals(1, new File(onHdd, "a.mp3").length());
            assertEquals(5000, new File(onHdd, "b.flac").length());
            assertEquals(4000, new File(onHdd, "c.mp3").length());
            s.host.tap("OK");

            s.host.tap("Transfer");
            see(s, same);
            // "Do the same for the rest" plus Replace overwrites a.mp3 without asking again,
            // bringing it to 3000 bytes.
            s.host.tap("Do the same for the rest");
            s.host.tap("Replace");
            see(s, "Transfer complete");
            assertEquals(3000, new File(onHdd, "a.mp3").length());
        } finally {
            samba.stop();
        }
    }

    @Test
    public void aTransferShowsProgressPausesAndStops() throws Exception {
        // setLength makes a 1,000,000,000-byte file, which keeps the transfer running long enough
        // to watch progress, pause and stop.
        File big = file("big.flac", 1_000_000_000);
        Samba samba = new Samba();
        samba.start();
        File got = new File(samba.hdd, big.getPath());
        try (Session s = new Session().start().connect()) {
            open(s);
            s.host.tap(box(s, "big.flac"));
            s.host.tap("Transfer");
            assertTrue(s.host.waitFor(() -> s.host.texts().stream().anyMatch(x -> x.startsWith("Time left: about")), 5000));
            assertTrue(s.host.texts().contains(big.getPath()));
            // The first Stop only asks for confirmation and holds the copy: the length stays the
            // same over 1500 ms. Cancel lets it grow again, and two Stop taps end the transfer
            // with a partial file.
            s.host.tap("Stop");
            see(s, "Stop the transfer?");
            s.host.run(500);
            long paused = got.length();
            s.host.run(1500);
            assertEquals(paused, got.length());
            s.host.tap("Cancel");
            assertTrue(s.host.waitFor(() -> got.length() > paused, 3000));
            s.host.tap("Stop");
            s.host.tap("Stop");
            s.host.run(2000);
            assertFalse(s.host.texts().contains("Transferring"));
            assertFalse(s.host.texts().contains("Transfer complete"));
            assertTrue(got.length() < big.length());
        } finally {
            samba.stop();
            // The partial copy of the large file is deleted so it does not stay on disk.
            got.delete();
        }
    }

    @Test
    public void pathLengthFreeSpaceAndAGoneShareShowTheAppsMessages() throws Exception {
        // Four folder names of 240 characters each make a path too long to transfer. Select-all
        // then warns with that path and leaves Long unticked while Band stays ticked.
        String name = new String(new char[240]).replace('\0', 'x');
        File x = file("Long/" + name + "/" + name + "/" + name + "/" + name + "/x.mp3", 10);
        File a = file("Band/a.mp3", 1500);
        file("Band/b.flac", 1500);
        Samba samba = new Samba();
        samba.start();
        // 1 << 20 is shown as "1.0MB" and 2048 as "2.0KB". The 3000 bytes of Band do not fit in
        // 2048, so Transfer shows the no-space message.
        samba.disk(1 << 20, 2048);
        try (Session s = new Session().start().connect()) {
            open(s);
            see(s, "1.0MB");
            see(s, "2.0KB");
            s.host.tap(s.host.top().findViewById(R.id.musictransfer_mobile_fragment_all_check_box));
            see(s, x.getPath());
            assertTrue(s.host.texts().contains(Session.string(R.string.musictransfer_long_path_dialog_msg)));
            s.host.tap("OK");
            assertFalse(((CheckBox) box(s, "Long")).isChecked());
            assertTrue(((CheckBox) box(s, "Band")).isChecked());
            String noSpace = Session.string(R.string.MBAPID_MUSICTRANSFER_NOSPACE_MSG);
            s.host.tap("Transfer");
            see(s, noSpace);
            s.host.tap("OK");

            // After the share is enlarged, the screen is left and reopened so the new "2.0GB" is
            // read.
            samba.disk(2L << 30, 1L << 30);
            s.host.top().onBackPressed();
            see(s, Session.string(R.string.MBAPID_MUSICTRANSFER_TITLE));
            s.host.tap(Session.string(R.string.MBAPID_MUSICTRANSFER_TITLE));
            see(s, "2.0GB");
            s.host.tap("Band");
            see(s, "a.mp3");
            s.host.tap(box(s, "a.mp3"));
            // The share is stopped before Transfer to force a failure; it is started again before
            // Retry, which must complete.
            samba.stop();
            s.host.tap("Transfer");
            // jcifs may wait out its 30 s response timeout on the session the stopped share dropped
            assertTrue(s.host.waitFor(() -> s.host.texts().contains("Transfer failed"), 40000));
            assertTrue(s.host.texts().contains(Session.string(R.string.MBAPID_MUSICTRANSFER_FAILED_MSG)));
            samba.start();
            s.host.tap("Retry");
            see(s, "Transfer complete");
            assertTrue(new File(samba.hdd, a.getPath()).exists());
            s.host.tap("OK");

            // 1024 bytes is less than a.mp3's 1500, so the no-space message must appear and no
            // copy may be written.
            samba.disk(1 << 20, 1024);
            Files.delete(new File(samba.hdd, a.getPath()).toPath());
            s.host.tap("Transfer");
            see(s, noSpace);
            assertFalse(new File(samba.hdd, a.getPath()).exists());
        } finally {
            samba.stop();
        }
    }

    @Test
    public void aFailedTransferShowsAgainAfterAConfigurationChange() throws Exception {
        File a = file("Band/a.mp3", 1500);
        Samba samba = new Samba();
        samba.start();
        try (Session s = new Session().start().connect()) {
            open(s);
            s.host.tap("Band");
            see(s, "a.mp3");
            s.host.tap(box(s, "a.mp3"));
            samba.stop();
            s.host.tap("Transfer");
            // jcifs may wait out its 30 s response timeout on the session the stopped share dropped
            assertTrue(s.host.waitFor(() -> s.host.texts().contains("Transfer failed"), 40000));
            // After a recreate the transfer screen must come back with the failed file's path.
            s.host.recreate();
            see(s, "Transferring");
            assertTrue(s.host.texts().contains(a.getPath()));
        } finally {
            samba.stop();
        }
    }

    /**
     * The path bytes are written at the start of the file so each file has different content. A
     * path longer than size makes the file longer than size, as with x.mp3, whose size of 10 is
     * exceeded by its long path.
     */
    private File file(String path, long size) throws Exception {
        File f = new File(phone, path);
        f.getParentFile().mkdirs();
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            r.setLength(size);
            r.write(path.getBytes());
        }
        return f;
    }

    /** From the launcher: the user denies notifications, opens Music Transfer, allows media access; folder sizes shown. */
    private static void open(Session s) {
        // The first answer refuses the prompt shown on entry. The next request must be for
        // READ_MEDIA_AUDIO and READ_MEDIA_VIDEO, which is then granted.
        s.host.answerPermissions(false);
        s.host.tap(Session.string(R.string.MBAPID_MUSICTRANSFER_TITLE));
        s.host.run(300);
        assertArrayEquals(new String[] {Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO},
                shadowOf(s.host.top()).getLastRequestedPermission().requestedPermissions);
        s.host.answerPermissions(true);
        assertTrue(s.host.waitFor(() -> s.host.top() instanceof MusicTransferActivity
                && s.host.texts().contains(Session.string(R.string.musictransfer_mobile_fragment_all))
                && !s.host.texts().contains(Session.string(R.string.MBAPID_MUSICTRANSFER_SUBTITLE9)), 10000));
    }

    private static void see(Session s, String text) {
        // On timeout the message lists every text on screen, so a failing wait shows what was
        // there.
        assertTrue(text + " not in " + s.host.texts(), s.host.waitFor(() -> s.host.texts().contains(text), 10000));
    }

    /** The check box of the list row showing name. */
    private static View box(Session s, String name) {
        // Each window's view tree is searched for the name. From the match, the loop climbs
        // parents until reaching the view directly under the AdapterView, which is the row that
        // holds the check box.
        for (View w : s.host.windows()) {
            View v = find(w, name);
            if (v != null) {
                while (!(v.getParent() instanceof AdapterView)) {
                    v = (View) v.getParent();
                }
                return v.findViewById(R.id.item_music_transfer_mobile_check_box);
            }
        }
        throw new AssertionError(name + " not shown: " + s.host.texts());
    }

    /**
     * Depth-first search that returns the first TextView, in child order, whose text equals text
     * exactly, or null if none matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }
}
