/*
 * Static wrappers over android.util.Log. Every method except i uses the fixed FamCall tag, and i
 * takes the caller's own tag. Each one passes the message through String.valueOf, so a null
 * message is logged as the text null.
 */
package com.bravolin.base.library.manager;

import android.util.Log;

/**
 * 日志输出
 */
public class LoggerManager {
    private static final String TAG = "FamCall";

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
