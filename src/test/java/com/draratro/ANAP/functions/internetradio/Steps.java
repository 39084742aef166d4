package com.draratro.ANAP.functions.internetradio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.draratro.HAP.HDDAudioRemote.R;

import host.Session;

import org.robolectric.shadows.ShadowWebView;

/** A user's steps on the radio screens, each waiting for what it needs to show. */
final class Steps {
    private Steps() {
    }

    static boolean shows(Session s, String text) {
        return s.host.waitFor(() -> s.host.texts().contains(text), 15000);
    }

    static boolean sent(Session s, String part) {
        return s.host.waitFor(() -> s.player.requests.stream().anyMatch(r -> r.contains(part)), 15000);
    }

    /** Taps each text once the front window shows it (a dialog in front blocks the screen behind). */
    static void tap(Session s, String... texts) {
        for (String t : texts) {
            assertTrue("no " + t + " on " + s.host.texts(),
                    s.host.waitFor(() -> find(s.host.windows().get(0), t, false) != null, 15000));
            s.host.tap(t);
            s.host.run(300);
        }
    }

    /** Long-presses the list row that shows the text. */
    static void longTap(Session s, String text) {
        View row = row(s, text);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int at = list.getPositionForView(row);
        list.getOnItemLongClickListener().onItemLongClick(list, row, at, list.getItemIdAtPosition(at));
    }

    /** Taps the list row that shows the text (a dialog's title may show the same text). */
    static void tapRow(Session s, String text) {
        s.host.tap(row(s, text));
    }

    static View row(Session s, String text) {
        assertTrue("no " + text + " on " + s.host.texts(),
                s.host.waitFor(() -> find(s.host.windows().get(0), text, true) != null, 15000));
        View v = find(s.host.windows().get(0), text, true);
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The shown text view with the text (in a list row only if inList). */
    private static View find(View v, String text, boolean inList) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) {
            for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
                if (!inList || p.getParent() instanceof AdapterView) {
                    return v;
                }
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text, inList);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** The page that the terms screen's web view shows (base64 when loaded so). */
    static String page(Session s) {
        String[] page = new String[1];
        assertTrue(s.host.waitFor(() -> {
            WebView w = (WebView) s.host.top().findViewById(R.id.webView);
            ShadowWebView web = w == null ? null : shadowOf(w);
            page[0] = web == null ? null : web.getLastLoadData() != null
                    ? new String(Base64.decode(web.getLastLoadData().data, Base64.DEFAULT))
                    : web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data : null;
            return page[0] != null;
        }, 15000));
        return page[0];
    }

    /** Types the word into the action bar's search box and submits it. */
    static void search(Session s, String word) {
        tap(s, "Search");
        ((SearchView) s.host.top().findViewById(R.id.searchView)).setQuery(word, true);
    }
}
