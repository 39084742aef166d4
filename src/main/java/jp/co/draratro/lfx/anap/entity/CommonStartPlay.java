/*
 * Starts playback once the hub reports power on, either for a screen (activity or fragment, list
 * position, FragmentManager) or for NfcReadService, depending on the constructor used. startPlay
 * reads the power status on a worker thread and plays at once when it is 1 or demo mode is on. For
 * 0 or -2 it requests power-on and starts a second thread running mPowerOnSequenceRunnable, which
 * polls until power is on and then plays. Toasts, the wait dialog and screen playback go through
 * mHandler, which Handler() binds to the constructing thread's Looper, so construction needs a
 * thread with a Looper.
 */
package jp.co.draratro.lfx.anap.entity;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.draratro.ANAP.framework.functions.CommonFragmentActivity;
import com.draratro.ANAP.framework.functions.ConfirmationDialog;
import com.draratro.ANAP.framework.functions.FunctionFragment;
import com.draratro.ANAP.framework.util.CommonPreference;
import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.ANAP.functions.common.WaitDialog;
import com.draratro.ANAP.functions.nfc.NfcConstants;
import com.draratro.ANAP.functions.nfc.read.NfcReadService;
import com.draratro.HAP.HDDAudioRemote.R;

import jp.co.draratro.lfx.anap.control.CommonControl;

public class CommonStartPlay {

    private NfcReadService mService;
    private WaitDialog mWaitDialog;
    /**
     * Set true just before the polling thread starts and false when it stops; the polling loop
     * runs only while it is true.
     */
    private boolean mIsThread = false;
    /**
     * Polling gives up once value passes 20. Reads at value 0 to 20 are each followed by a 2000 ms
     * sleep, so the 22nd read, at value 21, ends the loop after about 42 seconds.
     */
    private final int RETRY_COUNTER = 20;
    private Handler mHandler = new Handler();
    private Context mContext;
    private CommonFragmentActivity mActivity;
    private FunctionFragment mFragment;
    private int mPosition;
    private FragmentManager mFragmentManager;
    /**
     * Set only by the polling thread after play. stopPowerOnSequenceThread reads it to decide on
     * the failure toast and then resets it.
     */
    private boolean mIsSuccess = false;
    private Thread mThUpdate = null;

    /** 電源オン完了を待って再生する処理 */
    private Runnable mPowerOnSequenceRunnable = new Runnable() {
        private int value = 0;
        private boolean ret = false;

        @Override
        public void run() {

            value = 0;
            while (mIsThread) {
                int pwr;

                // Same source choice as startPlay: the CommonSoundInfo status for screens, and a
                // direct CommonControl query when the service drives playback.
                if (mService == null) {
                    pwr = CommonSoundInfo.getInstance().getPowerStatus();
                } else {
                    pwr = CommonControl.getPowerStatus(mContext);
                }
                if (pwr == 1) {
                    ret = true;
                    mIsThread = false;
                    break;
                } else if (RETRY_COUNTER < value) {
                    // ポーリングを一定回数繰り返した後は処理終了とする
                    mIsThread = false;
                    break;
                }

                SystemClock.sleep(2000);
                value++;
            }

            if (ret) {
                // 電源オン後、少し待ってから再生する
                SystemClock.sleep(5000);

                // In screen mode play only posts to mHandler, so mIsSuccess is set once the
                // request is queued, not after playback has begun.
                play();
                mIsSuccess = true;
            }

            // The loop only ends with mIsThread false, so cleanup follows on this same thread: the
            // dialog is dismissed, failure is reported unless mIsSuccess is set, and the flag is
            // reset.
            if (!mIsThread) {
                stopPowerOnSequenceThread();
            }
        }
    };

    /**
     * CommonStartPlayのコンストラクタ
     *
     * @param context コンテキスト
     * @param activity 呼び出し元のActivity（無い場合はnull指定）
     * @param fragment 呼び出し元のFragment（無い場合はnull指定）
     * @param position ListViewのポジション
     * @param fragmentManager 処理待ちダイアログの表示に使うFragmentManager
     */
    public CommonStartPlay(Context context, CommonFragmentActivity activity,
                           FunctionFragment fragment, int position, FragmentManager fragmentManager) {
        mContext = context;
        mActivity = activity;
        mFragment = fragment;
        mPosition = position;
        mFragmentManager = fragmentManager;
    }

    /**
     * CommonStartPlayのコンストラクタ
     *
     * @param context コンテキスト
     * @param service NFC読み取りサービス
     */
    public CommonStartPlay(Context context, NfcReadService service) {
        mContext = context;
        mService = service;
    }

    /**
     * 電源起動を判定して、再生を行う。
     */
    public void startPlay() {

        // In offline mode, outside demo mode and without the NFC service, only the settings dialog
        // is shown. onAccept uses mActivity only when one was given.
        if (CommonPreference.getInstance().isOfflineMode(mContext)
            && !CommonPreference.getInstance().isDemoMode(mContext)
            && mService == null) {
            CommonFragmentActivity.OfflineModeDialog dialog =
                new CommonFragmentActivity.OfflineModeDialog(mContext, new ConfirmationDialog.OnConfirmationDialogListener() {
                    public void onAccept() {
                        if (mActivity != null) {
                            mActivity.showSettingConnection();
                        }
                    }

                    public void onDismiss() {}
                    public void onCancel() {}
                });
            dialog.show();

            return;
        }

        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {

                // Hubの電源状態取得（サービスから呼ばれた場合は直接問い合わせる）
                int pwr;
                if (mService == null) {
                    pwr = CommonSoundInfo.getInstance().getPowerStatus();
                } else {
                    pwr = CommonControl.getPowerStatus(mContext);
                }

                // Outside demo mode, any status other than 1, 0 and -2 falls through both
                // branches, so nothing is played and no message is shown.
                if (pwr != 1 && !CommonPreference.getInstance().isDemoMode(mContext)) {

                    // 電源オフ(0)またはスタンバイ(-2)
                    if (pwr == 0
                            || pwr == -2) {
                        // サービスが電源オン処理中でなければ最後の再生状態をクリア
                        boolean clearRet = true;
                        if (mService == null || !mService.isPowerOnProc()) {
                            clearRet = CommonControl.clearLastFunction(mContext);
                        }
                        // clearRet starts true, so when the service is already powering on, the
                        // clear is skipped and the power-on request still goes out.
                        if (clearRet) {
                            // パワーオンを要求
                            boolean onRet = CommonControl.setPowerStatus(mContext, Common.POWER_STATUS_POWERON);
                            if (onRet) {
                                // パワーオン中のメッセージ表示
                                showToast(4, R.string.MBAPID_POWERON_MSG);

                                if (mActivity != null || mFragment != null) {
                                    // ダイアログ表示はActivity/Fragmentから呼ばれた場合のみ
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // 処理待ちダイアログ表示
                                            mWaitDialog = new WaitDialog(mContext);
                                            mWaitDialog.show(mFragmentManager, WaitDialog.class.getSimpleName());
                                        }
                                    });
                                }

                                // パワーオンが完了するまでスレッドで待ち合わせる（mPowerOnSequenceRunnableが実処理）
                                startPowerOnSequenceThread();
                            } else {
                                // 電源起動失敗のメッセージ表示
                                showToast(5, R.string.MBAPID_CNNTPOWONERR_MSG);
                            }
                        } else {
                            // 電源起動失敗のメッセージ表示
                            showToast(5, R.string.MBAPID_CNNTPOWONERR_MSG);
                        }
                    }
                } else {
                    // 再生開始
                    play();
                }
            }
        });
        th.start();
    }

    /**
     * 以下、パワーオンシーケンス処理
     */
    private void startPowerOnSequenceThread() {
        // Each call wraps the same runnable in a new Thread. mIsThread must be true before start,
        // or the polling loop exits at once.
        if (mPowerOnSequenceRunnable != null) {
            mIsThread = true;
            mThUpdate = new Thread(mPowerOnSequenceRunnable);
            mThUpdate.start();
        }
    }

    private void stopPowerOnSequenceThread() {
        mIsThread = false;
        if (mWaitDialog != null && mWaitDialog.getDialog() != null) {
            mWaitDialog.onDismiss(mWaitDialog.getDialog());
        }

        if (!mIsSuccess) {
            showToast(5, R.string.MBAPID_CNNTPOWONERR_MSG);
        }
        mIsSuccess = false;

        try {
            if (mThUpdate != null) {
                // stopPowerOnSequenceThread is called from inside the polling thread, and joining
                // the current thread would wait forever. So the join is skipped there and only the
                // reference is dropped.
                if (mThUpdate != Thread.currentThread()) {
                    mThUpdate.join();
                }
                mThUpdate = null;
            }
        } catch (InterruptedException e) {
        }
    }

    /**
     * 各アプリに応じて、Toast 表示。
     *
     * @param type 各アプリの判定番号
     * @param msgId 表示するメッセージのリソース番号
     */
    private void showToast(int type, final int msgId) {
        // With the service, type selects the message handling in NfcConstants. Otherwise type is
        // ignored and the toast is posted to mHandler, because callers run on worker threads.
        if (mService != null) {
            NfcConstants.showMessage(mContext, type, msgId);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(mContext, msgId, Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * 各アプリに応じて、再生処理
     */
    private void play() {

        // With the service, playback starts directly on the calling worker thread. Screens are
        // reached through mHandler, the fragment takes precedence over the activity, and nothing
        // happens when neither was given.
        if (mService != null) {
            mService.startPlay();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mFragment != null) {
                        mFragment.startPlayback(mPosition);
                    } else if (mActivity != null) {
                        mActivity.startPlayback(mPosition);
                    }
                }
            });
        }
    }
}
