package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the Android host under Robolectric: launches the app's activities and services the way the
 * system would when the app starts them (back stack, results, clear-top, single task/top), and reads and
 * taps what the screen shows. Intents for other apps are kept in {@link #external}.
 */
public final class Host {
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    private static int widgetIds;
    public final List<Intent> external = new ArrayList<>();

    public static Host launch(Class<? extends Activity> launcher) {
        Host host = new Host();
        IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
        browser.addCategory(Intent.CATEGORY_DEFAULT);
        browser.addDataScheme("http");
        browser.addDataScheme("https");
        install("phone.browser", browser);
        install("phone.search", new IntentFilter(Intent.ACTION_WEB_SEARCH));
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), launcher);
        host.stack.add(new Entry(build(launcher, intent), null, -1));
        return host;
    }

    /** An activity that finishes in onCreate is not started or resumed. */
    private static ActivityController<? extends Activity> build(Class<?> cls, Intent intent) {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).create();
        return c.get().isFinishing() ? c : c.start().postCreate(null).resume().visible();
    }

    /** Installs another app on the phone: one activity of package pkg that takes the filter's intents. */
    public static void install(String pkg, IntentFilter filter) {
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(c);
        pm.addIntentFilterForActivity(c, filter);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** The user leaves the app (home, or the other app an external intent opened): the top activity stops. */
    public void leave() {
        stack.get(stack.size() - 1).controller.pause().stop();
    }

    /** The user comes back to the app: the top activity restarts. */
    public void comeBack() {
        stack.get(stack.size() - 1).controller.restart().resume();
    }

    /** A configuration change (locale, font size, window size): the system recreates the top activity from its saved state. */
    public void recreate() {
        stack.get(stack.size() - 1).controller.recreate();
    }

    /** Runs the main looper and the host's part for about ms milliseconds. */
    public void run(long ms) {
        waitFor(() -> false, ms);
    }

    /** The user answers the system's dialog for the permissions the top activity last asked for. */
    public void answerPermissions(boolean allow) {
        Activity a = top();
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        int[] results = new int[r.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(a.getApplication()).grantPermissions(r.requestedPermissions);
        }
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, r.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        ReflectionHelpers.callInstanceMethod(Activity.class, a, "dispatchActivityResult",
                ClassParameter.from(String.class, "@android:requestPermissions:"),
                ClassParameter.from(int.class, r.requestCode), ClassParameter.from(int.class, Activity.RESULT_OK),
                ClassParameter.from(Intent.class, data), ClassParameter.from(String.class, "permissions"));
    }

    /** Runs until the condition holds; false if it did not within ms milliseconds. */
    public boolean waitFor(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    private void step() {
        Application app = RuntimeEnvironment.getApplication();
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        Activity any = top();
        if (any != null) {
            while ((next = shadowOf(any).getNextStartedActivityForResult()) != null) {
                started.add(next);
            }
            while (shadowOf(any).getNextStartedActivity() != null) {
                // the same intents, already taken above
            }
        }
        Collections.reverse(started);
        for (ShadowActivity.IntentForResult s : started) {
            start(s.intent, s.requestCode);
        }
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            Class<?> cls = appClass(service.getComponent());
            if (cls != null) {
                Robolectric.buildService(cls.asSubclass(Service.class), service).create().startCommand(0, 1);
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (i < stack.size() && stack.get(i).controller.get().isFinishing()) {
                finish(i);
            }
        }
    }

    private Class<?> appClass(ComponentName component) {
        if (component == null) {
            return null;
        }
        try {
            return Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private void start(Intent intent, int requestCode) {
        Class<?> cls = appClass(intent.getComponent());
        if (cls == null) {
            external.add(intent);
            if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) && !stack.isEmpty()) {
                // the other app's screen covers the app, then the user comes back to it
                stack.get(stack.size() - 1).controller.pause().stop().restart().resume();
            }
            return;
        }
        int launchMode = ActivityInfo.LAUNCH_MULTIPLE;
        try {
            launchMode = RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (Exception e) {
            // not declared: standard
        }
        boolean single = launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        int found = -1;
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).controller.get().getClass() == cls) {
                found = i;
            }
        }
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                || launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        if (found >= 0 && (clearTop || (single && found == stack.size() - 1))) {
            boolean stopped = found < stack.size() - 1;
            while (stack.size() - 1 > found) {
                destroy(stack.remove(stack.size() - 1));
            }
            if (single) {
                ActivityController<? extends Activity> c = stack.get(found).controller;
                if (stopped) {
                    c.restart();
                } else {
                    c.pause();
                }
                c.newIntent(intent);
                c.resume();
                return;
            }
            destroy(stack.remove(found));
        }
        Activity caller = top();
        if (caller != null && !caller.isFinishing()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1).controller;
            below.pause();
            stack.add(new Entry(build(cls, intent), caller, requestCode));
            below.stop();
        } else {
            stack.add(new Entry(build(cls, intent), caller, requestCode));
        }
    }

    private void finish(int index) {
        Entry entry = stack.remove(index);
        boolean wasTop = index == stack.size();
        if (wasTop && (Boolean) ReflectionHelpers.getField(entry.controller.get(), "mResumed")) {
            entry.controller.pause();
        }
        ActivityController<? extends Activity> below = wasTop && !stack.isEmpty()
                && !stack.get(stack.size() - 1).controller.get().isFinishing()
                ? stack.get(stack.size() - 1).controller : null;
        if (below != null) {
            below.restart();
        }
        if (entry.caller != null && entry.requestCode >= 0) {
            ShadowActivity finished = shadowOf(entry.controller.get());
            shadowOf(entry.caller).callOnActivityResult(entry.requestCode, finished.getResultCode(),
                    finished.getResultIntent());
        }
        if (below != null && !below.get().isFinishing()) {
            // Android resumes no activity that finished on the result: step() then destroys it
            below.resume();
        }
        destroy(entry);
    }

    /** The system ends the app: its activities are destroyed, top first. */
    public void finishAll() {
        while (!stack.isEmpty()) {
            destroy(stack.remove(stack.size() - 1));
        }
    }

    /** Takes the activity from the state it is in to destroyed, as the system would (no second onPause). */
    private void destroy(Entry entry) {
        Activity a = entry.controller.get();
        if (ReflectionHelpers.<Boolean>getField(a, "mResumed")) {
            entry.controller.pause();
        }
        if (!ReflectionHelpers.<Boolean>getField(a, "mStopped")) {
            entry.controller.stop();
        }
        entry.controller.destroy();
    }

    /**
     * A tag touched to the phone, dispatched as Android's NFC service does: to the activity that asked for
     * tags in the foreground, else to the activity whose NDEF_DISCOVERED filter matches the tag's first record.
     */
    public void touch(NfcTag nfc) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent found = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, nfc.tag())
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {nfc.message});
        ShadowNfcAdapter adapter = shadowOf(NfcAdapter.getDefaultAdapter(app));
        if (adapter.getEnabledActivity() != null && adapter.getEnabledActivity() == top()) {
            adapter.getIntent().send(app, 0, found);
            return;
        }
        found.setData(nfc.message.getRecords()[0].toUri()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityInfo a = app.getPackageManager().resolveActivity(found, 0).activityInfo;
        start(found.setClassName(a.packageName, a.name), -1);
    }

    /** A widget of the provider put on the home screen: Android binds an id to it and has the provider draw it. */
    public int addWidget(Class<? extends AppWidgetProvider> provider) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, provider);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = name;
        XmlResourceParser xml = app.getResources().getXml(app.getPackageManager().getReceiverInfo(name,
                PackageManager.GET_META_DATA).metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        while (xml.next() != XmlResourceParser.START_TAG) {
            // to the provider element
        }
        info.initialLayout = xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        widgets.addInstalledProvider(info);
        int id = ++widgetIds;
        widgets.bindAppWidgetId(id, name);
        // to this provider only: Robolectric would also give it to the other one whose filter has the action
        provider.newInstance().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(name)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        return id;
    }

    /** The widget as the home screen shows it. */
    public View widget(int id) {
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(id);
    }

    /** The expanded notification of that id as the status bar shows it, or null. */
    public View notification(int id) {
        Application app = RuntimeEnvironment.getApplication();
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
        return n == null ? null : n.bigContentView.apply(app, new FrameLayout(app));
    }

    /** The user swipes the notification away: Android removes it and sends its delete intent. */
    public void dismissNotification(int id) throws Exception {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        PendingIntent delete = shadowOf(manager).getNotification(id).deleteIntent;
        manager.cancel(id);
        delete.send();
    }

    /** The app's alarm for the receiver falls due: Android sends its PendingIntent. False if none is set. */
    public boolean alarm(Class<? extends BroadcastReceiver> receiver) throws Exception {
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                alarms.fireAlarm(a);
                return true;
            }
        }
        return false;
    }

    /** The window views from the front: popup windows, showing dialogs, then the top activity. */
    public List<View> windows() {
        List<View> roots = new ArrayList<>();
        Object global = ReflectionHelpers.callStaticMethod(View.class.getClassLoader(), "android.view.WindowManagerGlobal",
                "getInstance");
        for (View v : ReflectionHelpers.<List<View>>getField(global, "mViews")) {
            int type = ((WindowManager.LayoutParams) v.getLayoutParams()).type;
            if (type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW) {
                roots.add(0, v);
            }
        }
        List<Dialog> dialogs = new ArrayList<>(ShadowDialog.getShownDialogs());
        Collections.reverse(dialogs);
        for (Dialog d : dialogs) {
            Context c = d.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (d.isShowing() && d.getWindow() != null && (!(c instanceof Activity) || c == top())
                    && !roots.contains(d.getWindow().getDecorView())) {
                roots.add(d.getWindow().getDecorView());
            }
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    /** Texts of the shown text views, front window first. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View root : windows()) {
            collect(root, out);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            String t = String.valueOf(((TextView) v).getText()).trim();
            if (!t.isEmpty()) {
                out.add(t);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Taps the frontmost shown view whose text is the given one: a list row, or its clickable parent. */
    public void tap(String text) {
        for (View root : windows()) {
            View v = find(root, text);
            if (v != null) {
                tap(v);
                return;
            }
        }
        throw new AssertionError("no \"" + text + "\" on screen: " + texts());
    }

    /**
     * A finger's tap on the view, once it is scrolled into view: down and up at its centre, through the window
     * that shows it, so a control covered by another part of the window does not get it. The main thread then
     * handles what the tap queued, as it would before the next touch. The home screen's widgets and the
     * status bar's notification are the host's own, in no window of the app: their views are clicked.
     */
    public void tap(View v) {
        if (!v.isAttachedToWindow()) {
            press(v);
            shadowOf(Looper.getMainLooper()).idle();
            return;
        }
        scrollIntoView(v);
        int[] at = centre(v);
        long down = SystemClock.uptimeMillis();
        touch(v.getRootView(), down, MotionEvent.ACTION_DOWN, at);
        touch(v.getRootView(), down, MotionEvent.ACTION_UP, at);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration() + 50));
    }

    /** The user scrolls the view's scroll view or list until the view shows whole. */
    private static void scrollIntoView(View v) {
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
            if (c.getParent() instanceof AbsListView) {
                AbsListView list = (AbsListView) c.getParent();
                int[] in = new int[2], of = new int[2];
                v.getLocationInWindow(in);
                list.getLocationInWindow(of);
                int below = in[1] - of[1] + v.getHeight() - (list.getHeight() - list.getPaddingBottom());
                int above = list.getPaddingTop() - (in[1] - of[1]);
                if (below > 0 || above > 0) {
                    list.scrollListBy(below > 0 ? below : -above);
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
        }
    }

    private void press(View v) {
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.isClickable()) {
                c.performClick();
                return;
            }
        }
        throw new AssertionError("nothing to tap at " + v);
    }

    /** A finger held on the view for ms milliseconds (a long press when long enough), then lifted. */
    public void hold(View v, long ms) {
        scrollIntoView(v);
        int[] at = centre(v);
        View window = v.getRootView();
        long down = SystemClock.uptimeMillis();
        touch(window, down, MotionEvent.ACTION_DOWN, at);
        run(ms);
        touch(window, down, MotionEvent.ACTION_UP, at);
        run(300);
    }

    /** A finger put on one view, moved in steps onto another and lifted there. */
    public void drag(View from, View to) {
        scrollIntoView(from);
        int[] a = centre(from), b = centre(to);
        View window = from.getRootView();
        long down = SystemClock.uptimeMillis();
        touch(window, down, MotionEvent.ACTION_DOWN, a);
        for (int i = 1; i <= 5; i++) {
            run(20);
            touch(window, down, MotionEvent.ACTION_MOVE, new int[] {a[0] + (b[0] - a[0]) * i / 5, a[1] + (b[1] - a[1]) * i / 5});
        }
        touch(window, down, MotionEvent.ACTION_UP, b);
        run(300);
    }

    private static int[] centre(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new int[] {at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2};
    }

    /** The window gets the whole gesture, even once a list has rebound or dropped the touched row. */
    private static void touch(View window, long down, int action, int[] at) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0], at[1], 0);
        window.dispatchTouchEvent(e);
        e.recycle();
    }

    private static View find(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Robolectric runs view animations without frames and leaves removed views drawn when they end. */
    private static void endFinishedAnimations(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            List<View> gone = ReflectionHelpers.getField(g, "mDisappearingChildren");
            boolean ended = gone != null;
            for (View child : gone == null ? new ArrayList<View>() : gone) {
                ended &= child.getAnimation() == null;
            }
            if (ended) {
                g.clearDisappearingChildren();
            }
            for (int i = 0; i < g.getChildCount(); i++) {
                endFinishedAnimations(g.getChildAt(i));
            }
        }
    }

    /** Draws the front window into a PNG file (needs Robolectric's native graphics). */
    public void png(File file) throws Exception {
        View root = windows().get(0);
        endFinishedAnimations(root);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
