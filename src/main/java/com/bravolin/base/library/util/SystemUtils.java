/*
 * Static helpers that query the package manager and the power, telephony and keyguard services
 * through a supplied context. The version lookups fall back to 0 or an empty string when the
 * package info cannot be read. Each service lookup treats a missing manager as false, or skips
 * that step.
 */
package com.bravolin.base.library.util;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

/**
 * 系统信息: 应用名/版本, 屏幕及电话状态, 唤醒屏幕
 */
public class SystemUtils {

    public static CharSequence getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager());
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    /**
     * Looks up this app's own package with no flags. On NameNotFoundException it prints the stack
     * trace and returns null, and both version getters turn that null into their defaults.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The screen counts as on when the power manager reports the device as interactive. A null
        // manager gives false.
        return pm != null && pm.isInteractive();
    }

    /**
     * 系统电话是否在响铃或通话中
     */
    public static boolean isTelephonyCalling(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any state other than idle counts as calling: ringing as well as off-hook.
        return tm != null && tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    /**
     * 点亮屏幕并解除锁屏(非安全锁)
     */
    @SuppressLint({"InvalidWakeLockTag", "MissingPermission"})
    public static void wakeUpAndUnlock(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A wake lock is taken only when the screen is off. ACQUIRE_CAUSES_WAKEUP makes the act of
        // acquiring it turn the screen on.
        if (pm != null && !pm.isInteractive()) {
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "famcall:wakeUp");
            // The 10-second timeout caps how long the lock is held, but it is released right away,
            // so acquiring it serves only to trigger the wake-up.
            wl.acquire(10_000L);
            wl.release();
        }
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // The keyguard is disabled only when it is showing and has no secure lock such as a PIN,
        // pattern or password. A secure lock screen is left in place.
        if (km != null && km.isKeyguardLocked() && !km.isKeyguardSecure()) {
            km.newKeyguardLock("famcall:unLock").disableKeyguard();
        }
    }
}
