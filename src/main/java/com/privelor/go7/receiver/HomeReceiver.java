/*
 * Reacts to screen on/off, system-dialog closes caused by the home or recent-apps key, time
 * changes and connectivity changes, mostly by posting string codes on the default EventBus. The
 * home-press and background flags are stored as two booleans through PreferencesUtils, so they
 * carry over between broadcasts. Screen-off copies the home flag into the background flag, and
 * screen-on clears the home flag when the background flag is set. Connectivity changes post
 * connected or disconnected codes and remember whether mobile data was connected.
 */
package com.privelor.go7.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.privelor.sign.manager.UserManager;
import com.bravolin.base.library.manager.LoggerManager;
import com.bravolin.base.library.util.storage.PreferencesUtils;

import org.greenrobot.eventbus.EventBus;

public class HomeReceiver extends BroadcastReceiver {

    /**
     * Kept only in this receiver object, unlike the two preference-backed flags.
     */
    private boolean mobNetConnect = false;
    /**
     * Home key
     */
    private final static String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    /**
     * Recent Apps key
     */
    private final static String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    private final static String SYSTEM_DIALOG_REASON_KEY = "reason";

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            Log.e("HomeActivity", "屏幕暗下");
            // Copies the stored home flag into the background flag, so both end up equal after a
            // screen-off.
            if (getHomeRecord()) {
                //如果Home键已经按下，执行
                setBackground(true);
            } else {
                setBackground(false);
            }
            UserManager.getInstance().save();
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            EventBus.getDefault().post("20050");
            // The home flag is cleared only if the previous screen-off came after a home or
            // recent-apps press.
            if (getBackground()) {
                setHomeRecord(false);
            }
        } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            // A broadcast with no reason extra is ignored.
            if (reason != null) {
                // A home press also saves the user data and posts a code. A recent-apps press only
                // sets the flag.
                if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                    //点击Home键
                    setHomeRecord(true);
                    UserManager.getInstance().save();
                    EventBus.getDefault().post("20051");
                } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                    //点击多任务键
                    setHomeRecord(true);
                }
            }
        } else if (android.content.Intent.ACTION_TIME_CHANGED.equals(action)) {
            LoggerManager.v("系统时间发生改变");
            EventBus.getDefault().post("20006");
        }
        if (android.net.ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

            //获得ConnectivityManager对象
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            //获取ConnectivityManager对象对应的NetworkInfo对象
            //获取WIFI连接的信息
            NetworkInfo wifiNetworkInfo = connMgr
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            //获取移动数据连接的信息
            NetworkInfo dataNetworkInfo = connMgr
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            //获取以太网连接的信息
            NetworkInfo dataEthernetInfo = connMgr
                    .getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            // Counts as connected if any of mobile, Wi-Fi or Ethernet reports connected.
            // getNetworkInfo returns null for a type the device lacks, which is why each result is
            // null-checked.
            if ((dataNetworkInfo != null && dataNetworkInfo.isConnected())
                    || (wifiNetworkInfo != null && wifiNetworkInfo.isConnected())
                    || (dataEthernetInfo != null && dataEthernetInfo.isConnected())) {
                Log.i("HomeReceiver", "监听到本地网络连接上了");
                EventBus.getDefault().post("20023");
                // Example: a broadcast with mobile connected sets the flag. A later one with
                // mobile down and Wi-Fi up posts Integer 2054 once and clears the flag. An Integer
                // is delivered to Integer subscribers, not String ones. Ethernet alone leaves the
                // flag unchanged.
                if (dataNetworkInfo != null && dataNetworkInfo.isConnected()) {
                    mobNetConnect = true;
                } else {
                    if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) {
                        if (mobNetConnect) {
                            EventBus.getDefault().post(2054);
                            mobNetConnect = false;
                        }
                    }
                }
            } else {
                Log.i("HomeReceiver", "监听到本地网络断开了");
                EventBus.getDefault().post("20022");
            }
        }

    }

    /**
     * These four accessors lock on the class, so reads and writes of the flags from this class
     * never interleave.
     */
    private static synchronized void setHomeRecord(boolean val) {
        PreferencesUtils.putBoolean("home_record", val);
    }

    public static synchronized boolean getHomeRecord() {
        return PreferencesUtils.getBoolean("home_record", false);
    }

    private static synchronized void setBackground(boolean val) {
        PreferencesUtils.putBoolean("bg_state", val);
    }

    private static synchronized boolean getBackground() {
        return PreferencesUtils.getBoolean("bg_state", false);
    }

    private String getConnectionType(int type) {
        String connType = "";
        if (type == ConnectivityManager.TYPE_MOBILE) {
            connType = "3G网络数据";
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            connType = "WIFI网络";
        }
        return connType;
    }
}
