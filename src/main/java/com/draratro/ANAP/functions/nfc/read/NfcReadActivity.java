/*
 * Entry point for NDEF tags: it hands the discovered NDEF messages to NfcReadService and finishes
 * on every path, so no screen stays open. On devices without NFC support, or with demo mode on,
 * the tag is ignored.
 */
package com.draratro.ANAP.functions.nfc.read;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;

import com.draratro.ANAP.framework.util.CommonPreference;

import jp.co.draratro.lfx.anap.entity.Common;

public class NfcReadActivity extends Activity {
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        if (!Common.isNfcSupported(mContext)) {
            finish();
        } else if (CommonPreference.getInstance().isDemoMode(mContext)) {
            finish();
        } else {
            Intent parseIntent = getIntent();
            String action = parseIntent.getAction();

            if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
                Intent playIntent = new Intent(mContext, NfcReadService.class);

                // Only the raw message array is forwarded; parsing and all user feedback happen in
                // the service.
                Parcelable[] rawMsgs = getIntent().getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
                playIntent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, rawMsgs);
                playIntent.setAction(action);
                playIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startService(playIntent);
            }

            // Other actions also end here, without starting the service.
            finish();
        }
    }
}
