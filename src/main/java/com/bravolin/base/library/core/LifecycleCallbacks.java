/*
 * Receives every activity lifecycle event once BaseManager.init registers it. Each handler first
 * calls getControl to refresh the cached callbacks from BaseManager's activity/fragment control,
 * then forwards the event to the app-supplied ActivityLifecycleCallbacks if there is one. On
 * creation it pushes the activity onto AppStackUtils and registers itself, plus any supplied
 * fragment callbacks, with the support FragmentManager. On destruction it pops the activity and
 * unregisters the same objects, so the stack mirrors the activities that are alive.
 */
package com.bravolin.base.library.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.bravolin.base.library.i.IActivityFragmentControl;
import com.bravolin.base.library.util.AppStackUtils;

/**
 * 1，Activity生命周期回调控制
 * 2，Fragment生命周期回调控制
 */
public class LifecycleCallbacks extends FragmentManager.FragmentLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Cached copies taken from the control; getControl overwrites them on every event.
     */
    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks;
    private FragmentManager.FragmentLifecycleCallbacks mFragmentLifecycleCallbacks;
    // Activity生命周期回调
    private IActivityFragmentControl mActivityFragmentControl;

    /**
     * Activity 已经启动的时候调用
     *
     * @param activity Activity
     */
    @Override
    public void onActivityStarted(Activity activity) {
        // Refreshing before forwarding lets a control set after init take effect from the next
        // event on.
        getControl();
        if (mActivityLifecycleCallbacks != null) {
            mActivityLifecycleCallbacks.onActivityStarted(activity);
        }
    }

    /**
     * 在 Activity 首次创建的时候调用
     *
     * @param activity 被创建的Activity
     * @param bundle   bundle
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Runs before the push and the registration so that fragment callbacks supplied by the
        // control are already known here.
        getControl();
        // 当前的Activity活跃状态
        AppStackUtils.getInstance().push(activity);

        // Fragment生命周期回调监听注册
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).getSupportFragmentManager()
                    .registerFragmentLifecycleCallbacks(this, true);
            // The true argument makes both registrations also receive events from nested child
            // fragments.
            if (mFragmentLifecycleCallbacks != null) {
                ((FragmentActivity) activity).getSupportFragmentManager()
                        .registerFragmentLifecycleCallbacks(mFragmentLifecycleCallbacks, true);
            }
        }
        // Forwarding comes after the stack push, so the app's callback already sees the new
        // activity on the stack.
        if (mActivityLifecycleCallbacks != null) {
            mActivityLifecycleCallbacks.onActivityCreated(activity, bundle);
        }
    }

    /**
     * 当 Activity 与用户已经交互的时候调用，这种状态下的 Activity 始终处在栈的顶端
     *
     * @param activity Activity
     */
    @Override
    public void onActivityResumed(Activity activity) {
        getControl();
        if (mActivityLifecycleCallbacks != null) {
            mActivityLifecycleCallbacks.onActivityResumed(activity);
        }
    }

    /**
     * 在 Activity 被暂停的时候调用，常用于持久化数据以及释放 CPU 等操作
     *
     * @param activity Activity
     */
    @Override
    public void onActivityPaused(Activity activity) {
        getControl();
        if (mActivityLifecycleCallbacks != null) {
            mActivityLifecycleCallbacks.onActivityPaused(activity);
        }
    }

    /**
     * 在 Activity 被停止的时候调用，该方法和 onActivityPaused(Activity) 大同小异
     *
     * @param activity Activity
     */
    @Override
    public void onActivityStopped(Activity activity) {
        getControl();
        if (mActivityLifecycleCallbacks != null) {
            mActivityLifecycleCallbacks.onActivityStopped(activity);
        }
    }

    /**
     * 通常用于在 Activity 被释放之前保存一些状态
     *
     * @param activity Activity
     * @param bundle   Bundle
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        getControl();
        if (mActivityLifecycleCallbacks != null) {
            mActivityLifecycleCallbacks.onActivitySaveInstanceState(activity, bundle);
        }
    }

    /**
     * 在 Activity 销毁的时候调用
     * 这里为 mActivityLifecycleCallbacks 执行 onActivityDestroyed(activity)
     *
     * @param activity Activity
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        getControl();
        // 当前的Activity失去活跃状态
        AppStackUtils.getInstance().pop(activity);
        // Only FragmentActivity instances were registered in onActivityCreated, so the same type
        // check decides what to unregister.
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).getSupportFragmentManager().
                    unregisterFragmentLifecycleCallbacks(this);
            if (mFragmentLifecycleCallbacks != null) {
                ((FragmentActivity) activity).getSupportFragmentManager()
                        .unregisterFragmentLifecycleCallbacks(mFragmentLifecycleCallbacks);
            }
        }
        // Forwarding happens after the pop, so the app's callback sees a stack that no longer
        // holds this activity.
        if (mActivityLifecycleCallbacks != null) {
            mActivityLifecycleCallbacks.onActivityDestroyed(activity);
        }
    }

    /**
     * When the control is null the early return keeps the callbacks cached from an earlier event,
     * so clearing the control does not stop forwarding to the previous callbacks.
     */
    private void getControl() {
        mActivityFragmentControl = BaseManager.getInstance().getActivityFragmentControl();
        if (mActivityFragmentControl == null) return;
        mActivityLifecycleCallbacks = mActivityFragmentControl.getActivityLifecycleCallbacks();
        mFragmentLifecycleCallbacks = mActivityFragmentControl.getFragmentLifecycleCallbacks();
    }
}
