/*
 * Base activity that fixes portrait orientation, inflates the subclass layout and then runs its
 * hooks in a set order. It adds shared behavior: optional EventBus registration, starting a
 * service looked up by class name on resume and after recreation from saved state, a double-press
 * exit, and helpers that build intents to launch activities. onStop and onWindowFocusChanged work
 * as a pair through the USERINFO preferences. onStop posts STORE_DATA and records that the app
 * went to the background, and a later focus gain with that flag set posts RESTORE_DATA.
 */
package com.bravolin.base.library.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;

import com.bravolin.base.common.manager.AppManager;
import com.bravolin.base.library.core.BaseManager;
import com.bravolin.base.library.i.IBaseView;
import com.bravolin.base.library.i.IQuitAppControl;
import com.bravolin.base.library.manager.DialogManager;
import com.bravolin.base.library.rxjava.BaseObserver;
import com.bravolin.base.library.rxjava.RxJavaManager;
import com.bravolin.base.library.util.AppStackUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * BaseActivity基类
 */
public abstract class BaseActivity extends RxAppCompatActivity implements IBaseView {

    protected View mContentView;//显示的内容视图
    /**
     * Window for a second back press, passed to the timer in quitApp; a quit control's return
     * value replaces it on a first press.
     */
    protected long mDelayBack = 2_000L;//退出app延迟退出的时间
    /**
     * Cleared on a first press in quitApp and set back to true when the timer fires.
     */
    protected boolean mIsFirstBack = true;//是否是第一次退出
    private IQuitAppControl mQuitAppControl;//退出app的具体控制对象
    private static boolean goBack;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (isEventBusEnable()) {
            EventBus.getDefault().register(this);
        }
        super.onCreate(savedInstanceState);
        // onSaveInstanceState writes createAfterKilled as 1, so a value of 1 means this instance
        // is being recreated from saved state; only then is the service started with the
        // actionHomeAct extra. If the class cannot be found, the exception is printed and creation
        // continues.
        if (null != savedInstanceState) {
            int value = savedInstanceState.getInt("createAfterKilled", 0);
            if (value == 1) {
                try {
                    Intent checkNetIntent = new Intent(this, Class.forName("com.privelor.go7.receiver.CheckNetService"));
                    checkNetIntent.putExtra("actionHomeAct", "actionHomeAct");
                    startService(checkNetIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //固定竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //支持app:srcCompat矢量图资源
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Inflated with no parent and set as content before the hooks run, so initView receives
        // the view already in place as content.
        mContentView = View.inflate(this, getContentLayout(), null);
        setContentView(mContentView);
        beforeInitView();
        init(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks the bundle so onCreate can tell a recreation apart from a fresh launch, which
        // passes a null bundle.
        outState.putInt("createAfterKilled", 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, with the checkBusyState extra; lookup
        // failures are printed and ignored.
        try {
            Intent checkNetIntent = new Intent(this, Class.forName("com.privelor.go7.receiver.CheckNetService"));
            checkNetIntent.putExtra("checkBusyState", "checkBusyState");
            startService(checkNetIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only a gain of focus with the stored flag true posts RESTORE_DATA. This method does not
        // clear the flag, so it stays true until setAppBackOrForeState is called with false.
        if (hasFocus && getAppBackOrForeState()) {
            EventBus.getDefault().post("RESTORE_DATA");
        }
    }

    private void init(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // bundle is null when the intent carries no extras, so initData must handle null.
        Bundle intentExtras = intent.getExtras() != null ? intent.getExtras() : null;
        // initData runs first so initView can use the data; listeners and receivers are set up
        // after the views exist.
        this.initData(intent, intentExtras);
        initView(savedInstanceState, mContentView);
        initListener();
        initReceiver();
    }

    /**
     * isGoback: true进入后台，false进回到前台
     */
    protected void setAppBackOrForeState(boolean isGoback, Long backtime) {
        // commit writes synchronously before returning. backtime is unboxed by putLong, so null
        // throws NullPointerException; onStop passes the current time in whole seconds.
        SharedPreferences.Editor sp = getSharedPreferences("USERINFO", Context.MODE_PRIVATE).edit();
        sp.putBoolean("isGoback", isGoback);
        sp.putLong("backTime", backtime);
        sp.commit();
    }

    protected boolean getAppBackOrForeState() {
        SharedPreferences sp = getSharedPreferences("USERINFO",
                Context.MODE_PRIVATE);
        return sp.getBoolean("isGoback", false);
    }
    @Override
    protected void onDestroy() {
        if (isEventBusEnable()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        // Dialogs tied to this activity are released through DialogManager after the base
        // teardown.
        DialogManager.destory(this);

    }

    /**
     * 退出App 此处按两次才退出App，仅供参考
     */
    protected void quitApp() {
        //退出App的延迟时间，由退出控制对象决定
        mQuitAppControl = BaseManager.getInstance().getQuitAppControl();
        // With a quit control present, it supplies the delay on a first press.
        mDelayBack = (mQuitAppControl != null && mIsFirstBack) ? mQuitAppControl.quipApp(mIsFirstBack, this) : mDelayBack;
        // Worked case with no quit control: the first press clears mIsFirstBack and starts a timer
        // of mDelayBack (2000). A second press before it fires finds mIsFirstBack false and calls
        // AppStackUtils exit; once the timer fires, mIsFirstBack is true again and the cycle
        // restarts. A quit control returning 0 or less on a first press skips the wait and goes
        // straight to quipApp(false, this). The timer is bound to DESTROY, so it does not fire
        // after the activity is destroyed.
        if (mDelayBack > 0 && mIsFirstBack) {
            if (mIsFirstBack) {
                mIsFirstBack = false;
                RxJavaManager.getInstance().setTimer(mDelayBack).compose(this.<Long>bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new BaseObserver<Long>() {
                    @Override
                    public void onSuccess(Long data) {
                        mIsFirstBack = true;
                    }
                });
            }
        } else if (mQuitAppControl != null) {//第二次返回执行外部app退出操作
            mQuitAppControl.quipApp(false, this);
        } else {
            AppStackUtils.getInstance().exit();
        }
    }

    /**
     * 启动Activity，finish为true时清空原有任务栈
     */
    public void startActivity(Context context, Class<? extends Activity> clazz, Bundle bundle, boolean finish) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, clazz);
        // With finish true the target becomes the root of a cleared task, which removes every
        // activity in it; NEW_TASK is always set, so a non-activity context can launch too.
        intent.setFlags(finish ? Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK : Intent.FLAG_ACTIVITY_NEW_TASK);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    public void startActivity(Context context, Class<? extends Activity> clazz, boolean finish) {
        this.startActivity(context, clazz, null, finish);
    }

    /**
     * Overloads without finish pass true, so by default the existing task is cleared.
     */
    public void startActivity(Context context, Class<? extends Activity> clazz, Bundle bundle) {
        this.startActivity(context, clazz, bundle, true);
    }

    public void startActivity(Context context, Class<? extends Activity> clazz) {
        this.startActivity(context, clazz, null);
    }

    public void startActivity(Class<? extends Activity> clazz, Bundle bundle, boolean finish) {
        this.startActivity(this, clazz, bundle, finish);
    }

    public void startActivity(Class<? extends Activity> clazz, Bundle bundle) {
        this.startActivity(clazz, bundle, true);
    }

    public void startActivity(Class<? extends Activity> clazz) {
        this.startActivity(clazz, null);
    }

    /**
     * The context only builds the intent; the launch goes through this activity, so the result
     * returns to its onActivityResult. No task flags are set. A null context returns without
     * launching.
     */
    public void startActivityForResult(Context context, Class<? extends Activity> clazz, Bundle bundle, int requestCode) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        this.startActivityForResult(intent, requestCode);
    }

    public void startActivityForResult(Context context, Class<? extends Activity> clazz, int requestCode) {
        this.startActivityForResult(context, clazz, null, requestCode);
    }

    public void startActivityForResult(Class<? extends Activity> clazz, Bundle bundle, int requestCode) {
        this.startActivityForResult(this, clazz, bundle, requestCode);
    }

    public void startActivityForResult(Class<? extends Activity> clazz, int requestCode) {
        this.startActivityForResult(clazz, null, requestCode);
    }

    @Override
    public void beforeInitView() {

    }

    /**
     * 是否开启EventBus
     */
    @Override
    public boolean isEventBusEnable() {
        // Subclasses returning true are registered in onCreate and unregistered in onDestroy, so
        // the value must not change during the activity's lifetime.
        return false;
    }

    protected void initData(Intent intent, Bundle bundle) {

    }

    protected void initListener() {

    }

    protected void initReceiver() {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Storing state is skipped when the launcher activity is current, or when a com.privelor
            // activity is on top while the app is in the foreground and not locked; any failure in
            // these checks is only printed.
            if (AppStackUtils.getInstance().getCurrent() != null) {
                if (AppStackUtils.getInstance().getCurrent().getClass().getSimpleName().contains("MyLauncherActivity")) {
                    return;
                }
            }
            if (AppStackUtils.getInstance().getTopActivity(this) != null) {
                if(AppStackUtils.getInstance().getTopActivity(this).contains("com.privelor") && (!isAppIsInBackground(this) && !AppManager.isLocked(this))){
                  return;
                }
            }
            // Unless one of the skips above returned, the data-store event is posted and the
            // background flag is saved with the time in whole seconds, e.g. 5,432 ms becomes 5.
            EventBus.getDefault().post("STORE_DATA");
            setAppBackOrForeState(true, (System.currentTimeMillis() / 1000));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true whenever the package cannot be shown to be in the foreground, including a null
     * context, no activity manager or an empty process list.
     */
    protected boolean isAppIsInBackground(Context context) {
        if (context == null) {
            return true;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        if (am == null) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lollipop and later: the app counts as foreground only if a process with
            // IMPORTANCE_FOREGROUND lists this package.
            List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
            if (appProcesses == null || appProcesses.size() <= 0) {
                return true;
            }
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    if (appProcess.pkgList != null && appProcess.pkgList.length > 0) {
                        for (String pkg : appProcess.pkgList) {
                            if (pkg.equals(context.getPackageName())) {
                                return false;
                            }
                        }
                    }
                }
            }
            return true;
        } else {
            // Older releases: checks the package of the top activity in the most recent task.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && tasks.size() > 0) {
                ComponentName topActivity = tasks.get(0).topActivity;
                if (topActivity.getPackageName().equals(context.getPackageName())) {
                    return false;
                }
            }
            return true;
        }
    }
}
