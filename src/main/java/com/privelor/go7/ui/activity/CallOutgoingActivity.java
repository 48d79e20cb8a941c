/*
 * Runs the screen for one audio call: answering an incoming call, dialing a number, or accepting a
 * forwarded call. It also lets the user forward a connected call to another internal user.
 * initData reads the call type from the launch bundle and sends the matching signal through
 * CommunicationManager. The call goes live only when an EventBus audio event names the peer
 * account and startCalling accepts the audio stream. Call signals, keypad actions, tablet status
 * and online-status changes all arrive as EventBus events and lead into refuse, which ends the
 * call or winds back a forward depending on its action code. presenter holds the shared call
 * state: number, name, peer account, forward flags and the finish guard.
 */
package com.privelor.go7.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.aries.ui.view.title.TitleBarView;
import com.privelor.go7.R;
import com.privelor.go7.entity.RespSelectTableStatusByMac;
import com.privelor.go7.manager.CommunicationManager;
import com.privelor.go7.presenter.MissCallPresenter;
import com.privelor.go7.presenter.OutgoingPresenter;
import com.privelor.go7.presenter.PushPresenter;
import com.privelor.go7.presenter.UploadStatusPresenter;
import com.privelor.go7.receiver.ActionCallService;
import com.privelor.go7.ui.holder.CallFunctionKeyHolder;
import com.privelor.go7.ui.holder.CallKeyboardHolder;
import com.privelor.go7.ui.view.MediaModeDialog;
import com.privelor.go7.util.AudioManagerHelper;
import com.privelor.sign.entity.UserInfo;
import com.privelor.sign.manager.UserManager;
import com.bravolin.base.common.activity.BaseTitleActivity;
import com.bravolin.base.common.holder.HolderEntity;
import com.bravolin.base.common.holder.HolderManager;
import com.bravolin.base.common.manager.AppManager;
import com.bravolin.base.common.view.call.OverlayView;
import com.bravolin.base.common.widget.CircleImageView;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.manager.DialogManager;
import com.bravolin.base.library.rxjava.RxClickUtils;
import com.bravolin.base.library.rxjava.RxJavaManager;
import com.bravolin.base.library.util.ToastUtils;
import com.bravolin.base.library.util.storage.PreferencesUtils;
import com.bravolin.businesslib.interfere.IInnerCallARouterService;
import com.bravolin.businesslib.model.GenEvent;
import com.bravolin.businesslib.model.UserEntity;
import com.bravolin.internalcall.presenter.RxTimerUtil;
import com.bravolin.sdk.AIMManager;
import com.bravolin.sdk.ARTAudioManager;
import com.bravolin.sdk.bean.AIMCustomProtocol;
import com.bravolin.sdk.event.AIMEventHelper;
import com.bravolin.sdk.event.AIMEventMessage;
import com.bravolin.utils.RingUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also acts as its own proximity SensorEventListener and takes clicks through RxClickUtils. The
 * sensor listener is added in onResume, and it is removed in onPause, when a call ends, and when a
 * forward starts.
 */
public class CallOutgoingActivity extends BaseTitleActivity implements RxClickUtils.OnClickListener<View>, SensorEventListener {

    private ImageView iv_call_outgoing_refuse;
    private ImageView iv_call_outgoing_hide;
    private CircleImageView iv_call_outgoing_avatar;
    private TextView tv_call_outgoing_name;
    private TextView tv_call_outgoing_number;
    private TextView tv_call_outgoing_status;
    private Chronometer cmt_call_outgoing_timer;
    private LinearLayout ll_call_outgoing_info;
    private ConstraintLayout cl_transfer_info;
    private TextView tv_transfer_from_name;
    private TextView tv_transfer_phone;
    private Chronometer cmt_transfer_timer;
    private TextView tv_transfer_to_name;
    private TextView tv_transfer_to_device;
    private TextView tv_transfer_status;
    private View v_call_outgoing_layer;
    private View v_call_sensor_layer;

    /**
     * Maps the keypad frame and the function-key frame to their holder classes; updateUI and the
     * event handlers fetch holders from it by class, so initHolder must run before any updateUI
     * call.
     */
    private HolderManager holderManager;
    private FrameLayout fl_call_keyboard;
    private FrameLayout fl_call_function_key;
    /**
     * Digits typed on the in-call keypad; the first keypad event creates it, and reopening the
     * keypad clears it.
     */
    private StringBuffer inputNumber;

    private SensorManager mSensorManager;
    private Sensor mSensor;

    private NotificationManager notificationManager;
    private OverlayView mOverlayView;

    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Both permissions are requested one by one at creation, and refusing either one ends the
     * call.
     */
    private String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private OutgoingPresenter presenter;
    private UploadStatusPresenter uploadStatusPresenter;

    /**
     * Forward target picked from the internal call list; stays null until a pick is returned, and
     * the cancel and timeout paths skip the missed-call record while it is null.
     */
    private UserEntity entity = null;
    /**
     * Set when the user cancels a forward, so a decline event that arrives afterwards does not
     * overwrite the cancel message; case 1006 clears it again.
     */
    private boolean isCancelTrans = false;
    /**
     * mTransferTimeout ends an unanswered forward; it is disposed whenever the forward is
     * cancelled, declined or timed out, and again in onDestroy.
     */
    private Disposable mTransferTimeout, mDisposable;
    private MissCallPresenter missCallPresenter;
    private PushPresenter pushPresenter;
    private final String TAG = getClass().getSimpleName();
    private boolean showForService;//点击底部按钮时处于活动通话，此变量控制通知栏显示隐藏

    private AudioManager audioManager;
    private int lastVolume = -1;//初始为通话前的声音大小
    /**
     * Set by either volume key; once true, onDestroy leaves the music volume where it is instead
     * of restoring lastVolume.
     */
    private boolean changeVolumeByUser = false;

    private int comException = -1;  //通话底层连接异常:-1表示正常；1表示连接用户服务器异常；2表示连接用户上传下载服务器异常
    /**
     * Flags for updateUI: the initial layout, a connected call, a forward in progress, and a
     * forward that was wound back.
     */
    private static final int INIT_STATE = 0;
    private static final int STARTCALL_STATE = 1;
    private static final int TRANSFER_STATE = 2;
    private static final int CANCLE_INIT_STATE = 3;
    /**
     * Static, so the count carries over between instances; startCalling and the give-up path in
     * callingTimeOut reset it to 0.
     */
    public static int callingTimes;//主动呼叫应答倒计时次数
    private RxTimerUtil timerCalling = new RxTimerUtil();//定时器-定时主动呼叫应答超时后执行操作

    @Override
    public void setTitleBar(TitleBarView titleBar) {
        titleBar.setStatusBarLightMode(false).setVisibility(View.GONE);
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_call_outgoing;
    }

    @Override
    public boolean isEventBusEnable() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Keeps the screen on and lets the call appear over the lock screen.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        super.onCreate(savedInstanceState);
        mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // On API 21 and above, a proximity wake lock blanks the screen when something is close to
        // the sensor; older devices use the cover layer in onSensorChanged instead. The lock is
        // held until releaseWakeLock runs in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mPowerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
                mWakeLock = mPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "CALL_ACTIVITY#" + CallOutgoingActivity.this.getClass().getName());
                if (!mWakeLock.isHeld()) {
                    mWakeLock.acquire();
                }
            }
        }
        requestPermissions();
        // Stops music played through the audio helper before the call audio starts.
        AudioManagerHelper.getInstance().stopMusic();
    }

    @SuppressLint("CheckResult")
    private void requestPermissions() {
        // requestEach emits one result per permission, so two refusals call refuse(1000) twice;
        // the isFinish guard in refuse turns the second call into a no-op.
        new RxPermissions(this).requestEach(permissions)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (!permission.granted) {
                            ToastUtils.showFailed(R.string.calling_no_permission);
                            refuse(1000);
                        }
                    }
                });
    }

    @Override
    protected void initData(Intent intent, Bundle bundle) {
        super.initData(intent, bundle);
        // Sets up the audio SDK and logs in with this user's IM id, but only if it is not already
        // set up; callingTimeOut repeats this, after releasing the SDK, when the connection to the
        // user server fails.
        if (!ARTAudioManager.isInit) {
            ARTAudioManager.getInstance().initSDK(ApplicationContext.getContext(), 0);
            ARTAudioManager.getInstance().loginAVServer(String.valueOf(getMyIMID()));
        }
        uploadStatusPresenter = new UploadStatusPresenter();
        // Reports call status "2" on entry; mHandler and the "20047" event report "0" when the
        // screen closes.
        uploadStatusPresenter.uploadCallStatus("2");
        pushPresenter = new PushPresenter(this);
        missCallPresenter = new MissCallPresenter();
        presenter = new OutgoingPresenter(this);
        // The bundle's outgoing_type picks one of three flows: 1001 sends an answer for
        // incoming_number, 1002 dials outgoing_number, and 1004 accepts a forwarded call. Any
        // other value sends no signal and arms no timer.
        presenter.setOutgoingType(bundle.getInt("outgoing_type"));
        if (1001 == presenter.getOutgoingType()) {
            presenter.setNumber(bundle.getString("incoming_number"));
            presenter.setName(bundle.getString("incoming_name"));
            presenter.setAvatar();
            Log.e("CallOutgoing", "sendAnswer");
            CommunicationManager.sendAnswer();
            // Arms the answer timer with callingTimeOut; startCalling cancels it once the audio
            // request event arrives. Dialing out with 1002 arms no timer.
            timerCalling.timer(5000, callingTimeOut);
        } else if (1002 == presenter.getOutgoingType()) {
            presenter.setNumber(bundle.getString("outgoing_number"));
            presenter.setAvatar();
            CommunicationManager.sendOutgoing(presenter.getNumber());
        } else if (1004 == presenter.getOutgoingType()) {
            //接收转接
            presenter.setNumber(bundle.getString("transfer_incoming_number"));
            presenter.setName(bundle.getString("transfer_incoming_name"));
            presenter.setImUser(bundle.getString("transfer_incoming_imuser"));
            presenter.setProId(bundle.getString("transfer_incoming_proID"));
            presenter.setAvatar();
            // The forward's own origin type picks the answer signal: 1001 answers by project id,
            // and anything else (1002 when the key is missing) answers by the forwarder's IM user.
            if (bundle.getInt("transfer_incoming_type", 1002) == 1001) {
                CommunicationManager.transferAnswerChild(presenter.getProId());
            } else {
                CommunicationManager.transferAnswer(presenter.getImUser());
            }
            timerCalling.timer(5000, callingTimeOut);
        }
    }

    @Override
    public void initView(Bundle savedInstanceState, View root) {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        ll_call_outgoing_info = findViewById(R.id.ll_call_outgoing_info);
        iv_call_outgoing_avatar = findViewById(R.id.iv_call_outgoing_avatar);
        tv_call_outgoing_name = findViewById(R.id.tv_call_outgoing_name);
        tv_call_outgoing_number = findViewById(R.id.tv_call_outgoing_number);
        tv_call_outgoing_status = findViewById(R.id.tv_call_outgoing_status);
        cmt_call_outgoing_timer = findViewById(R.id.cmt_call_outgoing_timer);
        cl_transfer_info = findViewById(R.id.cl_transfer_info);
        tv_transfer_from_name = findViewById(R.id.tv_transfer_from_name);
        tv_transfer_phone = findViewById(R.id.tv_transfer_phone);
        cmt_transfer_timer = findViewById(R.id.cmt_transfer_timer);
        tv_transfer_to_name = findViewById(R.id.tv_transfer_to_name);
        tv_transfer_to_device = findViewById(R.id.tv_transfer_to_device);
        tv_transfer_status = findViewById(R.id.tv_transfer_status);
        iv_call_outgoing_refuse = findViewById(R.id.iv_call_outgoing_refuse);
        iv_call_outgoing_hide = findViewById(R.id.iv_call_outgoing_hide);
        v_call_outgoing_layer = findViewById(R.id.v_call_outgoing_layer);
        v_call_sensor_layer = findViewById(R.id.v_call_sensor_layer);

        // Looks up the proximity sensor once; onResume and onPause add and remove the listener for
        // it.
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (mSensorManager != null)
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // initHolder must come before updateUI, which fetches the function-key holder. INIT_STATE
        // then fills the caller card from presenter, so presenter must already be created when
        // this runs.
        initHolder();
        updateUI(INIT_STATE);
    }

    private void initHolder() {
        fl_call_keyboard = findViewById(R.id.fl_call_keyboard);
        fl_call_function_key = findViewById(R.id.fl_call_function_key);
        holderManager = new HolderManager();
        // Binds each frame to its holder class; every later lookup uses the class as the key.
        holderManager.addMap(fl_call_keyboard, CallKeyboardHolder.class)
                .addMap(fl_call_function_key, CallFunctionKeyHolder.class);
        holderManager.get(CallFunctionKeyHolder.class);
    }

    @Override
    protected void initListener() {
        super.initListener();
        // onClick has no branch for v_call_outgoing_layer, so taps on the end-of-call layer do
        // nothing.
        RxClickUtils.setOnClickListeners(this, iv_call_outgoing_refuse, iv_call_outgoing_hide, v_call_outgoing_layer);
    }

    @Override
    public void onClick(View view) {
        if (view == iv_call_outgoing_refuse) {
            // While a forward is running, the end button cancels the forward (1004) instead of
            // hanging up (1000).
            refuse(presenter.isTransfer() ? 1004 : 1000);
        } else if (view == iv_call_outgoing_hide) {
            // Hides the keypad and brings back the function keys and the call number.
            switchUI(false);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only devices below API 21 act here; newer ones rely on the proximity wake lock from
        // onCreate. When near, the window goes fullscreen and the cover view is shown; when far,
        // both are undone.
        if (isNear(event)) {
            if (Build.VERSION.SDK_INT < 21) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                v_call_sensor_layer.setVisibility(View.VISIBLE);
            }
        } else {
            if (Build.VERSION.SDK_INT < 21) {
                v_call_sensor_layer.setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Decides near or far from the sensor's maximum range. With a range of 1023 or more, a reading
     * below 4.001 is near, so 3 is near. With a range from 255 to 1022, only a reading of 0 or
     * less is near. With a smaller range, a reading is near when it is below the lesser of 4.001
     * and the range. For example, with range 5.0 a reading of 0 is near and 5.0 is far; with range
     * 1.0 only readings under 1.0 are near.
     */
    private boolean isNear(SensorEvent event) {
        final float distance = event.values[0];
        final float maxRange = event.sensor.getMaximumRange();
        final boolean isNear;
        if (maxRange >= 1023) {
            isNear = distance < 4.001f;
        } else if (maxRange >= 255) {
            isNear = distance <= 0.0f;
        } else {
            isNear = distance < (maxRange > 4.001f ? 4.001f : maxRange);
        }
        return isNear;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1002 is the request code used when the forward key opens InternalCallListActivity; the
        // result carries the chosen user as a serialized UserEntity.
        if (requestCode == 1002) {
            if (data == null)
                return;
            Bundle b = data.getExtras();
            entity = null;
            if (b != null) {
                entity = (UserEntity) b.getSerializable("internal_call_entity");
            }
            if (entity != null) {
                // Stores the target and switches to the forward layout before any signal is sent,
                // so the status line already shows the forwarding message.
                presenter.setTransferImUser(entity.getImConnect());
                String phoneModel = entity.getPhoneModel();
                tv_transfer_to_device.setText(phoneModel);
                tv_transfer_to_name.setText(entity.getUsername());
                presenter.setTransfer(true);
                updateUI(TRANSFER_STATE);
                //判断上下线
                if (entity.getLogStatus() == 0) {//下线
                    //调推送
                    pushPresenter.offlinePush(entity.getImConnect(), "4", "");
                    // Keeps the offline target so eventGen can send the real forward once that
                    // user shows up online.
                    presenter.setOfflineUserEntity(entity);
                } else {//上线
                    // An online target gets the forward signal right away, together with the
                    // caller's number.
                    CommunicationManager.transfer(entity, presenter.getNumber());
                }
                if (isCancelTrans) {
                    isCancelTrans = false;
                }
                // The proximity listener stays off during the forward until the next onResume adds
                // it back.
                mSensorManager.unregisterListener(this);
                // Gives the target 34 seconds. Unless success, decline or cancel disposes this
                // first, refuse(1005) marks the forward unanswered and restores the call layout.
                mTransferTimeout = RxJavaManager.getInstance().setTimer(34 * 1000).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        refuse(1005);
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        // The listener is added before super.onResume and removed in onPause, so readings arrive
        // only while the screen is in front.
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        super.onResume();
        if (mOverlayView != null) {
            mOverlayView.hide(this);
        }
        if (notificationManager != null) {
            // Clears every notification this app has posted, including the one from
            // sendNotification.
            notificationManager.cancelAll();
        }
        // Sends the stop request (0) to the background notification service, but only if onStop
        // started it.
        if (showForService) {
            startOrKillForService(0);
            showForService = false;
        }
    }

    @Override
    protected void onPause() {
        mSensorManager.unregisterListener(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the answer timer so no retry or hang-up is run from it once the screen is gone.
        timerCalling.cancel();
        // Restores the music volume only if startCalling raised it (lastVolume is not -1) and no
        // volume key was pressed. For example, a volume of 2 that was raised to 5 goes back to 2.
        if (lastVolume != -1) {
            if (audioManager != null && !changeVolumeByUser)//用户调过音量时不恢复
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, lastVolume, 0);
            lastVolume = -1;
        }
        AudioManagerHelper.getInstance().setModeNormal();
        // Bluetooth SCO audio is switched off only when a Bluetooth headset is still connected.
        if (RingUtils.getInstance().isBluetoothHeadsetConnected(this)) {
            RingUtils.getInstance().getAudioService(this).stopBluetoothSco();
            RingUtils.getInstance().getAudioService(this).setBluetoothScoOn(false);
        }
        AudioManagerHelper.getInstance().pauseMusic();
        if (notificationManager != null)
            notificationManager.cancelAll();
        if (mOverlayView != null) {
            mOverlayView.hide(this);
            mOverlayView = null;
        }
        // Stops pending RxJavaManager work and the forward timeout, so neither runs after
        // destruction.
        RxJavaManager.getInstance().cancel();
        if (mTransferTimeout != null && !mTransferTimeout.isDisposed()) {
            mTransferTimeout.dispose();
        }
        // addCallRecord runs on every destroy, however the call ended.
        presenter.addCallRecord();
        holderManager.destory();
        changeVolumeByUser = false;
        releaseWakeLock();
        EventBus.getDefault().post("STORE_DATA");
        if (showForService) {
            startOrKillForService(0);
            showForService = false;
        }
    }

    /**
     * Release a wakelock[if held].
     */
    private void releaseWakeLock() {
        // release throws if the lock is no longer held; the exception is dropped so the rest of
        // onDestroy still runs.
        try {
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Posts a notification that reopens this activity when tapped. It uses
     * FLAG_ACTIVITY_SINGLE_TOP, so if this activity is already on top it receives the intent
     * instead of a new copy being stacked.
     */
    private void sendNotification(Context context) {
        // 1.跳转Intent
        Intent nfIntent = new Intent(Intent.ACTION_MAIN);
        nfIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        nfIntent.setComponent(new ComponentName(context.getPackageName(), CallOutgoingActivity.class.getCanonicalName()));
        nfIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, nfIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 2.设置通知栏属性
        String CHANNEL_ONE_ID = "channelid1";
        // Notification channels exist only from Android O; this channel is created with no sound,
        // so the notice is silent during the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ONE_NAME = "channelname";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setShowBadge(true);
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(CallOutgoingActivity.this, CHANNEL_ONE_ID);
        builder.setSmallIcon(R.mipmap.ic_launcher_simple)
                .setContentIntent(pendingIntent)
                .setContentTitle(ApplicationContext.getString(R.string.call_notification_title))
                .setAutoCancel(true);
        // 3.获取构建好的Notification
        Notification notification = builder.build();
        // Reusing id 18 replaces any earlier notice; cancelAll in onResume and onDestroy removes
        // it.
        notificationManager.notify(18, notification);
    }

    /**
     * Runs when the audio request event names the peer. It switches the layout to the connected
     * state and routes audio to the earpiece unless a wired or Bluetooth headset is in use. It
     * then accepts the audio stream and starts both call timers.
     */
    private void startCalling() {
        updateUI(STARTCALL_STATE);
        SystemClock.sleep(100);
        if (!RingUtils.getInstance().isWiredHeadsetOn(this)) {//不是有线耳机开启的情况下
            if (!RingUtils.getInstance().isBluetoothHeadsetConnected(this)) {//没有蓝牙耳机连接的情况
                RingUtils.getInstance().changeToEarpieceMode(this);
            }
        }
        //接听
        CallOutgoingActivity.callingTimes = 0;
        // The retry count and error state are reset before accepting, because dealARTByPhone may
        // begin a fresh retry cycle.
        comException = -1;
        // Stops the answer timer armed in initData; if the accept below fails, dealARTByPhone arms
        // a new one.
        timerCalling.cancel();
        dealARTByPhone();
        tv_call_outgoing_status.setVisibility(View.GONE);
        cmt_call_outgoing_timer.setVisibility(View.VISIBLE);
        cmt_call_outgoing_timer.setBase(SystemClock.elapsedRealtime());
        cmt_call_outgoing_timer.start();
        cmt_transfer_timer.setBase(SystemClock.elapsedRealtime());
        cmt_transfer_timer.start();
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // A music volume of 0 to 2 is saved in lastVolume and set to 5; a volume of 3 or more is
        // left alone, and lastVolume stays -1.
        int cur = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (cur < 3) {
            lastVolume = cur;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        }
    }


    /**
     * Switches the layout and toggles the forward key. The key is enabled only in STARTCALL_STATE
     * and CANCLE_INIT_STATE, so a forward can't begin before the call connects or while another
     * forward is running.
     */
    private void updateUI(int flag) {
        switch (flag) {
            case INIT_STATE:
                initUI();
                holderManager.get(CallFunctionKeyHolder.class).transferEnable(false);
                break;
            case STARTCALL_STATE:
                holderManager.get(CallFunctionKeyHolder.class).transferEnable(true);
                break;
            case TRANSFER_STATE:
                initTransferUI();
                holderManager.get(CallFunctionKeyHolder.class).transferEnable(false);
                break;
            case CANCLE_INIT_STATE:
                cancleTransferUI();
                holderManager.get(CallFunctionKeyHolder.class).transferEnable(true);
                break;
            default:
                break;
        }
    }

    private void initUI() {
        ll_call_outgoing_info.setVisibility(View.VISIBLE);
        cl_transfer_info.setVisibility(View.GONE);
        // Falls back to the default avatar when presenter has no bitmap; the name line is hidden
        // when the name is empty.
        if (presenter.getAvatar() == null)
            iv_call_outgoing_avatar.setImageResource(R.drawable.ic_default_avatar);
        else
            iv_call_outgoing_avatar.setImageBitmap(presenter.getAvatar());
        if (TextUtils.isEmpty(presenter.getName())) {
            tv_call_outgoing_name.setVisibility(View.GONE);
        } else {
            tv_call_outgoing_name.setVisibility(View.VISIBLE);
            tv_call_outgoing_name.setText(presenter.getName());
        }
        tv_call_outgoing_number.setText(presenter.getNumber());
    }

    private void initTransferUI() {
        ll_call_outgoing_info.setVisibility(View.GONE);
        cl_transfer_info.setVisibility(View.VISIBLE);
        // The forward card shows the original caller's name and number plus the forwarding status;
        // onActivityResult already filled in the target's name and device.
        tv_transfer_from_name.setText(presenter.getName());
        tv_transfer_phone.setText(presenter.getNumber());
        if (presenter.getAvatar() == null)
            iv_call_outgoing_avatar.setImageResource(R.drawable.ic_default_avatar);
        else
            iv_call_outgoing_avatar.setImageBitmap(presenter.getAvatar());
        tv_transfer_status.setText(ApplicationContext.getString(R.string.call_forwarding));
    }

    private void cancleTransferUI() {
        // Only swaps the panels back; the caller card keeps what initUI wrote into it.
        ll_call_outgoing_info.setVisibility(View.VISIBLE);
        cl_transfer_info.setVisibility(View.GONE);
    }

    private void switchUI(boolean showKeyboard) {
        if (showKeyboard) {
            // Clears the digits typed earlier, so each keypad session starts empty.
            if (inputNumber != null && inputNumber.length() > 0) {
                inputNumber.delete(0, inputNumber.length());
            }
            holderManager.get(CallFunctionKeyHolder.class).setVisibility(View.GONE);
            holderManager.get(CallKeyboardHolder.class).setVisibility(View.VISIBLE);
            iv_call_outgoing_hide.setVisibility(View.VISIBLE);
        } else {
            // Typed digits overwrite the number view, so closing the keypad puts the call number
            // back.
            tv_call_outgoing_number.setText(presenter.getNumber());
            holderManager.get(CallKeyboardHolder.class).setVisibility(View.GONE);
            iv_call_outgoing_hide.setVisibility(View.GONE);
            holderManager.get(CallFunctionKeyHolder.class).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Records a missed call for the transfer target and sends an offline push when the target is offline.
     */
    private void sendOffLinePushToPhone(UserEntity userEntity, int state) {
        // The routing service comes from ARouter and may be null, in which case nothing is
        // recorded. The target is looked up by user id, and only log status 0 or 2 leads to a
        // missed-call record; status 0 also sends the offline push.
        IInnerCallARouterService service = ARouter.getInstance().navigation(IInnerCallARouterService.class);
        if (service != null && service.findUser(userEntity.getUserId()) != null && (service.findUser(userEntity.getUserId()).getLogStatus() == 0 || service.findUser(userEntity.getUserId()).getLogStatus() == 2)) {
            UserInfo userInfo = UserManager.getUser();
            //存储数据库并上传下载服务器
            String name = userInfo != null ? UserManager.getUser().getUsername() : "";
            // The push text is this user's name, then "->", then the caller number; with no
            // logged-in user it becomes "->12345" for number 12345.
            name = name + "->" + presenter.getNumber();
            if (service.findUser(userEntity.getUserId()).getLogStatus() == 0)
                pushPresenter.offlinePush(userEntity.getImConnect(), "7", name);
            // An empty caller number is stored as "Unknown number". When no user is logged in, the
            // relation project id falls back to 0 and the user id to "".
            if (TextUtils.isEmpty(presenter.getNumber())) {
                missCallPresenter.insertMissCall(UserManager.getUser() != null ? UserManager.getUser().getRelationProId() : 0, userEntity.getUserId() + "", "Unknown number", PreferencesUtils.getString("pad_mac", null), System.currentTimeMillis() + "", UserManager.getUser() != null ? UserManager.getUser().getUserId() + "" : "", 2);
            } else {
                missCallPresenter.insertMissCall(UserManager.getUser() != null ? UserManager.getUser().getRelationProId() : 0, userEntity.getUserId() + "", presenter.getNumber(), PreferencesUtils.getString("pad_mac", null), System.currentTimeMillis() + "", UserManager.getUser() != null ? UserManager.getUser().getUserId() + "" : "", 2);
            }
        }
    }

    /**
     * Ends the call or winds back a forward, depending on the action code. 1000 signals refuse to
     * the peer and closes; 1001 closes without that signal; 1002 confirms a forward and closes.
     * 1004 cancels a forward, 1005 times a forward out, and 1006 handles a declined forward. Only
     * 1000, 1001 and 1002 close the screen; the other codes restore the call layout after one
     * second.
     */
    private void refuse(int action) {
        switch (action) {
            case 1000:
                mSensorManager.unregisterListener(this);
                if (presenter.isFinish() == false) {//避免连续调用多次
                    // The flag is set before any signal is sent, so a second 1000 or 1001 from
                    // another event can't repeat the stop.
                    presenter.setFinish(true);
                    CommunicationManager.refuse();
                    cmt_call_outgoing_timer.stop();
                    v_call_outgoing_layer.setVisibility(View.VISIBLE);
                    CommunicationManager.stopAudio(getMyIMID(), presenter.getToAccount());
                    // Message 0 reaches mHandler one second later, which closes the screen and
                    // reports status "0"; the end-of-call layer stays visible in the meantime.
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                }
                break;
            case 1001:
                mSensorManager.unregisterListener(this);
                if (presenter.isFinish() == false) {//避免连续调用多次
                    presenter.setFinish(true);
                    cmt_call_outgoing_timer.stop();
                    v_call_outgoing_layer.setVisibility(View.VISIBLE);
                    CommunicationManager.stopAudio(getMyIMID(), presenter.getToAccount());
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                }
                break;
            case 1002:
                mSensorManager.unregisterListener(this);
                tv_transfer_status.setText(ApplicationContext.getString(R.string.forward_successfully));
                // Confirms the forward to the target's IM user and closes this side one second
                // later.
                CommunicationManager.transferSuccess(presenter.getTransferImUser());
                cmt_call_outgoing_timer.stop();
                v_call_outgoing_layer.setVisibility(View.VISIBLE);
                mHandler.sendEmptyMessageDelayed(0, 1000);
                break;
            case 1004:
                // Set first, so a decline event that arrives after the cancel (case 1006) does not
                // replace the cancel text.
                isCancelTrans = true;
                if (entity != null) {
                    // Records the missed forward for the target, but only when a target was
                    // picked.
                    sendOffLinePushToPhone(entity, 2);
                }
                if (mTransferTimeout != null && !mTransferTimeout.isDisposed()) {
                    mTransferTimeout.dispose();
                }
                tv_transfer_status.setText(ApplicationContext.getString(R.string.fwd_has_been_canceled));
                CommunicationManager.transferCancel(presenter.getTransferImUser());
                // After one second the caller card returns and the forward flag clears, and
                // updateUI re-enables the forward key.
                RxJavaManager.getInstance().timer(1000, new RxJavaManager.RxAction() {
                    @Override
                    public void action(long number) {
                        updateUI(CANCLE_INIT_STATE);
                        presenter.setTransfer(false);
                    }
                });
                break;
            case 1005:
                // Targets with account type 2 get neither the missed-call record nor the cancel
                // signal when the forward times out.
                if (entity != null && entity.getAccType() != 2) {
                    sendOffLinePushToPhone(entity, 1);
                }
                if (mTransferTimeout != null && !mTransferTimeout.isDisposed()) {
                    mTransferTimeout.dispose();
                }
                tv_transfer_status.setText(ApplicationContext.getString(R.string.call_is_no_answered));
                if (entity != null && entity.getAccType() != 2) {
                    CommunicationManager.transferCancel(presenter.getTransferImUser());
                }
                RxJavaManager.getInstance().timer(1000, new RxJavaManager.RxAction() {
                    @Override
                    public void action(long number) {
                        updateUI(CANCLE_INIT_STATE);
                        presenter.setTransfer(false);
                    }
                });
                break;
            case 1006:
                if (mTransferTimeout != null && !mTransferTimeout.isDisposed()) {
                    mTransferTimeout.dispose();
                }
                if (!isCancelTrans) {//主动挂断不显示拒绝信息
                    tv_transfer_status.setText(ApplicationContext.getString(R.string.call_has_been_declined));
                    RxJavaManager.getInstance().timer(1000, new RxJavaManager.RxAction() {
                        @Override
                        public void action(long number) {
                            presenter.setTransfer(false);
                            updateUI(CANCLE_INIT_STATE);
                        }
                    });
                }
                // Cleared in both branches, so only the one decline that follows a cancel is
                // muted.
                isCancelTrans = false;
                break;
            default:
                break;
        }
    }

    /**
     * Only message 0 is handled; it closes the screen and reports call status "0".
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                finish();
                uploadStatusPresenter.uploadCallStatus("0");
            }
        }
    };

    /**
     * Reopens this activity through a PendingIntent built with NEW_TASK and RESET_TASK_IF_NEEDED;
     * if the PendingIntent was cancelled, only the stack trace is printed.
     */
    View.OnClickListener overlay = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(CallOutgoingActivity.this, CallOutgoingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            PendingIntent pendingIntent = PendingIntent.getActivity(CallOutgoingActivity.this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sticky, so an event posted before this screen registered is delivered as soon as it
     * registers. Event 10009 carries a custom signal parsed by AIMEventHelper, and its type picks
     * the refuse action. Event 10011 is an audio callback whose value 2 starts the call and whose
     * values 5 and 18 end it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handerEventMessage(AIMEventMessage aimEventMessage) {
        switch (aimEventMessage.getEvent()) {
            case 10009:
                //自定义协议
                AIMCustomProtocol aimCustomProtocol = AIMEventHelper.parseReportCustomProtocol(aimEventMessage);
                if (aimCustomProtocol != null) {
                    int type = aimCustomProtocol.getType();
                    switch (type) {
                        case 1002:
                            //转接成功
                            refuse(1002);
                            break;
                        case 1003:
                            refuse(1006);
                            break;
                        case 1008:
                            refuse(1001);
                            break;
                        case 1010:
                            refuse(1001);
                            break;
                        case 1013:
                            refuse(1001);
                            break;
                        case 1051:
                            // 1051 makes this side dial the number carried in the signal's param.
                            CommunicationManager.sendOutgoing(aimCustomProtocol.getParam());
                            break;
                        case 2050:
                        case 2052:
                            // When the param matches the stored offline target's IM id, the
                            // push-forward flag is cleared, so eventGen may send the forward again
                            // the next time that user shows as online.
                            if (presenter.getOfflineUserEntity() != null && TextUtils.equals(aimCustomProtocol.getParam(), presenter.getOfflineUserEntity().getImConnect())) {
                                presenter.setPushTransfer(false);
                            }
                            break;
                        case 2053:
                            refuse(1000);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 10011:
                //音频回调
                String toAccount = AIMEventHelper.parseRTAudioEventFromUid(aimEventMessage);
                int rtEvent = AIMEventHelper.parseRTAudioEventValue(aimEventMessage);
                switch (rtEvent) {
                    case 2:
                        Log.e("CallOutgoing", "RT_EVENT_REQ_ACTION");
                        // Stores the peer account from the event before startCalling, because both
                        // accepting and stopping audio use it.
                        presenter.setToAccount(Long.valueOf(toAccount));
                        startCalling();
                        break;
                    case 5:
                    case 18:
                        refuse(1001);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Starts the notification service when the app is in the background, or when no activity,
        // or one outside the com.privelor prefix, is on top. onResume and onDestroy stop it.
        if (AppManager.isAppIsInBackground(ApplicationContext.getContext())
                || AppManager.getTopActivity(ApplicationContext.getContext()) == null
                || !AppManager.getTopActivity(ApplicationContext.getContext()).contains("com.privelor")) {
            // showForService records that the service was started, so onResume or onDestroy send
            // the stop request.
            startOrKillForService(1);
            showForService = true;
        }
    }

    @Override
    public void onBackPressed() {
    }

    private void showOverlay() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventString(String event) {
        // 20032 and 20033 act like the end button: they hang up, or cancel a running forward.
        // 20039 to 20042 swap the audio-route icon on the function keys, and 20043 and 20044 set
        // its Bluetooth flag. 20047 closes the screen at once, without any of the refuse steps.
        switch (event) {
            case "20032":
            case "20033":
                refuse(presenter.isTransfer() ? 1004 : 1000);
                break;
            case "20039":
                holderManager.get(CallFunctionKeyHolder.class).changeDrawable(ApplicationContext.getDrawable(R.drawable.ic_bluetooth));
                break;
            case "20040":
                holderManager.get(CallFunctionKeyHolder.class).changeDrawable(ApplicationContext.getDrawable(R.drawable.ic_headset));
                break;
            case "20042":
                holderManager.get(CallFunctionKeyHolder.class).changeDrawable(ApplicationContext.getDrawable(R.drawable.ic_call_speaker_p));
                break;
            case "20044":
                holderManager.get(CallFunctionKeyHolder.class).isBluetooth(false);
                break;
            case "20043":
                holderManager.get(CallFunctionKeyHolder.class).isBluetooth(true);
                break;
            case "20041":
                holderManager.get(CallFunctionKeyHolder.class).changeDrawable(ApplicationContext.getDrawable(R.drawable.mobilephone));
                break;
            case "20047":
                finish();
                uploadStatusPresenter.uploadCallStatus("0");
                break;
            default:
                break;

        }
    }

    /**
     * Sticky events from the keypad and function-key holders. 1005 appends one typed digit and
     * 1013 opens the keypad. 1012 opens the dial-pad contacts, and 1011 opens the internal call
     * list, whose pick comes back to onActivityResult with code 1002. 1014 shows the media mode
     * dialog.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void eventHolder(HolderEntity holderEntity) {
        switch (holderEntity.getType()) {
            case 1005:
                if (inputNumber == null) {
                    inputNumber = new StringBuffer();
                }
                // Clears the view and then rewrites it with all digits typed so far, so typing "1"
                // then "2" shows "12".
                if (inputNumber.length() != 0) {
                    tv_call_outgoing_number.setText("");
                }
                tv_call_outgoing_number.setText(inputNumber.append(holderEntity.getParam()).toString());
                break;
            case 1013:
                switchUI(true);
                break;
            case 1012:
                startActivity(DialpadContactsActivity.class, null, false);
                break;
            case 1011:
                startActivityForResult(InternalCallListActivity.class, 1002);
                break;
            case 1014:
                DialogManager.get(this, MediaModeDialog.class).setSelect().showOnly();
                break;
            default:
                break;
        }
    }


    /**
     * Event 291 triggers the delayed forward. While a forward to an offline target is pending and
     * not yet sent, the target is looked up by IM id. Once its log status is 1, the forward is
     * sent and the push-forward flag is set, so it goes out only once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void eventGen(GenEvent genEvent) {
        if (genEvent.getEvent() == 291) {
            if (presenter.isPushTransfer() == false) {
                if (presenter.isTransfer() && presenter.getOfflineUserEntity() != null) {
                    UserEntity userEntity = presenter.getInnerCallARouterService().findUserByImId(presenter.getOfflineUserEntity().getImConnect());
                    if (userEntity != null && userEntity.getLogStatus() == 1) {
                        //上线了，发送转接
                        Log.e(TAG, "上线了，发送转接");
                        CommunicationManager.transfer(presenter.getOfflineUserEntity(), presenter.getNumber());
                        presenter.setPushTransfer(true);
                    }
                }
            }
        }
    }

    /**
     * Tablet status results "0", "2" and "4" close the call through 1001, without sending a refuse
     * signal; other results are ignored. Because the subscription is sticky, a status posted
     * before this screen started can end the call right away.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void eventTabletStatus(RespSelectTableStatusByMac mac) {
        switch (mac.getResult()) {
            case "0":
            case "2":
            case "4":
                refuse(1001);
                break;
            default:
                break;
        }
    }

    /**
     * Returns this user's IM id as a number, or 0 when no user is logged in or the id is empty;
     * the SDK login and the audio accept and stop calls use it.
     */
    public long getMyIMID() {
        long userId = 0;
        if (UserManager.getUser() != null) {
            if (!TextUtils.isEmpty(UserManager.getUser().getImConnect())) {
                userId = Long.valueOf(UserManager.getUser().getImConnect());
            }
        }
        return userId;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:// 调小声音
                // Each press moves the voice-call stream one step within 0 to 7, so up at 7 or
                // down at 0 changes nothing. Both volume keys are always consumed, so the system
                // never handles them here, and both mark changeVolumeByUser.
                changeVolumeByUser = true;
                if (audioManager == null) {
                    audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                }
                int cur = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);// AudioManager.STREAM_MUSIC为音乐的
                if (cur > 0) {
                    cur--;
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, cur, Integer.MIN_VALUE);
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP: // 调大声音
                changeVolumeByUser = true;
                if (audioManager == null) {
                    audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                }
                int cur2 = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                if (cur2 < 7) {
                    cur2++;

                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, cur2, Integer.MIN_VALUE);
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_MUTE:// 屏蔽静音键
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Accepts the peer's audio. A return of -1 or -2 is saved in comException, and the answer
     * timer is replaced by a new one with delay 0, so callingTimeOut starts a retry right away.
     * Any other return sets the network mode and clears the error.
     */
    private void dealARTByPhone() {
        int dealByPhone_ret = AIMManager.getInstance().getARTAudioManager(0).acceptRealTimeAudioAction(getMyIMID(), presenter.getToAccount());
        if (dealByPhone_ret == -1) {//连接用户服务器异常
            comException = 1;
            timerCalling.cancel();
            timerCalling = null;
            timerCalling = new RxTimerUtil();
            timerCalling.timer(0, callingTimeOut);
        } else if (dealByPhone_ret == -2) {//连接用户上传下载服务器异常
            comException = 2;
            timerCalling.cancel();
            timerCalling = null;
            timerCalling = new RxTimerUtil();
            timerCalling.timer(0, callingTimeOut);
        } else {
            AIMManager.getInstance().getARTAudioManager(0).setNetMode();
            comException = -1;
        }
    }

    /**
     * Runs on each answer timeout or accept failure, and the static counter allows two retries.
     * With comException 1, the SDK is released, set up and logged in again before the accept is
     * retried; with 2, only the accept is retried. On the third run, or on any run with no
     * recorded error, the user is told to check the network and the call is hung up. For example,
     * three -1 returns give counts 1, 2 and 3 and hang up at 3.
     */
    private RxTimerUtil.IRxNext callingTimeOut = new RxTimerUtil.IRxNext() {

        @Override
        public void doNext(long number) {
            //已经超时无应答时，需要去调用二次连接
            callingTimes++;
            if (callingTimes > 2) {
                //超时无应答 挂断
                ToastUtils.show("Please check or change the network", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                refuse(1000);
                CallOutgoingActivity.callingTimes = 0;
                comException = -1;
            } else {//进行二次连接
                if (comException == 1) {
                    if (ARTAudioManager.isInit) {
                        ARTAudioManager.getInstance().releaseSDK();
                    }
                    ARTAudioManager.getInstance().initSDK(ApplicationContext.getContext(), 0);
                    ARTAudioManager.getInstance().loginAVServer(String.valueOf(getMyIMID()));
                    SystemClock.sleep(100);
                    dealARTByPhone();
                } else if (comException == 2) {
                    SystemClock.sleep(100);
                    dealARTByPhone();
                } else {
                    ToastUtils.show("The network can't be connected for the moment, please try again later!", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                    refuse(1000);
                    Log.e("dealARTByPhoneRet", "finish11");
                    comException = -1;

                    timerCalling.cancel();
                }
            }
        }
    };

    /**
     * Sends the call notification service the title, this activity's class name and startOrKill;
     * only startOrKill differs between calls: 1 from onStop, 0 from onResume and onDestroy.
     */
    private void startOrKillForService(int startOrKill) {
        Intent serviceIntent = new Intent(CallOutgoingActivity.this, ActionCallService.class);
        serviceIntent.putExtra("contentTitle", ApplicationContext.getString(R.string.call_notification_title));
        serviceIntent.putExtra("intentActivity", "com.privelor.go7.ui.activity.CallOutgoingActivity");
        serviceIntent.putExtra("startOrKill", startOrKill);
        startService(serviceIntent);
    }

}
