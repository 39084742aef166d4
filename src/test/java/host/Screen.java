/*
 * Gives tests a user's steps on the Robolectric host: finding texts and views in the shown windows
 * front first, scrolling lists, tapping, long presses, the back key and typing. It also reads the
 * requests the session's player received and the app's local database. Almost every lookup polls
 * through host.waitFor for up to 15 s and fails with an AssertionError listing the screen's texts.
 * Text lookups go from find to scroll to text, which walks the shown view tree. Taps and key
 * presses run the host briefly so the app can answer before the next step.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratro.HAP.HDDAudioRemote.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/** A user's steps on the screen of a Session's host, each waiting up to 15 s for what it needs to show. */
public final class Screen {
    /**
     * Only static helpers; no instances.
     */
    private Screen() {
    }

    /** Starts the app against the session's stand-in, connects and waits for the launcher's start-up work. */
    public static Session launched(Session s) throws Exception {
        // Starts and connects the session, then waits up to 20 s for a request containing
        // getSupportedFileType, and 1 s more.
        s.start().connect();
        s.host.waitFor(() -> s.player.requests.toString().contains("getSupportedFileType"), 20000);
        s.host.run(1000);
        return s;
    }

    /** The player goes to standby (as its own button or another remote would do). */
    public static void standby(Session s) {
        // Locked on the player so both fields change together for code that reads them under the
        // same lock.
        synchronized (s.player) {
            s.player.power = "standby";
            s.player.standbyDetail = "networkReady";
        }
    }

    /** Settings, About, its title tapped ten times: the hidden settings and the unsupported features show. */
    public static void unlockHiddenSettings(Host host) {
        // Opens Settings, then About; the title is tapped ten times with 100 ms between taps, then
        // two back presses return.
        tap(host, "Settings", "About");
        for (int i = 0; i < 10; i++) {
            host.tap("About");
            host.run(100);
        }
        back(host, 2);
    }

    /** Waits until the screen shows all the texts. */
    public static boolean shows(Host host, String... texts) {
        // Returns false on timeout instead of throwing, so callers decide how to assert.
        return host.waitFor(() -> host.texts().containsAll(Arrays.asList(texts)), 15000);
    }

    /** Waits until the condition holds. */
    public static void until(Host host, BooleanSupplier condition) {
        // Throws with the screen's texts, so a failing wait shows what was on screen.
        if (!host.waitFor(condition, 15000)) {
            throw new AssertionError("not so: " + host.texts());
        }
    }

    /** Waits until the stand-in has received a request whose text contains the part. */
    public static boolean sent(Session s, String part) {
        // Polls received until at least one request contains the part.
        return s.host.waitFor(() -> !received(s.player.requests, part).isEmpty(), 15000);
    }

    /** The requests the player received with that text in them. */
    public static List<String> received(List<String> requests, String part) {
        List<String> out = new ArrayList<>();
        // The list is locked while copied, so appends made under the same lock cannot interleave
        // with the loop.
        synchronized (requests) {
            for (String r : requests) {
                if (r.contains(part)) {
                    out.add(r);
                }
            }
        }
        return out;
    }

    /** The last request the stand-in received whose text contains the part, or "". */
    public static String last(Session s, String part) {
        List<String> found = received(s.player.requests, part);
        return found.isEmpty() ? "" : found.get(found.size() - 1);
    }

    /** Scrolls the front window's lists until the text shows; its text view. */
    public static TextView scrollTo(Host host, String text) {
        // With inRow false, titles and any other shown text match, not just list rows.
        return find(host, text, false);
    }

    /** The row of the front window's list that shows the text (not a title of the same words), scrolled to. */
    public static View row(Host host, String text) {
        View v = find(host, text, true);
        // Climbs from the matched text view to the view directly under the AdapterView, which is
        // the whole row. This ends because find matched only text inside a list row.
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The shown view with that id, front window first. */
    public static View view(Host host, int id) {
        View[] found = new View[1];
        // The one-element array carries the match out of the lambda, which cannot assign a local.
        if (!host.waitFor(() -> (found[0] = first(host, View.class, v -> v.getId() == id)) != null, 15000)) {
            throw new AssertionError("no view " + id + " on screen: " + host.texts());
        }
        return found[0];
    }

    /** The shown image view that draws that drawable resource, or null. */
    public static ImageView image(Host host, int drawable) {
        // Does not wait; compares the resource id the drawable was created from, through its
        // Robolectric shadow.
        return first(host, ImageView.class, v -> v.getDrawable() != null
                && shadowOf(v.getDrawable()).getCreatedFromResId() == drawable);
    }

    /** Taps each text once the front window shows it (scrolled to), then lets the app answer for half a second. */
    public static void tap(Host host, String... texts) {
        for (String t : texts) {
            // Each text is waited for and scrolled to before its tap, with 500 ms after each.
            host.tap(scrollTo(host, t));
            host.run(500);
        }
    }

    /** Taps the list row that shows the text (a dialog's title may show the same text). */
    public static void tapRow(Host host, String text) {
        host.tap(row(host, text));
        host.run(500);
    }

    /** Holds a finger on the list row that shows the text (a long press). */
    public static void longTap(Host host, String text) {
        // Holds the matched text view of the row for 1500 ms, long enough to count as a long
        // press.
        host.hold(find(host, text, true), 1500);
    }

    /** The back key, pressed the times given. */
    public static void back(Host host, int times) {
        for (int i = 0; i < times; i++) {
            // Calls onBackPressed on the top activity rather than sending a key event.
            host.top().onBackPressed();
            host.run(500);
        }
    }

    /** The back key, pressed until the launcher's function grid shows. */
    public static void home(Host host) {
        // At most six presses, stopping early once "Mood channels" shows; it can end without
        // reaching it.
        for (int i = 0; i < 6 && !host.texts().contains("Mood channels"); i++) {
            host.top().onBackPressed();
            host.run(1000);
        }
    }

    /** Types the text into the frontmost text field (replacing what it holds). */
    public static void type(Host host, String text) {
        // setText replaces the whole content, so an empty string clears the field.
        field(host).setText(text);
        host.run(200);
    }

    /** Types the word into the shown search box and presses the keyboard's search key. */
    public static void search(Host host, String word) {
        type(host, word);
        // Sends the search action to the same field, as the keyboard's search key would.
        field(host).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.run(1000);
    }

    /** The page that the top screen's web view shows (base64 when loaded so). */
    public static String page(Host host) {
        String[] page = new String[1];
        // Polls until the top screen's web view has content. Data from loadData is base64-decoded,
        // otherwise the loadDataWithBaseURL data is used as is.
        until(host, () -> {
            WebView w = (WebView) host.top().findViewById(R.id.webView);
            ShadowWebView web = w == null ? null : shadowOf(w);
            page[0] = web == null ? null : web.getLastLoadData() != null
                    ? new String(Base64.decode(web.getLastLoadData().data, Base64.DEFAULT))
                    : web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data : null;
            return page[0] != null;
        });
        return page[0];
    }

    /** A one-colour JPEG saved to the phone's media store, as a camera app saves one. */
    public static void addPicture(String name, int rgb) throws Exception {
        // Robolectric keeps the external storage root apart from its public folders; on a phone they are one.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Inserting the row gives the media store's uri; its DATA column gives the file path
        // assigned to the picture.
        Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        File file;
        try (Cursor c = cr.query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            file = new File(c.getString(0));
        }
        // The picture's folder may not exist yet, so it is created before the JPEG is written.
        file.getParentFile().mkdirs();
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        // Fills the 200 by 200 image row by row: x is i % 200 and y is i / 200, so i = 201 sets
        // pixel (1, 1).
        for (int i = 0; i < 200 * 200; i++) {
            img.setRGB(i % 200, i / 200, rgb);
        }
        ImageIO.write(img, "jpg", file);
    }

    /** First column of the first row of the app's local copy of the player's library. */
    public static String local(String sql) {
        Object v = localValue(sql);
        // Null when the query returns no row; any other value is turned into its string form.
        return v == null ? null : String.valueOf(v);
    }

    /** A blob of the first row of the app's local copy of the player's library. */
    public static byte[] blob(String sql) {
        // Casts the first column to byte[], which holds only when that column is a blob.
        return (byte[]) localValue(sql);
    }

    private static Object localValue(String sql) {
        // Opens hdd_browse.db read-only on each call, so reads never change the app's data; both
        // handles are closed afterwards.
        File db = RuntimeEnvironment.getApplication().getDatabasePath("hdd_browse.db");
        try (SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = d.rawQuery(sql, null)) {
            // Blob columns come back as byte[], all others as strings.
            return !c.moveToFirst() ? null : c.getType(0) == Cursor.FIELD_TYPE_BLOB ? c.getBlob(0) : c.getString(0);
        }
    }

    /** Waits until the front window shows the text (in a list row only if inRow), its lists scrolled through. */
    private static TextView find(Host host, String text, boolean inRow) {
        TextView[] found = new TextView[1];
        if (!host.waitFor(() -> (found[0] = scroll(host, text, inRow)) != null, 15000)) {
            throw new AssertionError("no \"" + text + "\" on screen: " + host.texts());
        }
        return found[0];
    }

    /** The front window's text view with the text; a list not all shown is scrolled through (and back) for it. */
    private static TextView scroll(Host host, String text, boolean inRow) {
        // Window 0 is the front window; only it is searched.
        View front = host.windows().get(0);
        TextView v = text(front, text, inRow);
        // Only shown lists are scrolled, one after another, until one holds the text.
        for (AbsListView list : shown(front, AbsListView.class)) {
            int first = list.getFirstVisiblePosition();
            // A list whose children already cover all its items is skipped. Otherwise each
            // position is selected in turn, 50 ms apart: a list of 30 items showing 10 takes up to
            // 30 steps.
            for (int i = 0; v == null && list.getChildCount() < list.getCount() && i < list.getCount(); i++) {
                list.setSelection(i);
                host.run(50);
                v = text(list, text, inRow);
            }
            if (v != null) {
                // A match returns at once, leaving that list scrolled to it so the caller can tap
                // the view.
                return v;
            }
            // No match: the list goes back to its first visible position before the next list is
            // tried.
            list.setSelection(first);
        }
        return v;
    }

    private static TextView text(View root, String text, boolean inRow) {
        for (TextView v : shown(root, TextView.class)) {
            // The view's text is trimmed before an exact, case-sensitive comparison.
            if (text.equals(v.getText().toString().trim()) && (!inRow || inRow(v))) {
                return v;
            }
        }
        return null;
    }

    private static boolean inRow(View v) {
        // True if any ancestor of the view is a direct child of an AdapterView.
        for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
            if (c.getParent() instanceof AdapterView) {
                return true;
            }
        }
        return false;
    }

    private static EditText field(Host host) {
        EditText[] found = new EditText[1];
        // Waits for the first shown EditText in any window, front first.
        until(host, () -> (found[0] = first(host, EditText.class, v -> true)) != null);
        return found[0];
    }

    /** The first shown view of the type that passes the test, front window first; or null. */
    private static <T extends View> T first(Host host, Class<T> type, Predicate<T> test) {
        // Windows are searched front first, each depth-first from its root.
        for (View root : host.windows()) {
            for (T v : shown(root, type)) {
                if (test.test(v)) {
                    return v;
                }
            }
        }
        return null;
    }

    private static <T extends View> List<T> shown(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        // A view that is not shown is left out together with its whole subtree.
        if (root.isShown() && type.isInstance(root)) {
            out.add(type.cast(root));
        }
        for (int i = 0; root.isShown() && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(shown(((ViewGroup) root).getChildAt(i), type));
        }
        return out;
    }
}
