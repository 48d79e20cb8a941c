package com.privelor.go7;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bravolin.base.library.core.BaseManager;

/**
 * The app's start: what the modules expect to be set up before their first screen.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        BaseManager.init(this);
        ARouter.init(this);
    }
}
