package com.draratro.ANAP.framework.util;

import android.content.Context;
import android.view.View;

import com.draratro.HAP.HDDAudioRemote.HDDAudioRemote;

/**
 * このクラスは、Logの出力を制限するための要素を備えている
 * <p/>
 *
 */
public class DevLog {

    /**
     * ログを仕込むフラグ.
     */
    public static final boolean LOG_ENABLED = false;
    /**
     * デバッグレベルログを出す.
     */
    public static final boolean DEBUG_LOG_FLAG = LOG_ENABLED;
    /**
     * バーボースレベルログを出す.
     */
    public static final boolean VERBOSE_LOG_FLAG = LOG_ENABLED;
    /**
     * 情報レベルログを出す.
     */
    public static final boolean INFO_LOG_FLAG = LOG_ENABLED;
    /**
     * 警告レベルログを出す.
     */
    public static final boolean WARN_LOG_FLAG = LOG_ENABLED;
    /**
     * エラーレベルログを出す.
     */
    public static final boolean ERROR_LOG_FLAG = LOG_ENABLED;

    /**
     * スタックトレース文字列を付加するかどうか.
     */
    private static boolean LOG_FILEINFO_ENABLED = true;

    /**
     * ログに設定するデフォルトタグ.
     */
    private static final String DEFAULT_TAG = HDDAudioRemote.class.getSimpleName();
    /**
     * ライフサイクルのログに付加する文字列.
     */
    private static final String LIFE_CYCLE_PREFIX = "[LifeCycle]";
    /**
     * すべてのログに付加する文字列.
     */
    private static final String APPLICATION_PREFIX = "";

    /**
     * スタック文字列取得.
     */
    private static String getStack() {
        if (!LOG_FILEINFO_ENABLED) {
            return "";
        }

        // Index 5 skips getStack and the logging wrappers to reach the caller; changing the call
        // depth shifts it.
        StackTraceElement st = Thread.currentThread().getStackTrace()[5];
        // ClassName#MethodName(Line)
        String full = st.getClassName();
        String temp = full.substring(full.lastIndexOf(".") + 1);
        String func = st.getMethodName();
        int line = st.getLineNumber();

        // Format e.g. "[BitmapUtil#resize(461)] ".
        return "[" + temp + "#" + func + "(" + line + ")] ";
    }

    /**
     * Toast表示を行う.
     * 
     * @param context
     *            コンテキスト
     * @param message
     *            メッセージ
     */
    public static void toast(Context context, String message) {
    }

    public static void toast(Context context, View anchor) {
    }

    // /////////////////////////////////////////////////////////////////////////

    /**
     * ログ出力 VERBOSE.
     * 
     * @param message
     *            出力メッセージ
     */
    public static void v(String message) {
        // Messages without a tag use the application class name.
        v(DEFAULT_TAG, message);
    }

    /**
     * 条件指定つきログ出力 VERBOSE.
     * 
     * @param condition
     *            出力する条件
     * @param message
     *            出力メッセージ
     */
    public static void v(boolean condition, String message) {
        if (condition) {
            v(DEFAULT_TAG, message);
        }
    }

    /**
     * ログ出力 VERBOSE.
     * 
     * @param tag
     *            識別子
     * @param message
     *            出力メッセージ
     */
    public static void v(String tag, String message) {
    }

    /**
     * ログ出力 VERBOSE.
     * 
     * @param condition
     *            出力する条件
     * @param tag
     *            識別子
     * @param message
     *            出力メッセージ
     */
    public static void v(boolean condition, String tag, String message) {
        if (condition) {
            v(tag, message);
        }
    }

    // /////////////////////////////////////////////////////////////////////////

    /**
     * ログ出力 DEBUG.
     * 
     * @param message
     *            出力メッセージ
     */
    public static void d(String message) {
        d(DEFAULT_TAG, message);
    }

    /**
     * 条件指定つきログ出力 DEBUG.
     *
     * @param condition
     *            出力する条件
     * @param message
     *            出力メッセージ
     */
    public static void d(boolean condition, String message) {
        if (condition) {
            d(DEFAULT_TAG, message);
        }
    }

    /**
     * ログ出力 DEBUG.
     * 
     * @param tag
     *            識別子
     * @param message
     *            出力メッセージ
     */
    public static void d(String tag, String message) {
    }

    /**
     * 条件指定つきログ出力 DEBUG.
     * 
     * @param condition
     *            出力する条件
     * @param tag
     *            識別子
     * @param message
     *            出力メッセージ
     */
    public static void d(boolean condition, String tag, String message) {
        if (condition) {
            d(tag, message);
        }
    }

    // /////////////////////////////////////////////////////////////////////////

    /**
     * ログ出力 INFO.
     * 
     * @param message
     *            出力メッセージ
     */
    public static void i(String message) {
        i(DEFAULT_TAG, message);
    }

    /**
     * 条件指定つきログ出力 INFO.
     * 
     * @param condition
     *            出力する条件
     * @param message
     *            出力メッセージ
     */
    public static void i(boolean condition, String message) {
        if (condition) {
            i(DEFAULT_TAG, message);
        }
    }

    /**
     * ログ出力 INFO.
     * 
     * @param tag
     *            識別子
     * @param message
     *            出力メッセージ
     */
    public static void i(String tag, String message) {
    }

    /**
     * 条件指定つきログ出力 INFO.
     * 
     * @param condition
     *            出力する条件
     * @param tag
     *            識別子
     * @param message
     *            出力メッセージ
     */
    public static void i(boolean condition, String tag, String message) {
        if (condition) {
            i(tag, message);
        }
    }

    // /////////////////////////////////////////////////////////////////////////

    /**
     * ログ出力 WARNING.
     * 
     * @param message
     *            出力メッセージ
     */
    public static void w(String message) {
        w(DEFAULT_TAG, message);
    }

    /**
     * 条件指定つきログ出力 WARNING.
     * 
     * @param condition
     *            出力する条件
     * @param message
     *            出力メッセージ
     */
    public static void w(boolean condition, String message) {
        if (condition) {
            w(DEFAULT_TAG, message);
        }
    }

    /**
     * ログ出力 WARNING.
     * 
     * @param tag
     *            識別子
     * @param message
     *            出力メッセージ
     */
    public static void w(String tag, String message) {
    }

    /**
     * 条件指定つきログ出力 WARNING.
     * 
     * @param condition
     *            出力する条件
     * @param tag
     *            識別子
     * @param message
     *            出力メッセージ
     */
    public static void w(boolean condition, String tag, String message) {
        if (condition) {
            w(tag, message);
        }
    }

    // /////////////////////////////////////////////////////////////////////////

    /**
     * ログ出力 ERROR.
     * 
     * @param message
     *            出力メッセージ
     */
    public static void e(String message) {
        e(DEFAULT_TAG, message);
    }

    /**
     * 条件指定つきログ出力 ERROR.
     * 
     * @param condition
     *            出力する条件
     * @param message
     *            出力メッセージ
     */
    public static void e(boolean condition, String message) {
        if (condition) {
            e(DEFAULT_TAG, message);
        }
    }

    /**
     * ログ出力 ERROR.
     * 
     * @param tag
     *            識別子
     * @param message
     *            出力メッセージ
     */
    public static void e(String tag, String message) {
    }

    /**
     * 条件指定つきログ出力 ERROR.
     * 
     * @param condition
     *            出力する条件
     * @param tag
     *            識別子
     * @param message
     *            出力メッセージ
     */
    public static void e(boolean condition, String tag, String message) {
        if (condition) {
            // Unlike the others, this adds stack info and calls the default-tag e, ignoring tag.
            e(getStack() + message);
        }
    }

    // /////////////////////////////////////////////////////////////////////////

    /**
     * 開始終了のライフサイクルをすべて出力.
     *
     * @param message
     *            メッセージ
     */
    public static void l(String message) {
    }

    /**
     * 条件指定つきライフサイクルログ出力.
     *
     * @param condition
     *            出力条件
     * @param message
     *            メッセージ
     */
    public static void l(boolean condition, String message) {
    }

    /**
     * 開始終了のライフサイクルをすべて出力.
     *
     * @param tag
     *            識別子
     * @param message
     *            メッセージ
     */
    public static void l(String tag, String message) {
    }

    /**
     * 条件指定つきライフサイクルログ出力.
     *
     * @param condition
     *            出力条件
     * @param tag
     *            識別子
     * @param message
     *            メッセージ
     */
    public static void l(boolean condition, String tag, String message) {
    }

    // /////////////////////////////////////////////////////////////////////////

    /**
     * 例外のスタックトレースを出力.
     *
     * @param e
     *            例外.
     */
    public static void stackTrace(Throwable e) {
    }

    /**
     * These helpers have empty bodies and record nothing.
     */
    public static void writeStartLog() {
    }

    public static void writeEndLog() {
    }

    public static void writeTimeLog() {
    }

    public static void writeMemoryInfo() {
    }
}
