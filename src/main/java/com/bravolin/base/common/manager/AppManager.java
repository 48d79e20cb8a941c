/*
 * Supplies app-wide UI defaults through the title bar, quit and activity/fragment control
 * interfaces. It also offers static helpers that query system state: font-change support,
 * foreground state, the top activity, keyguard state, two reflective app-op checks, and whether an
 * activity is on the AppStackUtils stack. The stored context is read only by
 * createTitleBarViewControl, which also relies on the static font-support check.
 */
package com.bravolin.base.common.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.view.View;

import com.aries.ui.helper.navigation.NavigationViewHelper;
import com.aries.ui.helper.status.StatusViewHelper;
import com.aries.ui.util.RomUtil;
import com.aries.ui.util.StatusBarUtil;
import com.aries.ui.view.title.TitleBarView;
import com.bravolin.base.R;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.i.IActivityFragmentControl;
import com.bravolin.base.library.i.IQuitAppControl;
import com.bravolin.base.library.i.ITitleBarViewControl;
import com.bravolin.base.library.util.AppStackUtils;
import com.bravolin.base.library.util.DensityUtils;
import com.bravolin.base.library.util.DrawableUtils;
import com.bravolin.base.library.util.ToastUtils;

import java.lang.reflect.Method;
import java.util.List;

public class AppManager implements ITitleBarViewControl, IQuitAppControl, IActivityFragmentControl {

    /**
     * May be null at construction, but createTitleBarViewControl reads its resources, so it must
     * be set before that call.
     */
    private Context mContext;

    public AppManager(@Nullable Context context) {
        mContext = context;
    }

    /**
     * Status text turns light with alpha 0 when font colour can change; otherwise alpha is 102. An
     * exception from the check counts as unsupported. The tinted back icon is shown only for
     * Activity subclasses, and the title is copied from a matching stacked activity when one is
     * found. Always returns false.
     */
    @Override
    public boolean createTitleBarViewControl(TitleBarView titleBarView, Class<?> clazz) {
        Drawable backDrawable = DrawableUtils.getTintDrawable(ApplicationContext.getDrawable(R.drawable.ic_back), ApplicationContext.getColor(R.color.colorTitleText));
        boolean fontEnable = false;
        try {
            fontEnable = isSupportStatusBarFontChange();
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean isActCreate = Activity.class.isAssignableFrom(clazz);
        Activity mActivity = AppStackUtils.getInstance().getActivity(clazz);
        // Below API 21 a 0.5dp divider is drawn, because the elevation set below has no visible
        // effect on those versions.
        titleBarView
                .setStatusBarLightMode(fontEnable)
                .setStatusAlpha(fontEnable ? 0 : 102)//状态栏透明度
                .setLeftTextDrawable(isActCreate ? backDrawable : null)
                .setDividerHeight(Build.VERSION.SDK_INT < 21 ? DensityUtils.dp2px(0.5f) : 0);
        if (mActivity != null) {
            //一些容错操作
            titleBarView.setTitleMainText(mActivity.getTitle());
        }
        // Elevation comes from a dimension resource read through mContext; this is the only use of
        // the stored context.
        ViewCompat.setElevation(titleBarView, mContext.getResources().getDimension(R.dimen.dp_elevation));
        return false;
    }

    /**
     * With isExit true it only shows the exit tip; with false it calls exit on the AppStackUtils
     * stack. Both branches return 2000.
     */
    @Override
    public long quipApp(boolean isExit, Activity activity) {
        if (isExit) {
            ToastUtils.show(ApplicationContext.getString(R.string.exit_tips));
        } else {
            AppStackUtils.getInstance().exit();
        }
        return 2000;
    }

    /**
     * The colorBackground fallback applies only when cla is neither a support nor a framework
     * Fragment and the view has no background yet, so existing backgrounds are kept.
     */
    @Override
    public void setContentViewBackground(View view, Class<?> cla) {
        if (!Fragment.class.isAssignableFrom(cla) && !android.app.Fragment.class.isAssignableFrom(cla)) {
            if (view.getBackground() == null) {
                view.setBackgroundResource(R.color.colorBackground);
            }
        }
    }

    @Override
    public void setRequestedOrientation(Activity activity) {
        int orientation = activity.getRequestedOrientation();
        // -1 is SCREEN_ORIENTATION_UNSPECIFIED, so only activities with no declared orientation
        // are forced to portrait. Any exception from the setter is printed and ignored.
        if (orientation == -1) try {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always sets light status bar mode and adds a white status view. Translucency depends on
     * StatusBarUtil's own support check, which is separate from this class's
     * isSupportStatusBarFontChange. Returns true.
     */
    @Override
    public boolean setStatusBar(Activity activity, StatusViewHelper statusBar, View mainContent) {
        boolean isSupportFontChange = StatusBarUtil.isSupportStatusBarFontChange();
        StatusBarUtil.setStatusBarLightMode(activity);
        statusBar
                .setTransEnable(isSupportFontChange)//支持修改状态栏字体颜色时
                .setPlusStatusViewEnable(true)
                .setStatusLayoutColor(Color.WHITE);
        return true;
    }

    @Override
    public boolean setNavigationBar(Activity activity, NavigationViewHelper navigationBar, View mainContent) {
        return false;
    }

    /**
     * Builds a new callbacks object on every call; every hook has an empty body.
     */
    @Override
    public Application.ActivityLifecycleCallbacks getActivityLifecycleCallbacks() {
        return new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        };
    }

    /**
     * Each call returns a new object whose resumed and paused hooks only forward to the
     * superclass.
     */
    @Override
    public FragmentManager.FragmentLifecycleCallbacks getFragmentLifecycleCallbacks() {
        return new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                super.onFragmentResumed(fm, f);
            }

            @Override
            public void onFragmentPaused(FragmentManager fm, Fragment f) {
                super.onFragmentPaused(fm, f);
            }
        };
    }

    /**
     * 是否支持修改状态栏字体
     */
    public static boolean isSupportStatusBarFontChange() {
        // On MIUI or Flyme, either version code reaching its threshold (6 or 4) or API 23+ gives
        // true; both codes are tested whichever ROM it is. Example: MIUI code 5 on API 22 gives
        // false, and on API 23 gives true.
        if (RomUtil.isMIUI() || RomUtil.isFlyme()) {
            if (RomUtil.getMIUIVersionCode() >= 6 || RomUtil.getFlymeVersionCode() >= 4 || Build.VERSION.SDK_INT >= 23) {
                return true;
            }
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports background when the context, the service, or the task/process list is null or empty.
     */
    public static boolean isAppIsInBackground(Context context) {
        if (context == null) {
            return true;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) return true;
        boolean isInBackground = true;
        // From API 21, any foreground process whose package list holds this package clears the
        // flag. The break exits only the inner loop, but the flag never returns to true.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
            if (runningProcesses == null || runningProcesses.size() <= 0) return true;
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    if (processInfo.pkgList != null && processInfo.pkgList.length > 0) {
                        for (String activeProcess : processInfo.pkgList) {
                            if (activeProcess.equals(context.getPackageName())) {
                                isInBackground = false;
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            // Up to API 20 only the top task is read, and its top activity's package decides.
            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
            if (taskInfo == null || taskInfo.size() <= 0) return true;
            ComponentName componentName = taskInfo.get(0).topActivity;
            if (componentName.getPackageName().equals(context.getPackageName()))
                isInBackground = false;
        }
        return isInBackground;
    }

    /**
     * Loads the first task's top activity class and returns its name, or null if it cannot be
     * loaded. Only ClassNotFoundException is caught; an empty task list throws to the caller.
     */
    public static String getTopActivity(Context context) {
        try {
            ActivityManager _ActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfo = _ActivityManager.getRunningTasks(1);
            ComponentName componentName = taskInfo.get(0).topActivity;
            Class<?> currentActivity = Class.forName(componentName.getClassName());
            return currentActivity.getName();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isLocked(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km.isKeyguardLocked();
    }

    /**
     * Op codes passed to checkOpNoThrow, by canShowLockView and canBackgroundStart respectively.
     */
    private static final int OP_SHOW_WHEN_LOCKED = 10020;
    private static final int OP_START_ACTIVITY = 10021;

    /**
     * 后台弹出权限
     *
     * @param context
     * @return 0 表示查询失败
     * 1 表示有权限
     * 2 表示无权限
     */
    public static int canBackgroundStart(Context context) {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = 0;
        try {
            // Looks up checkOpNoThrow(int, int, String) by reflection and calls it with the op
            // code, own uid and package. Any failure, including a null service, returns 0 without
            // logging. MODE_ALLOWED gives 1; any other mode gives 2.
            Class appOpsClass = appOpsManager.getClass();
            Class[] argsClass = new Class[]{Integer.TYPE, Integer.TYPE, String.class};
            Method method = appOpsClass.getMethod("checkOpNoThrow", argsClass);
            mode = (int) method.invoke(appOpsManager, OP_START_ACTIVITY, Process.myUid(), context.getPackageName());
        } catch (Exception e) {
            return 0;
        }

        if (mode == AppOpsManager.MODE_ALLOWED) {
            return 1;
        }
        return 2;
    }

    /**
     * 锁屏显示权限
     *
     * @param context
     * @return 0 表示查询失败
     * 1 表示有权限
     * 2 表示无权限
     */
    public static int canShowLockView(Context context) {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = 0;
        try {
            // Same reflective check using the lock-screen op, but the failure is printed before
            // returning 0.
            Class appOpsClass = appOpsManager.getClass();
            Class[] argsClass = new Class[]{Integer.TYPE, Integer.TYPE, String.class};
            Method method = appOpsClass.getMethod("checkOpNoThrow", argsClass);
            mode = (int) method.invoke(appOpsManager, OP_SHOW_WHEN_LOCKED, Process.myUid(), context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        if (mode == AppOpsManager.MODE_ALLOWED) {
            return 1;
        }
        return 2;
    }

    /**
     * 是否存在此活动
     */
    public static boolean hasThisAct(String name) {
        // Matches by substring of the simple class name, so "Main" matches both MainActivity and
        // MainSettingsActivity. Any exception during the scan gives false.
        try {
            boolean has = false;
            for (Activity a:AppStackUtils.getInstance().getStack()){
                if (a.getClass().getSimpleName().contains(name)) {
                    has = true;
                    break;
                }
            }
            return has;
        } catch (Exception e) {}
        return false;
    }


}
