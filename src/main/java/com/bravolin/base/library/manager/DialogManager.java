/*
 * Caches dialogs per Activity and per dialog class. Only get creates one, through reflection, and
 * later calls return the cached instance. dismiss hides every showing dialog of an Activity, and
 * dismissOnly hides one class. destory drops the Activity's entry and calls destory on each of its
 * dialogs. All methods synchronize on the class, so the shared map is never changed by two threads
 * at once.
 */
package com.bravolin.base.library.manager;

import android.app.Activity;

import com.bravolin.base.library.base.BaseDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 对话框管理: 每个Activity每种对话框只有一个实例
 */
public class DialogManager {
    /**
     * The keys are weak, so an entry can go away once its Activity is no longer strongly
     * reachable.
     */
    private static final Map<Activity, Map<Class<?>, BaseDialog>> sDialogs = new WeakHashMap<>();

    /**
     * 取得(无则创建)该Activity的此类对话框; 对话框类需有 (Activity) 构造方法
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T extends BaseDialog> T get(Activity activity, Class<T> clazz) {
        Map<Class<?>, BaseDialog> dialogs = sDialogs.get(activity);
        if (dialogs == null) {
            dialogs = new HashMap<>();
            sDialogs.put(activity, dialogs);
        }
        BaseDialog dialog = dialogs.get(clazz);
        if (dialog == null) {
            try {
                // getConstructor finds only public constructors, so the dialog class needs a
                // public (Activity) one.
                dialog = clazz.getConstructor(Activity.class).newInstance(activity);
            } catch (Exception e) {
                // Reflection failures come back as an unchecked IllegalArgumentException that
                // carries the cause.
                throw new IllegalArgumentException("cannot create " + clazz.getName(), e);
            }
            dialogs.put(clazz, dialog);
        }
        // The cast holds because the entry under clazz was created from clazz itself.
        return (T) dialog;
    }

    /**
     * 关闭该Activity正在显示的所有对话框
     */
    public static synchronized void dismiss(Activity activity) {
        Map<Class<?>, BaseDialog> dialogs = sDialogs.get(activity);
        if (dialogs == null) {
            return;
        }
        // Dialogs stay cached after dismiss, so a later get returns the same instance.
        for (BaseDialog dialog : dialogs.values()) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * 只关闭该Activity的此类对话框
     */
    public static synchronized void dismissOnly(Activity activity, Class<?> clazz) {
        Map<Class<?>, BaseDialog> dialogs = sDialogs.get(activity);
        BaseDialog dialog = dialogs == null ? null : dialogs.get(clazz);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 关闭并销毁该Activity的所有对话框(Activity销毁时调用)
     */
    public static synchronized void destory(Activity activity) {
        // Removing the entry first means a later get for this Activity builds new dialogs.
        Map<Class<?>, BaseDialog> dialogs = sDialogs.remove(activity);
        if (dialogs == null) {
            return;
        }
        for (BaseDialog dialog : dialogs.values()) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Each dialog gets destory whether or not it was showing.
            dialog.destory();
        }
    }
}
