/*
 * Keeps the last toast in one static field, so each new toast can cancel the one before it.
 */
package com.draratro.ANAP.framework.util;

import android.content.Context;
import android.widget.Toast;

/**
 * トーストは一度に一つだけ表示し、新しいトーストは前のものを置き換える.
 */
public class ToastUtil {

    private static Toast sToast = null;

    public static void showToast(Context context, int resId, int duration) {
        showToast(context, context.getString(resId), duration);
    }

    public static void showToast(Context context, String text, int duration) {
        // Cancelling first means a quick series of calls shows only the latest text instead of a
        // queue of toasts.
        cancelToast();
        sToast = Toast.makeText(context, text, duration);
        sToast.show();
    }

    public static void cancelToast() {
        if (sToast != null) {
            sToast.cancel();
            sToast = null;
        }
    }
}
