/*
 * Shows toasts from any thread by reposting off-main-thread calls to a handler on the main looper.
 * Only one toast is tracked, and each new show cancels the previous one first. init must run
 * before any show, because every entry point returns silently while the application is unset. A
 * Builder carries the gravity and a duration in milliseconds, which show maps to the system short
 * or long length.
 */
package com.bravolin.base.library.util;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast工具(BaseManager.init 时初始化); 可在任意线程调用
 */
public class ToastUtils {
    private static Application sApplication;
    private static Handler sHandler;
    /**
     * This field is touched only on the main thread, because show reposts itself there before
     * reading or replacing it.
     */
    private static Toast sToast;

    public static void init(Application application) {
        sApplication = application;
        sHandler = new Handler(Looper.getMainLooper());
    }

    public static Builder getBuilder() {
        return new Builder();
    }

    public static void show(CharSequence text) {
        show(text, getBuilder());
    }

    public static void show(int resId) {
        show(resId, getBuilder());
    }

    /**
     * The text is resolved on the application context. Without init, nothing happens.
     */
    public static void show(int resId, Builder builder) {
        if (sApplication != null) {
            show(sApplication.getText(resId), builder);
        }
    }

    public static void show(final CharSequence text, final Builder builder) {
        // Null or empty text is dropped before any thread hop.
        if (sApplication == null || text == null || text.length() == 0) {
            return;
        }
        // Comparing loopers detects calls made from worker threads. The posted runnable re-enters
        // show on the main thread and passes the checks again before displaying anything.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    show(text, builder);
                }
            });
            return;
        }
        // Cancelling the current toast first makes rapid calls replace one another instead of
        // queueing up.
        if (sToast != null) {
            sToast.cancel();
        }
        // 3500ms 即 Toast.LENGTH_LONG 的时长
        sToast = Toast.makeText(sApplication, text, builder.duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        // A gravity of 0 keeps the system's default position; when a gravity is set, the x and y
        // offsets are always 0.
        if (builder.gravity != 0) {
            sToast.setGravity(builder.gravity, 0, 0);
        }
        sToast.show();
    }

    public static void showFailed(CharSequence text) {
        show(text, getBuilder().setGravity(Gravity.CENTER));
    }

    public static void showFailed(int resId) {
        show(resId, getBuilder().setGravity(Gravity.CENTER));
    }

    /**
     * Configured the same way as showFailed: centered, with the default duration.
     */
    public static void showSuccess(CharSequence text) {
        show(text, getBuilder().setGravity(Gravity.CENTER));
    }

    /**
     * 显示参数: gravity(0为系统默认位置), duration(毫秒)
     */
    public static class Builder {
        /**
         * Zero means show skips setGravity entirely.
         */
        private int gravity;
        /**
         * The default of 2000 ms maps to LENGTH_SHORT in show. Only values above 2000, such as
         * 2500, select LENGTH_LONG.
         */
        private int duration = 2000;

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }
    }
}
