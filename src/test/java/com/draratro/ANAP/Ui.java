package com.draratro.ANAP;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import host.Screen;
import host.Session;

/** Finding what a user sees on the screen of a Session's host. */
public final class Ui {
    private Ui() {
    }

    /** Starts the app against the session's stand-in, connects and waits for the launcher's start-up work. */
    public static Session ready(Session s) throws Exception {
        Screen.launched(s.start().connect());
        return s;
    }

    /** The player goes to standby (as its own button or another remote would do). */
    public static void standby(Session s) {
        synchronized (s.player) {
            s.player.power = "standby";
            s.player.standbyDetail = "networkReady";
        }
    }

    /** The shown view with that id, front window first. */
    public static View view(Session s, int id) {
        for (View root : s.host.windows()) {
            View v = root.findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        throw new AssertionError("no view " + id + " on screen: " + s.host.texts());
    }

    /** The text of a list row (not a title of the same words), front window first. */
    public static View row(Session s, String text) {
        for (View root : s.host.windows()) {
            View v = find(root, text, -1, false);
            if (v != null) {
                return v;
            }
        }
        throw new AssertionError("no row \"" + text + "\" on screen: " + s.host.texts());
    }

    /** The shown image view that draws that drawable resource, or null. */
    public static View image(Session s, int drawable) {
        for (View root : s.host.windows()) {
            View v = find(root, null, drawable, false);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static View find(View v, String text, int drawable, boolean inList) {
        if (!v.isShown()) {
            return null;
        }
        if (text != null && inList && v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())
                || text == null && v instanceof ImageView && ((ImageView) v).getDrawable() != null
                && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == drawable) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text, drawable, inList || v instanceof AdapterView);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Waits until the screen shows all the texts. */
    public static void see(Session s, String... texts) {
        assertTrue("not on screen: " + String.join(", ", texts) + " in " + s.host.texts(),
                s.host.waitFor(() -> s.host.texts().containsAll(java.util.Arrays.asList(texts)), 15000));
    }

    /** Waits until the condition holds. */
    public static void until(Session s, java.util.function.BooleanSupplier condition) {
        assertTrue("not so: " + s.host.texts(), s.host.waitFor(condition, 15000));
    }

    /** Taps the text once the screen shows it. */
    public static void tap(Session s, String text) {
        see(s, text);
        s.host.tap(text);
    }

    /** Holds a finger on the list row with the text once the screen shows it (a long press). */
    public static void hold(Session s, String text) {
        see(s, text);
        s.host.hold(row(s, text), 1500);
    }

    /** The back key, pressed until the launcher's function grid shows. */
    public static void home(Session s) {
        for (int i = 0; i < 6 && !s.host.texts().contains("Mood channels"); i++) {
            s.host.top().onBackPressed();
            s.host.run(1000);
        }
    }

    /** The last request the stand-in received whose text contains the part. */
    public static String last(Session s, String part) {
        for (int i = s.player.requests.size() - 1; i >= 0; i--) {
            if (s.player.requests.get(i).contains(part)) {
                return s.player.requests.get(i);
            }
        }
        return "";
    }
}
