/*
 * Shows one NFC result message and then closes. onCreate reads the message code, text and tag
 * string from the intent built by NfcConstants.showMessage, and routes them to a toast, a dialog
 * or the Wi-Fi prompt. Toast paths finish at once; dialog paths finish from their button handlers,
 * so the activity stays open only while a dialog is up. Read-error paths first play a failure
 * sound through a one-stream SoundPool, which onDestroy releases.
 */
package com.draratro.ANAP.functions.nfc;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Toast;

import com.draratro.ANAP.framework.util.ToastUtil;
import com.draratro.ANAP.functions.nfc.write.NfcWriteActivity;
import com.draratro.HAP.HDDAudioRemote.R;

import jp.co.draratro.lfx.anap.entity.Common;

public class NfcMessageActivity extends Activity {
    private Context mContext;
    private SoundPool mSoundPool;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the window the base class
        // creates.
        setTheme(R.style.Theme_Sherlock_Nfc);

        super.onCreate(savedInstanceState);

        mContext = this;
        // One stream suffices because the pool is used only for the single failure sound in
        // errorSounds.
        mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

        Intent parseIntent = getIntent();
        String action = parseIntent.getAction();

        if (NfcConstants.ACTION_MESSAGE.equals(action)) {
            // The default of -1 matches no case, so a missing extra lands in default and finishes.
            int type = parseIntent.getIntExtra("key_nfc_message_type", -1);
            String message = parseIntent.getStringExtra("key_nfc_message");
            final String tag = parseIntent.getStringExtra("key_nfc_tag");

            switch (type) {
                case NfcConstants.MSG_WRITE_TOAST:
                    showToast(message);
                    break;

                case NfcConstants.MSG_WRITE_ERROR_DIALOG:
                    showWriteErrorDialog(message, tag);
                    break;

                case NfcConstants.MSG_READ_WIFI_OFF:
                    // Dialog paths pass false: the activity stays alive until a button is tapped,
                    // so the sound can play whenever loading completes.
                    errorSounds(false);
                    showWifiDialog();
                    break;

                case NfcConstants.MSG_READ_DIALOG:
                    errorSounds(false);

                    Common.showMessageDialog(mContext, message,
                                             R.string.MBAPID_READNFC_UNEXPECTEDERR_BTN,
                                             new DialogInterface.OnClickListener() {
                                                 public void onClick(DialogInterface dialog, int which) {
                                                     finish();
                                                 }
                                             });
                    break;

                case NfcConstants.MSG_READ_ERROR_TOAST:
                    // Toast paths pass true and block while polling for the sound to start,
                    // because showToast finishes the activity right after; the 300 ms sleep then
                    // places the toast behind the sound.
                    errorSounds(true);
                    SystemClock.sleep(300);
                    showToast(message);
                    break;

                case NfcConstants.MSG_READ_TOAST:
                    showToast(message);
                    break;

                default:
                    finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Every toast path ends the activity here, right after showing the text.
     */
    private void showToast(String message) {
        ToastUtil.showToast(mContext, message, Toast.LENGTH_SHORT);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mSoundPool.release();
    }

    private void showWifiDialog() {
        final WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

        Common.showConfirmDialog(mContext, R.string.MBAPID_WIFIOFFERR_MSG,
                                 R.string.MBAPID_WIFIOFFERR_BTN1,
                                 new DialogInterface.OnClickListener() {
                                     public void onClick(
                                             DialogInterface dialog,
                                             int which) {
                                         // The positive button turns Wi-Fi on and closes; the
                                         // other button closes without changing anything.
                                         wifi.setWifiEnabled(true);
                                         finish();
                                     }
                                 }, R.string.MBAPID_WRITENFCPLAYCONTXT_BTN1,
                                 new DialogInterface.OnClickListener() {
                                     public void onClick(
                                             DialogInterface dialog,
                                             int which) {
                                         finish();
                                     }
                                 });
    }

    private void showWriteErrorDialog(String message, final String tag) {
        // The first button retries the write by reopening NfcWriteActivity with the same tag
        // string under "key_nfc_tag"; the second button only closes.
        Common.showConfirmDialog(mContext, null, message,
                                 R.string.MBAPID_WRITENFC_TIMEOUTERR_BTN2,
                                 new DialogInterface.OnClickListener() {
                                     public void onClick(
                                             DialogInterface dialog,
                                             int which) {
                                         Intent writeIntent = new Intent(mContext, NfcWriteActivity.class);
                                         writeIntent.putExtra("key_nfc_tag", tag);
                                         mContext.startActivity(writeIntent);

                                         finish();
                                     }
                                 }, R.string.MBAPID_WRITENFC_TIMEOUTERR_BTN1,
                                 new DialogInterface.OnClickListener() {
                                     public void onClick(
                                             DialogInterface dialog,
                                             int which) {
                                         finish();
                                     }
                                 });
    }

    /**
     * Loads the failure sound and plays it; bUiThread chooses between polling now and playing from
     * the load-complete callback.
     */
    private void errorSounds(boolean bUiThread) {
        final int sound = mSoundPool.load(mContext, R.raw.failed, 1);

        if (bUiThread) {
            // Retry until the sound has finished loading and actually plays
            for (int i = 0; i < 50; i++) {
                // play returns 0 until the sample is loaded; with 50 tries 10 ms apart the wait is
                // at most about 500 ms, after which no sound plays.
                if (mSoundPool.play(sound, 1, 1, 0, 0, 1) != 0) {
                    break;
                }

                SystemClock.sleep(10);
            }
        } else {
            // The listener plays the sample once loading finishes and ignores the sampleId and
            // status arguments.
            mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    mSoundPool.play(sound, 1, 1, 0, 0, 1);
                }
            });
        }
    }
}
