/*
 * Runs a home-screen widget that remote-controls an audio device: widget broadcasts trigger device
 * commands and redraws of the widget's views. onReceive passes every broadcast that the subclass's
 * isWidgetAction accepts to a new thread running doAction. doAction checks that the widget still
 * exists, the connection and the power status, sends at most one command, then polls device info
 * and redraws through updateWidget. updateWidget gets views from createRemoteView and fills either
 * the default view or the player view. updateRemoteViews pushes them to every widget of the
 * provider component and arms a 10-second alarm that broadcasts action 7 with a Timer extra back
 * to this class; onDeleted cancels that alarm. The shared state is mComponentName, set in onUpdate
 * and onReceive before any redraw, the per-broadcast timer flag, and a static flag that guards
 * mute and volume commands.
 */
package com.draratro.ANAP.framework.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;

import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.HAP.HDDAudioRemote.R;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.entity.Common;

public abstract class HddAudioRemoteWidgetBase extends AppWidgetProvider {

    /**
     * Provider component recorded by onUpdate and onReceive; doAction lists widget IDs through it
     * and updateRemoteViews pushes views to all widgets of this component, so it must be set
     * before either runs.
     */
    private ComponentName mComponentName;
    /**
     * Taken from the "Timer" extra of the last handled broadcast that had extras, and kept
     * unchanged when a broadcast has none; when true, doAction makes a single refresh pass without
     * the 500 ms wait.
     */
    private boolean mIsTimer = false;
    /**
     * Static, so it is shared by every instance of every subclass; it is set while a mute or
     * volume command is being sent, and a button press that arrives in that window is skipped
     * without sending anything.
     */
    private static boolean mIsChangingVolume = false;

    /**
     * Called when the widget is enabled
     *
     * @param context
     */
    @Override
    public void onEnabled(Context context) {
        DevLog.i("onEnabled");
    }

    /**
     * Called when the widgets are updated
     *
     * @param context
     * @param appWidgetManager
     * @param appWidgetIds
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        DevLog.i("onUpdate len = " + appWidgetIds.length);

        // Each ID records the provider component from its widget info before drawing, because
        // updateRemoteViews pushes by component; the redraw also arms the refresh alarm for that
        // ID.
        for (int appWidgetId : appWidgetIds) {
            mComponentName = appWidgetManager.getAppWidgetInfo(appWidgetId).provider;
            updateWidget(context, appWidgetId, false);
        }

    }

    /**
     * Create RemoteView
     *
     * @param context
     * @param appWidgetId
     * @return
     */
    protected RemoteViews createRemoteView(Context context, int appWidgetId) {
        // With null, updateWidget draws nothing and arms no alarm, so a working widget needs views
        // built here.
        return null;
    }

    /**
     * Called when widget is disabled
     *
     * @param context
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        DevLog.i("onDisabled");
    }

    /**
     * Called when widgets have been deleted
     *
     * @param context
     * @param appWidgetIds
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingUpdateIntent;
        Intent updateIntent;

        // Rebuilds the same PendingIntent that setAlarm registers (same class, action 7, request
        // code equal to the widget ID), so the matching alarm is found and cancelled; extras do
        // not take part in intent matching.
        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];
            // Timer
            updateIntent = new Intent(context, this.getClass());
            updateIntent.setAction(getActionFilter(7));
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            updateIntent.putExtra("Timer", true);
            pendingUpdateIntent = PendingIntent.getBroadcast(context, appWidgetId,
                    updateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(pendingUpdateIntent);

        }
        DevLog.i("AlarmManager cancel");
    }

    /**
     * Receive Broadcast
     *
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        super.onReceive(context, intent);

        DevLog.i("onRecieve = " + intent);

        if (intent == null) {
            return;
        }
        final String action = intent.getAction();

        // Only actions the subclass accepts reach doAction; the component comes from the intent,
        // which for the alarm intent from setAlarm is this class.
        if (isWidgetAction(action)) {
            mComponentName = intent.getComponent();

            // The lock is held only while the worker thread is created and started; doAction
            // itself runs on that thread, off the main thread, because it sleeps for up to several
            // seconds.
            synchronized (this) {
                new Thread(new Runnable() {
                    public void run() {
                        // Stays 0 when the broadcast has no extras, and Bundle.getInt also gives 0
                        // for a missing key; 0 equals INVALID_APPWIDGET_ID, which doAction treats
                        // as all widgets.
                        int appWidgetId = 0;
                        Bundle bundle = intent.getExtras();
                        if (bundle != null) {
                            appWidgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
                            // This instance field is written from the worker thread just before
                            // doAction reads it.
                            mIsTimer = bundle.getBoolean("Timer", false);
                            if (mIsTimer) {
                                DevLog.i("doAction TimerAction");
                            }
                        }
                        doAction(context, action, appWidgetId);
                    }
                }).start();
            }
        }

    }

    /**
     * Process to do
     *
     * @param context
     * @param action
     * @param appWidgetId
     */
    public void doAction(Context context, String action, int appWidgetId) {
        boolean isTurnOn = false;

        // A specific ID that is no longer among this component's widgets, such as a leftover alarm
        // for a removed widget, ends the call with no command and no redraw; the invalid ID skips
        // this check.
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            boolean existAppWidget = false;

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(mComponentName);

            for (int i = 0; i < appWidgetIds.length; i++) {
                int exsistAppWidgetId = appWidgetIds[i];

                if (exsistAppWidgetId == appWidgetId) {
                    existAppWidget = true;
                    break;
                }
            }

            if (existAppWidget == false) {
                return;
            }
        }

        // Without a connection no command is sent; the forced default view is drawn, and that
        // redraw still arms the next alarm.
        if (!WidgetUtil.isExistConnection(context)) {
            updateWidget(context, appWidgetId, false, true);
            return;
        } else {
            boolean isGetPlayingContentInfo = true;
            // Power status is fetched first; if the connected status is then false, the widget is
            // redrawn under the normal rules and no command is sent.
            WidgetUtil.getPowerStatus(context, true);
            if (!WidgetUtil.isConnectedStatus()) {
                updateWidget(context, appWidgetId, false);
                return;
            }

            // Action codes 1 to 6 and 9 send a command; any other accepted action, including the
            // timer action 7, goes straight to the refresh loop.
            if (action.equals(getActionFilter(1))) {
                DevLog.i("Button1 Clicked");
                CommonControl.setPlayPreviousContent(context);
            } else if (action.equals(getActionFilter(2))) {
                DevLog.i("Button2 Clicked");
                // Play/pause acts as pause when the status is 1. When the status is 0 or
                // POWER_STATUS_DATABASE_READY, it requests power status 2 instead. Any other status does nothing.
                if (WidgetUtil.getPowerStatus(context) == 1) {
                    CommonControl.pausePlayingContent(context);
                } else if (WidgetUtil.getPowerStatus(context) == 0 || WidgetUtil.getPowerStatus(context) == Common.POWER_STATUS_DATABASE_READY) {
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
                if (!mIsChangingVolume) {
                    mIsChangingVolume = true;
                    // The mute value sent follows the current state: "off" sends "on", "toggle"
                    // sends an empty string, and any other state sends "off".
                    String muteStatus = "off";
                    if (WidgetUtil.getMuteState().equals("off")) {
                        muteStatus = "on";
                    } else {
                        if (WidgetUtil.getMuteState().equals("toggle")) {
                            muteStatus = "";
                        }
                    }
                    CommonControl.setAudioMute(context, muteStatus);
                    mIsChangingVolume = false;
                    // Mute and volume commands clear this, so the refresh asks for widget info
                    // without playing-content info.
                    isGetPlayingContentInfo = false;
                }
            } else if (action.equals(getActionFilter(5))) {
                if (!mIsChangingVolume) {
                    // spiritoso
                    if (WidgetUtil.isSpilitoso(context)) {
                        if (WidgetUtil.getChangeVolumeUp() != 1) {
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
                if (!mIsChangingVolume) {
                    // spiritoso
                    if (WidgetUtil.isSpilitoso(context)) {
                        // Same rule downward: spiritoso always sends -1, other models send the
                        // stored down step.
                        if (WidgetUtil.getChangeVolumeDown() != -1) {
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
                // Power-on is sent only when the status is 0 or POWER_STATUS_DATABASE_READY. isTurnOn makes the
                // refresh show the connecting message.
                if ((WidgetUtil.getPowerStatus(context) == 0 || WidgetUtil.getPowerStatus(context) == Common.POWER_STATUS_DATABASE_READY)) {
                    boolean ret = CommonControl.setPowerStatus(context, Common.POWER_STATUS_POWERON);
                    if (ret) {
                        isTurnOn = true;
                    }
                }
            }
            // A timer-triggered refresh runs only once
            int limit_count = 5;
            // A button press makes up to 5 passes of about 1.5 s each (500 ms wait, fetch, redraw,
            // 1000 ms sleep), about 7.5 s in all; a timer broadcast makes one pass with only the
            // trailing 1000 ms sleep.
            if (mIsTimer) {
                limit_count = 1;
            }
            for (int count = 0; count < limit_count; count++) {
                // After a successful power-on request no info is fetched, and every pass redraws
                // the connecting message.
                if (!isTurnOn && WidgetUtil.isConnectedStatus()) {
                    if (!mIsTimer) {
                        try {
                            Thread.sleep(500L);
                        } catch (InterruptedException e) {
                        }
                    }
                    WidgetUtil.getWidgetInfo(context, isGetPlayingContentInfo);
                }
                // With no specific ID every widget of the component is redrawn; the loop reassigns
                // appWidgetId, so later passes take the single-ID branch with the last listed ID.
                if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {

                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(mComponentName);

                    for (int i = 0; i < appWidgetIds.length; i++) {
                        appWidgetId = appWidgetIds[i];
                        updateWidget(context, appWidgetId, isTurnOn);
                    }
                } else {
                    updateWidget(context, appWidgetId, isTurnOn);
                }
                // An interrupt is ignored and the loop continues with its next pass.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Update widget
     *
     * @param context
     * @param appWidgetId
     * @param isTurnOn
     */
    synchronized private void updateWidget(Context context, int appWidgetId, boolean isTurnOn) {
        // Redraw with the normal view choice and no forced default.
        updateWidget(context, appWidgetId, isTurnOn, false);
    }

    /**
     * Update widget
     *
     * @param context
     * @param appWidgetId
     * @param isTurnOn
     * @param isDefault true : default display
     */
    synchronized private void updateWidget(Context context, int appWidgetId, boolean isTurnOn, boolean isDefault) {

        // Both overloads are synchronized on this instance, so redraws from onUpdate and from the
        // worker thread cannot interleave within one provider object.
        RemoteViews remoteViews = this.createRemoteView(context, appWidgetId);
        if (remoteViews != null) {
            // Volume visibility is set first; setDefaultView hides both volume areas again and
            // brings one back only when the power status is 1.
            setRemoteViewVolumeVisibility(context, remoteViews);

            // The default view is chosen when turning on, when forced, when not connected, or when
            // the playing state is 102; every other case gets the player view.
            if (isTurnOn || isDefault || !WidgetUtil.isConnectedStatus() || (WidgetUtil.getPlayingAudioInfo().getState() == 102)) {
                setDefaultView(context, remoteViews, isTurnOn, isDefault);
            } else {
                setRemoteViewPlayerVisibility(context, remoteViews);
            }

            updateRemoteViews(context, remoteViews, appWidgetId);
        }
    }

    /**
     *
     * @param context
     * @param remoteViews
     */
    private void setRemoteViewVolumeVisibility(Context context, RemoteViews remoteViews) {
        // Allegro shows the numeric volume and an icon that is the normal one only for mute state
        // "off", and the muting icon for any other state; spiritoso shows its own area without a
        // label; any other model hides both areas.
        if (WidgetUtil.isAllegro(context)) {
            // allegro
            remoteViews.setViewVisibility(R.id.volumeAllegro, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.volumeSpiritoso, View.GONE);
            remoteViews.setTextViewText(R.id.volumeLabel2, WidgetUtil.getVolume());
            int volumeId = R.drawable.widget_vol_muteing;
            if (WidgetUtil.getMuteState().equals("off")) {
                volumeId = R.drawable.widget_vol;
            }
            remoteViews.setImageViewResource(R.id.volume2, volumeId);
        } else if (WidgetUtil.isSpilitoso(context)) {
            // spiritoso
            remoteViews.setViewVisibility(R.id.volumeAllegro, View.GONE);
            remoteViews.setViewVisibility(R.id.volumeSpiritoso, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.volumeAllegro, View.GONE);
            remoteViews.setViewVisibility(R.id.volumeSpiritoso, View.GONE);
        }
    }

    /**
     *
     * @param context
     * @param remoteViews
     */
    private void setRemoteViewPlayerVisibility(Context context, RemoteViews remoteViews) {
        // Radio Mark
        if (WidgetUtil.getPlayingAudioInfo().getServiceName().equals("radiko")) {
            remoteViews.setViewVisibility(R.id.miniRadikoBg, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.miniRadikoBg, View.GONE);
        }

        // TrackTitle
        remoteViews.setTextViewText(R.id.miniTrackTitle, WidgetUtil.getPlayingAudioInfo().getTrackName());
        // The dimension is read in whole pixels and converted to float for WidgetUtil.
        float mTextSize = context.getResources().getDimensionPixelSize(R.dimen.widget_player_title_text_size);
        WidgetUtil.setViewTextSize(remoteViews, R.id.miniTrackTitle, mTextSize);

        // Jacket
        BitmapDrawable dw = (BitmapDrawable) WidgetUtil.getPlayingAudioInfo().getCoverArt();
        if (dw != null) {
            Bitmap bm = dw.getBitmap();
            if (bm != null) {
                remoteViews.setImageViewBitmap(R.id.miniJacket, bm);
            } else {
                remoteViews.setImageViewResource(R.id.miniJacket, ImgID.WIDGET_ALBUM_COVERART);
            }
        } else {
            remoteViews.setImageViewResource(R.id.miniJacket, ImgID.WIDGET_ALBUM_COVERART);
        }

        /* Background */
        int colorPickedA = WidgetUtil.getPlayingAudioInfo().getColorPickedA();
        int colorPickedR = WidgetUtil.getPlayingAudioInfo().getColorPickedR();
        int colorPickedG = WidgetUtil.getPlayingAudioInfo().getColorPickedG();
        int colorPickedB = WidgetUtil.getPlayingAudioInfo().getColorPickedB();
        // Packs the four 0 to 255 components into one color int, for example A=255, R=0, G=0, B=0
        // gives opaque black 0xFF000000.
        int colorPicked = Color.argb(colorPickedA, colorPickedR, colorPickedG, colorPickedB);
        WidgetUtil.setWidgetBackground(colorPicked, remoteViews);

        // control visibility
        String type = WidgetUtil.getPlayingAudioInfo().getPlaybackType();

        // For radio the album line is hidden and the whole control row is made invisible; the
        // artist line shows the program title for radiko, the stream info for tunein unless the
        // playback type is "download", and the description otherwise.
        if (WidgetUtil.isRadio()) {
            // control hide
            remoteViews.setViewVisibility(R.id.miniAlbumName, View.INVISIBLE);
            if (WidgetUtil.getPlayingAudioInfo().getServiceName().equals("radiko")) {
                String programTitle = WidgetUtil.getPlayingAudioInfo().getProgramTitle();
                remoteViews.setTextViewText(R.id.miniArtistName, programTitle);
            } else if (WidgetUtil.getPlayingAudioInfo().getServiceName().equals("tunein")
                    && !type.equals("download")) {
                String desc = WidgetUtil.getPlayingAudioInfo().getStreamInfo();
                remoteViews.setTextViewText(R.id.miniArtistName, desc);
            } else {
                String desc = WidgetUtil.getPlayingAudioInfo().getDesc();
                remoteViews.setTextViewText(R.id.miniArtistName, desc);
            }

            remoteViews.setViewVisibility(R.id.miniArtistName, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.control, View.INVISIBLE);
        } else {
            // control visible
            remoteViews.setViewVisibility(R.id.control, View.VISIBLE);

            // The control row is made visible first, but setDefaultView makes it invisible again;
            // state 102, or a track ID of -1 on any service other than spotify_connect, falls back
            // to the default view and returns.
            int state = WidgetUtil.getPlayingAudioInfo().getState();
            if (state != 102) {

                if (WidgetUtil.getPlayingAudioInfo().getTrackId() == -1
                        && !WidgetUtil.getPlayingAudioInfo().getServiceName().equals("spotify_connect")) {
                    setDefaultView(context, remoteViews, false);
                    return;
                }
            } else {
                setDefaultView(context, remoteViews, false);
                return;
            }

            String artistName = WidgetUtil.getPlayingAudioInfo().getArtist();
            remoteViews.setTextViewText(R.id.miniArtistName, artistName);
            remoteViews.setViewVisibility(R.id.miniArtistName, View.VISIBLE);
            String albumName = WidgetUtil.getPlayingAudioInfo().getAlbumName();
            remoteViews.setTextViewText(R.id.miniAlbumName, albumName);
            remoteViews.setViewVisibility(R.id.miniAlbumName, View.VISIBLE);

            int playImage = R.drawable.widget_player_play;

            // State 101 shows the pause image and every other state the play image; the enabled
            // and disabled buttons get the same image, and only one of them is visible.
            if (state == 101) {
                playImage = R.drawable.widget_player_pause;
            }

            remoteViews.setImageViewResource(R.id.controlPlay, playImage);
            remoteViews.setImageViewResource(R.id.controlPlayDisAllow, playImage);

            // The locals are named after the other flag: isPaused holds play availability and
            // isPlaying holds pause availability.
            boolean isPaused = WidgetUtil.getPlayingAudioInfo().isPlayAvailable();
            boolean isPlaying = WidgetUtil.getPlayingAudioInfo().isPauseAvailable();

            // The enabled button is shown when both are available, when only play is available and
            // the state is 103, or when only pause is available and the state is 101; every other
            // case shows the disabled one.
            if (isPaused && isPlaying) {
                remoteViews.setViewVisibility(R.id.controlPlay, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.controlPlayDisAllow, View.GONE);
            } else if (isPaused && !isPlaying) {
                if (state == 103) {
                    remoteViews.setViewVisibility(R.id.controlPlay, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.controlPlayDisAllow, View.GONE);
                } else {
                    remoteViews.setViewVisibility(R.id.controlPlay, View.GONE);
                    remoteViews.setViewVisibility(R.id.controlPlayDisAllow, View.VISIBLE);
                }
            } else if (!isPaused && isPlaying) {
                if (state == 101) {
                    remoteViews.setViewVisibility(R.id.controlPlay, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.controlPlayDisAllow, View.GONE);
                } else {
                    remoteViews.setViewVisibility(R.id.controlPlay, View.GONE);
                    remoteViews.setViewVisibility(R.id.controlPlayDisAllow, View.VISIBLE);
                }
            } else {
                remoteViews.setViewVisibility(R.id.controlPlay, View.GONE);
                remoteViews.setViewVisibility(R.id.controlPlayDisAllow, View.VISIBLE);
            }

            // An "inactive" playback type hides the whole row; otherwise prev is enabled when
            // previous or seek is available, and next is enabled when next is available.
            if (type.equals("inactive")) {
                remoteViews.setViewVisibility(R.id.control, View.INVISIBLE);
            } else {
                if (WidgetUtil.getPlayingAudioInfo().isPrevAvailable()
                        || WidgetUtil.getPlayingAudioInfo().isSeekAvailable()) {
                    remoteViews.setViewVisibility(R.id.controlPrev, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.controlPrevDisAllow, View.GONE);
                } else {
                    remoteViews.setViewVisibility(R.id.controlPrev, View.GONE);
                    remoteViews.setViewVisibility(R.id.controlPrevDisAllow, View.VISIBLE);
                }

                if (WidgetUtil.getPlayingAudioInfo().isNextAvailable()) {
                    remoteViews.setViewVisibility(R.id.controlNext, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.controlNextDisAllow, View.GONE);
                } else {
                    remoteViews.setViewVisibility(R.id.controlNext, View.GONE);
                    remoteViews.setViewVisibility(R.id.controlNextDisAllow, View.VISIBLE);
                }
            }
        }
    }

    /**
     * Draw default view
     *
     * @param context
     * @param remoteViews
     * @param isTurnOn true : connecting.
     */
    private void setDefaultView(Context context, RemoteViews remoteViews, boolean isTurnOn) {
        // Default view without a forced default, so the power-status rules below still apply.
        setDefaultView(context, remoteViews, isTurnOn, false);
    }

    /**
     * Draw default view
     *
     * @param context
     * @param remoteViews
     * @param isTurnOn true : connecting.
     * @param isDefault true : default display
     */
    private void setDefaultView(Context context, RemoteViews remoteViews, boolean isTurnOn, boolean isDefault) {
        // Resets the widget to a neutral state before branching: controls hidden, refresh button
        // shown, app name as title, app icon as cover, radio badge and both volume areas hidden.
        remoteViews.setViewVisibility(R.id.control, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.controlPlayDisAllow, View.GONE);
        remoteViews.setViewVisibility(R.id.controlPrevDisAllow, View.GONE);
        remoteViews.setViewVisibility(R.id.controlNextDisAllow, View.GONE);
        remoteViews.setViewVisibility(R.id.update, View.VISIBLE);

        remoteViews.setTextViewText(R.id.miniTrackTitle, context.getString(R.string.MBAPID_APP_NAME));
        remoteViews.setTextViewText(R.id.miniAlbumName, "");
        remoteViews.setTextViewText(R.id.miniArtistName, "");
        remoteViews.setImageViewResource(R.id.miniJacket, ImgID.WIDGET_ALBUM_APPICON);
        remoteViews.setViewVisibility(R.id.miniRadikoBg, View.GONE);

        remoteViews.setImageViewResource(R.id.controlPlay, R.drawable.widget_player_play);
        remoteViews.setViewVisibility(R.id.volumeAllegro, View.GONE);
        remoteViews.setViewVisibility(R.id.volumeSpiritoso, View.GONE);

        float mTextSize = context.getResources().getDimensionPixelSize(R.dimen.widget_player_title_text_size);
        WidgetUtil.setViewTextSize(remoteViews, R.id.miniTrackTitle, mTextSize);

        // isTurnOn takes priority over isDefault; a forced default without isTurnOn skips the
        // power-status rules and keeps the reset state. The device, device_power and
        // deviceProcessing views are set only in these branches.
        if (isTurnOn) {
            // Power ON(Connecting : Message)

            String output = CommonPreference.getInstance().getAnapName(context);
            String format = context.getString(R.string.MBAPID_WIDGET_CONNECTING_MSG);
            String msg = String.format(format, output);
            remoteViews.setTextViewText(R.id.miniTrackTitle, msg);
            // Uses the context overload of setViewTextSize, not the fixed pixel size set above,
            // for the longer formatted message.
            WidgetUtil.setViewTextSize(remoteViews, R.id.miniTrackTitle, context);

            // Update : GONE
            remoteViews.setViewVisibility(R.id.update, View.GONE);
            // ClickEvent : Activity, Power
            remoteViews.setViewVisibility(R.id.device, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.device_power, View.GONE);
            remoteViews.setViewVisibility(R.id.deviceProcessing, View.VISIBLE);
        } else if (!isDefault) {
            // With power status 1, only the volume area for the model is restored, and the title
            // remains the app name. Status 0 or POWER_STATUS_DATABASE_READY shows the status message and the power
            // button with prev and next hidden. Other statuses keep the reset state.
            if (WidgetUtil.getPowerStatus(context) == 1) {
                // Power ON(View Volume: Message)
                if (WidgetUtil.isAllegro(context)) {
                    // allegro
                    remoteViews.setViewVisibility(R.id.volumeAllegro, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.volumeSpiritoso, View.GONE);
                } else if (WidgetUtil.isSpilitoso(context)) {
                    // spiritoso
                    remoteViews.setViewVisibility(R.id.volumeAllegro, View.GONE);
                    remoteViews.setViewVisibility(R.id.volumeSpiritoso, View.VISIBLE);
                }
            } else if (WidgetUtil.getPowerStatus(context) == 0 || WidgetUtil.getPowerStatus(context) == Common.POWER_STATUS_DATABASE_READY) {
                // Power OFF(Default Message)

                String output = CommonPreference.getInstance().getAnapName(context);
                String format = context.getString(R.string.MBAPID_WIDGET_STATUS_MSG);
                String msg = String.format(format, output);
                remoteViews.setTextViewText(R.id.miniTrackTitle, msg);
                WidgetUtil.setViewTextSize(remoteViews, R.id.miniTrackTitle, context);

                // The control row is shown with prev and next invisible, so only the play button
                // area stays visible next to the power button.
                remoteViews.setViewVisibility(R.id.control, View.VISIBLE);
                // remote control hide
                remoteViews.setViewVisibility(R.id.controlPrev, View.INVISIBLE);
                remoteViews.setViewVisibility(R.id.controlNext, View.INVISIBLE);
                // Update : GONE
                remoteViews.setViewVisibility(R.id.update, View.GONE);
                // ClickEvent : PowerON
                remoteViews.setViewVisibility(R.id.device, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.device_power, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.deviceProcessing, View.GONE);
            }
        }

        // Background : Set Default
        int colorPicked = Color.argb(170, 60, 60, 60);
        WidgetUtil.setWidgetBackground(colorPicked, remoteViews);
    }

    /**
     *
     * @param context
     * @param update_time
     * @param appWidgetId
     */
    private void setAlarm(Context context, int update_time, int appWidgetId) {
        // One alarm per widget: the request code is the widget ID and FLAG_UPDATE_CURRENT reuses
        // the same PendingIntent, so each new set replaces the pending alarm for that ID.
        Intent updateIntent = new Intent(context, this.getClass());

        updateIntent.setAction(getActionFilter(7));
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        updateIntent.putExtra("Timer", true);

        PendingIntent pendingUpdateIntent = PendingIntent.getBroadcast(
                context, appWidgetId, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Uses the elapsed-realtime clock, which does not follow wall-clock changes, and the
        // WAKEUP type so the alarm fires even while the device sleeps.
        long firstTime = SystemClock.elapsedRealtime();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // One-shot alarm: with update_time 10 it fires 10 × 1000 = 10000 ms after now; the chain
        // continues only because each redraw calls setAlarm again.
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime + update_time * 1000, pendingUpdateIntent);
        DevLog.i("UpdteAppWidgetTimer appWidgetId = " + appWidgetId + " : [" + update_time + "s] ===");
    }

    /**
     *
     * @param context
     * @param remoteViews
     * @param appWidgetId
     */
    public void updateRemoteViews(Context context, RemoteViews remoteViews, int appWidgetId) {
        // The views go to every widget of mComponentName, not only appWidgetId; the ID is used
        // only to key the next alarm.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(mComponentName, remoteViews);

        // Each redraw re-arms a 10-second refresh for this ID.
        int timer = 10;
        setAlarm(context, timer, appWidgetId);
        DevLog.i("HddAudioRemoteWidget updateRemoteViews appWidgetId = " + appWidgetId);
    }

    /**
     * Generate ActionFilter for the given action
     *
     * @return ActionFilter
     */
    abstract protected String getActionFilter(int action);

    /**
     * Determine if the Action is target
     *
     * @param action ActionFilter
     * @return Determine if the Action is target (T/F)
     */
    abstract protected boolean isWidgetAction(String action);
}
