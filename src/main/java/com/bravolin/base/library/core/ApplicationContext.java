/*
 * Holds the application context and a main-thread Handler in static fields. Both are set once by
 * initContext, and every getter reads them. Any getter called before initContext meets a null
 * context.
 */
package com.bravolin.base.library.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.ContextThemeWrapper;

/**
 * 全局Context及资源获取(BaseManager.init 时设置)
 */
public class ApplicationContext {
    private static Context sContext;
    private static Handler sUIHandler;

    public static void initContext(Context context) {
        // The application context is preferred so the static field does not keep an Activity
        // alive.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A Handler on the main looper lets any thread post work to the UI thread.
        sUIHandler = new Handler(Looper.getMainLooper());
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * 带应用主题的Context, 用于加载布局
     */
    public static Context getWrappedContext() {
        // The wrapper applies the theme the application declares, so views inflated through it get
        // themed attributes that a bare application context lacks.
        return new ContextThemeWrapper(sContext, sContext.getApplicationInfo().theme);
    }

    public static Handler getUIHandler() {
        return sUIHandler;
    }

    public static String getString(int resId) {
        return sContext.getString(resId);
    }

    public static int getColor(int resId) {
        // ContextCompat resolves colours and drawables the same way across API levels.
        return ContextCompat.getColor(sContext, resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(sContext, resId);
    }

    public static float getDimension(int resId) {
        return sContext.getResources().getDimension(resId);
    }

    public static int getDimensionPixelSize(int resId) {
        return sContext.getResources().getDimensionPixelSize(resId);
    }
}
