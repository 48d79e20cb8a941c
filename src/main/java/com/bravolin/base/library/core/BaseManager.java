/*
 * Holds one process-wide BaseManager that init(Application) creates once. init also starts network
 * monitoring, registers the activity lifecycle callbacks, prepares the context, toast and
 * preference helpers, and installs a single AppManager as both the quit-app control and the
 * title-bar control. getInstance throws until init has run with a non-null Application, so init
 * must be called first. The three control fields are set through chainable setters.
 * LifecycleCallbacks reads the activity/fragment control again on every lifecycle event, so it can
 * be set or replaced at any time after init.
 */
package com.bravolin.base.library.core;

import android.app.Application;

import com.bravolin.base.common.manager.AppManager;
import com.bravolin.base.common.receiver.NetStateReceiver;
import com.bravolin.base.library.i.IActivityFragmentControl;
import com.bravolin.base.library.i.IQuitAppControl;
import com.bravolin.base.library.i.ITitleBarViewControl;
import com.bravolin.base.library.util.ToastUtils;
import com.bravolin.base.library.util.storage.PreferencesUtils;

/**
 * 项目初始化管理类
 */
public class BaseManager {
    private volatile static BaseManager sInstance;
    private static final String PREFS_NAME = "SharedPreferences.Name";

    private BaseManager() {
    }

    /**
     * Fails fast with NullPointerException instead of returning null, so a missed init shows up at
     * the first access.
     */
    public static BaseManager getInstance() {
        if (sInstance == null) {
            throw new NullPointerException("必须先在Application中初始化BaseManager.init(application)");
        }
        return sInstance;
    }

    /**
     * Non-null only after a successful init; its presence is the flag that blocks a second
     * initialisation.
     */
    private static Application mApplication;

    /**
     * 初始化BaseLibrary
     *
     * @param application 应用Application
     * @return BaseManager
     */
    public static BaseManager init(Application application) {
        // A second call, or a call with a null application, skips all setup and only returns the
        // instance; a null application before any real init reaches getInstance below and throws.
        if (mApplication == null && application != null) {
            mApplication = application;
            // Must be assigned before the chained call further down, because getInstance throws
            // while sInstance is null.
            sInstance = new BaseManager();
            // 监听网络
            NetStateReceiver.registerNetworkStateReceiver(application.getApplicationContext());
            // Activity生命周期控制
            mApplication.registerActivityLifecycleCallbacks(new LifecycleCallbacks());
            ApplicationContext.initContext(application.getApplicationContext());
            ToastUtils.init(application);
            // SharedPreferences存储
            PreferencesUtils.init(mApplication.getApplicationContext(), PREFS_NAME);
            // 退出应用及标题栏的控制类
            AppManager control = new AppManager(application.getApplicationContext());
            // The same AppManager object fills both roles; chaining works because each setter
            // returns this.
            BaseManager.getInstance().setQuitAppControl(control).setTitleBarViewControl(control);
        }
        return getInstance();
    }


    private ITitleBarViewControl mTitleBarViewControl;
    private IQuitAppControl mQuitAppControl;
    /**
     * Has no default and stays null until the app sets it; LifecycleCallbacks then forwards events
     * to nobody.
     */
    private IActivityFragmentControl mActivityFragmentControl;

    public ITitleBarViewControl getTitleBarViewControl() {
        return mTitleBarViewControl;
    }

    public BaseManager setTitleBarViewControl(ITitleBarViewControl titleBarViewControl) {
        this.mTitleBarViewControl = titleBarViewControl;
        return this;
    }

    public IQuitAppControl getQuitAppControl() {
        return mQuitAppControl;
    }

    public BaseManager setQuitAppControl(IQuitAppControl quitAppControl) {
        this.mQuitAppControl = quitAppControl;
        return this;
    }

    public IActivityFragmentControl getActivityFragmentControl() {
        return mActivityFragmentControl;
    }

    public BaseManager setActivityFragmentControl(IActivityFragmentControl control) {
        this.mActivityFragmentControl = control;
        return this;
    }
}
