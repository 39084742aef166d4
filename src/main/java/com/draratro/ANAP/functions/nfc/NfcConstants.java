/*
 * Shared codes and keys for the NFC feature. The MSG_ codes are what NfcMessageActivity switches
 * on, and the TYPE_ and TAG_ strings are the values and keys of the "key=value&..." tag payload
 * that NfcReadService parses. showMessage turns a string resource into an intent that opens
 * NfcMessageActivity.
 */
package com.draratro.ANAP.functions.nfc;

import android.content.Context;
import android.content.Intent;

public class NfcConstants {
    /**
     * Message-type codes, carried in the "key_nfc_message_type" extra; NfcMessageActivity finishes
     * without showing anything for a code outside this set.
     */
    public static final int MSG_WRITE_TOAST = 0;
    public static final int MSG_WRITE_ERROR_DIALOG = 1;
    public static final int MSG_READ_WIFI_OFF = 2;
    public static final int MSG_READ_DIALOG = 3;
    public static final int MSG_READ_TOAST = 4;
    public static final int MSG_READ_ERROR_TOAST = 5;

    public static final int DIALOG_PLAY = 0;
    public static final int DIALOG_POWER = 1;

    /**
     * Values of the payload's type key; NfcReadService treats any other value as an invalid tag.
     */
    public static final String TYPE_POWER = "pow";
    public static final String TYPE_SENSME = "sm";
    public static final String TYPE_RADIO = "radio";
    public static final String TYPE_PLAYLIST = "pl";
    public static final String TYPE_FAVORITE = "fav";
    public static final String TYPE_FOLDER = "fld";

    public static final String TAG_TYPE = "type";
    public static final String TAG_SLEEP = "sleep";
    public static final String TAG_VOLUME = "vol";
    public static final String TAG_ID = "id";
    public static final String TAG_SERVICENAME = "serviceName";
    public static final String TAG_PLAYBACKTYPE = "playbackType";
    public static final String TAG_VALUE = "val";

    public static final String ACTION_MESSAGE = "com.draratro.HAP.HDDAudioRemote.ACTION_MESSAGE";

    public static void showMessage(Context context, int type, int stringId) {
        showMessage(context, type, stringId, "");
    }

    public static void showMessage(Context context, int type, int stringId, String arg1) {
        Intent showIntent = new Intent(context, NfcMessageActivity.class);
        showIntent.setAction(ACTION_MESSAGE);
        showIntent.putExtra("key_nfc_message_type", type);
        // The resource is resolved here, in the caller's context, so the activity receives
        // finished text; the short overload passes an empty tag string.
        showIntent.putExtra("key_nfc_message", context.getResources().getString(stringId));
        showIntent.putExtra("key_nfc_tag", arg1);
        // NEW_TASK is required because callers include a service, which has no activity task to
        // start into.
        showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(showIntent);
    }
}
