/*
 * Shows Android toasts whose text carries a severity prefix; the two-argument overload defaults to
 * INFO, and every public method funnels into one private helper that only adds the duration.
 */
package com.bravolin.sdk.rainbowchat;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts of the sdk, marked by type.
 */
public class ToastUtils {

    public enum ToastType {
        INFO, WARN, ERROR
    }

    public static void showToast(Context context, String text) {
        showToast(context, text, ToastType.INFO);
    }

    public static void showToast(Context context, String text, ToastType type) {
        show(context, text, type, Toast.LENGTH_SHORT);
    }

    public static void showToastLong(Context context, String text, ToastType type) {
        show(context, text, type, Toast.LENGTH_LONG);
    }

    private static void show(Context context, String text, ToastType type, int duration) {
        // ERROR gets "[ERROR] ", WARN gets "[WARN] ", and INFO gets nothing; for example, WARN
        // with "low battery" shows "[WARN] low battery".
        String prefix = type == ToastType.ERROR ? "[ERROR] " : type == ToastType.WARN ? "[WARN] " : "";
        Toast.makeText(context, prefix + text, duration).show();
    }
}
