package com.privelor.go7;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bravolin.base.library.core.BaseManager;
import com.google.firebase.FirebaseApp;
import com.bravolin.businesslib.db.GreenDaoDBHelper;
import com.privelor.go7.util.AudioManagerHelper;

/**
 * The app's start: what the modules expect to be set up before their first screen.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        BaseManager.init(this);
        ARouter.init(this);
        // as firebase-common's FirebaseInitProvider does before onCreate (a no-op once it has)
        FirebaseApp.initializeApp(this);
        GreenDaoDBHelper.getInstance().init(this);
        AudioManagerHelper.getInstance().init();
    }
}
