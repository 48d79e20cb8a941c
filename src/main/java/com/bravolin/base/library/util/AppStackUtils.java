/*
 * Tracks the app's open activities in a static stack that callers push and pop themselves, and
 * finishes them in bulk: all of them, all above a given class, or all but the top one. Each bulk
 * method repeatedly reads the top or second entry and calls pop, which finishes that activity and
 * removes it from the stack. The lazily created singleton also stores a flag and a name for a call
 * screen, and can read the top activity's class name from the system ActivityManager.
 */
package com.bravolin.base.library.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.List;
import java.util.Stack;

/**
 * Activity 堆栈管理工具
 */

public class AppStackUtils {
    private final String TAG = getClass().getSimpleName();

    /**
     * Static, so it belongs to the class rather than the singleton; getStack or push create it
     * lazily, and readers treat null as empty.
     */
    private static Stack<Activity> activityStack;

    // 该变量用来标记 CallActivity 是否正在运行，不使用的时候记得重置
    private boolean isCallActRunning = false;
    private String callActName = null;

    /**
     * Volatile, so the double-checked locking in getInstance hands other threads a fully built
     * object.
     */
    private volatile static AppStackUtils appStackUtils;

    private AppStackUtils() {
    }

    /**
     * 暴露一个getInstance() 获取AppStackUtils对象。
     * @return
     */
    public static AppStackUtils getInstance() {
        if (appStackUtils == null) {
            synchronized (AppStackUtils.class) {
                if (appStackUtils == null) {
                    appStackUtils = new AppStackUtils();
                }
            }
        }
        return appStackUtils;
    }

    /**
     * @描述 : 得到当前的 Activity 堆栈
     */
    public Stack<Activity> getStack() {
        if (activityStack == null) {
            activityStack = new Stack<>();
        }
        return activityStack;
    }

    /**
     * @描述 : 获取当前的 Activity (堆栈中最后一个压入的)
     */
    public Activity getCurrent() {
        if (activityStack == null || activityStack.size() == 0) {
            return null;
        }
        return activityStack.lastElement();
    }

    /**
     * @描述 : 获取上一个 Activity (堆栈中倒数第二个Activity)
     */
    public Activity getPrevious() {
        if (activityStack == null || activityStack.size() < 2) {
            return null;
        }
        // For a stack [A, B, C] this returns B.
        return activityStack.get(activityStack.size() - 2);
    }

    /**
     * @描述 : 获取指定的Activity
     */
    public Activity getActivity(Class<?> cls) {
        if (activityStack != null && activityStack.size() != 0) {
            if (cls != null) {
                for (Activity activity : activityStack) {
                    // Compares exact classes, so subclasses do not match, and iteration runs from
                    // the bottom, so the oldest matching instance wins.
                    if (activity != null && activity.getClass() == cls) {
                        return activity;
                    }
                }
            }
        }
        return null;
    }

    /**
     * @描述 : 添加 Activity 到堆栈
     * @param activity 要添加的Activity
     */
    public AppStackUtils push(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<>();
        }
        // Duplicates are not checked: the same activity pushed twice is stored twice, and pop
        // removes only the first copy.
        activityStack.add(activity);
        return appStackUtils;
    }

    /**
     * @描述 : 从堆栈中移除 Activity
     * @param activity 要移除的Activity
     */
    public AppStackUtils pop(Activity activity) {
        if (activity != null) {
            // The activity is finished even when it is not in the stack; the contains check only
            // guards the removal.
            if (!activity.isFinishing()) {//finish掉外部
                activity.finish();
            }
            if (activityStack != null && activityStack.contains(activity)) {
                activityStack.remove(activity);
            }
        }
        return appStackUtils;
    }

    /**
     * @描述 : 移除全部：finish堆栈中的全部Activity
     * 将activityStack里面的activity finish掉
     */
    public AppStackUtils popAll() {
        if (activityStack != null) {
            while (activityStack.size() > 0) {
                // 从栈顶一个一个移除
                Activity activity = getCurrent();
                // Breaks on a null top entry, because pop ignores null and the loop would
                // otherwise never shrink the stack.
                if (activity == null) {
                    break;
                }
                pop(activity);
            }
        }
        return appStackUtils;
    }

    /**
     * @描述 : 从栈顶开始finish Activity，直到遇到clz的activity为止
     */
    public AppStackUtils popAllExceptCurrent(Class<?> clz) {
        while (true) {
            Activity activity = getCurrent();
            if (activity == null) {
                break;
            }
            // If no activity of clz is in the stack, every activity is finished and the stack ends
            // empty.
            if (activity.getClass().equals(clz)) {
                break;
            }
            pop(activity);
        }
        return appStackUtils;
    }

    /**
     * @描述 : 除当前所在的Activity外，将其他Activity都从堆栈中移除并finish
     */
    public AppStackUtils popAllExceptCurrent() {
        while (true) {
            // 一个一个移除，直到只剩栈顶的Activity
            Activity activity = getPrevious();
            if (activity == null) {
                break;
            }
            pop(activity);
        }
        return appStackUtils;
    }

    /**
     * @描述 : 退出应用程序：finish掉所有的Activity，关闭虚拟机
     * 程序退出
     */
    public AppStackUtils exit() {
        try {
            popAll();
            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            System.exit(-1);
        }
        return appStackUtils;
    }

    /*********************
     * Activity管理器结束...
     *********************/

    /**
     * 获取当前的activity的名称
     * @param mContext
     * @return
     */
    public String getTopActivity(Context mContext) {
        String topActivity = null;

        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks only for the frontmost task and reads its top activity's class name.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        String className = runningTaskInfos.get(0).topActivity.getClassName();
        try {
            // Loading the class by name checks that this app's class loader can see it; if it
            // cannot, the result is null.
            Class mClass = Class.forName(className);
            topActivity = mClass.getName();
        } catch (ClassNotFoundException e) {
            topActivity = null;
            e.printStackTrace();
        }

        return topActivity;
    }

    /**
     * 获取当前Activity的包名和类名
     * @param activity
     * @return
     */
    public String getPackNameAndClassName(Activity activity) {
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        String shortClassName = runningTaskInfos.get(0).topActivity.getClassName();
        return shortClassName;
    }

    /**
     * 提供一个set方法，供外界调用，用来标注CallActivity是否已经启动，并记录CallActivity的名字。
     * @param isRunning 表示CallActivity正在运行
     * @param actName
     */
    public void setCallActState(boolean isRunning, String actName) {
        isCallActRunning = isRunning;
        callActName = actName;
    }

    public String getCallAct() {
        // Returns the stored name only while the running flag is true, and null otherwise,
        // whatever name was last set.
        String callAct = null;
        if (isCallActRunning) {
            callAct = callActName;
        }
        return callAct;
    }

}
