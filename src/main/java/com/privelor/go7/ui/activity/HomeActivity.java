/*
 * Runs the app's five-tab home screen and keeps the instant-messaging (IM) login and the paired
 * home device's status icons current. A Timer task polls the IM daemons every five seconds from a
 * background thread. When the link is down, it posts runnableReset to the main handler, and
 * runnableReset drives resetIMWhenScreenOn. EventBus subscribers handle IM events, numeric string
 * commands, device status, missed calls and version checks. They coordinate through shared flags:
 * isIMDisconnect, isResetIng, thisCheck, statusChanged and deviceLoginState. A relogin started
 * here sets thisCheck, and later string events act on the outcome only while it is set. STORE_DATA
 * and RESTORE_DATA stop and restart the poll when the app leaves and returns to the foreground.
 */
package com.privelor.go7.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.privelor.go7.R;
import com.privelor.go7.entity.RespMissCallList;
import com.privelor.go7.entity.RespSelectTableStatusByMac;
import com.privelor.go7.entity.RespSelectVersion;
import com.privelor.go7.impl.MissCallSyncImpl;
import com.privelor.go7.listener.TelephonyListener;
import com.privelor.go7.manager.CommunicationManager;
import com.privelor.go7.presenter.DisturbPresenbter;
import com.privelor.go7.presenter.MissCallPresenter;
import com.privelor.go7.presenter.ProPresenter;
import com.privelor.go7.presenter.PushPresenter;
import com.privelor.go7.presenter.UpdatePresenter;
import com.privelor.go7.presenter.UploadStatusPresenter;
import com.privelor.go7.push.MyFirebaseMessagingService;
import com.privelor.go7.receiver.HomeReceiver;
import com.privelor.go7.receiver.MediaPlayerReceiver;
import com.privelor.go7.receiver.TelephonyReceiver;
import com.privelor.go7.ui.fragment.CallRecordFragment;
import com.privelor.go7.ui.fragment.ContactsFragment;
import com.privelor.go7.ui.fragment.DialpadFragment;
import com.privelor.go7.ui.fragment.HandsfreeFragment;
import com.privelor.go7.ui.fragment.SettingFragment;
import com.privelor.go7.ui.view.SingleSignDialog;
import com.privelor.go7.ui.view.VersionUpdateDialog;
import com.privelor.sign.db.UserDao;
import com.privelor.sign.entity.UserInfo;
import com.privelor.sign.init.UserInit;
import com.privelor.sign.manager.UserManager;
import com.privelor.sign.presenter.AssociatePresenter;
import com.privelor.sign.util.DeviceUtils;
import com.bravolin.base.common.activity.BaseMainActivity;
import com.bravolin.base.common.dialog.MiniLoadingDialog;
import com.bravolin.base.common.entity.TabEntity;
import com.bravolin.base.common.manager.AppManager;
import com.bravolin.base.common.widget.MyCommonTabLayout;
import com.bravolin.base.library.base.BaseFragment;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.manager.DialogManager;
import com.bravolin.base.library.manager.LoggerManager;
import com.bravolin.base.library.rxjava.RxClickUtils;
import com.bravolin.base.library.util.AppStackUtils;
import com.bravolin.base.library.util.SystemUtils;
import com.bravolin.base.library.util.storage.PreferencesUtils;
import com.bravolin.businesslib.interfere.SignArouterService;
import com.bravolin.businesslib.model.GenEvent;
import com.bravolin.businesslib.model.UserEntity;
import com.bravolin.internalcall.model.GenInnerUsersModel;
import com.bravolin.sdk.AIMManager;
import com.bravolin.sdk.ARTAudioManager;
import com.bravolin.sdk.bean.AIMCustomProtocol;
import com.bravolin.sdk.event.AIMEventHelper;
import com.bravolin.sdk.event.AIMEventMessage;
import com.bravolin.utils.RingUtils;

import io.reactivex.disposables.Disposable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.openmob.mobileimsdk.android.ClientCoreSDK;
import net.openmob.mobileimsdk.android.core.AutoReLoginDaemon;
import net.openmob.mobileimsdk.android.core.KeepAliveDaemon;
import net.renvovan.rainbowav.sdk.util.NetworkUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Main Activity
 */
@Route(path = "/famcall2/com.bravolin.famcall2.ui.activity.HomeActivity")
public class HomeActivity extends BaseMainActivity {

    /**
     * Static, so it outlives this instance. It is cleared only by a successful connect result
     * (event 10003). The poll thread, the reconnect runnable and the icon handlers all read it,
     * and onDestroy sets it back to true.
     */
    public static boolean isIMDisconnect = true;

    /**
     * Credentials snapshot built by resetIMWhenScreenOn or by "20038". LOGIN_WITHOUT_DIALOG reads
     * it to log in again and does nothing while it is null.
     */
    private UserInfo localUserInfo;

    /**
     * A cancelled Timer cannot schedule again, so stopIMcheckTimer nulls it and actionIMcheckTimer
     * creates a new one.
     */
    private Timer timerCheckIMstatus = new Timer();

    /**
     * A TimerTask can be scheduled only once, so it is nulled on stop and rebuilt by initTimerTask
     * before each restart.
     */
    private TimerTask taskCheckIMstatus;
    private DialpadFragment dialpadFragment;
    private SharedPreferences preferences;
    private UpdatePresenter updatePresenter;
    private MyCommonTabLayout mTabLayout;
    private UploadStatusPresenter uploadStatusPresenter;
    private Handler mHandler;
    private ProPresenter proPresenter;
    private PushPresenter pushPresenter;
    private String TAG = getClass().getSimpleName();
    private ImageView iv_pro_net_status, iv_tel_line_status;
    private MissCallPresenter mPresenter;
    /**
     * Set to 1 by the launch extra, by a forced-offline notice (2053) or by
     * SINGLELOGIN_WHEN_CHECK. While it is 1, the poll skips audio release, status uploads and
     * reconnects. It returns to -1 after "20057" or "20058".
     */
    @Autowired
    int deviceLoginState = -1;
    @Autowired
    String phone;
    @Autowired
    String password;
    @Autowired
    String countryCode;
    private LocalBroadcastManager mLocalBroadcastManager;
    private AssociatePresenter associatePresenter;
    private NotificationManager notificationManager;
    /**
     * True after a fresh onCreate, so the first "20023" skips its device refresh and reconnect.
     * That handler and "20022" clear it.
     */
    private boolean onCreate;
    /**
     * Keeps resetIMWhenScreenOn from running twice. It is set after checkSingleRelog and cleared
     * by the outcome events and by RESTORE_DATA.
     */
    private boolean isResetIng = false;
    private DisturbPresenbter disturbPresenbter;
    /**
     * Marks that a relogin check or a single-sign dialog choice started here is pending. "20014",
     * "20025", "20057", "20058" and LOGIN_WITHOUT_DIALOG act only when it is set.
     */
    private boolean thisCheck = false;
    /**
     * Set after the poll uploads an offline status, so that the online upload happens once when
     * the link returns, not on every tick.
     */
    private boolean statusChanged = false;
    /**
     * RESTORE_DATA sets it after fetching the friend list, so the next onResume skips the same
     * fetch. onResume and onStart both clear it.
     */
    private boolean goToCallChecked = false;
    /**
     * Set by logout ("20020") so onDestroy does not upload an offline status afterwards.
     */
    private boolean isLogout = false;
    private Disposable mDisposable;

    //判断是不是有了定时任务的机制
    private boolean onPause = false;

    /**
     * Tab order matters elsewhere: index 1 (recents) carries the missed-call badge, and index 2 is
     * the default tab. Index 2 shows the hands-free fragment when "handsfree_switch" is true,
     * otherwise the dialpad. dialpadFragment is created either way.
     */
    @Nullable
    @Override
    public List<TabEntity> getTabList() {
        dialpadFragment = DialpadFragment.newInstance();
        ArrayList<TabEntity> list = new ArrayList<>();
        list.add(new TabEntity(R.string.intercom, R.drawable.ic_famcall_normal, R.drawable.ic_famcall_selected, (BaseFragment) ARouter.getInstance().build("/InternalCall/InnerUsersFragment").navigation()));
        list.add(new TabEntity(R.string.recents, R.drawable.ic_recents_normal, R.drawable.ic_recents_selected, CallRecordFragment.newInstance()));
        list.add(new TabEntity(R.string.dialpad, R.drawable.ic_keypad_normal, R.drawable.ic_keypad_selected, PreferencesUtils.getBoolean("handsfree_switch", false) ? HandsfreeFragment.newInstance() : dialpadFragment));
        list.add(new TabEntity(R.string.contacts, R.drawable.ic_contacts_normal, R.drawable.ic_contacts_selected, ContactsFragment.newInstance()));
        list.add(new TabEntity(R.string.settings, R.drawable.ic_settings_normal, R.drawable.ic_settings_selected, SettingFragment.newInstance()));
        return list;
    }

    /**
     * The tab host of BaseMainActivity plus the home device's net and phone-line icons.
     */
    @Override
    public int getContentLayout() {
        return R.layout.activity_home;
    }

    /**
     * Opens on tab 2, the dialpad or hands-free tab.
     */
    @Override
    public void setTabLayout(MyCommonTabLayout tabLayout) {
        mTabLayout = tabLayout;
        mTabLayout.setCurrentTab(2);
        mTabLayout.setIconHeight(25f);
        mTabLayout.setIconWidth(25f);
        mTabLayout.setTextSelectColor(ApplicationContext.getColor(R.color.c1));
        mTabLayout.setTextsize(15f);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        uploadStatusPresenter.setHandler(mHandler);
        // After the process is recreated while HomeReceiver's record flag is set, the user is
        // restored from UserManager and no IM startup is attempted here.
        if (savedInstanceState != null && HomeReceiver.getHomeRecord()) {
            UserManager.getInstance().restore();
            setAppBackOrForeState(true, 0L);
        } else {
            // An uninitialised IM SDK goes through the permission request first. Otherwise the
            // audio server is logged in if needed, and auto-relogin is enabled and started with
            // the SDK's network flag forced true.
            if (!ClientCoreSDK.getInstance().isInitialed()) {
                CommunicationManager.requestPermissions(this);
            } else {
                if (!ARTAudioManager.isInit) {
                    ARTAudioManager.getInstance().loginAVServer(UserManager.getUser().getImConnect());
                    AIMManager.getInstance().getARTAudioManager(0).setIdleMode();
                }
                ClientCoreSDK.autoReLogin = true;
                setPriveateFiled(true);
                AutoReLoginDaemon.getInstance(ApplicationContext.getContext()).start(true);
            }
            onCreate = true;
        }
        preferences = getSharedPreferences("CallerInfo", Context.MODE_PRIVATE);
        deviceLoginState = getIntent().getIntExtra("deviceLoginState", -1);

        // A launch with deviceLoginState 1 goes straight to the single-sign dialog through
        // SINGLELOGIN_WHEN_CHECK. Any other launch refreshes the push token and starts listening
        // for token broadcasts. tokenReceiver is registered only in that branch.
        if (deviceLoginState == 1) {
            countryCode = getIntent().getStringExtra("countryCode");
            phone = getIntent().getStringExtra("phone");
            password = getIntent().getStringExtra("password");
            EventBus.getDefault().post("SINGLELOGIN_WHEN_CHECK");
        } else {
            pushPresenter = new PushPresenter(this);
            pushPresenter.updatePushToken(pushPresenter.getDeviceToken());
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
            mLocalBroadcastManager.registerReceiver(tokenReceiver, new IntentFilter("tokenReceiver"));
        }

        registerReceiver();
        registerPhoneStateListener();
        RingUtils.getInstance().pauseMusic();
    }

    /**
     * Saves the user with the bind flag. An unbound user gets relation id 0 first, so a restored
     * session carries no paired device.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (!UserManager.getInstance().isBind()) {//如果没有绑定了设备
            UserManager.getUser().setRelationProId(0);
            outState.putBoolean("isBind", false);
        } else
            outState.putBoolean("isBind", true);
        UserManager.getInstance().saveByBundle(outState);
    }

    /**
     * After restoring the user, the paired device's record and MAC-based status are fetched again
     * so the icons are rebuilt.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        UserManager.getInstance().setBind(savedInstanceState.getBoolean("isBind"));
        UserManager.getInstance().restoreByBundle(savedInstanceState);
        proPresenter.updatePro();
        proPresenter.selectEquByMac();
    }

    @Override
    public void initView(Bundle savedInstanceState, View v) {
        disturbPresenbter = DisturbPresenbter.getInstances();
        GenInnerUsersModel.getInstance().setLogin(true);
        uploadStatusPresenter = new UploadStatusPresenter();
        updatePresenter = new UpdatePresenter(this);
        mPresenter = new MissCallPresenter();
        proPresenter = new ProPresenter();
        pushPresenter = new PushPresenter(this);
        proPresenter.selectProByUserId();
        associatePresenter = new AssociatePresenter(this);

        iv_pro_net_status = findViewById(R.id.iv_pro_net_status);
        // Icons start from the bind state alone until a real device status event arrives.
        if (UserManager.getInstance().isBind()) {
            iv_pro_net_status.setImageResource(R.drawable.pro_net_connected);
        } else {
            iv_pro_net_status.setImageResource(R.drawable.pro_net_disconnect);
        }

        iv_tel_line_status = findViewById(R.id.iv_tel_line_status);
        if (UserManager.getInstance().isBind()) {
            iv_tel_line_status.setImageResource(R.drawable.tel_line_connected);
        } else {
            iv_tel_line_status.setImageResource(R.drawable.tel_line_disconnect);
        }

        initTimerTask();
        // First poll tick after 5 s, then every 5 s.
        timerCheckIMstatus.schedule(taskCheckIMstatus, 5000, 5000);

        disturbPresenbter.getDisturbStatus(String.valueOf(UserManager.getUser().getUserId()));

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        createNotificationChannels();
    }

    /**
     * The task runs on the Timer thread, and every exception is swallowed so one bad tick cannot
     * kill the timer. The link counts as down when keep-alive has stopped or the relogin daemon is
     * running. Example: keep-alive running with relogin idle goes to the connected branch.
     */
    private void initTimerTask() {
        taskCheckIMstatus = new TimerTask() {
            @Override
            public void run() {
                try {
                    if (!KeepAliveDaemon.getInstance(ApplicationContext.getContext()).isKeepAliveRunning() || AutoReLoginDaemon.getInstance(ApplicationContext.getContext()).isAutoReLoginRunning()) {
                        isIMDisconnect = true;
                        // Status "4" drives eventTabletStatus to switch both icons to
                        // disconnected.
                        RespSelectTableStatusByMac mac = new RespSelectTableStatusByMac("4");
                        EventBus.getDefault().post(mac);
                        // In the single-sign state the account is held by another login, so no
                        // offline upload or reconnect is attempted.
                        if (deviceLoginState != 1) {
                            try {
                                releaseART();
                            } catch (Exception e) {
                            }
                            if (!statusChanged) {
                                Log.e(TAG, "更新用户状态为掉线");
                                uploadStatusPresenter.uploadLogStatus(0);
                                statusChanged = true;
                            }

                            //开启重置
                            if (mHandler != null && runnableReset != null) {
                                mHandler.removeCallbacks(runnableReset);
                                // The reset work is posted to the main handler, not run on the
                                // Timer thread.
                                mHandler.postDelayed(runnableReset, 0);
                            }
                        }

                    } else {//IM持续连接的时候
                        // isIMDisconnect stays true until event 10003 confirms the connection, so
                        // daemon state alone never triggers the online upload.
                        if (isIMDisconnect || deviceLoginState == 1) return;
                        resetART();
                        // Uploads online after an earlier offline upload, or when the app state is
                        // false (the value RESTORE_DATA sets) and the server log status is not 1.
                        // A null user info throws here, and the outer catch ends the tick.
                        if (statusChanged || (!getAppBackOrForeState() && getMyUserInfo().getLogStatus() != 1)) {
                            proPresenter.selectProByUserId();
                            Log.e(TAG, "更新用户状态为上线");
                            uploadStatusPresenter.uploadLogStatus(1);
                            statusChanged = false;
                        }
                    }
                } catch (Exception e) {
                }
            }
        };
    }

    /**
     * Returns null when the ARouter service lookup or its call throws.
     */
    private UserEntity getMyUserInfo() {
        UserEntity userEntity;
        try {
            userEntity = ARouter.getInstance().navigation(SignArouterService.class).getUserEntity();
        } catch (Exception e) {
            userEntity = null;
        }
        return userEntity;

    }

    /**
     * A "home_tab" extra of -1 or none leaves the tab unchanged. "20030" sends 2.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getExtras() != null) {
            int position = intent.getExtras().getInt("home_tab", -1);
            if (position != -1)
                mTabLayout.setCurrentTab(position);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the loading dialog from staying on screen across pause.
        DialogManager.get(this, MiniLoadingDialog.class).dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        RingUtils.getInstance().setModeNormal(this);
        MissCallSyncImpl.getInstance().getAllCallRecord(this);
        proPresenter.updatePro();
        updatePresenter.checkUpdate();
        if (null != mPresenter) {
            mPresenter.getMissCall(UserManager.getUser().getUserId() + "");
        }
        // Notifications are cleared only while the device is unlocked, so they stay visible on the
        // lock screen.
        if (!AppManager.isLocked(ApplicationContext.getContext())) {
            if (null != notificationManager) {
                notificationManager.cancelAll();
            }
        }

        // Skipped once after RESTORE_DATA has already made these requests.
        if (!goToCallChecked) {
            associatePresenter.getFriendMsgList(TAG, UserManager.getUser().getUserId() + "", "0", "0");
            if (UserManager.getInstance().isBind()) {
                UserInit.getUserEntityById(String.valueOf(UserManager.getUser().getUserId()));
            }
        }
        goToCallChecked = false;
    }

    /**
     * A global broadcast: STORE_DATA sends 0, and RESTORE_DATA and onDestroy send 1.
     */
    private void screenOnWhenNotify(int type) {
        Intent intent = new Intent();
        intent.setAction("ACTION_STOP_SERVICE");
        intent.putExtra("type", type);//0退到后台1回到前台
        sendBroadcast(intent);
    }

    /**
     * Called once from onCreate. Both receivers are unregistered in onDestroy.
     */
    private void registerReceiver() {
        mediaPlayerReceiver = new MediaPlayerReceiver();
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction("android.media.AUDIO_BECOMING_NOISY");//耳机断开
        actionFilter.addAction("android.media.VOLUME_CHANGED_ACTION");//音量改变
        actionFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");//蓝牙
        actionFilter.addAction("android.bluetooth.device.action.ACL_CONNECTED");//蓝牙耳机连接
        actionFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");//蓝牙耳机断开
        registerReceiver(mediaPlayerReceiver, actionFilter);

        homeReceiver = new HomeReceiver();
        IntentFilter filterHome = new IntentFilter();
        filterHome.addAction(Intent.ACTION_SCREEN_ON);//亮屏
        filterHome.addAction(Intent.ACTION_SCREEN_OFF);//灭屏
        filterHome.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filterHome.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filterHome.addAction("android.net.wifi.STATE_CHANGE");
        filterHome.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filterHome.addAction(Intent.ACTION_TIME_CHANGED);
        registerReceiver(homeReceiver, filterHome);
    }

    /**
     * The call-state listener is detached with LISTEN_NONE in onDestroy, and the outgoing-call
     * receiver is unregistered there.
     */
    private void registerPhoneStateListener() {
        telephonyListener = new TelephonyListener();
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(telephonyListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        telephonyReceiver = new TelephonyReceiver();
        IntentFilter filterCall = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
        registerReceiver(telephonyReceiver, filterCall);
    }

    /**
     * 接收推送token更新
     */
    BroadcastReceiver tokenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the token extra is ignored.
            String instanceId = intent.getStringExtra("google_token");
            if (instanceId != null) {
                pushPresenter.updatePushToken(instanceId);
            }
        }
    };

    /**
     * 监听处理IM连接状态变化事件
     *
     * @param event 事件对象
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handerEventMessage(AIMEventMessage event) {
        // Sticky, so the last posted AIM event is delivered again when this activity registers,
        // which reapplies its state on creation.
        switch (event.getEvent()) {
            case 10003: {//IM连接结果
                LoggerManager.v("IM连接成功");
                // Only a successful result clears the flags and cancels the pending reset.
                // GenInnerUsersModel's login flag is set in every case.
                if (AIMEventHelper.checkConnectIMResult(event)) {
                    Log.e(TAG, "IM连接成功");
                    if (mHandler != null && updateStateRunnable != null) {
                        mHandler.removeCallbacks(updateStateRunnable);
                    }
                    DialogManager.get(this, MiniLoadingDialog.class).dismiss();
                    isIMDisconnect = false;
                    statusChanged = false;
                    proPresenter.selectProByUserId();

                    mHandler.removeCallbacks(runnableReset);
                    resetART();
                }
                GenInnerUsersModel.getInstance().setLogin(true);
                break;
            }
            case 10004://IM掉线
                Log.e(TAG, "IM掉线了");
                // No reconnect is scheduled here. The next poll tick sees the daemons and posts
                // runnableReset.
                isIMDisconnect = true;
                //更新设备在线指示
                releaseART();
                RespSelectTableStatusByMac mac = new RespSelectTableStatusByMac("4");
                EventBus.getDefault().post(mac);
                break;
            case 10009: {//自定义协议
                AIMCustomProtocol p = AIMEventHelper.parseReportCustomProtocol(event);
                // An unparsable protocol returns, which skips the outer break to the same effect.
                if (p == null) {
                    return;
                }
                switch (p.getType()) {
                    case 1033: {//解除设备绑定
                        // The device was unbound elsewhere: the unbound state is persisted, device
                        // preferences are cleared and the device manager screen opens with is_skip
                        // false.
                        UserManager.getInstance().setBind(false);
                        UserManager.getUser().setRelationProId(0);
                        UserDao userDao = new UserDao();
                        userDao.update(UserManager.getUser());
                        clearSharePreferences();
                        EventBus.getDefault().post("20017");
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("is_skip", false);
                        startActivity(DeviceManagerActivity.class, bundle, false);
                        if (iv_pro_net_status != null)
                            iv_pro_net_status.setImageResource(R.drawable.pro_net_disconnect);
                        if (iv_tel_line_status != null)
                            iv_tel_line_status.setImageResource(R.drawable.tel_line_disconnect);
                        EventBus.getDefault().post("20047");
                    }
                    break;
                    case 2050: {//设备上线
                        // Only messages about the paired device, matched against "pad_im_user",
                        // change the icons. The net icon turns connected only while this app's own
                        // IM link is up.
                        if (TextUtils.equals(p.getParam(), PreferencesUtils.getString("pad_im_user", null))) {
                            if (!isIMDisconnect) {
                                if (iv_pro_net_status != null)
                                    iv_pro_net_status.setImageResource(R.drawable.pro_net_connected);
                                if (iv_tel_line_status != null)
                                    iv_tel_line_status.setImageResource(R.drawable.tel_line_connected);
                            }
                            proPresenter.selectEquByMac();
                        }
                        GenInnerUsersModel.getInstance().setLogin(true);
                    }
                    break;
                    case 2051://设备离线
                        if (TextUtils.equals(p.getParam(), PreferencesUtils.getString("pad_im_user", null))) {
                            if (iv_pro_net_status != null)
                                iv_pro_net_status.setImageResource(R.drawable.pro_net_disconnect);
                            if (iv_tel_line_status != null)
                                iv_tel_line_status.setImageResource(R.drawable.tel_line_disconnect);
                            EventBus.getDefault().post("20047");
                        }
                        break;
                    case 1060://设备电话线状态
                        proPresenter.selectEquByMac();
                        break;
                    case 1087://更新用户状态
                        proPresenter.updatePro();
                        break;
                    case 2053: {//强制下线
                        // Ignored when the param is empty or equals this login's own stored token.
                        // A param without ':' shows the dialog at once. Otherwise the parts after
                        // the first ':' are compared, so "x:abc" against a stored "y:abc" posts
                        // "20038" for a relogin, and a different suffix starts a relogin check.
                        if (!TextUtils.isEmpty(p.getParam()) && !TextUtils.equals(p.getParam(), PreferencesUtils.getString("user_token", null))) {
                            //关闭重置IM的runnable
                            mHandler.removeCallbacks(runnableReset);
                            CommunicationManager.destroy();
                            isIMDisconnect = true;
                            deviceLoginState = 1;
                            if (!p.getParam().contains(":")) {
                                //展示单点登录的弹窗
                                showSingleSignDialog();
                                return;
                            } else thisCheck = true;
                            String newParam = p.getParam().substring(p.getParam().indexOf(":") + 1);
                            String oldToken = PreferencesUtils.getString("user_token", null).substring(PreferencesUtils.getString("user_token", null).indexOf(":") + 1);
                            if (newParam.equals(oldToken)) {
                                EventBus.getDefault().post("20038");
                            } else {
                                resetIMWhenScreenOn();
                            }
                        }
                    }
                    break;
                    case 2054:
                        // Only the network icon changes. The phone-line icon keeps its last state.
                        if (iv_pro_net_status != null)
                            iv_pro_net_status.setImageResource(R.drawable.pro_net_disconnect);
                        break;
                }
            }
            break;
            case 10012: {//IM错误
                int errCode = event.getExtras().getInt("_error_code_", -1);
                // For these three codes, any pending reset is replaced with one that runs 3 s
                // later.
                if (errCode == 203 || errCode == 205 || errCode == 202) {
                    isIMDisconnect = true;
                    mHandler.removeCallbacks(runnableReset);
                    mHandler.postDelayed(runnableReset, 3000);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Runs on the main handler. It reconnects only while the link is down, the app state is false
     * (as RESTORE_DATA sets it) and a network is available. resetIMWhenScreenOn's own guard stops
     * overlap. It never reposts itself; removeCallbacks only drops queued copies.
     */
    private Runnable runnableReset = new Runnable() {
        @Override
        public void run() {
            if (isIMDis()) {
                if (!getAppBackOrForeState() && NetworkUtil.isNetSupport(ApplicationContext.getContext())) {
                    Log.e(TAG, "开启重连");
                    resetIMWhenScreenOn();
                }
            } else {
                mHandler.removeCallbacks(this);
            }
        }
    };

    private Runnable updateStateRunnable = new Runnable() {

        @Override
        public void run() {
            if (iv_pro_net_status != null)
                iv_pro_net_status.setImageResource(R.drawable.pro_net_disconnect);
            if (getAppBackOrForeState())
                uploadStatusPresenter.uploadLogStatus(0);
        }
    };

    /**
     * Cancels the pending reset so no automatic reconnect runs while the dialog waits. The first
     * listener leads to logout ("20020") and the second to relogin ("20038"), and both set
     * thisCheck so the outcome events act.
     */
    private void showSingleSignDialog() {
        if (mHandler != null && runnableReset != null) {
            mHandler.removeCallbacks(runnableReset);
        }
        RespSelectTableStatusByMac mac = new RespSelectTableStatusByMac("4");
        EventBus.getDefault().post(mac);
        DialogManager.get(HomeActivity.this, SingleSignDialog.class).setListener(new RxClickUtils.OnClickListener<View>() {
            @Override
            public void onClick(View view) {
                thisCheck = true;
                EventBus.getDefault().post("20020");
            }
        }, new RxClickUtils.OnClickListener<View>() {
            @Override
            public void onClick(View view) {
                thisCheck = true;
                EventBus.getDefault().post("20038");

            }
        }).showOnly();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventResp(RespSelectVersion bean) {
        // A dialog appears only when the server version is higher and the mandatory flag is 0. A
        // click tries the store page, then the APK address, and does nothing if neither resolves.
        if (bean.getVersion() > SystemUtils.getVersionCode(this)) {
            if (bean.getMandatoryUpString() == 0)
                DialogManager.get(HomeActivity.this, VersionUpdateDialog.class).setDialog(bean, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=com.privelor.go7"));
                        if (intent.resolveActivity(getPackageManager()) != null) {//应用市场
                            startActivity(intent);
                        } else {
                            intent.setData(Uri.parse(bean.getApkAddress()));
                            if (intent.resolveActivity(getPackageManager()) != null) {//直接更新
                                startActivity(intent);
                            }
                        }
                    }
                }).showOnly();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void eventString(String type) {
        // Sticky, so the last posted string is replayed when this activity registers.
        switch (type) {
            case "HIND_MESG": {
                // Clears the badge on the recents tab.
                if (mTabLayout != null)
                    mTabLayout.hideMsg(1);
            }
            break;
            case "LOGIN_WITHOUT_DIALOG": {
                Log.e(TAG, "reset im autoReLogin");
                // Auto-relogin is enabled only when this app's activity is on top, the app is in
                // the foreground and the device is unlocked.
                if (AppStackUtils.getInstance().getTopActivity(this) != null && AppStackUtils.getInstance().getTopActivity(this).contains("com.privelor") && !isAppIsInBackground(this) && !AppManager.isLocked(this)) {
                    ClientCoreSDK.autoReLogin = true;
                }
                // Acts only with saved credentials, a pending check of ours and the link still
                // down. Every other path clears isResetIng. On the full-login path it stays set
                // until a later outcome event.
                if (localUserInfo != null) {
                    if (localUserInfo.getPhone() != null) {
                        if (thisCheck) {
                            if (isIMDis()) {
                                DialogManager.dismissOnly(this, SingleSignDialog.class);
                                if (ClientCoreSDK.getInstance().isInitialed()) {
                                    if (AppStackUtils.getInstance().getTopActivity(this) != null && AppStackUtils.getInstance().getTopActivity(this).contains("com.privelor") && !isAppIsInBackground(this) && !AppManager.isLocked(this)) {
                                        setPriveateFiled(true);
                                        AutoReLoginDaemon.getInstance(ApplicationContext.getContext()).start(true);
                                    }
                                    isResetIng = false;
                                } else
                                    UserInit.handleLogin(localUserInfo.getCountryCode(), localUserInfo.getPhone(), localUserInfo.getPassword(), DeviceUtils.getSSID(this), DeviceUtils.getWifiBSSID(this));
                            } else isResetIng = false;
                        } else isResetIng = false;
                    } else isResetIng = false;
                } else isResetIng = false;
            }
            break;
            case "STORE_DATA":
                // Returns while the app is still visibly in front, so only a real move to the
                // background saves state.
                if (AppStackUtils.getInstance().getTopActivity(this) != null && AppStackUtils.getInstance().getTopActivity(this).contains("com.privelor") && !isAppIsInBackground(this) && !AppManager.isLocked(this)) {
                    return;
                }
                Log.e(TAG, "退到后台");
                UserManager.getInstance().saveBySharedPrefence(getSharedPreferences("USERINFO", Context.MODE_PRIVATE).edit());
                screenOnWhenNotify(0);
                // The offline upload and the disabled auto-relogin are skipped during a call, in
                // the single-sign state, or when the server status is already 0.
                if (!hasCallAct() && deviceLoginState != 1 && UserManager.getUser().getLogStatus() != 0) {
                    Log.e(TAG, "let me offline");
                    ClientCoreSDK.autoReLogin = false;
                    uploadStatusPresenter.uploadLogStatus(0, 0);
                }
                stopIMcheckTimer();
                break;
            case "RESTORE_DATA":
                //如果是从到了前台，就查看是否掉线了，掉了，就取消掉线指示器，然后去登录
                Log.e(TAG, "回到前台!");
                // Marks the foreground state, broadcasts 1 and cancels any pending reset before
                // checking the daemons.
                setAppBackOrForeState(false, 0L);
                screenOnWhenNotify(1);
                if (mHandler != null && runnableReset != null) {
                    mHandler.removeCallbacks(runnableReset);
                }
                if (AutoReLoginDaemon.getInstance(ApplicationContext.getContext()).isAutoReLoginRunning() || !KeepAliveDaemon.getInstance(ApplicationContext.getContext()).isKeepAliveRunning()) {
                    isIMDisconnect = true;
                }
                if (!isIMDisconnect && deviceLoginState != 1) {
                    ClientCoreSDK.autoReLogin = true;
                    if (UserManager.getUser().getLogStatus() != 1) {
                        Log.e(TAG, "let me online");
                        uploadStatusPresenter.uploadLogStatus(1, 1);
                    }
                }
                // isResetIng is cleared first so the reconnect check runs even if an earlier one
                // never reported back.
                isResetIng = false;
                resetIMWhenScreenOn();
                MyFirebaseMessagingService.isFirebaseMsgGet = false;
                if (!hasCallAct()) {
                    associatePresenter.getFriendMsgList(TAG, UserManager.getUser().getUserId() + "", "0", "0");
                    if (UserManager.getInstance().isBind()) {
                        UserInit.getUserEntityById(String.valueOf(UserManager.getUser().getUserId()));
                    }
                    goToCallChecked = true;
                }
                // Restarts the poll, with the first tick after 3 s.
                actionIMcheckTimer();//继续启动定时器获取网络状态
                break;
            case "EVENT_NEWMSG_UNREAD":
                SharedPreferences.Editor ed = getSharedPreferences("USERINFO", Context.MODE_PRIVATE).edit();
                ed.putString("msgIsRead", "EVENT_NEWMSG_UNREAD");
                // "20020" resets this key to "NULL".
                ed.commit();
                break;
            case "20014":
                try {
                    if (thisCheck) {
                        // Rebuilds the IM client only when the link is still down and the app
                        // state is false. An initialised SDK is destroyed first, with a 100 ms
                        // pause on the main thread before init.
                        if (isIMDis() && !getAppBackOrForeState()) {
                            if (ClientCoreSDK.getInstance().isInitialed()) {
                                CommunicationManager.destroy1();
                                SystemClock.sleep(100);
                            }
                            CommunicationManager.initIM(this);
                        }
                        DialogManager.dismissOnly(this, MiniLoadingDialog.class);
                        thisCheck = false;
                    }
                } catch (Exception e) {
                }

                isResetIng = false;
                break;
            case "20022":
                // Clears onCreate so the next "20023" is not treated as the first after creation.
                onCreate = false;
                if (iv_pro_net_status != null)
                    iv_pro_net_status.setImageResource(R.drawable.pro_net_disconnect);
                if (iv_tel_line_status != null)
                    iv_tel_line_status.setImageResource(R.drawable.tel_line_disconnect);
                break;
            case "20023":
                if (!onCreate && deviceLoginState != 1) {
                    proPresenter.selectProByUserId();
                }
                // Reconnects only when the link is down, the app state is false, no reset is
                // running and this is not the first "20023" after creation.
                if (isIMDis() && !getAppBackOrForeState() && !isResetIng && !onCreate) {
                    if (mHandler != null && runnableReset != null) {
                        mHandler.removeCallbacks(runnableReset);
                    }
                    resetIMWhenScreenOn();
                }
                onCreate = false;
                GenInnerUsersModel.getInstance().setLogin(true);
                break;
            case "20025": {
                if (thisCheck) {
                    DialogManager.dismissOnly(this, MiniLoadingDialog.class);
                    thisCheck = false;
                }
                isResetIng = false;
                break;
            }
            case "20030":
                Intent it = new Intent(this, HomeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("home_tab", 2);
                // CLEAR_TOP with NEW_TASK brings this activity back, and onNewIntent reads
                // home_tab when the existing instance receives it.
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                it.putExtras(bundle);
                startActivity(it);
                break;
            case "20031":
                clearSharePreferences();
                break;
            case "20016":
                if (iv_pro_net_status != null)
                    iv_pro_net_status.setImageResource(R.drawable.pro_net_disconnect);
                if (iv_tel_line_status != null)
                    iv_tel_line_status.setImageResource(R.drawable.tel_line_disconnect);
                break;
            case "SINGLELOGIN_WHEN_CHECK"://deviceLoginState==1就弹窗
                // Set before the test, so the branch always runs for this event.
                deviceLoginState = 1;
                if (thisCheck || deviceLoginState == 1) {
                    if (mHandler != null && runnableReset != null) {
                        mHandler.removeCallbacks(runnableReset);
                    }
                    // Credentials passed at launch replace the current user's, so the dialog's
                    // relogin uses them.
                    if (phone != null) {
                        UserManager.getUser().setPhone(phone);
                        UserManager.getUser().setPassword(password);
                        UserManager.getUser().setCountryCode(countryCode);
                    }
                    if (ClientCoreSDK.getInstance().isInitialed())
                        CommunicationManager.destroy();
                    showSingleSignDialog();
                }
                isResetIng = false;
                break;
            case "20038"://重新登录
                DialogManager.get(this, MiniLoadingDialog.class).showOnly();
                // In the single-sign state, launch credentials are used. Otherwise a user without
                // a phone is filled from the USERINFO preferences saved by STORE_DATA.
                if (deviceLoginState == 1) {
                    if (phone != null) {
                        UserManager.getUser().setPhone(phone);
                        UserManager.getUser().setPassword(password);
                        UserManager.getUser().setCountryCode(countryCode);
                    }
                } else {
                    if (UserManager.getUser() == null || UserManager.getUser().getPhone() == null) {
                        localUserInfo = new UserInfo();
                        UserManager.getInstance().restoreByharedPrefence(getSharedPreferences("USERINFO", Context.MODE_PRIVATE), localUserInfo);
                        UserManager.getUser().setPhone(localUserInfo.getPhone());
                        UserManager.getUser().setPassword(localUserInfo.getPassword());
                        UserManager.getUser().setCountryCode(localUserInfo.getCountryCode());
                    }
                }

                Log.e(TAG, "handleLogin1" + UserManager.getUser().getCountryCode() + "__" + UserManager.getUser().getPhone());
                UserInit.handleLogin1(UserManager.getUser().getCountryCode(), UserManager.getUser().getPhone(), UserManager.getUser().getPassword(), DeviceUtils.getSSID(this), DeviceUtils.getWifiBSSID(this));
                break;
            case "20020":
                SharedPreferences.Editor e = getSharedPreferences("USERINFO", Context.MODE_PRIVATE).edit();
                e.putString("msgIsRead", "NULL");
                e.commit();
                isLogout = true;
                // The guest user is saved over the stored credentials, and finish leads to
                // onDestroy, where isLogout skips the offline upload.
                UserManager.getInstance().setUserToGuest();
                UserManager.getInstance().saveBySharedPrefence(getSharedPreferences("USERINFO", Context.MODE_PRIVATE).edit());
                clearSharePreferences();
                ARouter.getInstance().build("/Sign/com.privelor.sign.activity.SignActivity").navigation(this);
                PreferencesUtils.putBoolean("isExit", true);
                finish();
                break;
            case "20057":
                uploadStatusPresenter.uploadCallStatus("0");
                // When our check or the single-sign state is pending: refresh the push token, log
                // in fully, show the translucent screen without animation and leave the
                // single-sign state. thisCheck stays set in this branch.
                if (thisCheck || deviceLoginState == 1) {
                    pushPresenter.updatePushToken(pushPresenter.getDeviceToken());
                    UserInit.handleLogin(UserManager.getUser().getCountryCode(), UserManager.getUser().getPhone(), UserManager.getUser().getPassword(), DeviceUtils.getSSID(this), DeviceUtils.getWifiBSSID(this));
                    DialogManager.dismissOnly(this, MiniLoadingDialog.class);
                    startActivity(new Intent(HomeActivity.this, NoTitleTranslucentActivity.class));
                    overridePendingTransition(R.anim.anim_no, R.anim.anim_no);
                    deviceLoginState = -1;
                } else {
                    isResetIng = false;
                    thisCheck = false;
                }
                break;
            case "20058"://退出

                // Turns a pending dialog exit into a logout through "20020".
                if (thisCheck || deviceLoginState == 1) {
                    EventBus.getDefault().post("20020");
                    thisCheck = false;
                    deviceLoginState = -1;
                }
                isResetIng = false;
                break;
            case "20050":
                // Refreshes the disconnect flag from the daemons. If no push message has been
                // handled yet and this app has an active notification, the launcher opens when the
                // device is locked.
                if (AutoReLoginDaemon.getInstance(ApplicationContext.getContext()).isAutoReLoginRunning() || !KeepAliveDaemon.getInstance(ApplicationContext.getContext()).isKeepAliveRunning()) {
                    isIMDisconnect = true;
                }
                if (!MyFirebaseMessagingService.isFirebaseMsgGet && hasFCMNotify() > 0) {
                    startLaunchActWhenLocked();
                }
            // "20050" falls through into this empty default.
            default:

        }
    }

    /**
     * Does nothing unless stopIMcheckTimer ran first. It rebuilds whatever was nulled, then
     * schedules ticks every 5 s starting after 3 s.
     */
    private void actionIMcheckTimer() {
        if (onPause) {
            if (timerCheckIMstatus == null) {
                timerCheckIMstatus = new Timer();
            }
            if (taskCheckIMstatus == null) {
                initTimerTask();
            }
            timerCheckIMstatus.schedule(taskCheckIMstatus, 3000, 5000);
            onPause = false;
        }
    }

    /**
     * Sets onPause so actionIMcheckTimer knows a restart is allowed. Both the task and the timer
     * are cancelled and nulled, because neither can be reused.
     */
    private void stopIMcheckTimer() {
        onPause = true;
        if (taskCheckIMstatus != null) {
            taskCheckIMstatus.cancel();
            taskCheckIMstatus = null;
        }
        if (timerCheckIMstatus != null) {
            timerCheckIMstatus.cancel();
            timerCheckIMstatus = null;
        }
    }

    /**
     * Sets ClientCoreSDK's private localDeviceNetworkOk field by reflection, forcing the SDK's
     * network flag to the given value. A missing field or access failure is only printed.
     */
    private void setPriveateFiled(boolean value) {
        try {
            Class clazz = ClientCoreSDK.getInstance().getClass();
            Field field = clazz.getDeclaredField("localDeviceNetworkOk");
            field.setAccessible(true);
            field.set(ClientCoreSDK.getInstance(), value);
            Log.e(TAG, "modify field success" + ClientCoreSDK.getInstance().isLocalDeviceNetworkOk());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        goToCallChecked = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 重新登陆
     */
    private void resetIMWhenScreenOn() {
        //要防止重复执行
        if (isResetIng) {
            return;
        }
        // Uses the in-memory user when it has a phone, otherwise the USERINFO preferences.
        localUserInfo = new UserInfo();
        if (UserManager.getUser().getPhone() == null) {
            UserManager.getInstance().restoreByharedPrefence(getSharedPreferences("USERINFO", Context.MODE_PRIVATE), localUserInfo);
        } else {
            localUserInfo.setCountryCode(UserManager.getUser().getCountryCode());
            localUserInfo.setPhone(UserManager.getUser().getPhone());
            localUserInfo.setPassword(UserManager.getUser().getPassword());
        }
        UserInit.checkSingleRelog(localUserInfo.getCountryCode(), localUserInfo.getPhone(), localUserInfo.getPassword());
        // Both flags are set after the check starts: isResetIng blocks re-entry, and thisCheck
        // lets the outcome events act.
        isResetIng = true;
        thisCheck = true;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void eventTabletStatus(RespSelectTableStatusByMac bean) {
        // Results other than "0" to "4" leave temp at -1 and change nothing. Sticky, so the last
        // status is applied again on registration.
        int temp = -1;
        String tabletStatus = bean.getResult();
        switch (tabletStatus) {
            case "0":
                temp = 0;
                break;
            case "1":
                temp = 1;
                break;
            case "2":
                temp = 2;
                break;
            case "3":
                temp = 3;
                break;
            case "4":
                temp = 4;
                break;
        }
        switch (temp) {
            case 1://设备在线
                // In cases 1, 0, 2 and 3 the net icon turns connected only while this app's own IM
                // link is up. Case 4 turns both icons off unconditionally.
                if (!isIMDisconnect) {
                    if (iv_pro_net_status != null)
                        iv_pro_net_status.setImageResource(R.drawable.pro_net_connected);
                    if (iv_tel_line_status != null)
                        iv_tel_line_status.setImageResource(R.drawable.tel_line_connected);
                }
                break;
            case 0://设备离线
                if (iv_tel_line_status != null)
                    iv_tel_line_status.setImageResource(R.drawable.tel_line_disconnect);
                if (!isIMDisconnect) {
                    if (iv_pro_net_status != null)
                        iv_pro_net_status.setImageResource(R.drawable.pro_net_connected);
                }
                break;
            case 2://设备掉线
                if (!isIMDisconnect) {
                    if (iv_pro_net_status != null)
                        iv_pro_net_status.setImageResource(R.drawable.pro_net_connected);
                }
                if (iv_tel_line_status != null)
                    iv_tel_line_status.setImageResource(R.drawable.tel_line_disconnect);
                break;
            case 3://设备电话线状态
                String status = bean.getPhLineStatus();
                if (status != null) {
                    // Line status "0" or "1", after trimming, sets the line icon. Any other value
                    // or null leaves it as it was.
                    if (status.trim().equals("0")) {
                        if (iv_tel_line_status != null)
                            iv_tel_line_status.setImageResource(R.drawable.tel_line_disconnect);
                    } else if (status.trim().equals("1")) {
                        if (iv_tel_line_status != null)
                            iv_tel_line_status.setImageResource(R.drawable.tel_line_connected);
                    }
                }
                //展示电话线连接状态和设备联网状态
                if (!isIMDisconnect) {
                    if (iv_pro_net_status != null)
                        iv_pro_net_status.setImageResource(R.drawable.pro_net_connected);
                }
                break;
            case 4://设备掉线
                if (iv_pro_net_status != null)
                    iv_pro_net_status.setImageResource(R.drawable.pro_net_disconnect);
                if (iv_tel_line_status != null)
                    iv_tel_line_status.setImageResource(R.drawable.tel_line_disconnect);
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventResp(RespMissCallList bean) {
        // A null or empty list returns without changing the badge.
        if (null == bean || null == bean.getCallsList() || bean.getCallsList().size() <= 0) {
            return;
        }
        MissCallSyncImpl.getInstance().matchingMissCall(this, bean.getCallsList());
        int msgCount = 0;
        for (RespMissCallList.RespMissCall respMissCall : bean.getCallsList()) {
            // Counts types 1 and 2. Example: types [1, 2, 3] give a badge of 2 on tab 1. A count
            // of 0 leaves any existing badge.
            if (1 == respMissCall.getType() || 2 == respMissCall.getType()) {
                ++msgCount;
            }
        }
        if (msgCount > 0) {
            mTabLayout.showMsg(1, msgCount);
            mTabLayout.setMsgMargin(2, 0f, 1f);
        }
    }

    /**
     * Removes the paired-device keys and the ring, home-record and background state. Called on
     * unbind, "20031" and logout.
     */
    private void clearSharePreferences() {
        PreferencesUtils.remove("pad_mac");
        PreferencesUtils.remove("pad_im_user");
        PreferencesUtils.remove("pad_name");
        PreferencesUtils.remove("pad_available");
        PreferencesUtils.remove("call_stauts");
        PreferencesUtils.remove("RING_OPEN_STATE");
        PreferencesUtils.remove("home_record");
        PreferencesUtils.remove("bg_state");
    }

    @Override
    protected void onDestroy() {
        // The IM check timer is cancelled and the runnables are removed and nulled. While a call
        // screen is open, the offline upload and IM teardown are skipped. After logout the upload
        // is skipped too.
        super.onDestroy();
        // mLocalBroadcastManager is set only when tokenReceiver was registered in onCreate, so
        // this check skips an unregistered receiver.
        if (tokenReceiver != null && mLocalBroadcastManager != null)
            mLocalBroadcastManager.unregisterReceiver(tokenReceiver);
        if (mediaPlayerReceiver != null) {
            unregisterReceiver(mediaPlayerReceiver);
        }
        if (homeReceiver != null) {
            unregisterReceiver(homeReceiver);
        }
        if (telephonyListener != null && telephonyManager != null) {
            telephonyManager.listen(telephonyListener, PhoneStateListener.LISTEN_NONE);
        }
        if (telephonyReceiver != null) {
            unregisterReceiver(telephonyReceiver);
        }
        stopIMcheckTimer();
        // This also ends the status poll, which reposts itself on this handler.
        mHandler.removeCallbacksAndMessages(null);
        runnableReset = null;
        updateStateRunnable = null;
        if (!hasCallAct()) {
            if (!isLogout) uploadStatusPresenter.uploadLogStatus(0);
            CommunicationManager.destroy();
        }
        screenOnWhenNotify(1);
        // Reset because the flag is static and a later HomeActivity starts from it.
        isIMDisconnect = true;
        finishAll();
    }

    /**
     * Finishes every stacked activity except the sign screen and the five call screens, matched by
     * substring of the simple class name, so an ongoing call survives.
     */
    private void finishAll() {
        for (Activity a : AppStackUtils.getInstance().getStack()) {
            if (!a.getClass().getSimpleName().contains("SignActivity") &&
                    !a.getClass().getSimpleName().contains("InternalCallInActivity") &&
                    !a.getClass().getSimpleName().contains("InternalOutgoingActivity") &&
                    !a.getClass().getSimpleName().contains("CallOutgoingActivity") &&
                    !a.getClass().getSimpleName().contains("CallIncomingActivity") &&
                    !a.getClass().getSimpleName().contains("TransferIncomingActivity")) {
                a.finish();
            }
        }
    }

    /**
     * Sends the user to the launcher instead of finishing, so this activity and its IM poll keep
     * running.
     */
    @Override
    public void onBackPressed() {
        goHome();
    }

    private void goHome() {
        final Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }

    private void createNotificationChannels() {
        // Create the NotificationChannels, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Type 2 gets neither the custom sound nor the vibration settings, so that channel
            // keeps the system defaults.
            createNotificationChannel("incoming", "incoming call", 0);
            createNotificationChannel("donotdisturb", "incoming  donotdisturb", 1);
            createNotificationChannel("default", "incoming  default", 2);
        }
    }

    @TargetApi(26)
    private void createNotificationChannel(String id, String name, int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
            // Without a NotificationManager the channel is built but never registered.
            if (null != notificationManager) {
                channel.setLightColor(Color.RED);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                channel.setShowBadge(true);
                AudioAttributes att = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build();
                if (type == 0) {//注意不会每条消息都会被更新，只有新channel才可以
                    channel.setSound(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.incoming_call), att);
                    // Standard vibration pattern in milliseconds: wait 0, vibrate 1000, pause 500,
                    // vibrate 1000.
                    long[] pattern = {0, 1000, 500, 1000};
                    channel.setVibrationPattern(pattern);
                    channel.enableVibration(true);
                } else if (type == 1) {
                    channel.setSound(Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.all_disturb), att);
                    channel.enableVibration(false);
                }
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Returns true when any stacked activity's simple name contains one of the five call-screen
     * names. An exception while reading the stack gives false.
     */
    private boolean hasCallAct() {
        try {
            List<Activity> actList = AppStackUtils.getInstance().getStack();
            int sum = 0;
            for (int i = 0; i < actList.size(); i++) {
                Activity a = actList.get(i);
                if (a.getClass().getSimpleName().contains("InternalCallInActivity") ||
                        a.getClass().getSimpleName().contains("InternalOutgoingActivity") ||
                        a.getClass().getSimpleName().contains("CallOutgoingActivity") ||
                        a.getClass().getSimpleName().contains("CallIncomingActivity") ||
                        a.getClass().getSimpleName().contains("TransferIncomingActivity")) {
                    sum++;
                    break;
                }
            }
            return sum > 0;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Wider than the flag alone. Example: the flag is false but keep-alive has stopped, and this
     * still returns true.
     */
    private boolean isIMDis() {

        return isIMDisconnect || AutoReLoginDaemon.getInstance(ApplicationContext.getContext()).isAutoReLoginRunning() || !KeepAliveDaemon.getInstance(ApplicationContext.getContext()).isKeepAliveRunning();

    }

    /**
     * Synchronized because the poll thread and the main thread both call it. It initialises audio
     * only for a user with IM connect data, outside a call, and only when audio is not already
     * initialised.
     */
    private synchronized void resetART() {
        if (UserManager.getUser() != null && UserManager.getUser().getImConnect() != null && !hasCallAct() && !ARTAudioManager.isInit) {
            Log.e(TAG, "重新初始化音频");
            ARTAudioManager.getInstance().initSDK(ApplicationContext.getContext(), 0);
            ARTAudioManager.getInstance().loginAVServer(UserManager.getUser().getImConnect());
            ARTAudioManager.getInstance().setIdleMode();
        }
    }

    /**
     * Mirrors resetART. Audio is released only when initialised and never during a call, so a live
     * call keeps its audio.
     */
    private synchronized void releaseART() {
        if (UserManager.getUser() != null && UserManager.getUser().getImConnect() != null && !hasCallAct() && ARTAudioManager.isInit) {
            Log.e(TAG, "释放音频");
            ARTAudioManager.getInstance().releaseSDK();
            RingUtils.getInstance().setModeNormal(this);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleEventMessage(Object event) {
        // Receives every posted type but acts only on a GenEvent 70001 search. An exact phone
        // match that is the current user posts 70005, another user posts 70002, and the first
        // match wins. No match posts 70003. An empty list posts 70004 when unbound, otherwise
        // 70003.
        if (event instanceof GenEvent) {
            GenEvent genEvent = (GenEvent) event;
            switch (genEvent.getEvent()) {
                case 70001://按号码搜索内部用户
                    String pattern = (String) genEvent.getParam();
                    List<UserEntity> users = GenInnerUsersModel.getInstance().getInnerUsers();
                    if (users.size() > 0) {
                        boolean has = false;
                        Iterator<UserEntity> iterator = users.iterator();

                        while (iterator.hasNext()) {
                            UserEntity user = iterator.next();
                            if (user.getPhone().equals(pattern) && user.getUserId() == UserManager.getUser().getUserId()) {
                                has = true;
                                GenEvent g = new GenEvent(70005);
                                g.setParam(user);
                                EventBus.getDefault().post(g);
                                break;
                            }
                            if (user.getPhone().equals(pattern) && user.getUserId() != UserManager.getUser().getUserId()) {
                                has = true;
                                GenEvent g = new GenEvent(70002);
                                g.setParam(user);
                                EventBus.getDefault().post(g);
                                break;
                            }
                        }
                        if (!has) {
                            GenEvent g = new GenEvent(70003);
                            EventBus.getDefault().post(g);
                        }
                    } else if (!UserManager.getInstance().isBind()) {
                        GenEvent g = new GenEvent(70004);
                        EventBus.getDefault().post(g);
                    } else {
                        GenEvent g = new GenEvent(70003);
                        EventBus.getDefault().post(g);
                    }
            }
        }
    }

    /**
     * Returns 1 when any active notification belongs to this package, otherwise 0. Below API 23 it
     * always returns 0.
     */
    private long hasFCMNotify() {
        long flag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (notificationManager.getActiveNotifications().length > 0) {
                for (int i = 0; i < notificationManager.getActiveNotifications().length; i++) {
                    if (notificationManager.getActiveNotifications()[i].getPackageName().contains(this.getPackageName())) {
                        flag = 1;
                        return flag;
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Does nothing while the device is unlocked. A cancelled PendingIntent is only printed.
     */
    private void startLaunchActWhenLocked() {
        if (AppManager.isLocked(ApplicationContext.getContext())) {
            Intent direct = new Intent(this, MyLauncherActivity.class);
            PendingIntent p = PendingIntent.getActivity(this, 1, direct, PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                p.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The receiver and telephony fields below are set once in onCreate's registration calls.
     * onDestroy checks them for null before releasing.
     */
    private MediaPlayerReceiver mediaPlayerReceiver;

    private HomeReceiver homeReceiver;

    private TelephonyManager telephonyManager;

    private TelephonyListener telephonyListener;

    private TelephonyReceiver telephonyReceiver;

    @Override
    public boolean isEventBusEnable() {
        return true;
    }
}
