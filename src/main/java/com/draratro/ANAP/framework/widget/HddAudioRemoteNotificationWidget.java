/*
 * Shows a media-control notification for a remote audio device and handles the button broadcasts
 * it sends back. Each button carries a PendingIntent with one of nine action strings, and
 * onReceive passes known ones to doAction. doAction either stops the refresh loop (delete) or
 * starts a worker thread that sends the command through CommonControl, then refreshes WidgetUtil's
 * shared state and redraws. startNotification builds a collapsed and an expanded RemoteViews,
 * wires their clicks, fills them with player data or a default view, and posts them. Every post
 * re-arms a 10 second alarm whose Update broadcast repeats the cycle until the notification is
 * dismissed.
 */
package com.draratro.ANAP.framework.widget;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;

import com.draratro.ANAP.framework.MainActivity;
import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.HAP.HDDAudioRemote.R;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.PlayingAudioInfo;

public class HddAudioRemoteNotificationWidget extends BroadcastReceiver {
    /**
     * Lazily created instance handed out by getInstance. State that must be shared between this
     * instance and any other instance of the receiver is kept in the static fields below, because
     * statics are common to all instances.
     */
    private static HddAudioRemoteNotificationWidget mInstance = null;
    /**
     * The PendingIntent of the currently armed refresh alarm. setAlarm overwrites it on every
     * post, and the delete branch of doAction uses it to cancel both the intent and the alarm.
     */
    private static PendingIntent mUpdatePendingIntent = null;
    /**
     * The worker started by the latest doAction call. A user press interrupts it before starting
     * the next one, and the delete branch interrupts and clears it.
     */
    private static Thread mThread = null;
    /**
     * Elapsed-realtime base read when the alarm is armed; the trigger time is this value plus the
     * interval in milliseconds.
     */
    private static long mTimerMills = 0;
    /**
     * Set around each mute or volume command, so that a second worker reaching a mute or volume
     * branch while one is in flight skips that command and only refreshes.
     */
    private static boolean mIsChangingVolume = false;
    /**
     * The same id is given to the Notification.Builder and to the NotificationChannel created
     * before posting, so the two must stay equal.
     */
    private final String mChannelId = "HddAudioRemoteNotification";
    /**
     * Each of these nine strings is set as both action and type on a button intent. isWidgetAction
     * accepts only these, and getActionFilter maps the numbers 1 to 9 onto them for the
     * comparisons in doAction.
     */
    final String mPrevFilter = "com.draratro.ANAP.framework.widget.HddAudioRemoteNotificationWidget.PREV_BUTTON";
    final String mPlayFilter = "com.draratro.ANAP.framework.widget.HddAudioRemoteNotificationWidget.PLAY_BUTTON";
    final String mNextFilter = "com.draratro.ANAP.framework.widget.HddAudioRemoteNotificationWidget.NEXT_BUTTON";
    final String mMuteFilter = "com.draratro.ANAP.framework.widget.HddAudioRemoteNotificationWidget.MUTE_BUTTON";
    final String mVolUpFilter = "com.draratro.ANAP.framework.widget.HddAudioRemoteNotificationWidget.VOL_UP_BUTTON";
    final String mVolDownFilter = "com.draratro.ANAP.framework.widget.HddAudioRemoteNotificationWidget.VOL_DOWN_BUTTON";
    final String mUpdateFilter = "com.draratro.ANAP.framework.widget.HddAudioRemoteNotificationWidget.UPDATE";
    final String mDeleteFilter = "com.draratro.ANAP.framework.widget.HddAudioRemoteNotificationWidget.DELETE";
    final String mPowerFilter = "com.draratro.ANAP.framework.widget.HddAudioRemoteNotificationWidget.POWER";
    /**
     * Colour for the notification and the view backgrounds. setRemoteViewPlayerVisibility derives
     * it from the cover-art colour, and setDefaultView sets a fixed grey. notifyNotificationWidget
     * then reads it, so one of them must run before each post.
     */
    private int mNotificationColor;
    /**
     * True only when the current broadcast carried the Timer extra, which only setAlarm's intent
     * sets. The worker reads this field while it runs, not a copy taken when it starts.
     */
    private boolean mIsTimer = false;
    /**
     * Held by the worker for its whole command and refresh sequence, so the body of a second
     * worker started from this instance waits until the first ends.
     */
    private Object mLock = new Object();
    /**
     * Request code shared by every button PendingIntent. They stay distinct because each has its
     * own action and type; the timer uses its own code so it never replaces a button intent.
     */
    private int APPWIDGETID_BUTTON_NOTIFICATION = 1001;
    private int APPWIDGETID_TIMER_NOTIFICATION = 1002;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static HddAudioRemoteNotificationWidget getInstance() {
        if (mInstance == null) {
            mInstance = new HddAudioRemoteNotificationWidget();
        }
        return mInstance;
    }

    /**
     * Entry point for broadcasts from the notification buttons, the delete intent and the refresh
     * alarm. Null intents and actions outside the nine filters are ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null){
            final String action = intent.getAction();
            if (isWidgetAction(action)) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // Button intents carry only the "Notification" extra, so their bundle is
                    // non-null and Timer falls back to false; only the alarm intent sets it to
                    // true. When the bundle is null, mIsTimer keeps its previous value.
                    mIsTimer = extras.getBoolean("Timer", false);
                    if (mIsTimer) {
                        DevLog.i("doAction TimerAction");
                    }
                }
                doAction(context, action);
            }
        }
    }

    /**
     * Runs the action named by one of the nine filter strings. Delete is handled at once on the
     * calling thread; every other action runs on a new worker thread, because the refresh rounds
     * sleep for seconds.
     */
    public void doAction(final Context context, final String action) {
        // Number 8 is the delete filter, used as the notification's delete intent. Without this
        // teardown the 10 second alarm would keep posting the notification again after the user
        // removed it.
        if (action.equals(getActionFilter(8))) {
            DevLog.i("Delete Notification !!!!");
            if (mThread != null) {
                mThread.interrupt();
                mThread = null;
            }
            if (mUpdatePendingIntent != null) {
                // Both the PendingIntent and the alarm that holds it are cancelled, and the static
                // is cleared so that a later post starts a fresh alarm.
                mUpdatePendingIntent.cancel();
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                am.cancel(mUpdatePendingIntent);
                mUpdatePendingIntent = null;
            }
        } else {
            // A user press interrupts the running worker, and its new worker waits for it to end,
            // so only one command and refresh sequence is active. A timer tick does not stop a
            // worker that is already running. Its new worker waits on mLock instead.
            final Thread prevThread = (mThread != null && mIsTimer == false) ? mThread : null;
            if (prevThread != null) {
                prevThread.interrupt();
                mThread = null;
            }

            // Every call replaces mThread with a new worker. The previous worker is kept only in
            // prevThread, and only for user presses.
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // A newer press that interrupts this wait still lets the previous worker end
                    // first; the interrupt is then kept so this worker stops early.
                    boolean isInterrupted = false;
                    // join is retried in a loop because an interrupt ends a single join early
                    // while prevThread may still be alive.
                    while (prevThread != null && prevThread.isAlive()) {
                        try {
                            prevThread.join();
                        } catch (InterruptedException e) {
                            isInterrupted = true;
                        }
                    }
                    if (isInterrupted) {
                        Thread.currentThread().interrupt();
                    }
                    synchronized (mLock) {
                        // With no connection, isDefault is true, so setDefaultView shows only the
                        // app name and icon, without the connecting or power controls, and still
                        // posts and re-arms the alarm.
                        if (WidgetUtil.isExistConnection(context) == false) {
                            startNotification(context, false, true);
                        } else {
                            final boolean isNeedGetData = true;
                            // Called with the data flag before isConnectedStatus is checked. The
                            // branch chosen below depends on the state WidgetUtil holds after this
                            // call.
                            WidgetUtil.getPowerStatus(context, isNeedGetData);

                            if (WidgetUtil.isConnectedStatus()) {
                                // The volume and mute branches set this to false, so their
                                // follow-up refreshes pass false to getWidgetInfo; every other
                                // command refreshes with true.
                                boolean isGetPlayingContentInfo = true;
                                // Becomes true only when setPowerStatus reports success. It then
                                // skips polling in the refresh loop and makes startNotification
                                // draw the connecting view.
                                boolean isTurnOn = false;

                                if (action.equals(getActionFilter(1))) {
                                    DevLog.i("Button1 Clicked");
                                    CommonControl.setPlayPreviousContent(context);
                                } else if (action.equals(getActionFilter(2))) {
                                    DevLog.i("Button2 Clicked");
                                    // Power status 1 sends a pause. Status 0 or -2 sends a power
                                    // change to Common.POWER_STATUS_PLAY instead. Any other value
                                    // sends nothing, but the notification is still refreshed
                                    // below.
                                    if (WidgetUtil.getPowerStatus(context) == 1) {
                                        CommonControl.pausePlayingContent(context);
                                    } else if (WidgetUtil.getPowerStatus(context) == 0
                                            || WidgetUtil.getPowerStatus(context) == -2) {
                                        boolean ret = CommonControl.setPowerStatus(context, Common.POWER_STATUS_PLAY);
                                        if (ret) {
                                            isTurnOn = true;
                                        }
                                    }
                                } else if (action.equals(getActionFilter(3))) {
                                    DevLog.i("Button3 Clicked");
                                    CommonControl.setPlayNextContent(context);
                                } else if (action.equals(getActionFilter(4))) {
                                    DevLog.i("Button4 Clicked");
                                    // Mute mapping, traced: a state of "off" sends "on", "toggle"
                                    // sends an empty string, and any other value, such as "on",
                                    // sends "off". While another volume command is in flight,
                                    // nothing is sent and the refresh keeps
                                    // isGetPlayingContentInfo true.
                                    if (mIsChangingVolume == false) {
                                        mIsChangingVolume = true;
                                        String muteStatus = "off";
                                        if (WidgetUtil.getMuteState().equals("off")) {
                                            muteStatus = "on";
                                        } else if (WidgetUtil.getMuteState().equals("toggle")) {
                                            muteStatus = "";
                                        }
                                        CommonControl.setAudioMute(context, muteStatus);
                                        mIsChangingVolume = false;
                                        isGetPlayingContentInfo = false;
                                    }
                                } else if (action.equals(getActionFilter(5))) {
                                    if (mIsChangingVolume == false) {
                                        // On Spilitoso devices the step sent is forced to 1. On
                                        // others the stored step from getChangeVolumeUp is sent
                                        // unchanged, whatever its size.
                                        if (WidgetUtil.isSpilitoso(context)) {
                                            if(WidgetUtil.getChangeVolumeUp() != 1) {
                                                WidgetUtil.setChangeVolumeUp(1);
                                            }
                                        }
                                        DevLog.i("Button5 Clicked ChangeVolumeUp = " + WidgetUtil.getChangeVolumeUp());
                                        mIsChangingVolume = true;
                                        CommonControl.setAudioVolume(context, WidgetUtil.getChangeVolumeUp());
                                        mIsChangingVolume = false;
                                        isGetPlayingContentInfo = false;
                                    }
                                } else if (action.equals(getActionFilter(6))) {
                                    if (mIsChangingVolume == false) {
                                        if (WidgetUtil.isSpilitoso(context)) {
                                            // Mirror of the volume-up branch: Spilitoso devices
                                            // always send a step of -1, and others send the stored
                                            // getChangeVolumeDown value.
                                            if(WidgetUtil.getChangeVolumeDown() != -1) {
                                                WidgetUtil.setChangeVolumeDown(-1);
                                            }
                                        }
                                        DevLog.i("Button6 Clicked ChangeVolumeDown = " + WidgetUtil.getChangeVolumeDown());
                                        mIsChangingVolume = true;
                                        CommonControl.setAudioVolume(context, WidgetUtil.getChangeVolumeDown());
                                        mIsChangingVolume = false;
                                        isGetPlayingContentInfo = false;
                                    }
                                } else if (action.equals(getActionFilter(9))) {
                                    // The power button acts only at status 0 or -2, sending
                                    // Common.POWER_STATUS_POWERON. At any other status the branch
                                    // only leads to the refresh loop.
                                    if (WidgetUtil.getPowerStatus(context) == 0
                                            || WidgetUtil.getPowerStatus(context) == -2) {
                                        boolean ret = CommonControl.setPowerStatus(context, Common.POWER_STATUS_POWERON);
                                        if (ret) {
                                            isTurnOn = true;
                                        }
                                    }
                                } else if (action.equals(getActionFilter(7))) {
                                } else {
                                    DevLog.i("Bad action = " + action);
                                    // Returns before any refresh, so the notification stays as it
                                    // was last drawn.
                                    return;
                                }

                                // Refresh the notification a few times so it catches up with the device state
                                int limit_count = 5;
                                // Traced timing: a user press runs 5 rounds of a 500 ms wait, a
                                // data fetch, a redraw and a 1000 ms wait, about 7.5 s in all. A
                                // timer tick runs a single round with no 500 ms wait, about 1 s.
                                if (mIsTimer) {
                                    limit_count = 1;
                                }
                                for (int i = 0; i < limit_count; i++) {
                                    // Polling is skipped after a successful power-on, and also
                                    // once the connection drops during the loop. The redraw still
                                    // happens, and startNotification then picks the connecting or
                                    // default view.
                                    if (isTurnOn == false
                                            && WidgetUtil.isConnectedStatus()) {
                                        if (mIsTimer == false) {
                                            try {
                                                Thread.sleep(500L);
                                            } catch (InterruptedException e) {
                                                // An interrupt from a newer user press ends this
                                                // loop. The last drawn notification and its alarm
                                                // stay in place.
                                                break;
                                            }
                                        }
                                        WidgetUtil.getWidgetInfo(context, isGetPlayingContentInfo);
                                    }

                                    // Each redraw posts through notifyNotificationWidget, which
                                    // re-arms the 10 s alarm, so a 5-round press pushes the next
                                    // timer tick back each round.
                                    startNotification(context, isTurnOn);
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        break;
                                    }
                                }
                            } else {
                                // The power query ran but the device is not connected: isDefault
                                // is false here, so setDefaultView draws the power-dependent
                                // variant for the status just read.
                                startNotification(context, false);
                            }
                        }
                    }
                }
            });
            mThread.start();
        }
    }

    /**
     * Builds an explicit broadcast back to this class. FLAG_UPDATE_CURRENT means a later call for
     * the same action replaces the extras of the existing PendingIntent instead of creating
     * another one.
     */
    private PendingIntent createNotificationPendingIntent(Context context, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        intent.setType(action);

        // onReceive never reads this flag, but it ensures the extras bundle exists, so that Timer
        // reads as false for button presses.
        intent.putExtra("Notification", true);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, APPWIDGETID_BUTTON_NOTIFICATION, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        return pendingIntent;
    }

    public void startNotification(Context context) {
        // Draws the player or power view with no connecting state.
        startNotification(context, false);
    }

    /**
     * Seeds WidgetUtil's shared state from the caller's data, then redraws. initPlayingAudioInfo
     * runs before copy so the shared info object is reset before it is filled.
     */
    public void startNotification(Context context, PlayingAudioInfo audioInfo, int powerStatus, int volume, String muteStatus) {
        WidgetUtil.initPlayingAudioInfo();
        WidgetUtil.getPlayingAudioInfo().copy(audioInfo);
        WidgetUtil.setPowerStatus(powerStatus);
        WidgetUtil.setGetMuteState(muteStatus);
        startNotification(context, false);
    }

    public void startNotification(Context context, boolean isTurnOn) {
        startNotification(context, isTurnOn, false);
    }

    /**
     * Builds both views and posts them. The player view is chosen only when not turning on, not
     * forced to default, connected, and the playing state is not 102. Every other case goes to
     * setDefaultView, which posts on its own.
     */
    public void startNotification(Context context, boolean isTurnOn, boolean isDefault) {
        RemoteViews simpleRemoteView = null;
        // From API N the collapsed view uses the simple layout inside the decorated style; older
        // releases use the legacy layout as the whole content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            simpleRemoteView = new RemoteViews(context.getPackageName(), R.layout.mini_player_widget_notification_simple);
        } else {
            simpleRemoteView = new RemoteViews(context.getPackageName(), R.layout.mini_player_widget_notification_lagacy);
        }
        RemoteViews bigRemoteView = new RemoteViews(context.getPackageName(), R.layout.mini_player_widget_notification);

        // Runs first because it attaches all click intents and resets the update and device areas.
        // The steps after it only change visibility and content, and setDefaultView may hide what
        // this step showed.
        initRemoteView(context, simpleRemoteView, bigRemoteView);
        setRemoteViewVolumeVisibility(context, simpleRemoteView, bigRemoteView);

        if (!isTurnOn && !isDefault && WidgetUtil.isConnectedStatus() && WidgetUtil.getPlayingAudioInfo().getState() != 102) {
            setRemoteViewPlayerVisibility(context, simpleRemoteView, bigRemoteView);
            notifyNotificationWidget(context, simpleRemoteView, bigRemoteView);
        } else {
            setDefaultView(context, simpleRemoteView, bigRemoteView, isTurnOn, isDefault);
        }
    }

    /**
     * Gives both views the same click targets. The cover image opens MainActivity, the transport,
     * volume, update and power buttons broadcast back here, and update is shown while the device
     * area is hidden by default.
     */
    private void initRemoteView(Context context, RemoteViews simpleRemoteView, RemoteViews bigRemoteView) {
        simpleRemoteView.setViewVisibility(R.id.update, View.VISIBLE);
        simpleRemoteView.setViewVisibility(R.id.device, View.GONE);
        bigRemoteView.setViewVisibility(R.id.update, View.VISIBLE);
        bigRemoteView.setViewVisibility(R.id.device, View.GONE);

        Intent intent = new Intent(context, MainActivity.class);
        // Request code 0 and no extras, so every redraw reuses the same activity PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE);
        simpleRemoteView.setOnClickPendingIntent(R.id.miniJacket, pendingIntent);
        bigRemoteView.setOnClickPendingIntent(R.id.miniJacket, pendingIntent);

        simpleRemoteView.setOnClickPendingIntent(R.id.controlPrev, createNotificationPendingIntent(context, mPrevFilter));
        bigRemoteView.setOnClickPendingIntent(R.id.controlPrev, createNotificationPendingIntent(context, mPrevFilter));
        simpleRemoteView.setOnClickPendingIntent(R.id.controlPlay, createNotificationPendingIntent(context, mPlayFilter));
        bigRemoteView.setOnClickPendingIntent(R.id.controlPlay, createNotificationPendingIntent(context, mPlayFilter));
        simpleRemoteView.setOnClickPendingIntent(R.id.controlNext, createNotificationPendingIntent(context, mNextFilter));
        bigRemoteView.setOnClickPendingIntent(R.id.controlNext, createNotificationPendingIntent(context, mNextFilter));

        int volMuteResId = R.id.volume1;
        int volUpResId = R.id.volumeUp1;
        int volDownResId = R.id.volumeDown1;
        // Allegro devices use the second set of volume button ids, and all other devices the first
        // set, so only one set gets click intents per redraw.
        if (WidgetUtil.isAllegro(context)) {
            volMuteResId = R.id.volume2;
            volUpResId = R.id.volumeUp2;
            volDownResId = R.id.volumeDown2;
        }
        simpleRemoteView.setOnClickPendingIntent(volMuteResId, createNotificationPendingIntent(context, mMuteFilter));
        bigRemoteView.setOnClickPendingIntent(volMuteResId, createNotificationPendingIntent(context, mMuteFilter));
        simpleRemoteView.setOnClickPendingIntent(volUpResId, createNotificationPendingIntent(context, mVolUpFilter));
        bigRemoteView.setOnClickPendingIntent(volUpResId, createNotificationPendingIntent(context, mVolUpFilter));
        simpleRemoteView.setOnClickPendingIntent(volDownResId, createNotificationPendingIntent(context, mVolDownFilter));
        bigRemoteView.setOnClickPendingIntent(volDownResId, createNotificationPendingIntent(context, mVolDownFilter));

        simpleRemoteView.setOnClickPendingIntent(R.id.update, createNotificationPendingIntent(context, mUpdateFilter));
        bigRemoteView.setOnClickPendingIntent(R.id.update, createNotificationPendingIntent(context, mUpdateFilter));
        simpleRemoteView.setOnClickPendingIntent(R.id.device_power, createNotificationPendingIntent(context, mPowerFilter));
        bigRemoteView.setOnClickPendingIntent(R.id.device_power, createNotificationPendingIntent(context, mPowerFilter));
    }

    /**
     * Allegro devices show the Allegro volume group with the volume text and mute icon, and
     * Spilitoso devices show the Spilitoso group; all others hide both. The simple view's groups
     * are set only below API N, where the legacy layout is used.
     */
    private void setRemoteViewVolumeVisibility(Context context, RemoteViews simpleRemoteView, RemoteViews bigRemoteView) {
        if (WidgetUtil.isAllegro(context)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                simpleRemoteView.setViewVisibility(R.id.volumeAllegro, View.VISIBLE);
                simpleRemoteView.setViewVisibility(R.id.volumeSpiritoso, View.GONE);
            }
            bigRemoteView.setViewVisibility(R.id.volumeAllegro, View.VISIBLE);
            bigRemoteView.setViewVisibility(R.id.volumeSpiritoso, View.GONE);

            simpleRemoteView.setTextViewText(R.id.volumeLabel2, WidgetUtil.getVolume());
            bigRemoteView.setTextViewText(R.id.volumeLabel2, WidgetUtil.getVolume());

            int muteResId = R.drawable.widget_vol_muteing;
            // Only a mute state of exactly "off" shows the normal volume icon; "on", "toggle" or
            // any other value shows the muting icon.
            if (WidgetUtil.getMuteState().equals("off")) {
                muteResId = R.drawable.widget_vol;
            }
            simpleRemoteView.setImageViewResource(R.id.volume2, muteResId);
            bigRemoteView.setImageViewResource(R.id.volume2, muteResId);
        } else if (WidgetUtil.isSpilitoso(context)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                simpleRemoteView.setViewVisibility(R.id.volumeAllegro, View.GONE);
                simpleRemoteView.setViewVisibility(R.id.volumeSpiritoso, View.VISIBLE);
            }
            bigRemoteView.setViewVisibility(R.id.volumeAllegro, View.GONE);
            bigRemoteView.setViewVisibility(R.id.volumeSpiritoso, View.VISIBLE);
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                simpleRemoteView.setViewVisibility(R.id.volumeAllegro, View.GONE);
                simpleRemoteView.setViewVisibility(R.id.volumeSpiritoso, View.GONE);
            }
            bigRemoteView.setViewVisibility(R.id.volumeAllegro, View.GONE);
            bigRemoteView.setViewVisibility(R.id.volumeSpiritoso, View.GONE);
        }
    }

    /**
     * Fills both views from the shared PlayingAudioInfo: background marker, title, album and
     * artist (expanded view only), cover art and colour. It then shows the transport controls for
     * non-radio sources or the radio text line, falling back to setDefaultView for some states.
     */
    private void setRemoteViewPlayerVisibility(Context context, RemoteViews simpleRemoteView, RemoteViews bigRemoteView) {
        // The marker is shown only for the service name "radiko" and hidden for every other
        // service, so a previous value never lingers.
        if (WidgetUtil.getPlayingAudioInfo().getServiceName().equals("radiko")) {
            simpleRemoteView.setViewVisibility(R.id.miniRadikoBg, View.VISIBLE);
            bigRemoteView.setViewVisibility(R.id.miniRadikoBg, View.VISIBLE);
        } else {
            simpleRemoteView.setViewVisibility(R.id.miniRadikoBg, View.GONE);
            bigRemoteView.setViewVisibility(R.id.miniRadikoBg, View.GONE);
        }

        simpleRemoteView.setTextViewText(R.id.miniTrackTitle, WidgetUtil.getPlayingAudioInfo().getTrackName());
        bigRemoteView.setTextViewText(R.id.miniTrackTitle, WidgetUtil.getPlayingAudioInfo().getTrackName());
        float textSize = context.getResources().getDimensionPixelSize(R.dimen.widget_notification_player_title_text_size);
        WidgetUtil.setViewTextSize(simpleRemoteView, R.id.miniTrackTitle, textSize);
        WidgetUtil.setViewTextSize(bigRemoteView, R.id.miniTrackTitle, textSize);

        bigRemoteView.setTextViewText(R.id.miniAlbumName, WidgetUtil.getPlayingAudioInfo().getAlbumName());
        bigRemoteView.setViewVisibility(R.id.miniAlbumName, View.VISIBLE);
        bigRemoteView.setTextViewText(R.id.miniArtistName, WidgetUtil.getPlayingAudioInfo().getArtist());
        bigRemoteView.setViewVisibility(R.id.miniArtistName, View.VISIBLE);

        Drawable dw = WidgetUtil.getPlayingAudioInfo().getCoverArt();
        // A missing drawable or a drawable without a bitmap both fall back to the placeholder
        // cover from ImgID.
        if (dw != null) {
            Bitmap bm = ((BitmapDrawable) dw).getBitmap();
            if (bm != null) {
                simpleRemoteView.setImageViewBitmap(R.id.miniJacket, bm);
                bigRemoteView.setImageViewBitmap(R.id.miniJacket, bm);
            } else {
                simpleRemoteView.setImageViewResource(R.id.miniJacket, ImgID.WIDGET_ALBUM_COVERART);
                bigRemoteView.setImageViewResource(R.id.miniJacket, ImgID.WIDGET_ALBUM_COVERART);
            }
        } else {
            simpleRemoteView.setImageViewResource(R.id.miniJacket, ImgID.WIDGET_ALBUM_COVERART);
            bigRemoteView.setImageViewResource(R.id.miniJacket, ImgID.WIDGET_ALBUM_COVERART);
        }

        int colorPickA = WidgetUtil.getPlayingAudioInfo().getColorPickedA();
        int colorPickR = WidgetUtil.getPlayingAudioInfo().getColorPickedR();
        int colorPickG = WidgetUtil.getPlayingAudioInfo().getColorPickedG();
        int colorPickB = WidgetUtil.getPlayingAudioInfo().getColorPickedB();
        // Packs the picked components into one ARGB int. For example A=255, R=30, G=60, B=90 gives
        // 0xFF1E3C5A, which is used both as the notification colour and as the view backgrounds.
        mNotificationColor = Color.argb(colorPickA, colorPickR, colorPickG, colorPickB);
        WidgetUtil.setWidgetBackground(mNotificationColor, simpleRemoteView);
        WidgetUtil.setWidgetBackground(mNotificationColor, bigRemoteView);

        String playbackType = WidgetUtil.getPlayingAudioInfo().getPlaybackType();
        if (!WidgetUtil.isRadio()) {
            simpleRemoteView.setViewVisibility(R.id.control, View.VISIBLE);
            bigRemoteView.setViewVisibility(R.id.control, View.VISIBLE);

            int status = WidgetUtil.getPlayingAudioInfo().getState();
            // State 102, and a track id of -1 for any service other than "spotify_connect", both
            // fall back to the default view. setDefaultView then replaces the colour with grey and
            // posts.
            if (status == 102) {
                setDefaultView(context, simpleRemoteView, bigRemoteView);
            } else {
                if (WidgetUtil.getPlayingAudioInfo().getTrackId() == -1 && !WidgetUtil.getPlayingAudioInfo().getServiceName().equals("spotify_connect")) {
                    setDefaultView(context, simpleRemoteView, bigRemoteView);
                } else {
                    String artist = WidgetUtil.getPlayingAudioInfo().getArtist();
                    bigRemoteView.setTextViewText(R.id.miniArtistName, artist);
                    bigRemoteView.setViewVisibility(R.id.miniArtistName, View.VISIBLE);

                    String album = WidgetUtil.getPlayingAudioInfo().getAlbumName();
                    bigRemoteView.setTextViewText(R.id.miniAlbumName, album);
                    bigRemoteView.setViewVisibility(R.id.miniAlbumName, View.VISIBLE);

                    // The pause icon is used only at state 101; the play icon is used otherwise.
                    // The enabled and disabled variants get the same icon so either one matches
                    // when it is visible.
                    int resId = R.drawable.widget_player_play;
                    if (status == 101) {
                        resId = R.drawable.widget_player_pause;
                    }
                    simpleRemoteView.setImageViewResource(R.id.controlPlay, resId);
                    simpleRemoteView.setImageViewResource(R.id.controlPlayDisAllow, resId);
                    bigRemoteView.setImageViewResource(R.id.controlPlay, resId);
                    bigRemoteView.setImageViewResource(R.id.controlPlayDisAllow, resId);
                    boolean playAvailable = WidgetUtil.getPlayingAudioInfo().isPlayAvailable();
                    boolean pauseAvailable = WidgetUtil.getPlayingAudioInfo().isPauseAvailable();
                    // Availability table, traced. Play and pause both allowed: enabled. Play only:
                    // enabled only at state 103. Pause only: enabled only at state 101. Neither
                    // allowed: the disabled variant is shown.
                    if (playAvailable && pauseAvailable) {
                        simpleRemoteView.setViewVisibility(R.id.controlPlay, View.VISIBLE);
                        simpleRemoteView.setViewVisibility(R.id.controlPlayDisAllow, View.GONE);
                        bigRemoteView.setViewVisibility(R.id.controlPlay, View.VISIBLE);
                        bigRemoteView.setViewVisibility(R.id.controlPlayDisAllow, View.GONE);
                    } else if (playAvailable && !pauseAvailable) {
                        if (status == 103) {
                            simpleRemoteView.setViewVisibility(R.id.controlPlay, View.VISIBLE);
                            simpleRemoteView.setViewVisibility(R.id.controlPlayDisAllow, View.GONE);
                            bigRemoteView.setViewVisibility(R.id.controlPlay, View.VISIBLE);
                            bigRemoteView.setViewVisibility(R.id.controlPlayDisAllow, View.GONE);
                        } else {
                            simpleRemoteView.setViewVisibility(R.id.controlPlay, View.GONE);
                            simpleRemoteView.setViewVisibility(R.id.controlPlayDisAllow, View.VISIBLE);
                            bigRemoteView.setViewVisibility(R.id.controlPlay, View.GONE);
                            bigRemoteView.setViewVisibility(R.id.controlPlayDisAllow, View.VISIBLE);
                        }
                    } else if (!playAvailable && pauseAvailable) {
                        if (status == 101) {
                            simpleRemoteView.setViewVisibility(R.id.controlPlay, View.VISIBLE);
                            simpleRemoteView.setViewVisibility(R.id.controlPlayDisAllow, View.GONE);
                            bigRemoteView.setViewVisibility(R.id.controlPlay, View.VISIBLE);
                            bigRemoteView.setViewVisibility(R.id.controlPlayDisAllow, View.GONE);
                        } else {
                            simpleRemoteView.setViewVisibility(R.id.controlPlay, View.GONE);
                            simpleRemoteView.setViewVisibility(R.id.controlPlayDisAllow, View.VISIBLE);
                            bigRemoteView.setViewVisibility(R.id.controlPlay, View.GONE);
                            bigRemoteView.setViewVisibility(R.id.controlPlayDisAllow, View.VISIBLE);
                        }
                    } else {
                        simpleRemoteView.setViewVisibility(R.id.controlPlay, View.GONE);
                        simpleRemoteView.setViewVisibility(R.id.controlPlayDisAllow, View.VISIBLE);
                        bigRemoteView.setViewVisibility(R.id.controlPlay, View.GONE);
                        bigRemoteView.setViewVisibility(R.id.controlPlayDisAllow, View.VISIBLE);
                    }

                    // For playback type "inactive" the whole control row is hidden. The collapsed
                    // view uses GONE from API N and INVISIBLE before it, and the expanded view
                    // always uses INVISIBLE, which keeps its space.
                    if (playbackType.equals("inactive")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            simpleRemoteView.setViewVisibility(R.id.control, View.GONE);
                        } else {
                            simpleRemoteView.setViewVisibility(R.id.control, View.INVISIBLE);
                        }
                        bigRemoteView.setViewVisibility(R.id.control, View.INVISIBLE);
                    } else {
                        // Previous is enabled when either skipping back or seeking is available,
                        // so a source that only seeks still gets an active previous button.
                        if (WidgetUtil.getPlayingAudioInfo().isPrevAvailable() || WidgetUtil.getPlayingAudioInfo().isSeekAvailable()) {
                            simpleRemoteView.setViewVisibility(R.id.controlPrev, View.VISIBLE);
                            simpleRemoteView.setViewVisibility(R.id.controlPrevDisAllow, View.GONE);
                            bigRemoteView.setViewVisibility(R.id.controlPrev, View.VISIBLE);
                            bigRemoteView.setViewVisibility(R.id.controlPrevDisAllow, View.GONE);
                        } else {
                            simpleRemoteView.setViewVisibility(R.id.controlPrev, View.GONE);
                            simpleRemoteView.setViewVisibility(R.id.controlPrevDisAllow, View.VISIBLE);
                            bigRemoteView.setViewVisibility(R.id.controlPrev, View.GONE);
                            bigRemoteView.setViewVisibility(R.id.controlPrevDisAllow, View.VISIBLE);
                        }

                        if (WidgetUtil.getPlayingAudioInfo().isNextAvailable()) {
                            simpleRemoteView.setViewVisibility(R.id.controlNext, View.VISIBLE);
                            simpleRemoteView.setViewVisibility(R.id.controlNextDisAllow, View.GONE);
                            bigRemoteView.setViewVisibility(R.id.controlNext, View.VISIBLE);
                            bigRemoteView.setViewVisibility(R.id.controlNextDisAllow, View.GONE);
                        } else {
                            simpleRemoteView.setViewVisibility(R.id.controlNext, View.GONE);
                            simpleRemoteView.setViewVisibility(R.id.controlNextDisAllow, View.VISIBLE);
                            bigRemoteView.setViewVisibility(R.id.controlNext, View.GONE);
                            bigRemoteView.setViewVisibility(R.id.controlNextDisAllow, View.VISIBLE);
                        }
                    }
                }

            }
        } else {
            // The radio path hides the album line and reuses the artist line. It shows the program
            // title for "radiko", the stream info for "tunein" unless the playback type is
            // "download", and the description otherwise, with transport controls hidden.
            bigRemoteView.setViewVisibility(R.id.miniAlbumName, View.INVISIBLE);

            if (WidgetUtil.getPlayingAudioInfo().getServiceName().equals("radiko")) {
                String program = WidgetUtil.getPlayingAudioInfo().getProgramTitle();
                bigRemoteView.setTextViewText(R.id.miniArtistName, program);
            } else if (WidgetUtil.getPlayingAudioInfo().getServiceName().equals("tunein") && !playbackType.equals("download")) {
                String streamInfo = WidgetUtil.getPlayingAudioInfo().getStreamInfo();
                bigRemoteView.setTextViewText(R.id.miniArtistName, streamInfo);
            } else {
                String desc = WidgetUtil.getPlayingAudioInfo().getDesc();
                bigRemoteView.setTextViewText(R.id.miniArtistName, desc);
            }
            bigRemoteView.setViewVisibility(R.id.miniArtistName, View.VISIBLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                simpleRemoteView.setViewVisibility(R.id.control, View.GONE);
            } else {
                simpleRemoteView.setViewVisibility(R.id.control, View.INVISIBLE);
            }
            bigRemoteView.setViewVisibility(R.id.control, View.INVISIBLE);
        }
    }

    /**
     * Picks the small icon, builds the notification for the running API level, makes sure the
     * channel exists, posts under id 0 and re-arms the refresh alarm.
     */
    private void notifyNotificationWidget(Context context, RemoteViews simpleRemoteView, RemoteViews bigRemoteView) {
        String anapName = CommonPreference.getInstance().getAnapName(context);

        int resId = R.drawable.internalhdd_s1;
        // Allegro devices get internalhdd_s1 as the small icon; every other device gets
        // internalhdd_z1es.
        if (WidgetUtil.isAllegro(context) == false) {
            resId = R.drawable.internalhdd_z1es;
        }
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API O: colorized with mNotificationColor, both custom views inside the
            // decorated style, the stored device name as sub text, and public lock-screen
            // visibility. No content intent is set, so taps act only through the view click
            // intents.
            notification = new Notification.Builder(context, mChannelId).setChannelId(mChannelId).setColorized(true)
                    .setCustomContentView(simpleRemoteView).setCustomBigContentView(bigRemoteView)
                    .setStyle(new Notification.DecoratedCustomViewStyle()).setColor(mNotificationColor)
                    .setSmallIcon(resId).setContentIntent(null)
                    .setDeleteIntent(createNotificationPendingIntent(context, mDeleteFilter))
                    .setSubText(anapName)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notification = new Notification.Builder(context).setCustomContentView(simpleRemoteView)
                    .setCustomBigContentView(bigRemoteView)
                    .setStyle(new Notification.DecoratedCustomViewStyle()).setColor(mNotificationColor)
                    .setSmallIcon(resId).setContentIntent(null)
                    .setDeleteIntent(createNotificationPendingIntent(context, mDeleteFilter))
                    .setSubText(anapName)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .build();
        } else {
            // Below API N only the collapsed view is supplied, through setContent, and the result
            // comes from the older getNotification call.
            notification = new Notification.Builder(context).setContent(simpleRemoteView)
                    .setSmallIcon(resId).setContentIntent(null)
                    .setDeleteIntent(createNotificationPendingIntent(context, mDeleteFilter))
                    .getNotification();
        }

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel is created on every post. Once a channel with this id exists, creating it
        // again leaves its importance and sound settings as they already are, so the silent,
        // no-vibration settings only apply on first creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel channel = new NotificationChannel(mChannelId,
                    context.getString(R.string.MBAPID_LSPLAYER_CHANNEL), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setSound(null, null);
            channel.enableVibration(false);
            nm.createNotificationChannel(channel);
        }

        if (nm != null && notification != null) {
            // A fixed id of 0 means each post replaces the previous notification rather than
            // adding another.
            nm.notify(0, notification);
        }

        // Every post schedules the next Update tick 10 s later, which keeps the notification
        // refreshing while it is shown.
        setAlarm(context, 10);
    }

    private void setDefaultView(Context context, RemoteViews simpleRemoteView, RemoteViews bigRemoteView) {
        // Both flags false select the power-dependent variant, which reads the current power
        // status.
        setDefaultView(context, simpleRemoteView, bigRemoteView, false, false);
    }

    /**
     * Resets both views to the app name and icon with controls, disabled variants, marker and
     * volume groups hidden. It then applies one of three variants: connecting, power-dependent, or
     * plain when isDefault is set. Finally it sets a fixed grey and posts.
     */
    private void setDefaultView(Context context, RemoteViews simpleRemoteView, RemoteViews bigRemoteView, boolean isTurnOn, boolean isDefault) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            simpleRemoteView.setViewVisibility(R.id.control, View.GONE);
        } else {
            simpleRemoteView.setViewVisibility(R.id.control, View.INVISIBLE);
        }
        simpleRemoteView.setViewVisibility(R.id.controlPlayDisAllow, View.GONE);
        simpleRemoteView.setViewVisibility(R.id.controlPrevDisAllow, View.GONE);
        simpleRemoteView.setViewVisibility(R.id.controlNextDisAllow, View.GONE);
        simpleRemoteView.setViewVisibility(R.id.update, View.VISIBLE);
        simpleRemoteView.setTextViewText(R.id.miniTrackTitle, context.getString(R.string.MBAPID_APP_NAME));
        float textSize = context.getResources().getDimensionPixelSize(R.dimen.widget_notification_player_title_text_size);
        WidgetUtil.setViewTextSize(simpleRemoteView, R.id.miniTrackTitle, textSize);
        simpleRemoteView.setImageViewResource(R.id.miniJacket, ImgID.WIDGET_ALBUM_APPICON);
        simpleRemoteView.setViewVisibility(R.id.miniRadikoBg, View.GONE);
        simpleRemoteView.setViewVisibility(R.id.volumeAllegro, View.GONE);
        simpleRemoteView.setViewVisibility(R.id.volumeSpiritoso, View.GONE);

        bigRemoteView.setViewVisibility(R.id.control, View.INVISIBLE);
        bigRemoteView.setViewVisibility(R.id.controlPlayDisAllow, View.GONE);
        bigRemoteView.setViewVisibility(R.id.controlPrevDisAllow, View.GONE);
        bigRemoteView.setViewVisibility(R.id.controlNextDisAllow, View.GONE);
        bigRemoteView.setViewVisibility(R.id.update, View.VISIBLE);
        bigRemoteView.setTextViewText(R.id.miniTrackTitle, context.getString(R.string.MBAPID_APP_NAME));
        WidgetUtil.setViewTextSize(bigRemoteView, R.id.miniTrackTitle, textSize);
        bigRemoteView.setTextViewText(R.id.miniAlbumName, "");
        bigRemoteView.setTextViewText(R.id.miniArtistName, "");
        bigRemoteView.setImageViewResource(R.id.miniJacket, ImgID.WIDGET_ALBUM_APPICON);
        bigRemoteView.setViewVisibility(R.id.miniRadikoBg, View.GONE);
        bigRemoteView.setViewVisibility(R.id.volumeAllegro, View.GONE);
        bigRemoteView.setViewVisibility(R.id.volumeSpiritoso, View.GONE);

        if (isTurnOn) {
            String deviceName = CommonPreference.getInstance().getAnapName(context);
            String msg = context.getString(R.string.MBAPID_WIDGET_CONNECTING_MSG);
            // Inserts the stored device name into the localised connecting template. The update
            // button is then hidden and the processing indicator is shown in place of the power
            // button.
            String connectingMsg = String.format(msg, deviceName);
            simpleRemoteView.setTextViewText(R.id.miniTrackTitle, connectingMsg);
            bigRemoteView.setTextViewText(R.id.miniTrackTitle, connectingMsg);
            WidgetUtil.setViewTextSize(simpleRemoteView, R.id.miniTrackTitle, context);
            WidgetUtil.setViewTextSize(bigRemoteView, R.id.miniTrackTitle, context);
            simpleRemoteView.setViewVisibility(R.id.update, View.GONE);
            bigRemoteView.setViewVisibility(R.id.update, View.GONE);
            simpleRemoteView.setViewVisibility(R.id.device, View.VISIBLE);
            bigRemoteView.setViewVisibility(R.id.device, View.VISIBLE);
            simpleRemoteView.setViewVisibility(R.id.device_power, View.GONE);
            bigRemoteView.setViewVisibility(R.id.device_power, View.GONE);
            simpleRemoteView.setViewVisibility(R.id.deviceProcessing, View.VISIBLE);
            bigRemoteView.setViewVisibility(R.id.deviceProcessing, View.VISIBLE);
        } else if (!isDefault) {
            // At power status 1, only the update button and the device's volume group are shown;
            // devices that are neither Allegro nor Spilitoso keep both volume groups hidden.
            if (WidgetUtil.getPowerStatus(context) == 1) {
                simpleRemoteView.setViewVisibility(R.id.update, View.VISIBLE);
                bigRemoteView.setViewVisibility(R.id.update, View.VISIBLE);
                if (WidgetUtil.isAllegro(context)) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        simpleRemoteView.setViewVisibility(R.id.volumeAllegro, View.VISIBLE);
                        simpleRemoteView.setViewVisibility(R.id.volumeSpiritoso, View.GONE);
                    }
                    bigRemoteView.setViewVisibility(R.id.volumeAllegro, View.VISIBLE);
                    bigRemoteView.setViewVisibility(R.id.volumeSpiritoso, View.GONE);
                } else if (WidgetUtil.isSpilitoso(context)){
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        simpleRemoteView.setViewVisibility(R.id.volumeAllegro, View.GONE);
                        simpleRemoteView.setViewVisibility(R.id.volumeSpiritoso, View.VISIBLE);
                    }
                    bigRemoteView.setViewVisibility(R.id.volumeAllegro, View.GONE);
                    bigRemoteView.setViewVisibility(R.id.volumeSpiritoso, View.VISIBLE);
                }
            } else {
                // At status 0 or -2 the view shows a status message, the device power button and a
                // play button alone. That play button sends the play action, which doAction turns
                // into a power change at these statuses.
                if (WidgetUtil.getPowerStatus(context) == 0
                        || WidgetUtil.getPowerStatus(context) == -2) {
                    String deviceName = CommonPreference.getInstance().getAnapName(context);
                    String msg = context.getString(R.string.MBAPID_WIDGET_STATUS_MSG);
                    String statusMsg = String.format(msg, deviceName);
                    simpleRemoteView.setTextViewText(R.id.miniTrackTitle, statusMsg);
                    bigRemoteView.setTextViewText(R.id.miniTrackTitle, statusMsg);
                    WidgetUtil.setViewTextSize(simpleRemoteView, R.id.miniTrackTitle, context);
                    WidgetUtil.setViewTextSize(bigRemoteView, R.id.miniTrackTitle, context);
                    simpleRemoteView.setViewVisibility(R.id.control, View.VISIBLE);
                    bigRemoteView.setViewVisibility(R.id.control, View.VISIBLE);
                    simpleRemoteView.setImageViewResource(R.id.controlPlay, R.drawable.widget_player_play);
                    bigRemoteView.setImageViewResource(R.id.controlPlay, R.drawable.widget_player_play);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        simpleRemoteView.setViewVisibility(R.id.controlPrev, View.GONE);
                        simpleRemoteView.setViewVisibility(R.id.controlNext, View.GONE);
                    } else {
                        simpleRemoteView.setViewVisibility(R.id.controlPrev, View.INVISIBLE);
                        simpleRemoteView.setViewVisibility(R.id.controlNext, View.INVISIBLE);
                    }
                    bigRemoteView.setViewVisibility(R.id.controlPrev, View.INVISIBLE);
                    bigRemoteView.setViewVisibility(R.id.controlNext, View.INVISIBLE);
                    simpleRemoteView.setViewVisibility(R.id.update, View.GONE);
                    bigRemoteView.setViewVisibility(R.id.update, View.GONE);
                    simpleRemoteView.setViewVisibility(R.id.device, View.VISIBLE);
                    bigRemoteView.setViewVisibility(R.id.device, View.VISIBLE);
                    simpleRemoteView.setViewVisibility(R.id.device_power, View.VISIBLE);
                    bigRemoteView.setViewVisibility(R.id.device_power, View.VISIBLE);
                    simpleRemoteView.setViewVisibility(R.id.deviceProcessing, View.GONE);
                    bigRemoteView.setViewVisibility(R.id.deviceProcessing, View.GONE);
                }
            }
        }

        // Fixed semi-transparent grey, 0xAA3C3C3C. It also overrides any colour taken from cover
        // art when the player path falls back here.
        mNotificationColor = Color.argb(170, 60, 60, 60);
        WidgetUtil.setWidgetBackground(mNotificationColor, simpleRemoteView);
        WidgetUtil.setWidgetBackground(mNotificationColor, bigRemoteView);

        notifyNotificationWidget(context, simpleRemoteView, bigRemoteView);
    }

    /**
     * Maps 1 to 9 onto the prev, play, next, mute, volume up, volume down, update, delete and
     * power filters in that order. Any other number returns an empty string.
     */
    private String getActionFilter(int action) {
        String filter = "";
        switch (action) {
            case 1:
                filter = mPrevFilter;
                break;
            case 2:
                filter = mPlayFilter;
                break;
            case 3:
                filter = mNextFilter;
                break;
            case 4:
                filter = mMuteFilter;
                break;
            case 5:
                filter = mVolUpFilter;
                break;
            case 6:
                filter = mVolDownFilter;
                break;
            case 7:
                filter = mUpdateFilter;
                break;
            case 8:
                filter = mDeleteFilter;
                break;
            case 9:
                filter = mPowerFilter;
                break;
            default:
                break;
        }
        return filter;
    }

    /**
     * Accepts exactly the nine filter strings, so broadcasts with other actions never reach
     * doAction.
     */
    private boolean isWidgetAction(String action) {
        boolean ret = false;
        if (action.equals(mPrevFilter)
                || action.equals(mPlayFilter)
                || action.equals(mNextFilter)
                || action.equals(mMuteFilter)
                || action.equals(mVolUpFilter)
                || action.equals(mVolDownFilter)
                || action.equals(mUpdateFilter)
                || action.equals(mDeleteFilter)
                || action.equals(mPowerFilter)) {
            ret = true;
        }
        return ret;
    }

    /**
     * Arms a one-shot alarm that broadcasts the Update action with Timer set. For interval 10 it
     * fires 10 000 ms after the current elapsed realtime, waking the device if it is asleep.
     */
    private void setAlarm(Context context, int interval) {
        Intent updateIntent = new Intent(context, getClass());
        updateIntent.setAction(mUpdateFilter);
        updateIntent.setType(mUpdateFilter);
        updateIntent.putExtra("Timer", true);
        updateIntent.putExtra("Notification", true);
        // Same request code, action and type on every call, so with FLAG_UPDATE_CURRENT the
        // PendingIntent is reused. Setting the alarm again with it replaces the pending alarm
        // instead of adding a second one.
        mUpdatePendingIntent = PendingIntent.getBroadcast(context, APPWIDGETID_TIMER_NOTIFICATION, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        mTimerMills = SystemClock.elapsedRealtime();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, mTimerMills + interval * 1000, mUpdatePendingIntent);
        DevLog.i("=== UpdateNotificationTimer : [" + interval + "s] ===");
    }
}
