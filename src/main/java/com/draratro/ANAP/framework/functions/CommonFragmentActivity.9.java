package com.draratro.ANAP.framework.functions;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.ANAP.framework.widget.HddAudioRemoteNotificationWidget;
import com.draratro.ANAP.framework.widget.HddAudioRemoteWidget;
import com.draratro.ANAP.framework.widget.HddAudioRemoteWidgetSimple;
import com.draratro.ANAP.functions.common.DeleteContentTask;
import com.draratro.ANAP.functions.playback.PlaybackActivity;
import com.draratro.HAP.HDDAudioRemote.R;
import java.util.ArrayList;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;

@SuppressLint({ "ClickableViewAccessibility", "HandlerLeak" })
public class CommonFragmentActivity extends SherlockFragmentActivity implements FileTypeListener{

    /** Log */
    protected static final String TAG = CommonFragmentActivity.class.getSimpleName();
    /** Context */
    private CommonFragmentActivity mContext;
    /** Handler */
    private Handler mHandler = new Handler();
    /** Dialog for showing errors */
    private AlertDialog mErrorDialog;
    /** Current volume level */
    private int mVolumeValue = 0;
    /** Current mute status */
    private String mMuteStatus;

    /** Array list for storing ID of content deleted */
    private ArrayList<Integer> mDeleteIds;

    /**
     * Show error dialog telling that Spotify is inactive
     */
    public void showSpotifyInactiveDialog() {
        // Posting to the handler puts the dialog work on the thread that created the handler, so
        // callers may invoke this from a background thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int id_msg = R.string.MBAPID_SPOTIFY_INACTIVEERR_MSG;
                int id_btn = R.string.MBAPID_SPOTIFY_INACTIVEERR_BTN;

                // A dialog that is already showing is left as it is, so repeated calls while it is
                // open do not stack dialogs.
                if (mErrorDialog == null || !mErrorDialog.isShowing()) {
                    mErrorDialog = Common.showMessageDialog(mContext, id_msg, id_btn, null);

                    if (CommonFragmentActivity.this instanceof PlaybackActivity) {
                        ((PlaybackActivity) CommonFragmentActivity.this).setProgressDialog(false);
                    }
                }
            }
        });
    }

    /**
     * Show error dialog related to Spotify
     *
     * @param resCode Error code
     */
    public void showSpotifyErrorDialog(int resCode) {
        showSpotifyErrorDialog(resCode, false);
    }

    /**
     * Show error dialog related to Spotify
     *
     * @param resCode Error code
     * @param isPlayFinish Whether playing has finished
     */
    public void showSpotifyErrorDialog(int resCode, boolean isPlayFinish) {

        // Posted to the handler so that callbacks from background work can report errors; resCode
        // and isPlayFinish are read later, when the runnable runs.
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                DevLog.e("showSpotifyErrorDialog resCode = " + resCode);
                // An old dialog is closed first so that mErrorDialog only ever refers to the one
                // shown last.
                if (mErrorDialog != null && mErrorDialog.isShowing()) {
                    mErrorDialog.dismiss();
                }

                int id_msg = 0;
                int id_btn = 0;

                // Codes -100 and 3 share the same message and action.
                if (resCode == -100
                        || resCode == 3) {
                    // Unexpected error message
                    ToastUtil.showToast(mContext,
                            R.string.MBAPID_UNEXPECTEDERR_MSG, Toast.LENGTH_SHORT);
                    finishPlayResultError(isPlayFinish);
                } else if (resCode == 1
                        || resCode == 2) {
                    // Network error message
                    ToastUtil.showToast(mContext, R.string.MBAPID_NETWORKERR_MSG, Toast.LENGTH_SHORT);
                    finishPlayResultError(isPlayFinish);
                } else if (resCode == 15) {
                    // Temperature error message
                    ToastUtil.showToast(mContext,
                            R.string.MBAPID_DSEEHX_TEMPERR_MSG, Toast.LENGTH_SHORT);
                    finishPlayResultError(isPlayFinish);

                } else {

                    // Codes that reach this branch show a modal dialog instead of a toast, and the
                    // playback error path runs only when its button is pressed, not at once.
                    if (resCode == 41035) {
                        // Adding to favorite failed error message
                        id_msg = R.string.MBAPID_SPOTIFY_FAVORITEERR_MSG;
                        id_btn = R.string.MBAPID_SPOTIFY_FAVORITEERR_BTN;
                    } else
                    if (resCode == 41045) {
                        // Presets error message
                        id_msg = R.string.MBAPID_SPOTIFY_PRESETSERR_MSG;
                        id_btn = R.string.MBAPID_SPOTIFY_PRESETSERR_BTN;
                    } else
                    if (resCode == 41048) {
                        // Login error message
                        id_msg = R.string.MBAPID_SPOTIFY_LOGINERR_MSG;
                        id_btn = R.string.MBAPID_SPOTIFY_LOGINERR_BTN;
                    } else
                    if (resCode == 41047) {
                        // Unsupported error message
                        id_msg = R.string.MBAPID_SPOTIFY_UNSUPPORTEDERR_MSG;
                        id_btn = R.string.MBAPID_SPOTIFY_UNSUPPORTEDERR_BTN;
                    } else
                    if (resCode == 41046) {
                        // Spotify inactive error message
                        showSpotifyInactiveDialog();
                        if (CommonFragmentActivity.this instanceof PlaybackActivity) {
                            ((PlaybackActivity) CommonFragmentActivity.this).setProgressDialog(false);
                        }
                        return;
                    } else if (resCode != 0) {
                        // Unknown error message
                        id_msg = R.string.MBAPID_SPOTIFY_UNKNOWNERR_MSG;
                        id_btn = R.string.MBAPID_SPOTIFY_UNKNOWNERR_BTN;
                    }

                    // id_msg stays 0 when resCode is 0, which is how the success case skips the
                    // dialog.
                    if (id_msg != 0) {
                        mErrorDialog = Common.showMessageDialog(mContext, id_msg, id_btn, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finishPlayResultError(isPlayFinish);
                            }

                        });
                    }

                    if (CommonFragmentActivity.this instanceof PlaybackActivity) {
                        ((PlaybackActivity) CommonFragmentActivity.this).setProgressDialog(false);
                    }
                }
            }

        });
    }
    /**
     * Show error dialog related to retrieving content list
     *
     * @param resCode Error code
     */
    public void showGetContentListErrorDialog(int resCode) {
        showGetContentListErrorDialog(resCode, false);
    }

    /**
     * Show resultant error message related to retrieving content list and if playing has been finished
     *
     * @param resCode Error code
     * @param isPlayFinish Whether playing has finished
     */
    public void showGetContentListErrorDialog(int resCode, boolean isPlayFinish) {

        // Codes not listed below, including 0, show nothing and do not finish playback.
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                // Toast branches call the error path at once, and dialog branches call it only
                // when the button is pressed; -100 and the network codes 1 and 2 never call it
                // here.
                if (resCode == -100) {
                    // Unexpected error message
                    ToastUtil.showToast(mContext,
                            R.string.MBAPID_UNEXPECTEDERR_MSG, Toast.LENGTH_SHORT);
                } else if (resCode == 1
                        || resCode == 2) {
                        // Network error message
                    ToastUtil.showToast(mContext,
                            R.string.MBAPID_NETWORKERR_MSG, Toast.LENGTH_SHORT);
                } else if (resCode == 41030) {
                    Common.showMessageDialog(mContext,
                            R.string.MBAPID_BIVLACQERR2_MSG, R.string.MBAPID_BIVLACQERR2_BTN,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishPlayResultError(isPlayFinish);
                                }

                            });
                } else if (resCode == 41031) {
                    Common.showMessageDialog(mContext,
                            R.string.MBAPID_BIVLACQERR1_MSG, R.string.MBAPID_BIVLACQERR1_BTN,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishPlayResultError(isPlayFinish);
                                }

                            });
                } else if (resCode == 41032){
                    // Service error message
                    ToastUtil.showToast(mContext,
                            R.string.MBAPID_SERVICENGERR_MSG, Toast.LENGTH_SHORT);
                    finishPlayResultError(isPlayFinish);
                } else if (resCode == 41033){
                    // Service coming soon error message
                    ToastUtil.showToast(mContext,
                            R.string.MBAPID_SRVCOMSOONERR_MSG, Toast.LENGTH_SHORT);
                    finishPlayResultError(isPlayFinish);
                } else if (resCode == 41034){
                    // Update required error message
                    Common.showMessageDialog(mContext,
                            R.string.MBAPID_UPDATEFORSRVERR_MSG, R.string.MBAPID_UPDATEFORSRVERR_BTN,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishPlayResultError(isPlayFinish);
                                }

                            });
                } else if (resCode == 41036){
                    ToastUtil.showToast(mContext,
                            R.string.MBAPID_INTERNETRADIO_LIST2, Toast.LENGTH_SHORT);
                    finishPlayResultError(isPlayFinish);
                } else if (resCode == 41046) {
                    // Account restriction error
                    ToastUtil.showToast(mContext,
                            R.string.MBAPID_ACCOUNTRESTRICTEDERR_MSG, Toast.LENGTH_SHORT);
                    finishPlayResultError(isPlayFinish);
                } else if ( resCode == 3) {
                    // Unexpected error message
                    ToastUtil.showToast(mContext,
                            R.string.MBAPID_UNEXPECTEDERR_MSG, Toast.LENGTH_SHORT);
                    finishPlayResultError(isPlayFinish);

                }
            }
        });
    }

    // Runs the playback error path only when the caller asked for it and this activity is a
    // PlaybackActivity; on any other activity, or with isPlayFinish false, the call does nothing.
    private void finishPlayResultError(boolean isPlayFinish) {
        if (isPlayFinish && (this instanceof PlaybackActivity)) {
            ((PlaybackActivity) this).playResultError();
        }
    }
    /**
     * Set whether unsupported features are enabled
     *
     * @param isUnSupported Whether unsupported
     */
    public void setUnsupportedFeature(boolean isUnSupported) {
        Common.setUnSupportedFeature(mContext, isUnSupported);
        // Update codec filter button
        ImageView btn = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.menu_item_action_codecfilter);
        setCodecFilterButton(btn);

        // Reset settings and reload when unsupported features are enabled
        if (isUnSupported) {
            // The codec settings are reset before the local DB update is flagged and the fragment
            // reloads, so the reload reads the reset values.
            CommonPreference.getInstance().initializeCodec(mContext);
            Common.getInstance().setUpdateLocalDB();
            // Always passes false here, since this block runs only when isUnSupported is true.
            Common.setTrackUseCountVisible(!isUnSupported);

            // Only a non-zero display type is reset, and the boost data is sent only in that case,
            // which avoids an extra update when the type is already 0.
            if (Common.getTracksDisplayType() != 0) {
                Common.setTracksDisplayType(0);
                CommonControl.updateBoostData(mContext);
            }
            FunctionFragment currentFragment = getCurrentFragment();
            currentFragment.reload();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;

        // Only the key-down action is handled; key-up and repeat events for the volume keys go to
        // the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                execVolUp();
                result = true;
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                execVolDown();
                result = true;
                break;

            default:
                break;
            }
        }

        // A handled volume key is consumed and never reaches super, so the system volume does not
        // change; smartphones also open the app's volume control.
        if (result) {
            // Show the volume control on smartphones
            if (Common.isSmartPhone(mContext)) {
                onClickMenuVolume(null);
            }
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;

    }
    /**
     * Refresh the notification and widgets
     */
    public void updateDisAllowView() {

        startNotification();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if ( requestCode == Common.REQUEST_CODE_PERMISSION_POST_NOTIFICATION ) {
            DevLog.i(TAG, "onRequestPermissionsResult POST_NOTIFICATION = " + mContext.checkSelfPermission(
                    android.Manifest.permission.POST_NOTIFICATIONS));
        }
    }

    /**
     * Start displaying the notification and update the widgets
     */
    public void startNotification() {
        // Skip updating in demo mode
        if (mContext == null) {
            return;
        }
        if (CommonPreference.getInstance().isDemoMode(mContext)) {
            return;
        }
        // Runs on a new thread after a one-second wait, so the notification and widgets are built
        // after the latest state has had time to arrive; the wait is skipped at once if the thread
        // is interrupted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An interrupt ends the wait early and the update still goes ahead.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                HddAudioRemoteNotificationWidget
                        .getInstance()
                        .startNotification(
                                mContext,
                                CommonSoundInfo.getInstance().getAudioInfo(),
                                CommonSoundInfo.getInstance().getPowerStatus(),
                                mVolumeValue, mMuteStatus);

                Intent i2 = new Intent( mContext,
                        HddAudioRemoteWidget.class);
                i2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                // Widget ID 0 is sent with the update broadcast to each widget provider class.
                i2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
                mContext.sendBroadcast(i2);

                Intent i3 = new Intent( mContext,
                        HddAudioRemoteWidgetSimple.class);
                i3.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                i3.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
                mContext.sendBroadcast(i3);
            }
        }).start();
    }
    /**
     * Item of a context list
     */
    private static class ContextListItem {
        String itemName;

        String value;

        boolean isProgressEnable;
    }

    /**
     * Animates the height of a view
     *
     */
    private class HeightAnimation extends Animation {
        int targetHeight;
        int startHeight;
        View view;

        public HeightAnimation(View view, int startHeight, int targetHeight) {
            this.view = view;
            this.targetHeight = targetHeight;
            this.startHeight = startHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime,
                Transformation t) {
            // Linear step between the two heights, for example start 100, target 300 and
            // interpolatedTime 0.25 give 100 + 200 * 0.25 = 150.
            int newHeight = (int) (startHeight + (targetHeight - startHeight)
                    * interpolatedTime);
            // The layout params are changed in place and requestLayout is needed for the new
            // height to take effect on the next layout pass.
            view.getLayoutParams().height = newHeight;
            view.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth,
                int parentHeight) {
            // The parent's actual width is passed in place of the given parentWidth, so relative
            // sizes are based on the view's parent; this requires the view to be attached to a
            // parent.
            super.initialize(width, height, ((View) view.getParent()).getWidth(),
                    parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    /**
     * Dialog shown when data sync failed
     */
    public class DataSyncFailedDialog extends ConfirmationDialog {

        /**
         * Constructor.
         *
         * @param context
         * Context
         */
        public DataSyncFailedDialog(Context context) {
            // The second button resource is passed first, so MBAPID_DBSYNCNGERR_BTN2 is the
            // positive button and accepting starts the DB update again.
            super(context, R.string.MBAPID_DBSYNCNGERR_BTN2, R.string.MBAPID_DBSYNCNGERR_BTN1);
        }

        @Override
        public void positiveEvent() {
            new UpdataLocalDBTask().execute((Void) null);
        }

        @Override
        public void negativeEvent() {
            // NOP
        }
   }

    /**
     * Confirmation dialog
     */
    public class DataSyncConfirmationDialog extends ConfirmationDialog {

        /**
         * Constructor.
         * @param context Context
         */
        public DataSyncConfirmationDialog(Context context) {
            super(context);
        }

        @Override
        public void positiveEvent() {
            // In demo mode accepting does nothing, so the local DB is never updated from this
            // dialog.
            if (!CommonPreference.getInstance().isDemoMode(mContext)) {
                new UpdataLocalDBTask().execute((Void) null);
            }
        }

        @Override
        public void negativeEvent() {
            // NOP
        }
    }
    /**
     * Delete contents
     *
     */
    private class DeletePlayingTrackTask extends DeleteContentTask {
        public DeletePlayingTrackTask(ArrayList<Integer> idArray) {
            // Passes 0 as the fourth argument, with this activity's context, handler and fragment
            // manager.
            super(mContext, getHandler(), getSupportFragmentManager(), 0, idArray);
        }

        @Override
        public void onPreExcute() {
            onPreDeleteContent();
        }

        /**
         * A non-zero httpResult shows only the delete error toast; onFinishDeleteContent runs only
         * when httpResult is 0, with updateDbResult passed through.
         */
        @Override
        public void onFinish(int httpResult, int updateDbResult) {
            // The stored delete ID list is emptied and dropped on every finish, success or
            // failure.
            mDeleteIds.clear();
            mDeleteIds = null;
            if (httpResult != 0) {
                ToastUtil.showToast(mContext, R.string.MBAPID_DELETINGERR_MSG,
                        Toast.LENGTH_SHORT);
            } else {
                onFinishDeleteContent(httpResult, updateDbResult);
            }
        }
    }

    /**
     * Confirmation dialog for offline mode
     *
     */
    public static class OfflineModeDialog extends ConfirmationDialog {
        private ConfirmationDialog.OnConfirmationDialogListener mListener;

        /**
         * Constructor.
         *
         * @param context   Context
         * @param listener  Listener
         */
        public OfflineModeDialog(Context context, ConfirmationDialog.OnConfirmationDialogListener listener) {
            // As in the data sync dialog, BTN2 is given as the positive label and BTN1 as the
            // negative one.
            super(context, R.string.MBAPID_OFFLINEERR_BTN2, R.string.MBAPID_OFFLINEERR_BTN1);
            // The negative button is enabled so that the user can choose onCancel as well as
            // onAccept.
            setEnableNegativeButton(true);
            setMessage(context.getResources().getString(R.string.MBAPID_OFFLINEERR_MSG));

            mListener = listener;
        }

        @Override
        public void positiveEvent() {
            // The listener given to the constructor gets each choice; it must not be null.
            mListener.onAccept();
        }

        @Override
        public void negativeEvent() {
            mListener.onCancel();
        }
    }
}
