package com.draratro.ANAP.functions;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import host.Host;
import host.Screen;
import host.Session;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** What a user does on the screen beyond a tap: scroll, long-press, type, drag; and the phone's pictures. */
public final class UserSteps {
    private UserSteps() {
    }

    /** Connected: the launcher's start work is over. */
    public static Host launched(Session s) {
        Screen.launched(s);
        return s.host;
    }

    public static <T extends View> List<T> shown(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (root.isShown() && type.isInstance(root)) {
            out.add(type.cast(root));
        }
        for (int i = 0; root.isShown() && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            out.addAll(shown(((ViewGroup) root).getChildAt(i), type));
        }
        return out;
    }

    /** The shown view with that text, in the frontmost window that has one. */
    public static View find(Host h, String text) {
        for (View root : h.windows()) {
            for (TextView v : shown(root, TextView.class)) {
                if (text.equals(v.getText().toString().trim())) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Scrolls the lists of the frontmost window until the text shows. */
    public static void scrollTo(Host h, String text) {
        for (AbsListView list : shown(h.windows().get(0), AbsListView.class)) {
            for (int i = 0; i < list.getCount() && find(h, text) == null; i++) {
                list.setSelection(i);
                h.run(50);
            }
        }
        if (find(h, text) == null) {
            throw new AssertionError("no \"" + text + "\" in the lists: " + h.texts());
        }
    }

    /** Scrolls to the text and taps it. */
    public static void tapIn(Host h, String text) {
        scrollTo(h, text);
        h.tap(text);
    }

    /** Scrolls to the list row that shows the text, presses and holds it. */
    public static void longTap(Host h, String text) {
        scrollTo(h, text);
        Screen.longTap(h, text);
    }

    /** The n-th shown view with that id, front window first. */
    public static View byId(Host h, int id, int n) {
        List<View> found = new ArrayList<>();
        for (View root : h.windows()) {
            for (View v : shown(root, View.class)) {
                if (v.getId() == id) {
                    found.add(v);
                }
            }
        }
        return found.get(n);
    }

    /** The row of the frontmost list that shows the text, scrolled into view. */
    public static View row(Host h, String text) {
        scrollTo(h, text);
        for (View root : h.windows()) {
            for (TextView v : shown(root, TextView.class)) {
                for (View c = v; text.equals(v.getText().toString().trim()) && c.getParent() instanceof View;
                        c = (View) c.getParent()) {
                    if (c.getParent() instanceof AdapterView) {
                        return c;
                    }
                }
            }
        }
        throw new AssertionError("no row \"" + text + "\": " + h.texts());
    }

    /** Types the text into the frontmost text field (replacing what it holds). */
    public static void type(Host h, String text) {
        for (View root : h.windows()) {
            List<EditText> fields = shown(root, EditText.class);
            if (!fields.isEmpty()) {
                fields.get(0).setText(text);
                h.run(200);
                return;
            }
        }
    }

    /** Types a query into the shown search box and presses the keyboard's search key. */
    public static void search(Host h, String query) {
        type(h, query);
        shown(h.windows().get(0), EditText.class).get(0).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        h.run(1000);
    }

    /** Holds the drag handle of the row showing {@code from}, moves it onto the row showing {@code onto}. */
    public static void drag(Host h, int handle, String from, String onto) {
        View a = row(h, from);
        View b = row(h, onto);
        AbsListView list = (AbsListView) a.getParent();
        View grip = a.findViewById(handle);
        int[] l = new int[2];
        int[] g = new int[2];
        list.getLocationInWindow(l);
        grip.getLocationInWindow(g);
        float x = g[0] - l[0] + grip.getWidth() / 2f;
        float y = g[1] - l[1] + grip.getHeight() / 2f;
        float to = b.getTop() + b.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y + (to - y) * i / 5, 0));
            h.run(50);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, to, 0));
        h.run(300);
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
        Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        File file;
        try (Cursor c = cr.query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            file = new File(c.getString(0));
        }
        file.getParentFile().mkdirs();
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 200 * 200; i++) {
            img.setRGB(i % 200, i / 200, rgb);
        }
        ImageIO.write(img, "jpg", file);
    }

    /** First column of the first row of the app's local copy of the player's library. */
    public static String local(String sql) {
        Object v = localValue(sql);
        return v == null ? null : String.valueOf(v);
    }

    public static byte[] blob(String sql) {
        return (byte[]) localValue(sql);
    }

    private static Object localValue(String sql) {
        File db = RuntimeEnvironment.getApplication().getDatabasePath("hdd_browse.db");
        try (SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = d.rawQuery(sql, null)) {
            return !c.moveToFirst() ? null : c.getType(0) == Cursor.FIELD_TYPE_BLOB ? c.getBlob(0) : c.getString(0);
        }
    }

    /** The requests the player received with that text in them. */
    public static List<String> received(List<String> requests, String part) {
        List<String> out = new ArrayList<>();
        synchronized (requests) {
            for (String r : requests) {
                if (r.contains(part)) {
                    out.add(r);
                }
            }
        }
        return out;
    }
}
