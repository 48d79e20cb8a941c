/*
 * Base screen for the photo picker that tracks whether the app went to the background and tells
 * EventBus subscribers to store or restore data. Each instance registers with EventBus in onCreate
 * and unregisters in onDestroy. On every resume it starts a network-check service looked up by
 * class name. When recreated from saved state it starts that service again with a different extra.
 * Going to the background posts "STORE_DATA" and saves a flag and a time in the "USERINFO"
 * preferences; while that flag is true, each resume posts "RESTORE_DATA".
 */
package com.bravolin.photopicker;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration happens before super.onCreate and is paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        // Saved state is present only on recreation, and onSaveInstanceState always writes 1, so
        // any recreation from saved state restarts the service.
        if (savedInstanceState!=null){
            int createAfterKilled = savedInstanceState.getInt("createAfterKilled");
            if (createAfterKilled == 1){
                try {// 被杀死后重建，重新启动service
                    // The service class is loaded by name, so a failed lookup only prints a stack
                    // trace instead of stopping the screen.
                    Intent i = new Intent(BaseActivity.this,Class.forName("com.privelor.go7.receiver.CheckNetService"));
                    i.putExtra("actionHomeAct","actionHomeAct");
                    startService(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        setContentView(R.layout.activity_base);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("createAfterKilled",1);//BaseActivity中被杀死的标识
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            /*开始Service判断忙闲状态*/
            Intent checkBusyState = new Intent(BaseActivity.this,Class.forName("com.privelor.go7.receiver.CheckNetService"));
            // This extra marks the start as a busy-state check, unlike the "actionHomeAct" extra
            // used after recreation.
            checkBusyState.putExtra("checkBusyState","checkBusyState");
            startService(checkBusyState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(getAppBackOrForeState()){
            EventBus.getDefault().post("RESTORE_DATA");
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing only counts as leaving the app when no foreground process lists this package, so
        // switching between the app's own screens posts nothing.
        if (isAppIsInBackground(this)) {
            EventBus.getDefault().post("STORE_DATA");
            // The time is stored in seconds since the epoch.
            setAppBackOrForeState(true, System.currentTimeMillis()/1000);
        }


    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Object event) {

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    protected void setAppBackOrForeState(boolean isGoBack, Long backTime) {

        SharedPreferences shared = getSharedPreferences("USERINFO", MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean("isGoback", isGoBack);
        editor.putLong("backTime", backTime);
        // commit writes synchronously, so the flag is saved before onPause returns.
        editor.commit();
    }
    protected boolean getAppBackOrForeState(){
        SharedPreferences shared = getSharedPreferences("USERINFO", MODE_PRIVATE);
        return shared.getBoolean("isGoback",false);
    }

    /**
     * Missing context, ActivityManager or process list all count as background; newer platforms
     * check running processes, older ones check only the top task.
     */
    private boolean isAppIsInBackground(Context context) {
        boolean isInBackground = true;
        if (context == null) {
            return true;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (am == null) {
            return true;
        }
        if (Build.VERSION.SDK_INT > 20) {
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();// 获取 在 任务管理器中 运行的 进程信息。
            if (runningProcesses == null || runningProcesses.size() <= 0) {// 如果此 集合 为空，那么 直接 退出。
                return true;
            }
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.importance == 100) {// 如果当前 进程 隶属于 前台 进程。
                    if (processInfo.pkgList != null && processInfo.pkgList.length > 0) {
                        for (String name : processInfo.pkgList) {// 遍历 进程所加载的 包。
                            if (name.equals(context.getPackageName())) {// 看 包名 是否 和 咱们当前的 应用包名相同。
                                isInBackground = false;// 如果相同，那么就说明，咱们的应用是在 前台运行的。
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);// 获取任务。
            if (taskList != null && taskList.size() > 0) {// 获取第一个任务并判断 是否为 咱们自己的应用。
                if (taskList.get(0).topActivity.getPackageName().equals(context.getPackageName())) {
                    isInBackground = false;
                }
            }
        }
        return isInBackground;
    }
}
