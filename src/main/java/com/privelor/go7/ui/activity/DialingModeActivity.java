/*
 * Screen for choosing between two dialing modes, stored as the boolean preference
 * handsfree_switch, where true selects landline. On open it shows a one-button notice and marks
 * the current mode. Tapping the other mode saves it, swaps both check marks and restarts the app
 * about two seconds later. On API 24 and above the restart uses an alarm followed by killing the
 * process, and below that it launches with a cleared task. Tapping the mode that is already
 * selected does nothing.
 */
package com.privelor.go7.ui.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.ImageView;

import com.aries.ui.view.title.TitleBarView;
import com.privelor.go7.R;
import com.bravolin.base.common.activity.BaseTitleActivity;
import com.bravolin.base.common.dialog.OneOptionDialog;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.manager.DialogManager;
import com.bravolin.base.library.rxjava.RxClickUtils;
import com.bravolin.base.library.util.AppStackUtils;
import com.bravolin.base.library.util.storage.PreferencesUtils;

public class DialingModeActivity extends BaseTitleActivity {

    private ImageView iv_dialing_mode_smart;

    private ImageView iv_dialing_mode_landline;

    /**
     * Mirrors handsfree_switch: true means landline is checked, false means smart is checked.
     */
    private boolean isHandsfree;

    private Activity activity;

    @Override
    protected void initData(Intent intent, Bundle bundle) {
        super.initData(intent, bundle);
        activity = this;
        // Defaults to false, so with no stored value the smart mode is shown as selected.
        isHandsfree = PreferencesUtils.getBoolean("handsfree_switch", false);

    }

    @Override
    public void initView(Bundle savedInstanceState, View rootView) {
        DialogManager.get(this, OneOptionDialog.class)
                .showInfoOnly(ApplicationContext.getString(R.string.dialing_mode_switch_tips), null, ApplicationContext.getString(R.string.i_know));
        iv_dialing_mode_smart = findViewById(R.id.iv_dialing_mode_smart);
        iv_dialing_mode_landline = findViewById(R.id.iv_dialing_mode_landline);
        if (isHandsfree) {
            iv_dialing_mode_smart.setImageResource(R.drawable.ic_dialing_mode_uncheck);
            iv_dialing_mode_landline.setImageResource(R.drawable.ic_dialing_mode_check);
        } else {
            iv_dialing_mode_smart.setImageResource(R.drawable.ic_dialing_mode_check);
            iv_dialing_mode_landline.setImageResource(R.drawable.ic_dialing_mode_uncheck);
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        RxClickUtils.setOnClickListeners(new RxClickUtils.OnClickListener<View>() {
            @Override
            public void onClick(View v) {
                // The home tabs are built once, so a changed mode restarts the app.
                if ((v == iv_dialing_mode_landline) == isHandsfree) return;
                isHandsfree = v == iv_dialing_mode_landline;
                // The preference is written before the restart so the relaunched app reads the new
                // mode.
                PreferencesUtils.putBoolean("handsfree_switch", isHandsfree);
                iv_dialing_mode_smart.setImageResource(isHandsfree ? R.drawable.ic_dialing_mode_uncheck : R.drawable.ic_dialing_mode_check);
                iv_dialing_mode_landline.setImageResource(isHandsfree ? R.drawable.ic_dialing_mode_check : R.drawable.ic_dialing_mode_uncheck);
                restartApp();
            }
        }, iv_dialing_mode_landline, iv_dialing_mode_smart);
    }

    private void restartApp() {
        // Two nested 1000 ms posts, so the restart starts about 2000 ms after the tap.
        ApplicationContext.getUIHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ApplicationContext.getUIHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Build.VERSION_CODES.N is API 24.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            exitAfterApi24();
                        } else {
                            restartBefore24();
                        }
                    }
                }, 1000);
            }
        }, 1000);
    }


    /**
     * 重启app（Android 7.0 及以上）
     */
    private void exitAfterApi24() {
        Intent intent = new Intent(this, MyLauncherActivity.class);
        // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 123456 before
        // this one is created. The alarm is held by the system, so it still fires after the
        // process is killed and starts MyLauncherActivity.
        PendingIntent restartIntent = PendingIntent.getActivity(this, 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent); // 100毫秒后重启应用
        // 退出程序
        AppStackUtils.getInstance().exit();
        // Killing the process makes the relaunch start with fresh static state.
        Process.killProcess(Process.myPid());
    }

    private void restartBefore24() {
        // This path closes the activity stack and starts the launcher as a new, cleared task, but
        // the process itself keeps running.
        AppStackUtils.getInstance().exit();
        Intent intent = new Intent(this, MyLauncherActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void setTitleBar(TitleBarView titleBarView) {
        titleBarView.setTitleMainText(ApplicationContext.getString(R.string.dialing_mode));
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_dialong_mode;
    }
}
