/*
 * Builds the views for a home-screen audio remote widget and wires each button to a broadcast sent
 * back to this provider class. Each button broadcast carries its own action string and the widget
 * id as an extra. The base class turns numeric commands into those actions through getActionFilter
 * and recognises incoming ones through isWidgetAction. The action strings are the shared key
 * between the views built here and the broadcasts received later.
 */
package com.draratro.ANAP.framework.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.draratro.ANAP.framework.MainActivity;
import com.draratro.HAP.HDDAudioRemote.R;

public class HddAudioRemoteWidget extends HddAudioRemoteWidgetBase {
    /**
     * createRemoteView, getActionFilter and isWidgetAction all compare against these exact values,
     * so a change to one string must be made in all three places.
     */
    final String mPrevFilter = "com.draratro.ANAP.framework.widget.HddAudioRemoteWidget.PREV_BUTTON";
    final String mPlayFilter = "com.draratro.ANAP.framework.widget.HddAudioRemoteWidget.PLAY_BUTTON";
    final String mNextFilter = "com.draratro.ANAP.framework.widget.HddAudioRemoteWidget.NEXT_BUTTON";
    final String mMuteFilter = "com.draratro.ANAP.framework.widget.HddAudioRemoteWidget.MUTE_BUTTON";
    final String mVolUpFilter = "com.draratro.ANAP.framework.widget.HddAudioRemoteWidget.VOL_UP_BUTTON";
    final String mVolDownFilter = "com.draratro.ANAP.framework.widget.HddAudioRemoteWidget.VOL_DOWN_BUTTON";
    final String mUpdateFilter = "com.draratro.ANAP.framework.widget.HddAudioRemoteWidget.UPDATE";
    final String mPowerFilter = "com.draratro.ANAP.framework.widget.HddAudioRemoteWidget.POWER";

    @Override
    protected RemoteViews createRemoteView(Context context, int appWidgetId) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        AppWidgetProviderInfo widgetInfo = mgr.getAppWidgetInfo(appWidgetId);
        // An id with no provider info yields null instead of views.
        if (widgetInfo == null) {
            return null;
        }

        // The layout comes from that widget's provider info, so any provider declared with this
        // class gets its own initial layout.
        int layoutId = widgetInfo.initialLayout;
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);


        // default setting
        views.setViewVisibility(R.id.update, View.VISIBLE);
        views.setViewVisibility(R.id.device, View.GONE);

        // set Pendingintents
        views.setOnClickPendingIntent(R.id.controlPrev,
                createPendingintent(context, mPrevFilter, appWidgetId));
        views.setOnClickPendingIntent(R.id.controlPlay,
                createPendingintent(context, mPlayFilter, appWidgetId));
        views.setOnClickPendingIntent(R.id.controlNext,
                createPendingintent(context, mNextFilter, appWidgetId));
        // volume buttons use different view IDs on Allegro devices
        int Id4VolumeMuteButton = R.id.volume1;
        int Id4VolumeUpButton   = R.id.volumeUp1;
        int Id4VolumeDownButton = R.id.volumeDown1;

        if (WidgetUtil.isAllegro(context)) {
            Id4VolumeMuteButton = R.id.volume2;
            Id4VolumeUpButton   = R.id.volumeUp2;
            Id4VolumeDownButton = R.id.volumeDown2;
        }
        views.setOnClickPendingIntent(Id4VolumeMuteButton,
                                  createPendingintent(context, mMuteFilter, appWidgetId));
        views.setOnClickPendingIntent(Id4VolumeUpButton,
                                  createPendingintent(context, mVolUpFilter, appWidgetId));
        views.setOnClickPendingIntent(Id4VolumeDownButton,
                createPendingintent(context, mVolDownFilter, appWidgetId));

        // tapping the jacket opens the main activity
        Intent intent = new Intent(context, MainActivity.class);
        // Request code 0 with an identical intent gives every widget instance one shared
        // PendingIntent for opening MainActivity.
        PendingIntent pendingIntent =
            PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.miniJacket, pendingIntent);


        views.setOnClickPendingIntent(R.id.update,
                createPendingintent(context, mUpdateFilter, appWidgetId));
        views.setOnClickPendingIntent(R.id.device_power,
                createPendingintent(context, mPowerFilter, appWidgetId));

        return views;
    }

    protected PendingIntent createPendingintent(Context context, String filter,
                                                int appWidgetId) {
        // getClass() targets the runtime class, so a subclass receives its own button broadcasts.
        Intent intent = new Intent(context, getClass());
        intent.setAction(filter);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // The widget id is the request code, so each widget gets its own PendingIntents. Within
        // one widget the buttons stay distinct because PendingIntent matching compares the action:
        // PLAY and NEXT for widget 12 both use code 12 but still differ.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, appWidgetId,
                intent, PendingIntent.FLAG_MUTABLE);
        return pendingIntent;
    }

    @Override
    protected String getActionFilter(int command) {
        // Commands without a case, such as 0 or 8, return this empty string.
        String ret = "";
        switch (command) {
        case 4:
            ret = mMuteFilter;
            break;

        case 2:
            ret = mPlayFilter;
            break;

        case 1:
            ret = mPrevFilter;
            break;

        case 3:
            ret = mNextFilter;
            break;

        case 5:
            ret = mVolUpFilter;
            break;

        case 6:
            ret = mVolDownFilter;
            break;

        case 7:
            ret = mUpdateFilter;
            break;

        case 9:
            ret = mPowerFilter;
            break;
        }
        return ret;
    }

    @Override
    protected boolean isWidgetAction(String action) {
        boolean ret = false;
        // True only for the eight button and update actions. The action must not be null, since
        // equals is called on it.
        if (action.equals(mPrevFilter) || action.equals(mPlayFilter)
                || action.equals(mNextFilter) || action.equals(mMuteFilter)
                || action.equals(mVolUpFilter) || action.equals(mVolDownFilter)
                || action.equals(mUpdateFilter) || (action.equals(mPowerFilter))) {
            ret = true;
        }
        return ret;
    }
}
