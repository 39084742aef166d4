/*
 * Lets the user pick local music files in an embedded fragment and copy them over SMB to a storage
 * share on a networked device, showing the share's capacity, a progress dialog, overwrite prompts,
 * cancellation and retry. The fragment reports the current selection through setSelectedFiles,
 * which sets mSelectedSize and enables the transfer button. That button runs startTransfer, which
 * checks database status, free space and power, powering the device on from a worker thread when
 * needed. transferToAnap then starts a copy thread and a monitoring thread that derives a
 * percentage from the running byte count kept by CommonSamba. The copy thread polls flags that the
 * dialogs set on the UI thread, and mIsOnSaveInstance defers dialogs and pending work from onPause
 * until onResume.
 */
package com.draratro.ANAP.functions.musictransfer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.ConfirmationDialog;
import com.draratro.ANAP.framework.functions.LauncherActivity;
import com.draratro.ANAP.framework.ui.ConnectingProgressFragment;
import com.draratro.ANAP.framework.ui.ImgID;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.DevLog;
import com.draratro.ANAP.functions.common.DemoModeContent;
import com.draratro.ANAP.functions.common.WaitDialog;
import com.draratro.ANAP.functions.musictransfer.mobile.MusicTransferMobileFragment;
import com.draratro.HAP.HDDAudioRemote.R;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import jp.co.draratro.lfx.anap.control.CommonControl;
import jp.co.draratro.lfx.anap.entity.AdInfo;
import jp.co.draratro.lfx.anap.entity.Common;
import jp.co.draratro.lfx.anap.entity.CommonSoundInfo;
import jp.co.draratro.lfx.anap.entity.PlayingAudioInfo;
import jp.co.draratro.lfx.anap.network.CommonSamba;

/**
 * Acts as the transfer button's click listener. onClick only reacts to that button's id, and every
 * other control installs its own anonymous listener.
 */
public class MusicTransferActivity extends CommonFragmentActivity implements
        View.OnClickListener {
    protected static final String TAG = MusicTransferActivity.class
            .getSimpleName();

    /**
     * Overall transfer percentage, normally 0 to 100. The monitoring thread writes it, a recreated
     * TransferDialog reads it, and a failed transfer rolls it back so a retry resumes from the
     * earlier value.
     */
    private int mProgressValue;
    private TransferDialog mTransferDialog;
    private CancelTransferDialog mCancelTransferDialog;
    /**
     * Resource ids of a message dialog that showMessageDialog could not show while state was
     * saved; onResume replays it when mIsShowDialog is set. A title id of -1 selects the form
     * without a title.
     */
    private int mDialogTitleId;
    private int mDialogMsgId;
    private int mDialogBtnId;
    private boolean mIsShowDialog;
    /**
     * Total size and free bytes of the destination share as last read by calculateHddInfo; both
     * become -1 after an SMB error and are then shown as a placeholder bar.
     */
    private long mHddCapacity;
    private long mHddFreespace;
    private Spinner mHddSpinner;
    private SpinnerItem mInternalHddItem;
    private SpinnerItem mExternalHddItem;
    private ProgressBar mHddProgress;
    private TextView mTxtHddCapacity;
    private TextView mTxtHddFreeSpace;
    private TextView mTxtDestinationPath;
    /**
     * Folder path last passed to updateDestinationPath, kept so that changing the destination
     * drive can redraw the label with the new prefix.
     */
    private String mDestinationPath;
    private OverWriteDialog mOverWriteDialog;
    private Context mContext;
    private TextView mFiles;
    private TextView mFilesSize;
    private ProgressBar mProgressFiles;
    private ProgressBar mProgressFileSize;
    /**
     * Created while the activity is constructed, so it posts to the main thread; every worker
     * thread in this class uses it to touch views.
     */
    private Handler mHandler = new Handler();
    /**
     * Total bytes of the current selection. It is 0 whenever the fragment reports one of its -1 or
     * -2 sentinel values, and that keeps the transfer button disabled.
     */
    private long mSelectedSize = 0;
    /**
     * Releases the copy thread from its one-second polling loop while the overwrite prompt is
     * open. Replace, Skip and stopTransfer each set it. When mApplySameProcessing is true it stays
     * set across files, so a skip answer repeats without prompting again.
     */
    private boolean mCheckSkip;
    /**
     * True when none of the three SMB attempts in calculateHddInfo succeeded. It blocks the
     * capacity bar and progress updates and makes a failed file offer a retry instead of reporting
     * no space.
     */
    private boolean mIsCalcTimeOut;
    /**
     * Set by the overwrite prompt's Replace action. While true, the existing-file check is
     * bypassed for the current file, or for all later files when mApplySameProcessing is set.
     */
    private boolean mIsOverWrite;
    private boolean mCancelTransfer;
    /**
     * Mirrors the overwrite prompt's apply-to-all checkbox. While true, the per-file reset of the
     * overwrite flags is skipped, so the first answer applies to every remaining duplicate.
     */
    private boolean mApplySameProcessing;
    /**
     * True from onPause until onResume. Fragment dismissals and dialog shows are skipped or queued
     * while it is set.
     */
    private boolean mIsOnSaveInstance;

    /**
     * Selectors passed to showMessageDialog; each one maps to a set of title, message and button
     * string ids.
     */
    private final int TRANSFER_DIALOG_TYPE_COMPLETE = 0;
    private final int TRANSFER_DIALOG_TYPE_DB_MISMATCH = 1;
    private final int TRANSFER_DIALOG_TYPE_NO_SPACE = 2;

    /**
     * The copy thread and its companion progress monitor. The monitor loops only while the copy
     * thread is alive and still referenced here.
     */
    private Thread mTransferThread = null;
    private Thread mMonitoringThread = null;
    private MusicTransferMobileFragment mFragment;
    private LinearLayout mBackground;
    private ConnectingProgressFragment mProgressDialog;
    private View mTransferBtn;
    /**
     * Index in the path list of the file being copied. It is reset only on a fresh transfer, so a
     * retry restarts at the file that failed and not at the first one.
     */
    private int mTransferringCount;
    /**
     * Set by updateHddProgress when used space plus the selection reaches 100 percent of capacity;
     * startTransfer then shows the no-space message instead of copying.
     */
    private boolean mIsTransferSizeOver;
    private boolean mIsDemoMode = false;

    private Thread mPowerOnThread;
    /**
     * Paths whose transfer the power-on thread could not start because state was saved; onResume
     * starts them and clears the field.
     */
    private ArrayList<Paths> mPendingTransferPaths;

    /**
     * Collapsible footer drawer, present only in the smartphone layout. The file-list touch
     * handlers fade it out and back in.
     */
    private View mFooterView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // A window feature must be requested before any content view is set, and setContentView is
        // called later in this method.
        requestWindowFeature(9L);

        setTheme(R.style.Theme_Sherlock_Transparent);
        mContext = this;

        // Drop the saved state when the locale has changed
        Bundle newSavedInstanceState = savedInstanceState;
        // Passing null to super.onCreate means nothing saved under the previous locale is
        // restored, so fragments and dialogs are built fresh with strings for the new locale.
        if (!Locale.getDefault().toString().equals(
                CommonPreference.getInstance().getLocale(mContext))) {
            newSavedInstanceState = null;
        }

        super.onCreate(newSavedInstanceState);

        mIsDemoMode = CommonPreference.getInstance().isDemoMode(mContext);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayOptions(16);
        // The tablet and phone layouts differ: only the phone layout has a back button wired here,
        // while the tablet layout relies on the action bar home icon set up in setActionBar.
        if (Common.isTablet(mContext)) {
            setContentView(R.layout.musictransfer);
        } else {
            setContentView(R.layout.phone_musictransfer);
            findViewById(R.id.backButton).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MusicTransferActivity.this.finish();
                        }
                    });
        }

        // Background color follows the playing track
        mBackground = (LinearLayout) findViewById(R.id.frame);
        PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance()
                .getAudioInfo();
        // Playback state 102 and offline mode both fall back to the default background; in every
        // other case the colour picked from the current track is used.
        if ((audioInfo.getState() == 102)
                || (CommonPreference.getInstance().isOfflineMode(mContext))) {
            mBackground.setBackgroundColor(getResources().getColor(
                    R.color.default_background));
        } else {
            mBackground.setBackgroundColor(audioInfo.getColorPicked());
        }

        setActionBar();
        // A new file-list fragment replaces the container on every create. commitAllowingStateLoss
        // lets the commit go through even if state has already been saved. Back presses call
        // finish directly, so this back-stack entry is never popped.
        mFragment = new MusicTransferMobileFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fr = fm.beginTransaction();
        fr.replace(R.id.fragment, mFragment);
        fr.addToBackStack(null);
        fr.commitAllowingStateLoss();

        // Listen for playing info changes
        setPlayingInfoListener();

        // The button starts disabled and is enabled only by updateTransferButton, which needs a
        // positive selection size and an allowed power status.
        mTransferBtn = findViewById(R.id.musictransfer_transfer_btn);
        mTransferBtn.setOnClickListener(this);
        Common.setEnable(mContext, mTransferBtn, false);

        mFiles = (TextView) findViewById(R.id.musictransfer_transfer_selected_files);
        mFiles.setText(String.valueOf(0));

        mProgressFiles = (ProgressBar) findViewById(R.id.prog_transfer_selected_files);
        mFilesSize = (TextView) findViewById(R.id.musictransfer_transfer_selected_size);
        mFilesSize.setText(String.valueOf(0));
        mProgressFileSize = (ProgressBar) findViewById(R.id.prog_transfer_selected_size);

        mCancelTransferDialog = new CancelTransferDialog(mContext);

        // Only some layouts contain the destination path label; when it is absent the field stays
        // null and updateDestinationPath does nothing.
        if (findViewById(R.id.txtDestinationPath) != null) {
            mTxtDestinationPath = (TextView) findViewById(R.id.txtDestinationPath);
        }
        mHddSpinner = (Spinner) findViewById(R.id.spinner);
        mHddProgress = (ProgressBar) findViewById(R.id.hddProgress);
        mTxtHddCapacity = (TextView) findViewById(R.id.txtHddCapacity);
        mTxtHddFreeSpace = (TextView) findViewById(R.id.txtHddFreespace);

        // On smartphones the selection summary, transfer button and fading footer are shown, and
        // tapping the header toggles the content area between visible and gone, swapping the arrow
        // image to match.
        if (Common.isSmartPhone(mContext)) {
            findViewById(R.id.transfer_selected).setVisibility(View.VISIBLE);
            mTransferBtn.setVisibility(View.VISIBLE);
            mFooterView = findViewById(R.id.drawer);

            findViewById(R.id.header).setVisibility(View.VISIBLE);
            findViewById(R.id.header).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            View view = findViewById(R.id.content);
                            ImageView arrow = (ImageView) findViewById(R.id.arrow);
                            if (view.getVisibility() != View.VISIBLE) {
                                view.setVisibility(View.VISIBLE);
                                arrow.setImageResource(ImgID.ARROW_CLOSE);
                            } else {
                                view.setVisibility(View.GONE);
                                arrow.setImageResource(ImgID.ARROW_OPEN);
                            }
                        }
                    });
        }
    }

    /**
     * Single-shot timer that brings the footer back FADE_IN_TIME milliseconds (5 s) after the user
     * lifts a finger from the file list.
     */
    private FadeInTask mFadeInTask;
    private Timer mTimer;
    private static final long FADE_IN_TIME = 5000;

    /**
     * Public so that a touch listener on the file list can forward its events here. Down cancels a
     * pending fade-in, move cancels it and hides the footer, up schedules the footer to return
     * after 5 s, and outside shows it at once. It returns false so the list still receives the
     * event and keeps scrolling.
     */
    public boolean onFileListTouch(final View v, final MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            cancelFooterTimer();
            break;
        case MotionEvent.ACTION_UP:
            setFooterTimer();
            break;
        case MotionEvent.ACTION_MOVE:
            cancelFooterTimer();
            fadeOutFooterBar();
            break;
        case MotionEvent.ACTION_OUTSIDE:
            fadeInFooterBar();
            break;
        default:
            break;
        }
        return false;
    }

    /**
     * Schedules only when no timer exists, so repeated up events do not stack several fade-ins.
     * The timer is a daemon thread, so it never keeps the process alive.
     */
    private void setFooterTimer() {
        if (mTimer == null) {
            mFadeInTask = new FadeInTask();
            mTimer = new Timer(true);
            mTimer.schedule(mFadeInTask, FADE_IN_TIME);
        }
    }

    /**
     * A cancelled java.util.Timer cannot take new tasks, so both references are dropped and
     * setFooterTimer builds a fresh timer next time.
     */
    private void cancelFooterTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            mFadeInTask = null;
        }
    }

    /**
     * Runs on the Timer's own thread; fadeInFooterBar posts the view work to mHandler for that
     * reason.
     */
    private class FadeInTask extends TimerTask {
        @Override
        public void run() {
            fadeInFooterBar();
        }
    }

    /**
     * Posted because it can be called from the Timer thread. It animates only when the footer is
     * not already visible, so repeated calls do not restart the fade.
     */
    private void fadeInFooterBar() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mFooterView != null) {
                    if (mFooterView.getVisibility() != View.VISIBLE) {
                        mFooterView.setVisibility(View.VISIBLE);
                        mFooterView.setAnimation(null);
                        AlphaAnimation anim = new AlphaAnimation(0f, 1f);
                        anim.setDuration(500);
                        anim.setFillEnabled(true);
                        mFooterView.startAnimation(anim);
                    }
                }
            }
        });
    }

    /**
     * Called from touch handling on the UI thread, so no post is needed. Visibility becomes GONE
     * right after the half-second alpha animation starts.
     */
    private void fadeOutFooterBar() {
        if (mFooterView != null) {
            if (mFooterView.getVisibility() != View.GONE) {
                mFooterView.setAnimation(null);
                AlphaAnimation anim = new AlphaAnimation(1f, 0f);
                anim.setDuration(500);
                mFooterView.startAnimation(anim);
                mFooterView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared before anything else so that the pending transfer, dialog replays
        // and dismissals below run at once instead of being deferred again.
        mIsOnSaveInstance = false;

        // Picks up a transfer that the power-on thread finished preparing while the activity was
        // paused; the field is cleared so it runs only once.
        if (mPendingTransferPaths != null) {
            transferToAnap(mPendingTransferPaths);
            mPendingTransferPaths = null;
        }

        // A visible retry button means the transfer dialog is in its failed state. showRetryDialog
        // skips the title while state is saved, so the failed title is applied here.
        if ((mTransferDialog != null)
                && (mTransferDialog.getDialog()
                        .getButton(AlertDialog.BUTTON_POSITIVE).getVisibility() == View.VISIBLE)) {
            mTransferDialog
                    .setDialogTitle(getString(R.string.MBAPID_MUSICTRANSFER_FAILED_TITLE));
        }

        // Replays a message that showMessageDialog queued while paused, then resets the stored ids
        // to -1 and clears the flag so it is not shown twice.
        if (mIsShowDialog) {
            if (mDialogTitleId < 0) {
                Common.showMessageDialog(mContext, mDialogMsgId, mDialogBtnId);
            } else {
                Common.showMessageDialog(mContext, mDialogTitleId,
                        mDialogMsgId, mDialogBtnId, null);
            }

            mDialogTitleId = -1;
            mDialogMsgId = -1;
            mDialogBtnId = -1;
            mIsShowDialog = false;
        }

        // The destination spinner is rebuilt on every resume so that external-storage availability
        // is re-read. The external item is always listed, but it is disabled and greyed when the
        // stored external count is 0.
        if (mHddSpinner != null) {
            final List<SpinnerItem> list = new ArrayList<SpinnerItem>();
            mSpinnerAdater = new SpinnerAdapter(MusicTransferActivity.this,
                    list);

            mInternalHddItem = new SpinnerItem(
                    getString(R.string.MBAPID_MUSICTRANSFER_DESTINATION_INTERNAL_STORAGE));
            mSpinnerAdater.add(mInternalHddItem);

            mExternalHddItem = new SpinnerItem(
                    getString(R.string.MBAPID_MUSICTRANSFER_DESTINATION_EXTERNAL_STORAGE));

            boolean enableExternal = false;
            int externalCount = CommonPreference.getInstance()
                    .getExternalStorageCount(MusicTransferActivity.this);
            if (externalCount > 0) {
                enableExternal = true;
            }
            mExternalHddItem.setEnable(enableExternal);
            mSpinnerAdater.add(mExternalHddItem);

            mHddSpinner.setAdapter(mSpinnerAdater);

            mHddSpinner
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        // Position 0 selects internal storage (value 0); any other position
                        // selects external (value 1), which is stored as the transfer destination.
                        // Model type 2 gets its own internal-drive image. After the path label is
                        // redrawn, the share is queried on a new thread because calculateHddInfo
                        // does network I/O.
                        @Override
                        public void onItemSelected(final AdapterView<?> parent,
                                final View view, final int position,
                                final long id) {

                            int value = 0;

                            ImageView imgHdd = (ImageView) findViewById(R.id.imgDestinationHdd);

                            if (mHddProgress != null) {
                                mHddProgress.setProgress(0);
                                mHddProgress.setSecondaryProgress(0);
                            }

                            switch (position) {
                            case 0:
                                if (CommonPreference.getInstance()
                                        .getANAPSystemModelType(mContext) == 2) {
                                    imgHdd.setImageResource(ImgID.INTERNALHDD_Z1ES);
                                } else {
                                    imgHdd.setImageResource(ImgID.INTERNALHDD_S1);
                                }
                                break;
                            default:
                                value = 1;
                                imgHdd.setImageResource(ImgID.EXTERNALHDD);
                                break;
                            }
                            CommonPreference
                                    .getInstance()
                                    .setTransferDestination(mContext, value);
                            updateDestinationPath(mDestinationPath);
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    calculateHddInfo();
                                }
                            });
                            thread.start();
                        }

                        @Override
                        public void onNothingSelected(
                                final AdapterView<?> parent) {
                        }
                    });

            // The saved destination is restored only while external storage is still enabled;
            // otherwise internal is forced. setSelection also fires the listener above, which
            // performs the first capacity query.
            if (enableExternal
                    && (CommonPreference.getInstance().getTransferDestination(
                            mContext) == 1)) {
                mHddSpinner.setSelection(1);
            } else {
                mHddSpinner.setSelection(0);
            }
        }
    }

    private boolean calculateHddInfo() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.progHddCapacity).setVisibility(View.VISIBLE);
                findViewById(R.id.progHddFreespace).setVisibility(View.VISIBLE);
                mTxtHddCapacity.setText("");
                mTxtHddFreeSpace.setText("");
            }
        });

        int tryCount = 3;
        String url = "smb://"
                + CommonPreference.getInstance().getAnapIp(mContext) + "/"
                + CommonSamba.getInstance().getDestinationHdd(mContext);

        for (int i = 0; i < tryCount; i++) {
            SmbFile file;
            try {
                file = new SmbFile(url);
                mHddCapacity = file.length();
                mHddFreespace = file.getDiskFreeSpace();
                mIsCalcTimeOut = false;
                break;
            } catch (MalformedURLException e) {
                mIsCalcTimeOut = true;
            } catch (SmbException e) {
                mHddCapacity = -1;
                mHddFreespace = -1;
                mIsCalcTimeOut = true;
            }
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.progHddCapacity).setVisibility(View.GONE);
                findViewById(R.id.progHddFreespace).setVisibility(View.GONE);
                updateHddCapacity(mHddCapacity, mHddFreespace);
            }
        });

        return updateHddProgress();
    }

    /**
     * A negative value, from an SMB error, is shown as a placeholder bar string; anything else is
     * formatted through Common.getSizeForDisp. Either view may be null depending on the layout.
     */
    private void updateHddCapacity(final long capacityValue,
            final long freeValue) {
        String capacity = "";
        String freespace = "";

        if (capacityValue < 0) {
            capacity = getString(R.string.MBAPID_MUSICTRANSFER_BAR);
        } else {
            capacity = Common.getSizeForDisp(mContext, capacityValue);
        }

        if (freeValue < 0) {
            freespace = getString(R.string.MBAPID_MUSICTRANSFER_BAR);
        } else {
            freespace = Common.getSizeForDisp(mContext, freeValue);
        }

        if (mTxtHddCapacity != null) {
            mTxtHddCapacity.setText(capacity);
        }

        if (mTxtHddFreeSpace != null) {
            mTxtHddFreeSpace.setText(freespace);
        }
    }

    /**
     * Primary progress is used space as a percentage of capacity. Secondary progress adds the
     * selection on top as a preview. Example: capacity 1000, free 400, so used 600 gives 60; a
     * selection of 300 gives (300+600)*100/1000 = 90. The division is integer, so 599 used of 1000
     * gives 59. It returns false only when the capacity query timed out.
     */
    private boolean updateHddProgress() {
        boolean ret = true;
        if (mIsCalcTimeOut) {
            mHddProgress.setProgress(0);
            mHddProgress.setSecondaryProgress(0);
            ret = false;
        } else {
            if ((mHddProgress != null) && (0 < mHddCapacity)) {
                long useValue = mHddCapacity - mHddFreespace;
                int progress = (int) Math
                        .ceil((double) ((100 * useValue) / mHddCapacity));
                if (100 < progress) {
                    progress = 100;
                }

                mHddProgress.setProgress(progress);

                // The selection preview is updated only while no transfer thread is running.
                if ((mTransferThread == null) || !mTransferThread.isAlive()) {
                    // This percentage decides whether the selection fits. A selection of 500 in
                    // the example above gives 110, which sets mIsTransferSizeOver.
                    int secondProgress = (int) Math
                            .ceil((double) ((100 * (mSelectedSize + useValue)) / mHddCapacity));
                    DevLog.i(TAG, "secondProgress = " + secondProgress
                            + " mSelectedSize = "
                            + (mSelectedSize + useValue) + " mHddCapacity = "
                            + mHddCapacity);
                    // Reaching 100 marks the selection as too large. The flag is cleared only when
                    // a positive selection fits, and the button is then re-evaluated on the UI
                    // thread if it was disabled. With an empty selection the flag keeps its
                    // previous value.
                    if (100 <= secondProgress) {

                        mIsTransferSizeOver = true;
                    } else if (0 < mSelectedSize) {

                        mIsTransferSizeOver = false;

                        if (!mTransferBtn.isEnabled()) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateTransferButton(CommonSoundInfo
                                            .getInstance().getPowerStatus());
                                }
                            });
                        }
                    }

                    mHddProgress.setSecondaryProgress(secondProgress);
                }
            }
        }

        return ret;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The dismissal must happen before mIsOnSaveInstance is set, because closeDialogFragment
        // skips every dismissal once the flag is true.
        closeDialogFragment(mProgressDialog);

        // Interrupting breaks the power-on wait loop. That thread still posts its final step,
        // which runs after this method returns, sees the flag set below, and stores the paths for
        // onResume.
        if ((mPowerOnThread != null) && (mPowerOnThread.isAlive())) {
            mPowerOnThread.interrupt();
            mPowerOnThread = null;
        }
        mIsOnSaveInstance = true;

    }

    /**
     * In demo mode the background follows the colour of the demo track in place of the live track.
     */
    @Override
    protected void setDemoMode() {
        super.setDemoMode();
        int trackId = CommonPreference.getInstance().getDemoPlayingTrackId(
                mContext);
        mBackground.setBackgroundColor(DemoModeContent.getInstance()
                .getColorPicked(trackId));
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.musictransfer_transfer_btn:

            startTransfer();

            break;

        default:
            break;
        }
    }

    /**
     * Checks run in order: a non-zero database status shows the mismatch message, an oversized
     * selection shows no space, power status 0 first powers the device on in the background, and
     * any other status copies at once. The path list is read from the fragment before any of these
     * checks.
     */
    private void startTransfer() {
        final ArrayList<Paths> paths = mFragment.getPathArray();

        int dbStatus = CommonSoundInfo.getInstance().getDBStatus();
        if (dbStatus != 0) {
            showMessageDialog(TRANSFER_DIALOG_TYPE_DB_MISMATCH);
        } else {
            if (mIsTransferSizeOver) {
                showMessageDialog(TRANSFER_DIALOG_TYPE_NO_SPACE);
            } else {
                int powerStatus = CommonSoundInfo.getInstance()
                        .getPowerStatus();
                if (powerStatus == 0) {
                    // Power on the device before transferring.
                    mPowerOnThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog = new ConnectingProgressFragment(mContext);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog
                                            .show(getSupportFragmentManager(),
                                                    WaitDialog.class
                                                            .getSimpleName());
                                }
                            });
                            // When the power request succeeds, the loop polls once a second for up
                            // to 60 seconds for status -2. If that status appears after k seconds,
                            // the total wait is k plus 60 seconds. If the request fails, the
                            // transfer is started without waiting.
                            boolean powerState = CommonControl
                                    .setPowerStatus(mContext, Common.POWER_STATUS_DATABASE_READY);
                            if (powerState) {
                                for (int i = 0; i < MAX_WAIT_COUNT; i++) {
                                    try {
                                        Thread.sleep(1000);
                                        int newPowerState = CommonSoundInfo
                                                .getInstance().getPowerStatus();
                                        if (newPowerState == -2) {
                                            // when power status on, sleep 1min
                                            Thread.sleep(MAX_WAIT_TIME);
                                            break;
                                        }
                                    } catch (InterruptedException e) {
                                        break;
                                    }
                                }
                            }
                            // The transfer starts on the UI thread; while the state is saved it
                            // waits for onResume.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mIsOnSaveInstance) {
                                        mPendingTransferPaths = paths;
                                        return;
                                    }
                                    closeDialogFragment(mProgressDialog);

                                    transferToAnap(paths);
                                }
                            });
                        }
                    });
                    mPowerOnThread.start();
                } else {
                    transferToAnap(paths);
                }
            }
        }
    }

    /**
     * Number of one-second polls for the device to reach the ready status, and the fixed extra
     * wait once it does.
     */
    private static final int MAX_WAIT_COUNT = 60;
    private static final long MAX_WAIT_TIME = 60 * 1000;

    /**
     * Dismisses only a dialog that exists and is showing, and never while state is saved, because
     * a DialogFragment dismissal after onSaveInstanceState throws IllegalStateException.
     */
    private void closeDialogFragment(DialogFragment dialog) {
        boolean isClose = true;
        if (mIsOnSaveInstance) {
            isClose = false;
        } else if (dialog == null || dialog.getDialog() == null
                || !dialog.getDialog().isShowing()) {
            isClose = false;
        }

        if (isClose) {
            dialog.dismiss();
        }
    }

    // Applies the app's own transition after finishing.
    @Override
    public void finish() {
        super.finish();
        Common.overridePendingTransition(this);
    }

    /**
     * Any power change refreshes capacity off the UI thread and re-evaluates the button. A status
     * of -1 leaves the background unchanged. Otherwise the track colour is used only for a status
     * above -3 that is not 0 while playback state is not 102: -2 with a playing track uses the
     * colour, while 0 or -5 uses the default.
     */
    @Override
    protected void onChangePowerStatus(final int status) {
        super.onChangePowerStatus(status);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                calculateHddInfo();
            }
        });
        thread.start();
        updateTransferButton(status);

        PlayingAudioInfo audioInfo = CommonSoundInfo.getInstance()
                .getAudioInfo();
        if (status != -1) {
            if ((status > -3) && (status != 0)
                    && (audioInfo.getState() != 102)) {
                mBackground.setBackgroundColor(audioInfo.getColorPicked());
            } else {
                mBackground.setBackgroundColor(getResources().getColor(
                        R.color.default_background));
            }
        }
    }

    /**
     * Statuses -2, 0 and 1 allow a transfer and every other status disables it. An empty selection
     * disables the button regardless, so status 1 with mSelectedSize 0 still leaves it off.
     */
    private void updateTransferButton(final int status) {
        boolean enable = false;
        switch (status) {
        case -2:
            enable = true;
            break;
        case 0:
            enable = true;
            break;
        case 1:
            enable = true;
            break;
        default:
            break;
        }
        if (mSelectedSize <= 0) {
            enable = false;
        }
        Common.setEnable(mContext, mTransferBtn, enable);
    }

    /**
     * Home and back both finish the activity directly, so the fragment back-stack entry added in
     * onCreate is never popped.
     */
    @Override
    public void onClickHome(final View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
    
    /**
     * Sets up the action bar buttons.
     */
    private void setActionBar() {
        // Home button
        View homeIcon = findViewById(R.id.homeIcon);
        if (homeIcon != null) {
            homeIcon.setVisibility(View.VISIBLE);
            // The home icon returns RESULT_OK with a boolean extra under "key_push_home_button".
            // Plain back or finish sets no result, so the caller can tell the two exits apart.
            homeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Intent intent = new Intent();
                    intent.putExtra("key_push_home_button", true);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        hideCodecFilterButton();

        setSearchButton(false);

        if (mIsDemoMode) {
            hideDbmismatch();
        }

        // Hide the connection device button on phones
        if (Common.isSmartPhone(mContext)) {
            View connectionDevice = findViewById(R.id.connectionDevice);
            if (connectionDevice != null) {
                connectionDevice.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Marks the launcher's database as updated and re-reads the external storage count, then
     * notifies the adapter so the drop-down redraws the external item as enabled or greyed. It
     * expects the spinner items that onResume creates.
     */
    @Override
    protected void notifyChangeUpdateDB() {
        LauncherActivity.setDbUpdate(true);

        boolean enableExternal = false;
        int externalCount = CommonPreference
                .getInstance().getExternalStorageCount(MusicTransferActivity.this);
        if (externalCount > 0) {
            enableExternal = true;
        }
        mExternalHddItem.setEnable(enableExternal);
        mSpinnerAdater.notifyDataSetChanged();

    }

    /**
     * Sets the shared flag that asks for the connection settings to be shown, then closes this
     * screen.
     */
    @Override
    public void showSettingConnection() {
        Common.getInstance().setShowConnection(true);
        finish();
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Registered only outside demo mode. Of all the callbacks, only the background-colour change
     * does anything: it posts to the UI thread and applies the default background for playback
     * state 102 or offline mode, and the track colour otherwise.
     */
    private void setPlayingInfoListener() {
        if (!mIsDemoMode) {
            CommonSoundInfo.getInstance().setOnPlayingInfoListener(
                    new CommonSoundInfo.OnPlayingInfoListener() {
                @Override
                public void notifyChangeID(int id) {
                }

                @Override
                public void notifyChangeState(int state) {
                }

                @Override
                public void notifyChangeNowTime(long time) {
                }

                @Override
                public void notifyChangeRatingType(int ratingType) {
                }

                @Override
                public void notifyChangeRepeatType(int repeatType) {
                }

                @Override
                public void notifyChangeShuffleType(int shuffleType) {
                }

                @Override
                public void notifyChangeListID(int id) {
                }

                @Override
                public void notifyChangeListVersion(int version) {
                }

                @Override
                public void notifyChangeListIndex(int listIndex) {
                }

                @Override
                public void notifyChangeTrackName(String trackName) {
                }

                @Override
                public void notifyChangeAlbumName(String albumName) {
                }

                @Override
                public void notifyChangeFileName(String fileName) {
                }

                @Override
                public void notifyChangeArtist(String artist) {
                }

                @Override
                public void notifyChangeCover(Drawable cover) {
                }

                @Override
                public void notifyChangePlaybackType(String playbackType) {
                }

                @Override
                public void notifyChangeCodec(String codec) {
                }

                @Override
                public void notifyChangeDesc(String desc) {
                }

                @Override
                public void notifyChangeStreamInfo(String codecInfo) {
                }

                @Override
                public void notifyChangeFormat(String format) {
                }

                @Override
                public void notifyChangeBackGroundColor() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            PlayingAudioInfo info = CommonSoundInfo
                                    .getInstance().getAudioInfo();
                            if ((info.getState() == 102)
                                    || (CommonPreference.getInstance()
                                            .isOfflineMode(MusicTransferActivity.this))) {
                                Common.setBackgroundColor(mBackground, true);
                            } else {
                                Common.setBackgroundColor(mBackground);
                            }
                        }
                    });
                }

                @Override
                public void notifyChangeErrorType(String errorType) {
                }

                @Override
                public void notifyChangeProgramTitle(String programTitle) {
                }

                @Override
                public void notifyChangePerformer(String performer) {
                }

                @Override
                public void notifyChangeStartDateTime(String startDateTime) {
                }

                @Override
                public void notifyChangeAdInfo(ArrayList<AdInfo> adInfoArray) {
                }

                @Override
                public void notifyChangeInputType(int type) {
                }

                @Override
                public void notifyChangeStopType() {
                }

                @Override
                public void notifyChangePlaylistName(String playlistName) {
                }

                @Override
                public void notifyChangePlaylistId(String playlistId) {
                }

                @Override
                public void notifyChangeSensMeIndex(int sensMeIndex) {
                }

                @Override
                public void notifyChangeDisAllowInfo() {
                }

            });
        }
    
    }

    /**
     * Starts a fresh transfer and never a retry, so dialogs, flags and counters are reset.
     */
    public void transferToAnap(final ArrayList<Paths> paths) {
        transferToAnap(paths, false);
    }

    public void transferToAnap(final ArrayList<Paths> paths,
            final boolean isRetry) {
        // A fresh transfer replaces any existing dialog and resets the per-transfer flags, the
        // progress and the file index, then reinitialises CommonSamba. A retry keeps
        // mTransferringCount and mProgressValue so it resumes at the failed file, and it only
        // restores the cancel label on the negative button.
        if (!isRetry) {

            if (mTransferDialog != null) {
                mTransferDialog.dismiss();
                mTransferDialog = null;
            }

            mTransferDialog = new TransferDialog(paths);

            mTransferDialog.show(getSupportFragmentManager(), null);
            mIsOverWrite = false;
            mCancelTransfer = false;
            mCheckSkip = false;
            mApplySameProcessing = false;
            mProgressValue = 0;
            mTransferringCount = 0;
            CommonSamba.getInstance().initialize();
        } else {
            if (mTransferDialog != null) {
                mTransferDialog.getDialog()
                        .getButton(AlertDialog.BUTTON_NEGATIVE)
                        .setText(R.string.MBAPID_MUSICTRANSFER_TRANSFERRING_BTN);
            }
        }

        // Any earlier copy and monitor threads are stopped before new ones start, so two copy
        // threads never share the index and flags.
        stopTransferThread();

        mTransferThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Values to roll back to if this run fails. They are refreshed at the start of
                // every real file copy, so a retry only re-counts the file that failed.
                int lastProgressValue = mProgressValue;
                long transferdFileSize = CommonSamba.getInstance()
                        .getTransferdFileSize();
                boolean isTransferFailed = false;
                long transferFileSize = 0;
                CommonSamba.getInstance().changeTransferState(0);
                try {

                    // The loop starts at the stored index and writes it back each pass, so a later
                    // retry begins at the file where this run stopped.
                    for (int i = mTransferringCount; i < paths.size(); i++) {
                        mTransferringCount = i;
                        File transferFile = new File(paths.get(i).getPath());
                        transferFileSize = transferFile.length();

                        // Free space is re-queried over SMB before each file. If a file is larger
                        // than the free space it counts as a failure; the branch after the loop
                        // decides between no space and retry. A failed query leaves free space at
                        // -1, so every file fails here and a retry is offered because
                        // mIsCalcTimeOut is true.
                        calculateHddInfo();
                        if (mHddFreespace < transferFileSize) {

                            isTransferFailed = true;
                            break;
                        }

                        // Without apply-to-all, the previous file's overwrite answer is forgotten
                        // so each duplicate gets its own prompt.
                        if (!mApplySameProcessing) {
                            mIsOverWrite = false;
                            mCancelTransfer = false;
                            mCheckSkip = false;
                        }

                        String sambaDestinationPath = CommonSamba
                                .getInstance().getSambaDestinationPath(
                                        MusicTransferActivity.this);

                        // The destination is the share path for the current drive plus the file's
                        // rename path from the fragment.
                        final SmbFile toFile = new SmbFile(
                                sambaDestinationPath
                                        + paths.get(i).getRenamePath());
                        // The prompt path runs only when checkSameFile reports 1 and replacement
                        // is not already chosen. A carried-over skip answer (mCheckSkip still
                        // true) counts the file's size as done and moves on without prompting.
                        if (!mIsOverWrite
                                && (CommonSamba.getInstance().checkSameFile(
                                        toFile) == 1)) {
                            if (mCheckSkip) {
                                CommonSamba.getInstance()
                                        .addTransferdFileSize(transferFileSize);
                                continue;
                            }

                            // The prompt is built on the UI thread; the apply-to-all checkbox is
                            // hidden when only one file is being sent.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mOverWriteDialog = new OverWriteDialog(mContext);
                                    mOverWriteDialog.setTransferMessage(toFile.getName());
                                    if (paths.size() == 1) {
                                        mOverWriteDialog.hiddenCheckBox();
                                    }
                                    mOverWriteDialog.show();
                                }
                            });
                            // Waits for mCheckSkip, which Replace, Skip and stopTransfer all set,
                            // so the thread is released by every way of closing the prompt.
                            while (!mCheckSkip) {
                                try {
                                    Thread.sleep(1000);
                                } catch (Exception e) {
                                }
                            }

                            // Cancellation returns straight away; stopTransfer has already
                            // dismissed the dialog and reset CommonSamba.
                            if (mCancelTransfer) {
                                return;
                            }

                            // A skipped file still adds its size to the running total, so the
                            // percentage the monitor computes can reach 100 even though fewer
                            // bytes are copied.
                            if (!mIsOverWrite) {
                                CommonSamba.getInstance()
                                        .addTransferdFileSize(transferFileSize);

                                mTransferDialog
                                        .setTransferredFiles(String
                                                .valueOf(mTransferringCount + 1));
                                continue;
                            }
                        }

                        mOverWriteDialog = null;

                        if ((mTransferDialog != null)
                                && (mTransferDialog.getDialog() != null)) {
                            mTransferDialog
                                    .setTransferFileName(paths
                                            .get(mTransferringCount).getPath());
                            mTransferDialog.setTransferredFiles(String
                                    .valueOf(mTransferringCount + 1));
                        }

                        lastProgressValue = mProgressValue;
                        transferdFileSize = CommonSamba.getInstance()
                                .getTransferdFileSize();

                        CommonSamba.FileSystemUtilInfo systemUtilInfo = CommonSamba
                                .getInstance().transferToAnap(
                                        MusicTransferActivity.this,
                                        paths.get(i).getPath(), toFile);
                        // CommonSamba's transferToAnap copies the file and reports a size of -1 on
                        // failure, which ends the loop as a failed transfer.
                        long result = systemUtilInfo.getFileSize();

                        if (result == -1) {
                            isTransferFailed = true;
                            break;
                        }

                    }
                } catch (MalformedURLException e) {
                }

                // Three outcomes: cancelled closes quietly; failed offers a retry when the
                // capacity query timed out or the file would have fit, and otherwise reports no
                // space; finished shows completion and refreshes capacity. Example: a 800 MB file
                // with 500 MB free and a working query reports no space, while a network error on
                // a 100 MB file offers a retry.
                if (mCancelTransfer) {
                    closeTransferDialog();
                } else if (isTransferFailed) {
                    if (mIsCalcTimeOut || (transferFileSize <= mHddFreespace)) {
                        // Transfer failed, offer a retry
                        mProgressValue = lastProgressValue;
                        mTransferDialog.setProgress(mProgressValue);
                        CommonSamba.getInstance().initialize();
                        CommonSamba.getInstance().addTransferdFileSize(
                                transferdFileSize);

                        showRetryDialog();
                    } else {
                        // an error dialog (storage is full)
                        closeTransferDialog();
                        showMessageDialog(TRANSFER_DIALOG_TYPE_NO_SPACE);
                    }
                } else {
                    // show complete dialog
                    closeTransferDialog();

                    showMessageDialog(TRANSFER_DIALOG_TYPE_COMPLETE);

                    // Capacity is re-read after completion and the selection preview is cleared,
                    // because the copied files now count as used space.
                    calculateHddInfo();
                    mHddProgress.setSecondaryProgress(0);
                }
            }

            // Runs on the copy thread. It dismisses the dialog and resets CommonSamba's counters
            // and transfer state to 0.
            private void closeTransferDialog() {
                if (mTransferDialog != null) {
                    mTransferDialog.dismiss();
                    mTransferDialog = null;
                }
                CommonSamba.getInstance().initialize();
                CommonSamba.getInstance().changeTransferState(0);
            }

            // Switches the open dialog to its failed state. The title is applied only while state
            // is not saved; otherwise onResume applies it. setMessage with GONE shows the retry
            // button and relabels the negative button.
            private void showRetryDialog() {
                if (mTransferDialog != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!mIsOnSaveInstance) {
                                mTransferDialog
                                        .setDialogTitle(getString(R.string.MBAPID_MUSICTRANSFER_FAILED_TITLE));
                            }
                            mTransferDialog
                                    .setMessage(
                                            getString(R.string.MBAPID_MUSICTRANSFER_FAILED_MSG),
                                            View.GONE);
                        }
                    });
                }
            }
        });
        mTransferThread.start();

        // Once a second while the copy thread is alive, the monitor converts CommonSamba's byte
        // count into a percentage and an estimated remaining time. Updates pause while the
        // capacity query is timed out.
        mMonitoringThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int lastProgressValue = 0;
                long startTime = System.currentTimeMillis();
                while ((mTransferThread != null) && mTransferThread.isAlive()) {

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        break;
                    }

                    if (mIsCalcTimeOut) {
                        // do nothing when capacity retrieval timed out.
                        continue;
                    }

                    // While no bytes have moved yet, the start time keeps resetting, so elapsed
                    // time is measured from the first byte and not from when the thread started.
                    long transferdFileSize = CommonSamba.getInstance()
                            .getTransferdFileSize();

                    if (transferdFileSize == 0) {
                        startTime = System.currentTimeMillis();
                    }

                    long timer = System.currentTimeMillis();
                    // Example: 30 MB transferred of a 120 MB selection gives ceil(25.0) = 25
                    // percent.
                    mProgressValue = (int) Math.ceil(((double) transferdFileSize / mSelectedSize) * 100);

                    DevLog.i(TAG, "transferdFileSize = " + transferdFileSize
                            + " selectedSize = " + mSelectedSize
                            + " transferProgress = " + mProgressValue);

                    // Only increases are pushed to the dialog, so the bar never moves backward
                    // during a run; a retry sets a lower value separately.
                    if (lastProgressValue < mProgressValue) {
                        if (mTransferDialog != null) {
                            mTransferDialog.setProgress(mProgressValue);
                        }
                        lastProgressValue = mProgressValue;
                    }

                    // Time per percent is extrapolated over the rest: 50 s elapsed at 25 percent
                    // gives 2000 ms per percent, and (100 - 25) * 2000 / 1000 = 150 s remaining.
                    if (0 < mProgressValue) {
                        int msPerPercent = (int) ((timer - startTime) / mProgressValue);
                        int remainTime = ((100 - mProgressValue) * msPerPercent) / 1000;
                        if ((mTransferDialog != null)
                                && (mTransferDialog.getDialog() != null)) {
                            mTransferDialog.setRemainTime(remainTime);
                        }
                    }
                }
            }

        });
        mMonitoringThread.start();
    }

    /**
     * Both threads are interrupted and their references cleared. The monitor loop checks for a
     * non-null copy thread, so clearing it ends the monitor after its current sleep, and
     * updateHddProgress resumes its selection preview.
     */
    private void stopTransferThread() {
        if ((mTransferThread != null) && (mTransferThread.isAlive())) {
            mTransferThread.interrupt();
            mTransferThread = null;
        }

        if ((mMonitoringThread != null) && (mMonitoringThread.isAlive())) {
            mMonitoringThread.interrupt();
            mMonitoringThread = null;
        }
    }

    
    /**
     * mCheckSkip is set first so a copy thread waiting on the overwrite prompt leaves its polling
     * loop; then mCancelTransfer makes it return. This is reached from the cancel confirmation,
     * the overwrite prompt's stop button, and the negative button in the failed state.
     */
    private void stopTransfer() {
        mCheckSkip = true;
        mCancelTransfer = true;

        if (mTransferDialog != null) {
            mTransferDialog.dismiss();
            mTransferDialog = null;
        }

        stopTransferThread();
        CommonSamba.getInstance().initialize();
        CommonSamba.getInstance().changeTransferState(0);
    }

    /**
     * Always runs on the UI thread, so callers may use it from worker threads. A title id of -1
     * marks the database-mismatch and no-space messages, which have no title. While state is saved
     * the ids are stored for onResume to show.
     */
    private void showMessageDialog(final int type) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int titleId = R.string.MBAPID_MUSICTRANSFER_COMPLETE_TITLE;
                int msgId = R.string.MBAPID_MUSICTRANSFER_COMPLETE_MSG;
                int btnId = R.string.MBAPID_MUSICTRANSFER_COMPLETE_BTN;

                switch (type) {
                case TRANSFER_DIALOG_TYPE_COMPLETE:
                    break;
                case TRANSFER_DIALOG_TYPE_DB_MISMATCH:
                    titleId = -1;
                    msgId = R.string.MBAPID_MUSICTRANSFER_DBSYNC_MSG;
                    btnId = R.string.MBAPID_MUSICTRANSFER_DBSYNC_BTN;
                    break;
                case TRANSFER_DIALOG_TYPE_NO_SPACE:
                    titleId = -1;
                    msgId = R.string.MBAPID_MUSICTRANSFER_NOSPACE_MSG;
                    btnId = R.string.MBAPID_MUSICTRANSFER_NOSPACE_BTN;
                    break;
                }

                if (!mIsOnSaveInstance) {
                    if (titleId < 0) {
                        Common.showMessageDialog(mContext, msgId, btnId);
                    } else {
                        Common.showMessageDialog(mContext, titleId, msgId,
                                btnId, null);
                    }
                    mIsShowDialog = false;
                } else {
                    DevLog.e("showMessageDialog = " + type
                            + " mIsOnSaveInstance = " + mIsOnSaveInstance);
                    mDialogTitleId = titleId;
                    mDialogMsgId = msgId;
                    mDialogBtnId = btnId;
                    mIsShowDialog = true;
                }
            }
        });
    }

    /**
     * Expects exactly {Long total size, Integer file count}; anything else is ignored. A -1 in
     * either slot empties both texts, which hides them and shows their loading spinners; -2 shows
     * placeholder bars. Both sentinels zero the selection size. Example: {5000000L, 3} shows "3"
     * and the formatted size and may enable the button.
     */
    public void setSelectedFiles(final Object[] obj) {
        if ((obj != null) && (obj.length == 2) && (obj[0] instanceof Long)
                && (obj[1] instanceof Integer)) {
            long totalSize = Long.valueOf(obj[0].toString());
            int totalCount = Integer.valueOf(obj[1].toString());

            String files = "";
            String size = "";

            if ((totalSize == -1) || (totalCount == -1)) {
                files = "";
                size = "";
                totalSize = 0;
            } else if ((totalSize == -2) || (totalCount == -2)) {
                files = getString(R.string.MBAPID_MUSICTRANSFER_BAR);
                size = getString(R.string.MBAPID_MUSICTRANSFER_BAR);
                totalSize = 0;
            } else {
                files = String.valueOf(totalCount);
                size = Common.getSizeForDisp(mContext, totalSize);
            }

            mSelectedSize = totalSize;
            updateTransferButton(CommonSoundInfo.getInstance().getPowerStatus());

            int visSize = View.VISIBLE;
            int visFiles = View.VISIBLE;
            int invisSize = View.GONE;
            int invisFiles = View.GONE;

            if (!size.isEmpty()) {
                mFilesSize.setText(size);
            } else {
                visSize = View.GONE;
                invisSize = View.VISIBLE;
            }

            if (!files.isEmpty()) {
                mFiles.setText(files);
            } else {
                visFiles = View.GONE;
                invisFiles = View.VISIBLE;
            }

            mFilesSize.setVisibility(visSize);
            mFiles.setVisibility(visFiles);
            mProgressFileSize.setVisibility(invisSize);
            mProgressFiles.setVisibility(invisFiles);

            // Re-runs the capacity preview so the oversize check and the secondary bar reflect the
            // new selection.
            updateHddProgress();
        }
    }

    /**
     * Drops the first character of the path before appending it to the current drive's prefix, so
     * "/Music/Jazz" is shown as the prefix followed by "Music/Jazz". Null paths are ignored. The
     * path is stored only when the label exists, so in layouts without it, later redraws do
     * nothing.
     */
    public void updateDestinationPath(final String path) {
        if ((mTxtDestinationPath != null) && (path != null)) {
            mDestinationPath = path;
            String destinationPath = CommonSamba.getInstance()
                    .getDestinationFilePath(mContext) + path.substring(1);
            mTxtDestinationPath.setText(destinationPath);
        }
    }

    @Override
    public void onClickMenuOption(View view) {
        // The menu for this screen shows sort and file-type options only; reconstruction and
        // remove-all-playlists are hidden.
        super.onClickMenuOption(view);

        // Show sort and file type, hide the other menu entries
        super.setVisibleSort(View.VISIBLE);

        super.setVisibleFileType(View.VISIBLE);

        super.setVisibleReconstruction(View.GONE);

        super.setVisibleRemoveAllPlaylists(View.GONE);
    }

    /**
     * Sort and file-type choices are handled by the file-list fragment, which owns the displayed
     * list.
     */
    @Override
    protected void setMenuValueSort() {
        mFragment.showSortDialog();
    }

    @Override
    protected void setMenuValueFileType() {
        mFragment.showFileTypeDialog();
    }

    private SpinnerAdapter mSpinnerAdater;

    /**
     * Resource id 0 is passed to the superclass because both view methods inflate their own
     * layout. isEnabled makes a disabled item unselectable in the drop-down, and getDropDownView
     * dims its text to show that.
     */
    private class SpinnerAdapter extends ArrayAdapter<SpinnerItem> {

        public SpinnerAdapter(final Context context, final List<SpinnerItem> list) {
            super(context, 0, list);
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public boolean isEnabled(final int position) {
            SpinnerItem item = getItem(position);
            return item.isEnable();
        }

        private LayoutInflater inflater;

        /**
         * Reused rows keep their holder in the view tag, so the text view is looked up only when a
         * row is first inflated.
         */
        @Override
        public View getView(final int position, View convertView,
                final ViewGroup parent) {
            Holder holder = new Holder();
            SpinnerItem item = getItem(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.spinner_text, parent,
                        false);
                holder.text = (TextView) convertView
                        .findViewById(android.R.id.text1);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.text.setText(item.getName());
            return convertView;
        }

        /**
         * The drop-down version also dims disabled entries and paints every row with the
         * transfer-bar background colour.
         */
        @Override
        public View getDropDownView(final int position, View convertView,
                final ViewGroup parent) {
            Holder holder = new Holder();
            SpinnerItem item = getItem(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.spinner_text, parent,
                        false);
                holder.text = (TextView) convertView
                        .findViewById(android.R.id.text1);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.text.setText(item.getName());
            if (item.isEnable()) {
                holder.text.setTextColor(getResources().getColor(R.color.white));
            } else {
                holder.text.setTextColor(getResources().getColor(
                        R.color.white_50));
            }
            convertView.setBackgroundColor(getResources().getColor(
                    R.color.bg_transfer_bar));
            return convertView;
        }

        private class Holder {
            TextView text;
        }
    }

    /**
     * Spinner entry holding a label and an enabled flag; the adapter's isEnabled and the drop-down
     * colouring both read that flag.
     */
    private class SpinnerItem {
        private String name = "";
        private boolean enable = true;

        public SpinnerItem(final String name) {
            setName(name);
        }

        public String getName() {
            return name;
        }

        public void setName(final String name) {
            this.name = name;
        }

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(final boolean enable) {
            this.enable = enable;
        }
    }

    /**
     * Static with a public no-argument constructor so the framework can recreate it after a
     * configuration change. The file counts and current name survive recreation through the saved
     * state bundle; mPath is set only by the list constructor.
     */
    public static class TransferDialog extends DialogFragment {
        private Handler mHandler = new Handler();
        private String mTransferredFiles;
        private String mTransferFiles;
        private String mTransferFileName;
        private TextView mRemainTimeView;
        private TextView mTransferredFilesView;
        private TextView mTransferFilesView;
        private TextView mTransferFileNameView;
        private ProgressBar mProgress;
        private TextView mTxtMessage1;
        private View mMessage2;
        private ImageView mImgMessage1;
        private AlertDialog mDialog;
        private ArrayList<Paths> mPath;

        public TransferDialog() {
        }

        /**
         * A non-empty list starts the display at file "1" of its size, showing the first file's
         * path.
         */
        public TransferDialog(final ArrayList<Paths> path) {
            mPath = path;
            if ((path != null) && (path.size() > 0)) {
                mTransferredFiles = "1";
                mTransferFiles = String.valueOf(path.size());
                mTransferFileName = path.get(0).getPath();
            }
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            // Current progress is read from the owning activity, so a dialog recreated
            // mid-transfer shows the right bar position.
            final MusicTransferActivity activity = (MusicTransferActivity) getActivity();
            if (savedInstanceState != null) {
                mTransferredFiles = savedInstanceState.getString("transferredFiles");
                mTransferFiles = savedInstanceState.getString("transferFiles");
                mTransferFileName = savedInstanceState.getString("transferFileName");
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            // title
            builder.setTitle(getString(R.string.MBAPID_MUSICTRANSFER_TRANSFERRING_TITLE));

            // negative button
            builder.setNegativeButton(R.string.MBAPID_MUSICTRANSFER_FAILED_BTN1, null);

            // positive button
            builder.setPositiveButton(
                    R.string.MBAPID_MUSICTRANSFER_FAILED_BTN2, null);

            View view = getActivity().getLayoutInflater().inflate(
                    R.layout.musictransfer_transfer_dialog, null);
            builder.setView(view);

            mRemainTimeView = (TextView) view.findViewById(R.id.txtRemaintime);
            mTransferredFilesView = (TextView) view
                    .findViewById(R.id.txtTransferredFiles);
            mTransferFilesView = (TextView) view
                    .findViewById(R.id.txtTransferFiles);
            mTransferFileNameView = (TextView) view
                    .findViewById(R.id.txtTransferFileName);
            mTxtMessage1 = (TextView) view.findViewById(R.id.txtMessage1);
            mImgMessage1 = (ImageView) view.findViewById(R.id.imgMessage1);
            mMessage2 = view.findViewById(R.id.txtMessage2);
            mProgress = (ProgressBar) view.findViewById(R.id.progress);
            mProgress.setProgress(activity.mProgressValue);

            setTransferredFiles(mTransferredFiles);
            setTransferFiles(mTransferFiles);
            setTransferFileName(mTransferFileName);

            mDialog = builder.create();
            mDialog.setCanceledOnTouchOutside(false);
            // Back is swallowed so a transfer can only be stopped through the dialog's buttons.
            mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(final DialogInterface dialog,
                        final int keyCode, final android.view.KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
            mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface dialog) {

                    // In the failed state, shown by a visible retry button, the negative button
                    // ends the transfer outright. During a running copy it opens a cancel
                    // confirmation instead, setting transfer state 1 while that confirmation is
                    // shown.
                    Button negativeButton = ((AlertDialog) dialog)
                            .getButton(AlertDialog.BUTTON_NEGATIVE);
                    negativeButton
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    Button positiveButton = getDialog().getButton(AlertDialog.BUTTON_POSITIVE);

                                    if (positiveButton.getVisibility() == View.VISIBLE) {
                                        activity.stopTransfer();
                                    } else {
                                        CommonSamba.getInstance().changeTransferState(1);
                                        activity.mCancelTransferDialog.show();
                                    }
                                }
                            });
                    
                    negativeButton.setText(R.string.MBAPID_MUSICTRANSFER_TRANSFERRING_BTN);
                    final Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                    // The retry button starts hidden; setMessage with GONE shows it when a
                    // transfer fails.
                    positiveButton.setVisibility(View.GONE);
                    
                    // Retry returns the dialog to its running look at once, then waits one second
                    // and re-reads capacity off the UI thread before calling transferToAnap with
                    // the retry flag, so the copy resumes at the failed file.
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                                // Retry button after a failed transfer.
                                @Override
                                public void onClick(final View v) {
                                    positiveButton.setVisibility(View.GONE);
                                    setDialogTitle(getString(R.string.MBAPID_MUSICTRANSFER_TRANSFERRING_TITLE));
                                    setMessage(getString(R.string.MBAPID_MUSICTRANSFER_TRANSFERRING_MSG1), View.VISIBLE);
                                    getDialog()
                                            .getButton(AlertDialog.BUTTON_NEGATIVE)
                                            .setText(R.string.MBAPID_MUSICTRANSFER_TRANSFERRING_BTN);
                                    // The retry waits 1 s and queries the share on a background
                                    // thread, then restarts on the UI thread.
                                    Thread thread = new Thread(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        Thread.sleep(1000);
                                                    } catch (InterruptedException e) {
                                                    }

                                                    activity.calculateHddInfo();
                                                    mHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            activity.transferToAnap(
                                                                    mPath, true);
                                                            CommonSamba.getInstance().changeTransferState(0);
                                                        }
                                                    });
                                                }
                                            }
                                    );
                                    thread.start();
                                }
                            });
                    }
            });

            return mDialog;
        }

        /**
         * Posted so the monitoring thread can call it; the label joins four strings with spaces,
         * the third being the formatted remaining time.
         */
        public void setRemainTime(final long time) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String timeDisp = getString(R.string.MBAPID_MUSICTRANSFER_TRANSFERRING_SUBTITLE8);
                    timeDisp = timeDisp
                            .concat(" "
                                    + getString(R.string.MBAPID_MUSICTRANSFER_TRANSFERRING_SUBTITLE1));
                    timeDisp = timeDisp.concat(" " + getRemainTimeDisp(time));
                    timeDisp = timeDisp
                            .concat(" "
                                    + getString(R.string.MBAPID_MUSICTRANSFER_TRANSFERRING_SUBTITLE9));
                    mRemainTimeView.setText(timeDisp);
                }
            });
        }

        /**
         * Shows only the largest non-zero unit: 3725 s gives "1" with the resource used for a
         * single hour, 150 s gives "2" with the minutes resource, and 45 s gives "45" with the
         * seconds resource. Seconds of 0 or 1 use their own resource. A negative time gives an
         * empty string.
         */
        private String getRemainTimeDisp(final long time) {
            String str = "";
            if (0 <= time) {
                long hour = time / 3600;
                long minute = (time / 60) % 60;
                long sec = time % 60;

                if (hour == 0) {
                    if (minute == 0) {
                        if (sec <= 1) {
                            str = String
                                    .valueOf(sec)
                                    .concat(" "
                                            + getString(R.string.MBAPID_MUSICTRANSFER_TRANSFERRING_SUBTITLE7));
                        } else {
                            str = String
                                    .valueOf(sec)
                                    .concat(" "
                                            + getString(R.string.MBAPID_MUSICTRANSFER_TRANSFERRING_SUBTITLE6));
                        }
                    } else {
                        if (minute == 1) {
                            str = String
                                    .valueOf(minute)
                                    .concat(" "
                                            + getString(R.string.MBAPID_MUSICTRANSFER_TRANSFERRING_SUBTITLE5));
                        } else {
                            str = String
                                    .valueOf(minute)
                                    .concat(" "
                                            + getString(R.string.MBAPID_MUSICTRANSFER_TRANSFERRING_SUBTITLE4));
                        }
                    }

                } else {
                    if (hour == 1) {
                        str = String
                                .valueOf(hour)
                                .concat(" "
                                        + getString(R.string.MBAPID_MUSICTRANSFER_TRANSFERRING_SUBTITLE3));
                    } else {
                        str = String
                                .valueOf(hour)
                                .concat(" "
                                        + getString(R.string.MBAPID_MUSICTRANSFER_TRANSFERRING_SUBTITLE2));
                    }
                }
            }
            return str;
        }

        /**
         * Not posted, so callers must be on the UI thread. onResume, the retry click and the
         * posted step in showRetryDialog all meet this.
         */
        private void setDialogTitle(final String title) {
            if (mDialog != null) {
                mDialog.setTitle(title);
            }
        }

        /**
         * VISIBLE gives the running look (message icon and second line shown, retry hidden, cancel
         * label). Any other value gives the failed look, showing retry and relabelling the
         * negative button. It is posted so the copy thread can trigger it.
         */
        private void setMessage(final String message, final int visibility) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mTxtMessage1.setText(message);
                    mImgMessage1.setVisibility(visibility);
                    mMessage2.setVisibility(visibility);

                    Button positiveButton = getDialog().getButton(AlertDialog.BUTTON_POSITIVE);
                    Button negativeButton = getDialog().getButton(AlertDialog.BUTTON_NEGATIVE);

                    if (visibility == View.VISIBLE) {
                        positiveButton.setVisibility(View.GONE);
                        negativeButton
                                .setText(R.string.MBAPID_MUSICTRANSFER_TRANSFERRING_BTN);
                    } else {
                        positiveButton.setVisibility(View.VISIBLE);
                        negativeButton
                                .setText(R.string.MBAPID_MUSICTRANSFER_FAILED_BTN1);
                    }
                }
            });
        }

        /**
         * Each setter stores its value for onSaveInstanceState before posting the view update, so
         * a recreated dialog shows the latest value even if the posted update never ran.
         */
        public void setTransferredFiles(final String transferredFileNum) {
            mTransferredFiles = transferredFileNum;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mTransferredFilesView.setText(transferredFileNum);
                }
            });
        }

        private void setTransferFiles(final String transferFileNum) {
            mTransferFiles = transferFileNum;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mTransferFilesView.setText(transferFileNum);
                }
            });
        }

        public void setTransferFileName(final String fileName) {
            mTransferFileName = fileName;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mTransferFileNameView.setText(fileName);
                }
            });
        }

        /**
         * Guarded because the monitor thread can call this before onCreateDialog has found the
         * progress bar.
         */
        public void setProgress(final int progress) {
            if (mProgress != null) {
                mProgress.setProgress(progress);
            }
        }

        @Override
        public void onSaveInstanceState(final Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putString("transferredFiles", mTransferredFiles);
            outState.putString("transferFiles", mTransferFiles);
            outState.putString("transferFileName", mTransferFileName);
        }

        /**
         * Returns the AlertDialog built in onCreateDialog, so callers can reach its buttons
         * without a cast.
         */
        @Override
        public AlertDialog getDialog() {
            return mDialog;
        }
        
        /**
         * Showing the transfer dialog always resets the shared transfer state to 0, including when
         * the overwrite prompt re-shows it.
         */
        @Override
        public void show(FragmentManager manager, String tag) {
        	super.show(manager, tag);
        	CommonSamba.getInstance().changeTransferState(0);
        }
    }

    /**
     * Confirmation opened from the transfer dialog's cancel button. Confirming stops the transfer.
     * Declining clears the cancel and skip flags and sets transfer state back to 0 so the copy
     * carries on. Back is swallowed here too.
     */
    private class CancelTransferDialog extends ConfirmationDialog {
        public CancelTransferDialog(final Context context) {
            super(context, R.string.MBAPID_MUSICTRANSFER_STOP_BTN2,
                    R.string.MBAPID_MUSICTRANSFER_STOP_BTN1);
            setMessageId(R.string.MBAPID_MUSICTRANSFER_STOP_MSG);
        }

        @Override
        public void positiveEvent() {
            stopTransfer();
        }

        @Override
        public void negativeEvent() {
            mCheckSkip = false;
            mCancelTransfer = false;
            CommonSamba.getInstance().changeTransferState(0);
        }

        @Override
        public void show() {
            super.show();
            CommonSamba.getInstance().changeTransferState(1);

            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(final DialogInterface dialog,
                        final int keyCode, final android.view.KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        }

    }

    /**
     * Prompt shown for each file that already exists. Its one dialog button stops the whole
     * transfer; the Replace and Skip texts both set mCheckSkip to release the waiting copy thread,
     * and only Replace also sets mIsOverWrite. The checkbox writes the apply-to-all flag.
     */
    private class OverWriteDialog extends ConfirmationDialog {
        public OverWriteDialog(final Context context) {
            super(context, R.string.MBAPID_MUSICTRANSFER_SAMEFILE_BTN, 0);
            setTitle(context
                    .getString(R.string.MBAPID_MUSICTRANSFER_SAMEFILE_TITLE));
            setEnableNegativeButton(false);
        }

        private boolean mHiddenCheckBox;
        private String mMessage;

        public void hiddenCheckBox() {
            mHiddenCheckBox = true;
        }

        @Override
        public void positiveEvent() {
            stopTransfer();
        }

        @Override
        public void negativeEvent() {
        }

        public void setTransferMessage(final String message) {
            mMessage = message;
        }

        @Override
        public AlertDialog.Builder createBuilder() {
            AlertDialog.Builder builder = super.createBuilder();

            View view = MusicTransferActivity.this.getLayoutInflater().inflate(
                    R.layout.musictransfer_overwrite_dialog, null);

            TextView txtTrackName = (TextView) view
                    .findViewById(R.id.txtTrackName);
            txtTrackName.setText(mMessage);

            TextView txtReplace = (TextView) view.findViewById(R.id.txtReplace);
            txtReplace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    mIsOverWrite = true;
                    mCheckSkip = true;

                    // After closing the prompt, the transfer dialog is re-shown if it has been
                    // hidden, and transfer state returns to 0.
                    if (OverWriteDialog.this.getDialog() != null) {
                        OverWriteDialog.this.getDialog().dismiss();
                        if ((mTransferDialog != null)
                                && (!mTransferDialog.getDialog().isShowing())) {

                            mTransferDialog.show(getSupportFragmentManager(),
                                    null);
                        }
                        CommonSamba.getInstance().changeTransferState(0);
                    }
                }
            });

            TextView txtSkip = (TextView) view.findViewById(R.id.txtSkip);
            txtSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    mIsOverWrite = false;
                    mCheckSkip = true;

                    if (OverWriteDialog.this.getDialog() != null) {
                        OverWriteDialog.this.getDialog().dismiss();
                        if ((mTransferDialog != null)
                                && (!mTransferDialog.getDialog().isShowing())) {
                            mTransferDialog.show(getSupportFragmentManager(),
                                    null);
                        }
                        CommonSamba.getInstance().changeTransferState(0);
                    }
                }
            });

            // The checkbox area is hidden for single-file transfers, where apply-to-all has no
            // further files to act on.
            if (mHiddenCheckBox) {
                view.findViewById(R.id.checkErea).setVisibility(View.GONE);
            } else {
                CheckBox check = (CheckBox) view.findViewById(R.id.check);
                check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(final CompoundButton buttonView,
                            final boolean isChecked) {

                        mApplySameProcessing = isChecked;
                    }
                });
            }

            builder.setView(view);

            return builder;
        }
        
        @Override
        public void show() {
            // An open cancel confirmation is closed first so two prompts never stack. Transfer
            // state is set to 1 while the overwrite choice is pending, and back is swallowed so
            // the choice must be made.
            if ((mCancelTransferDialog.getDialog() != null)
                    && (mCancelTransferDialog.getDialog().isShowing())) {
                // dismiss CancelDialog
                mCancelTransferDialog.getDialog().dismiss();
            }
            super.show();
            CommonSamba.getInstance().changeTransferState(1);

            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(final DialogInterface dialog,
                        final int keyCode, final android.view.KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        }

    }

}
