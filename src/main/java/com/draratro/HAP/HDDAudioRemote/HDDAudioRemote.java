/*
 * Application object that holds two screen existence flags. It routes the end, end-to-store and
 * restart requests to MainActivity by starting it with exactly one boolean extra set to true.
 */
package com.draratro.HAP.HDDAudioRemote;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.draratro.ANAP.framework.MainActivity;

/**
 * Application class. Keeps the existence flags of the main and launcher screens and ends or
 * restarts the app through MainActivity, which handles the extras below.
 */
public class HDDAudioRemote extends Application {

    /**
     * A plain field, changed only through setMainExistence.
     */
    private boolean mMainExisting = false;
    private boolean mLauncherExisting = false;

    public boolean isMainExisting() {
        return mMainExisting;
    }

    public void setMainExistence(boolean existence) {
        mMainExisting = existence;
    }

    public void setLauncherExistence(boolean existence) {
        mLauncherExisting = existence;
    }

    public void finishApplication(Context context) {
        startMain(context, MainActivity.EXTRA_KILL_APP);
    }

    public void finishApplicationToGooglePlay(Context context) {
        startMain(context, MainActivity.EXTRA_KILL_TO_PLAY_APP);
    }

    public void restartApplication(Context context) {
        startMain(context, MainActivity.EXTRA_START_LAUNCHER);
    }

    private void startMain(Context context, String extra) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK lets a non-activity context start the activity. CLEAR_TOP brings an existing
        // MainActivity forward and removes the activities above it, so MainActivity receives the
        // extra while it is on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(extra, true);
        context.startActivity(intent);
    }
}
