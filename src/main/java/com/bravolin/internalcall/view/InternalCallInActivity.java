/*
 * Runs the incoming internal-call screen: it rings, shows the caller's avatar and name, and ends
 * the call by accepting, rejecting or timing out. initView sets everything up. It resolves the
 * local user and the caller, starts ringing, reports the call status as "1", starts a 48 second
 * auto-reject timer and marks the shared GenInnerUsersModel as in an incoming call. After that,
 * control comes from the accept and refuse buttons, EventBus events in handleEventMessage and the
 * home-key broadcast receiver. Accepting hands off to InternalOutgoingActivity. Rejecting may send
 * a reject message, writes a call log, reports status "0" and finishes after one second. Both
 * paths restore the music volume unless a volume key was pressed, and both clear the shared call
 * status and caller IM id.
 */
package com.bravolin.internalcall.view;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.aries.ui.view.title.TitleBarView;
import com.bravolin.base.common.activity.BaseTitleActivity;
import com.bravolin.base.common.view.call.DiffuseView;
import com.bravolin.base.common.view.call.OverlayView;
import com.bravolin.base.common.widget.CircleImageView;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.entity.ResponseEntity;
import com.bravolin.base.library.retrofit.RetrofitManager;
import com.bravolin.base.library.retrofit.TransformerHelper;
import com.bravolin.base.library.rxjava.BaseObserver;
import com.bravolin.base.library.rxjava.RxClickUtils;
import com.bravolin.base.library.util.ImageUtils;
import com.bravolin.businesslib.interfere.SignArouterService;
import com.bravolin.businesslib.model.GenEvent;
import com.bravolin.businesslib.model.InnerCallLog;
import com.bravolin.businesslib.model.UserEntity;
import com.bravolin.internalcall.R;
import com.bravolin.internalcall.bean.InnerCallCustomProtocol;
import com.bravolin.internalcall.manager.InnerCallLogDaoManager;
import com.bravolin.internalcall.model.GenInnerUsersModel;
import com.bravolin.internalcall.presenter.IInnerUsersServices;
import com.bravolin.sdk.AIMManager;
import com.bravolin.sdk.bean.AIMCustomProtocol;
import com.bravolin.sdk.event.AIMEventHelper;
import com.bravolin.sdk.event.AIMEventMessage;
import com.bravolin.utils.RingUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 内呼来电
 */
public class InternalCallInActivity extends BaseTitleActivity implements View.OnClickListener, RxClickUtils.OnClickListener<View> {
    /**
     * Tag for every log line in this class.
     */
    private static final String TAG = "InternalCallInActivity";
    /**
     * Intent extra key for the caller's user id, read as an int; a missing extra gives 0.
     */
    public static final String CALLER_UUID = "Caller_Uuid";
    /**
     * Intent extra key for the local user id, kept in myUserId and sent as "userId" by
     * updateCalling.
     */
    public static final String MYUSER_ID = "MyUser_Id";
    //是否拒绝
    private boolean isReject = false;
    /**
     * Set once the timeout or the 1089 protocol path has ended the call, so each of those two
     * paths ends it at most once; the button, GenEvent and String event paths do not check it.
     */
    private boolean isTimeOutReject = false;

    /**
     * Static flag cleared to false next to each finish() call in this class.
     */
    public static boolean isRunning = false;
    /**
     * Fetched in initView; used to cancel all notifications on resume and destroy, and to post
     * notification 18.
     */
    private NotificationManager notificationManager;
    /**
     * Created by the home-key receiver or after the overlay permission result; hidden and dropped
     * in onResume and onDestroy.
     */
    private OverlayView mOverlayView;
    /**
     * Resolved through ARouter in initView and null-checked there before use.
     */
    private SignArouterService myUserService = null;
    /**
     * Local user; the home-key receiver shows the overlay only when it is non-null and its accType
     * is not 0.
     */
    private UserEntity mMeUserEntity;
    /**
     * Local user again, looked up the same way; its accType chooses the ring volume setup in
     * initView and the notification icon.
     */
    private UserEntity mUserEntity;
    /**
     * Caller looked up by the CALLER_UUID id; it can stay null for a nonzero id with no match, and
     * every use below checks for null.
     */
    private UserEntity mCallerEntity;
    private DiffuseView dv_internal_call_diffuse;
    private CircleImageView iv_internal_call_avatar;
    private TextView tv_internal_call_name;
    private View v_internal_call_layer;
    /**
     * 1000 * 48 = 48000 ms, so an unanswered call is rejected automatically after 48 seconds.
     */
    private static long RING_TIME_DURATION = 1000 * 48;
    /**
     * Cached AudioManager, filled on first use by getAudioService.
     */
    private AudioManager mAM = null;
    private int myUserId;
    /**
     * Auto-reject timer subscription; disposed by its own callback or in onDestroy so the timeout
     * cannot fire after the screen is gone.
     */
    private Disposable mDisposable = null;
    //系统铃声
    private int CurrentMusicVolume = 0;

    //是否接听
    private boolean isAccept = false;
    //是否人为改变了音量大小
    private int changeVolumeByUser = -1;
    /**
     * When true, onResume and onDestroy call startOrKillForService(0) and reset it to false.
     */
    private boolean showForService = false;
    @Override
    public int getContentLayout(){
        // Layout holding the avatar, name, diffuse animation, accept and refuse buttons and the
        // cover layer.
        return R.layout.activity_internal_call_in;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //锁屏时显示来电界面
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED); // 锁屏时显示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);   // 保持亮屏
        Log.e(TAG,"onCreate()");
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        super.initData(intent, savedInstanceState);
        Log.e(TAG,"initData()");
    }

    @Override
    public void initView(Bundle bundle,View self) {
        Log.e(TAG,"initView()");
        // Fetched before any early return so the notification cleanup in onResume and onDestroy
        // has a manager to use.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // 0 stands for no caller id, which the check below relies on.
        int remoteUserId = getIntent().getIntExtra(CALLER_UUID, 0);
        myUserId = getIntent().getIntExtra(MYUSER_ID, 0);
        myUserService = ARouter.getInstance().navigation(SignArouterService.class);

        //自己
        if (!GenInnerUsersModel.getInstance().getLogin()){
            // The source of the local user depends on the login state: getLocalProInfo when not
            // logged in, the ARouter service otherwise. If neither yields an entity, mMeUserEntity
            // stays null.
            if(GenInnerUsersModel.getInstance().getLocalProInfo()!=null){
                mMeUserEntity = GenInnerUsersModel.getInstance().getLocalProInfo();
            }
        }else{
            if (myUserService!=null) {
                mMeUserEntity = myUserService.getUserEntity();
            }
        }

        //来电UUID对应的用户entity
        mCallerEntity = GenInnerUsersModel.getInstance().getInfo(remoteUserId);
        // Exits only when the id is 0 and the lookup found nothing, skipping ringing, the timer
        // and all state setup. For example, id 57 with no match continues with mCallerEntity null
        // and the call is treated as coming from an unknown caller.
        if(remoteUserId==0 && mCallerEntity==null){
            finish();
            isRunning=false;
            return;
        }
        mCallerEntity = GenInnerUsersModel.getInstance().getInfo(remoteUserId);

        //动画
        dv_internal_call_diffuse = findViewById(R.id.dv_internal_call_diffuse);
        // The diffuse animation stays hidden here; onDestroy still stops it.
        dv_internal_call_diffuse.setVisibility(View.INVISIBLE);

        //头像
        iv_internal_call_avatar = findViewById(R.id.iv_internal_call_avatar);

        // Ring type 2 is set before play(); the "20034" event restarts the ring with the same type
        // 2.
        RingUtils.getInstance().setRingType(ApplicationContext.getContext(), 2);
        // The current music volume is saved so accept and rejectAudioCall can put it back after
        // ringing, unless the user pressed a volume key.
        int maxVolume = getAudioService().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        CurrentMusicVolume = RingUtils.getInstance().getCurrentMusicVolume(this);
        //自己
        if (!GenInnerUsersModel.getInstance().getLogin()){
            if(GenInnerUsersModel.getInstance().getLocalProInfo()!=null){
                mUserEntity = GenInnerUsersModel.getInstance().getLocalProInfo();
            }
        }else{
            if (myUserService!=null) {
                if(myUserService.getUserEntity()!=null){
                    mUserEntity = myUserService.getUserEntity();
                }
            }
        }
        // A local accType of 1 raises the music stream to its maximum before ringing, and accType
        // 0 puts the ART audio manager into idle mode; any other type changes neither.
        if(mUserEntity!=null && 1 == mUserEntity.getAccType()){
            getAudioService().setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_PLAY_SOUND);
        }
        if(mUserEntity!=null && mUserEntity.getAccType()==0){
            AIMManager.getInstance().getARTAudioManager(0).setIdleMode();
        }

        // Ringing starts only after the volume setup above, so it plays at the adjusted level.
        RingUtils.getInstance().play();

        // The avatar depends on the caller's accType: 0 loads the photo with a default icon
        // fallback, 1 shows the tablet icon and 2 the handset icon. A null caller or another type
        // keeps the layout's image.
        if(mCallerEntity!=null && mCallerEntity.getAccType() == 0){
            ImageUtils.getInstance().setImageWithCircle(this,mCallerEntity.getPhoto(),iv_internal_call_avatar, R.mipmap.default_icon,R.mipmap.default_icon);
        }else if(mCallerEntity!=null && mCallerEntity.getAccType() == 1){
            ImageUtils.getInstance().setImageCircle(this, R.mipmap.ic_tablet,iv_internal_call_avatar);
        }else if(mCallerEntity!=null && mCallerEntity.getAccType() == 2){
            ImageUtils.getInstance().setImageCircle(this, R.mipmap.handset_icon,iv_internal_call_avatar);
        }
        tv_internal_call_name = findViewById(R.id.tv_internal_call_name);
        if(mCallerEntity!=null)
            tv_internal_call_name.setText(mCallerEntity.getUsername());

        // A click on this layer matches neither branch of onClick, so it does nothing;
        // rejectAudioCall makes it visible while the screen waits to finish.
        v_internal_call_layer = findViewById(R.id.v_internal_call_layer);
        v_internal_call_layer.setOnClickListener(this);

        //更新主播在打电话
        updateCalling(true);

        //如果超过48秒自动拒绝
        mDisposable = Observable.timer(RING_TIME_DURATION, TimeUnit.MILLISECONDS,
                AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long time) throws Exception {
                // The subscription disposes itself first, then ends the call only if the 1089 path
                // has not already done so. createCallLog(3) records hang-up type 1.
                if (mDisposable != null) {
                    mDisposable.dispose();
                    mDisposable = null;
                }
                if(!isTimeOutReject) {
                    rejectAudioCall(true);
                    createCallLog(3);
                    isTimeOutReject = true;
                }
            }
        });

        //通知首页更新内呼列表
        EventBus.getDefault().post("20048");
        //内呼来电中，设置该状态
        GenInnerUsersModel.getInstance().setInnerCallStatus(2);
        //存储内呼来电中的来电者IM ID
        if(mCallerEntity!=null && !TextUtils.isEmpty(mCallerEntity.getImConnect())){
            // Only a non-empty IM id is stored; accept and rejectAudioCall both reset it to "".
            GenInnerUsersModel.getInstance().setCallerImId(mCallerEntity.getImConnect());
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        // The refuse and accept buttons are routed to onClick(View), the same method that serves
        // the cover layer's plain listener.
        RxClickUtils.setOnClickListeners(this, findViewById(R.id.iv_internal_call_refuse),findViewById(R.id.iv_internal_call_accept));
    }

    @Override
    public void onClick(View view) {
        // Accept hands off the call. Refuse sends a reject message and logs nType 1, which
        // createCallLog maps to hang-up type 2.
        int id = view.getId();
        if (R.id.iv_internal_call_accept == id) {
            accept();
        } else if (R.id.iv_internal_call_refuse == id) {
            rejectAudioCall(true);
            //创建通话记录
            createCallLog(1);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG,TAG + "onStop");
    }

    /**
     * Loads the service class by name at runtime; if it is not present, the ClassNotFoundException
     * is printed and nothing is started. The flag is passed on as the "startOrKill" extra.
     */
    private void startOrKillForService(int flag){
        try {
            Intent intent = new Intent(this, Class.forName("com.privelor.go7.receiver.ActionCallService"));
            intent.putExtra("contentTitle",ApplicationContext.getString(R.string.call_notification_title));
            intent.putExtra("intentActivity","com.bravolin.internalcall.view.InternalCallInActivity");
            intent.putExtra("startOrKill",flag);
            startService(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e(TAG,"onNewIntent()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG,TAG + "onResume");

        // Coming back to the front removes notification 18 and any other posted notification, and
        // hides the overlay shown when the home key left the screen.
        if(notificationManager!=null)
            notificationManager.cancelAll();
        if(showForService){
            startOrKillForService(0);
            showForService = false;
        }
        Log.e(TAG,"onResume()");
        if(mOverlayView!=null){
            mOverlayView.hide(this);
            mOverlayView = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG,TAG + "onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Disposing the timer here keeps an auto-reject from running against a destroyed screen;
        // the receiver registered in initReceiver is also released here.
        if(showForService){
            startOrKillForService(0);
            showForService = false;
        }
        if (mDisposable!=null) {
            mDisposable.dispose();
            mDisposable = null;
        }
        if(dv_internal_call_diffuse!=null)
            dv_internal_call_diffuse.stop();
        isAccept = false;
        unregisterReceiver();
        if(notificationManager!=null)
            notificationManager.cancelAll();
        if(mOverlayView!=null){
            mOverlayView.hide(this);
            mOverlayView = null;
        }
        Log.e(TAG,"onDestroy()");
        //初始化
        changeVolumeByUser = -1;
        //当前界面关闭的时候存储数据，防止再次打开后数据显示的不正确
        EventBus.getDefault().post("STORE_DATA");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys mute the ringing player and record the direction, 0 for down and 1 for up.
        // Once the value is no longer -1, accept and rejectAudioCall skip restoring the saved
        // music volume. These keys and the mute key return false without calling super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                RingUtils.getInstance().setMediaPlayerMute();
                changeVolumeByUser = 0;
                return false;
            case KeyEvent.KEYCODE_VOLUME_UP:
                RingUtils.getInstance().setMediaPlayerMute();
                changeVolumeByUser=1;
                return false;
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Mirrors onKeyDown, so a single press sets changeVolumeByUser on both down and up.
        switch(keyCode){
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                RingUtils.getInstance().setMediaPlayerMute();
                changeVolumeByUser = 0;
                return false;
            case KeyEvent.KEYCODE_VOLUME_UP:
                RingUtils.getInstance().setMediaPlayerMute();
                changeVolumeByUser=1;
                return false;
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean isEventBusEnable() {
        // handleEventMessage only gets events while this screen is registered with EventBus;
        // accept unregisters it itself before finishing.
        return true;
    }

    //屏蔽返回键
    @Override
    public void onBackPressed() {
    }

    //UI更新的方法放在粘性事件中
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleEventMessage(Object object) {
        // The subscription is sticky, so a matching event posted before registration is still
        // delivered. Events are dispatched by runtime type: AIMEventMessage, GenEvent or String.
        if (object instanceof AIMEventMessage) {
            AIMEventMessage aimEventMessage = (AIMEventMessage) object;
            Log.e(TAG,"handerEventMessage() " + aimEventMessage.getEvent());
            switch (aimEventMessage.getEvent()) {
                // Event 10009 carries a custom protocol message; only type 1089 is acted on, and
                // an unparsable message (null) is ignored.
                case 10009:
                    //收到自定义协议
                    AIMCustomProtocol reportMessage = AIMEventHelper.parseReportCustomProtocol(aimEventMessage);

                    if(null!=reportMessage){
                        int type = reportMessage.getType();

                        if(1089 == type){
                            if(reportMessage.getRemoteUid() != null) {
                                // When the 1089 protocol carries a remote uid, the call ends only
                                // if it matches the caller's IM id or the caller is unknown; without
                                // a uid, any 1089 ends it. Either way it ends at most once, guarded
                                // by isTimeOutReject.
                                if((mCallerEntity == null || reportMessage.getRemoteUid().equals(mCallerEntity.getImConnect())) && !isTimeOutReject){
                                    rejectAudioCall(false);
                                    createCallLog(2);
                                    isTimeOutReject = true;
                                }
                            }else{
                                if(!isTimeOutReject) {
                                    rejectAudioCall(false);
                                    createCallLog(2);
                                    isTimeOutReject = true;
                                }
                            }
                        }

                    }
                    break;
            }
        }else if(object instanceof GenEvent){
            switch(((GenEvent) object).getEvent()){
                // GenEvent 0 accepts the call only when the caller's accType is 2; for other
                // callers it does nothing.
                case 0:
                    if(mCallerEntity!=null && mCallerEntity.getAccType() == 2) {
                        Log.e(TAG,"内呼来电，平板离开底座");
                        accept();
                    }
                    break;
                // Events 288 and 1046 both reject with a reject message and log nType 1.
                case 288:
                    rejectAudioCall(true);
                    createCallLog(1);
                    break;
                case 1046:
                    Log.e(TAG,"内呼来电中，如果外线来电的时候，主动挂断然后发送挂断指令给对方(平板端才有这个指令)");
                    rejectAudioCall(true);
                    createCallLog(1);
                    break;
                // Here the other side has already ended the call, so nothing is sent back; nType 2
                // maps to hang-up type 4. This path does not check isTimeOutReject.
                case InnerCallCustomProtocol.INNER_CALL_HANDSET_PAD_CANCEL:
                case InnerCallCustomProtocol.INNER_CALL_HANDSET_PAD_HANGUP:
                    Log.e(TAG,"61014");
                    rejectAudioCall(false);
                    createCallLog(2);
                    break;
            }
        }else if(object instanceof String){
            // String events are compared by content through a switch on the string.
            String result = object.toString();
            switch (result){
                // Both codes reject with a message and log nType 1, like the refuse button.
                case "20032":
                case "20033":
                    rejectAudioCall(true);
                    createCallLog(1);
                    break;
                // Ring and vibration are switched independently: 20037 stops vibration, 20035
                // stops the ring, and 20036 swaps the ring for vibration.
                case "20037":
                    RingUtils.getInstance().stopVibrator();
                    break;
                case "20036":
                    //停止铃声，开启振动
                    RingUtils.getInstance().stopRing();
                    RingUtils.getInstance().startVibrator(ApplicationContext.getContext());
                    break;
                case "20034":
                    RingUtils.getInstance().stopVibrator();
                    // The ring restarts only if it is not already playing and rejectAudioCall has
                    // not run, since isReject stays true after a rejection.
                    if (!RingUtils.getInstance().isPlaying() && !isReject){
                        RingUtils.getInstance().startRing(ApplicationContext.getContext(), 2);
                    }
                    break;
                case "20035":
                    RingUtils.getInstance().stopRing();
                    break;
                case "20027":
                    //内呼来电未接通，外线来电挂断内呼界面
                    Log.e(TAG,"========内呼来电未接通，外线来电挂断内呼界面");
                    rejectAudioCall(true);
                    createCallLog(1);
                    break;
            }
        }
    }

    /**
     * Stops ringing, restores the volume, then opens InternalOutgoingActivity with Accept_Call
     * true and the caller id (0 for an unknown caller). It clears the shared call state and
     * unregisters from EventBus before finishing. This stops a later reject event from reaching a
     * screen that is already finishing.
     */
    private void accept() {
        Log.e(TAG,"accept===========1");
        isAccept = true;
        RingUtils.getInstance().stop();
        // -1 means no volume key was pressed, so the music volume saved in initView is put back.
        if(changeVolumeByUser==-1)
            getAudioService().setStreamVolume(AudioManager.STREAM_MUSIC, CurrentMusicVolume, AudioManager.FLAG_PLAY_SOUND);
        Intent intent = new Intent(this, InternalOutgoingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(mCallerEntity!=null){
            intent.putExtra("Caller_Uuid", mCallerEntity.getUserId());
        }else{
            intent.putExtra("Caller_Uuid", 0);
        }
        intent.putExtra("Accept_Call",true);
        // Request code 1 with FLAG_UPDATE_CURRENT; if send fails, the exception is printed and
        // accept still finishes this screen.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }

        EventBus.getDefault().post("20049");
        //内呼接通后，设置该状态设置为非来电中状态
        GenInnerUsersModel.getInstance().setInnerCallStatus(0);
        //存储内呼来电中的来电者IM ID为空
        GenInnerUsersModel.getInstance().setCallerImId("");

        EventBus.getDefault().unregister(this);
        finish();
        isRunning = false;
    }

    /**
     * isSendMessage is true when this side ends the call and the other side must be told, and
     * false when the other side already ended it. Either way the ring stops, the shared state is
     * cleared, status "0" is reported and the screen finishes one second later.
     */
    private void rejectAudioCall(boolean isSendMessage) {
        // Blocks the "20034" event from restarting the ring after the rejection.
        isReject = true;
        RingUtils.getInstance().stop();
        if(changeVolumeByUser==-1)
            getAudioService().setStreamVolume(AudioManager.STREAM_MUSIC, CurrentMusicVolume, AudioManager.FLAG_PLAY_SOUND);
        // Music is paused after the stream volume is restored.
        RingUtils.getInstance().pauseMusic();
        //内呼挂断此来电，设置该状态为非来电中状态
        GenInnerUsersModel.getInstance().setInnerCallStatus(0);
        //存储内呼来电中的来电者IM ID为空
        GenInnerUsersModel.getInstance().setCallerImId("");

        //挂断此来电
        if(isSendMessage){
            //主动拒绝 发送拒绝消息
            SignArouterService signService = ARouter.getInstance().navigation(SignArouterService.class);
            UserEntity localEntity = signService.getUserEntity();
            // A reject message is sent in one of three ways. Caller accType 2 with a local accType
            // 1 uses the pad protocol. Caller accType 2 with any other local type goes to the IM
            // id from getProInfo(null), tagged with the caller's relationProId. Every other known
            // caller gets it on its own IM id; an unknown caller gets none.
            if(null!=mCallerEntity && mCallerEntity.getAccType() == 2){
                if(localEntity.getAccType() == 1) {
                    //平板拒绝手柄的内呼来电
                    InnerCallCustomProtocol.sendPadLandlineRejectHandset(localEntity, mCallerEntity);
                }else{
                    UserEntity mLocalEntity = GenInnerUsersModel.getInstance().getProInfo(null);
                    //非平板拒绝手柄的内呼来电
                    InnerCallCustomProtocol.sendRejectAudioCallMessage(localEntity.getImConnect(), mLocalEntity.getImConnect(), mCallerEntity.getRelationProId() + "");
                }
            }else if (null != mCallerEntity) {
                //拒绝其他的内呼来电
                InnerCallCustomProtocol.sendRejectAudioCallMessage(localEntity.getImConnect(), mCallerEntity.getImConnect(), null);
            }
        }
        // The cover layer and the "20049" event go out at once, but finish() is delayed by 1000 ms
        // on a main-thread Handler; every caller runs on the main thread.
        v_internal_call_layer.setVisibility(View.VISIBLE);
        EventBus.getDefault().post("20049");
        updateCalling(false);   //更新主播在打电话
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG,"结束来电界面");
                InternalCallInActivity.this.finish();
                InternalCallInActivity.isRunning = false;
            }
        },1000);
    }

    /**
     * Stores one unanswered-call record. nType 1 (local reject) maps to hang-up type 2, 2 (remote
     * end) to 4, 3 (timeout) to 1, and any other value to 5. The record goes from the caller (0 if
     * unknown) to the local user.
     */
    private void createCallLog(int nType){
        //创建通话记录
        SignArouterService signService = ARouter.getInstance().navigation(SignArouterService.class);
        UserEntity localEntity = signService.getUserEntity();
        InnerCallLog mInnerCallLog = new InnerCallLog();
        // The start time is the moment the call ended, not when ringing began.
        mInnerCallLog.setStartTime(System.currentTimeMillis());
        if(mCallerEntity!=null){
            mInnerCallLog.setFromUuid(mCallerEntity.getUserId());
        }else{
            mInnerCallLog.setFromUuid(0);
        }
        //挂断类型
        if(1==nType)
            mInnerCallLog.setHangUpType(2);
        else if(2==nType)
            mInnerCallLog.setHangUpType(4);
        else if(3 == nType)
            mInnerCallLog.setHangUpType(1);
        else
            mInnerCallLog.setHangUpType(5);

        // Type 1 marks a caller with accType 2; every other caller, including an unknown one, gets
        // type 2.
        if(mCallerEntity!=null && mCallerEntity.getAccType() == 2) {
            mInnerCallLog.setType(1);   //来电方是手柄
        }else{
            mInnerCallLog.setType(2);
        }
        mInnerCallLog.setToUuid(localEntity.getUserId());
        mInnerCallLog.setDuration(0);  //未接通的来电时长都是0
        mInnerCallLog.setIsSelected(false);
        InnerCallLogDaoManager.getInstance().addCallLog(mInnerCallLog);
    }

    @Override
    public void setTitleBar(TitleBarView titleBar){
        // Hides the base class title bar entirely.
        titleBar.setStatusBarLightMode(false).setVisibility(View.GONE);
    }

    /**
     * Sends userId and callStatus as strings, "1" when ringing starts in initView and "0" from
     * rejectAudioCall. The response is ignored because onSuccess is empty.
     */
    public void updateCalling(boolean bflag){
        Log.e(TAG,"updateCalling====" + bflag);
        Map<String, Object> map = new HashMap<>();
        IInnerUsersServices service = RetrofitManager.getInstance().createService(IInnerUsersServices.class);
        // myUserId comes from the MYUSER_ID extra and defaults to 0.
        map.put("userId", myUserId + "");
        map.put("callStatus", bflag ? "1":"0");
        TransformerHelper.switchSchedulers(service.updateCallStatus(map)).subscribe(new BaseObserver<ResponseEntity>() {
            @Override
            public void onSuccess(ResponseEntity result) {

            }
        });
    }

    @Override
    protected void initReceiver() {
        super.initReceiver();
        Log.e(TAG,"initReceiver()");
        // The reason extra of ACTION_CLOSE_SYSTEM_DIALOGS tells the home key apart from other
        // causes.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);    // 系统广播
        registerReceiver(mHomeKeyReceiver, filter);
    }
    private void unregisterReceiver(){
        // Called from onDestroy to match the registration in initReceiver.
        if(mHomeKeyReceiver!=null)
            unregisterReceiver(mHomeKeyReceiver);   // 注销广播
    }

    private BroadcastReceiver mHomeKeyReceiver=new BroadcastReceiver(){
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                // 监听 Home 键或 Power 键
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                // Only the home key, with a known local user whose accType is not 0, leads to the
                // overlay.
                if (reason != null && reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY) && mMeUserEntity!=null && mMeUserEntity.getAccType()!=0) {
                    // Home 键
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        mOverlayView = new OverlayView();
                        mOverlayView.show(InternalCallInActivity.this,3);
                        mOverlayView.setClickListenter(overlaylistener);
                    }else if(!Settings.canDrawOverlays(ApplicationContext.getContext())){
                        //没有显示悬浮框权限
                        Intent intent2 = new Intent(
                                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent2, 1005);
                    }else{
                        mOverlayView = new OverlayView();
                        mOverlayView.show(InternalCallInActivity.this,3);
                        mOverlayView.setClickListenter(overlaylistener);
                        //8.0及以上发送通知
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                            sendNotification(InternalCallInActivity.this);
                        }
                    }
                }
            }
        }
    };
    /**
     * Tapping the overlay reopens this activity through a PendingIntent; onResume then hides and
     * drops the overlay.
     */
    View.OnClickListener overlaylistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(InternalCallInActivity.this,InternalCallInActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            PendingIntent pendingIntent = PendingIntent.getActivity(InternalCallInActivity.this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The permission is checked again instead of reading resultCode; if it is still missing,
        // nothing is shown.
        if(requestCode== 1005){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(ApplicationContext.getContext())) {
                //返回成功
                mOverlayView = new OverlayView();
                mOverlayView.show(InternalCallInActivity.this,3);
                mOverlayView.setClickListenter(overlaylistener);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    sendNotification(InternalCallInActivity.this);
                }
                return;
            }
        }
    }
    /**
     * 发送通知栏通知 (用来返回来电界面)
     * @param context
     */
    private void sendNotification(Context context) {
        // Builds a launcher intent aimed at this activity by explicit component; the
        // notification's tap then brings the ringing screen back.
        Intent pushIntent = new Intent(Intent.ACTION_MAIN);
        pushIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        //设置路由跳转
        pushIntent.setComponent(new ComponentName(context.getPackageName(),InternalCallInActivity.class.getCanonicalName()));
        pushIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);//避免重复实例化
        PendingIntent push = PendingIntent.getActivity(context, 1, pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 26 is Android O, the first level that needs a notification channel; setSound(null, null)
        // keeps the notification from playing its own sound over the ring.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel mChannel = new NotificationChannel("channelid2", "channelnames", NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setShowBadge(true);
            mChannel.setSound(null,null);
            notificationManager.createNotificationChannel(mChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "channelid2");
        // The small icon follows the local user's accType: 0 gets the simple launcher icon,
        // anything else (or a null user) the pad icon.
        if(mUserEntity!=null&&mUserEntity.getAccType()== 0) {
            builder.setSmallIcon(R.mipmap.ic_launcher_simple).setContentIntent(push)
                    .setContentTitle(ApplicationContext.getString(R.string.call_notification_title))
                    .setAutoCancel(true);
        }else{
            builder.setSmallIcon(R.mipmap.ic_launcher_pad_simple).setContentIntent(push)
                    .setContentTitle(ApplicationContext.getString(R.string.call_notification_title))
                    .setAutoCancel(true);
        }
        // The fixed id 18 makes a repeat call replace the earlier notification; onResume and
        // onDestroy remove it with cancelAll.
        notificationManager.notify(18,builder.build());//将整个通知发送到系统的通知栏
    }

    /**
     * Looks up the AudioManager on first use and caches it for all later volume calls.
     */
    private AudioManager getAudioService(){
        if(mAM==null){
            mAM = (AudioManager)getSystemService(AUDIO_SERVICE);
        }
        return mAM;
    }
}
