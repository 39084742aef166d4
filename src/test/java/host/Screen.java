package host;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A user's gestures that Host does not make: long presses, scrolling, rows in a dialog's list. */
public final class Screen {
    private Screen() {
    }

    /** Long-presses the frontmost list row showing the text, as the list's long-click listener hears it. */
    public static void longTap(Host host, String text) {
        View v = row(host, text);
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        int p = list.getPositionForView(v);
        list.getOnItemLongClickListener().onItemLongClick(list, v, p, list.getItemIdAtPosition(p));
        host.run(500);
    }

    /** Taps as Host does, then lets the app answer for half a second. */
    public static void tap(Host host, String text) {
        host.tap(text);
        host.run(500);
    }

    public static void back(Host host, int times) {
        for (int i = 0; i < times; i++) {
            host.top().onBackPressed();
            host.run(500);
        }
    }

    /** Taps the frontmost list row showing the text (not a title with the same text). */
    public static void tapRow(Host host, String text) {
        host.tap(row(host, text));
        host.run(500);
    }

    /** Scrolls the front window's list until the text shows. */
    public static void scrollTo(Host host, String text) {
        ListView list = list(host.windows().get(0));
        for (int i = 0; i < list.getCount() && !host.texts().contains(text); i++) {
            list.setSelection(i);
            host.run(100);
        }
    }

    /** Waits until the launcher has done its start-up work (its connecting dialog closes), as a user waits. */
    public static void launched(Session s) {
        s.host.waitFor(() -> s.player.requests.toString().contains("getSupportedFileType"), 20000);
        s.host.run(1000);
    }

    /** Settings, About, its title tapped ten times: the hidden settings and the unsupported features show. */
    public static void unlockHiddenSettings(Host host) {
        tap(host, "Settings");
        tap(host, "About");
        for (int i = 0; i < 10; i++) {
            host.tap("About");
            host.run(100);
        }
        host.top().onBackPressed();
        host.run(300);
        host.top().onBackPressed();
        host.run(300);
    }

    public static boolean shows(Host host, String text, long ms) {
        return host.waitFor(() -> host.texts().contains(text), ms);
    }

    /** The frontmost shown text view with that text. */
    public static TextView view(Host host, String text) {
        for (View root : host.windows()) {
            List<View> found = new ArrayList<>();
            find(root, text, found);
            if (!found.isEmpty()) {
                return (TextView) found.get(0);
            }
        }
        throw new AssertionError("no \"" + text + "\" on screen: " + host.texts());
    }

    private static View row(Host host, String text) {
        for (View root : host.windows()) {
            List<View> found = new ArrayList<>();
            find(root, text, found);
            for (View v : found) {
                for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
                    if (c.getParent() instanceof AdapterView) {
                        return c;
                    }
                }
            }
        }
        throw new AssertionError("no row \"" + text + "\" on screen: " + host.texts());
    }

    private static void find(View v, String text, List<View> found) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
            found.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            find(((ViewGroup) v).getChildAt(i), text, found);
        }
    }

    private static ListView list(View v) {
        if (v instanceof ListView && v.isShown()) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = list(((ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return null;
    }
}
