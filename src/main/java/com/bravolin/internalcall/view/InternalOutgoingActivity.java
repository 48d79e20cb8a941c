/*
 * Runs one internal voice call screen, either placing a call when the ACCEPT_CALL extra is false
 * or answering one when it is true. initView looks up both parties, sets up the controls and audio
 * routing, and marks the call as busy. onPostCreate then calls makeCallHander, which either
 * accepts the audio session through dealARTByPhone or sends call-request protocol messages and
 * arms a 48-second no-answer timer. EventBus events then move the screen into the talking state
 * through setCallStatus(true), or tear it down through hangUporCancelCall. Hang-up notifies or
 * disconnects the peer, restores audio, writes the call log at most once and finishes 800 ms
 * later. State shared across methods includes mIsCalling, isFinishCall, the static callingTimes,
 * the global call status in GenInnerUsersModel and the "isRunning" flag in the "CallerInfo"
 * preferences.
 */
package com.bravolin.internalcall.view;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.aries.ui.view.title.TitleBarView;
import com.bravolin.base.common.activity.BaseTitleActivity;
import com.bravolin.base.common.holder.HolderEntity;
import com.bravolin.base.common.manager.AppManager;
import com.bravolin.base.common.utils.BitmapUtil;
import com.bravolin.base.common.view.call.OverlayView;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.entity.ResponseEntity;
import com.bravolin.base.library.manager.DialogManager;
import com.bravolin.base.library.retrofit.RetrofitManager;
import com.bravolin.base.library.retrofit.TransformerHelper;
import com.bravolin.base.library.rxjava.BaseObserver;
import com.bravolin.base.library.rxjava.RxClickUtils;
import com.bravolin.base.library.rxjava.RxJavaManager;
import com.bravolin.base.library.util.ImageUtils;
import com.bravolin.base.library.util.ToastUtils;
import com.bravolin.businesslib.interfere.DeviceInfoArouterService;
import com.bravolin.businesslib.interfere.SignArouterService;
import com.bravolin.businesslib.model.GenEvent;
import com.bravolin.businesslib.model.InnerCallLog;
import com.bravolin.businesslib.model.UserEntity;
import com.bravolin.internalcall.R;
import com.bravolin.internalcall.bean.InnerCallCustomProtocol;
import com.bravolin.internalcall.manager.InnerCallLogDaoManager;
import com.bravolin.internalcall.model.GenInnerUsersModel;
import com.bravolin.internalcall.presenter.IInnerUsersPresenter;
import com.bravolin.internalcall.presenter.IInnerUsersServices;
import com.bravolin.internalcall.presenter.InnerUsersPresenterImpl;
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

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描    述：通话界面
 * 来电，主界面打电话，bar的来电
 */
public class InternalOutgoingActivity extends BaseTitleActivity implements View.OnClickListener, RxClickUtils.OnClickListener<View>, IInnerUsersView, SensorEventListener {
    private static final String TAG = InternalOutgoingActivity.class.getSimpleName();
    /**
     * Intent extra key for a boolean read in initView. True answers an incoming call and false
     * places an outgoing one; the extra defaults to false when absent.
     */
    public static final String ACCEPT_CALL = "Accept_Call";
    /**
     * Intent extra key for the peer's int id, looked up through GenInnerUsersModel.getInfo. It
     * reads as 0 when the extra is missing.
     */
    public static final String CALLER_UUID = "Caller_Uuid";

    /**
     * String event posted on EventBus. While this screen is placing a call it hangs itself up on
     * receipt; while it is answering it ignores the event.
     */
    public static final String EVENT_INNERINCOMING_WHEN_INNEROUTCALL = "innerIncoming_when_innerOutCall";

    /**
     * Hang-up button; its clicks reach onClick through RxClickUtils.
     */
    private ImageView
            mIvRefuse;
    /**
     * Shows the ringing status text until the call connects, then runs as the call duration clock
     * from startCallingStatusText.
     */
    private Chronometer mtvCallingStatus;
    private TextView
    mTvContact,
            tv_internal_outgoing_name;
    /**
     * Both boxes report to checkListener. On outgoing calls they are hidden until the peer
     * answers.
     */
    private CheckBox
            mtvMute,
            mtvSpeaker;
    private ImageView
            iv_internal_outgoing_avatar;
    /**
     * v_internal_outgoing_layer is made visible on every teardown path that shows a closing state.
     * v_call_sensor_layer covers the screen only below API 21 when the proximity sensor reads
     * near.
     */
    private View
            v_internal_outgoing_layer, v_call_sensor_layer;

    private LinearLayout ll_call_out;
    private IInnerUsersPresenter mUsersPresenter;

    /**
     * Shared timer singleton, cancelled in onDestroy.
     */
    private RxJavaManager timerUtils = RxJavaManager.getInstance();
    /**
     * timerOutUtil holds the 48-second no-answer timeout. timerCalling is replaced by a fresh
     * instance on each dealARTByPhone attempt, so at most one callingTimeOut is pending at a time.
     */
    private RxTimerUtil
            timerOutUtil = new RxTimerUtil(),
            timerCalling = new RxTimerUtil();//连接失败后的重试
    private AudioManager mAM = null;

    /**
     * Created by createCallLog only when the user is signed in. While it stays null,
     * updateCallLogDuration stores nothing.
     */
    private InnerCallLog mCallLog;

    /**
     * Peer and own accounts. Their account types 0, 1 and 2 choose every routing branch below; the
     * code's own comments call these phone, tablet and cordless handset.
     */
    private UserEntity mCallerEntity = null;//对方实体
    private UserEntity mMeUserEntity = null;

    /**
     * Tablet avatar loaded by key in initView and recycled in onDestroy.
     */
    private Bitmap bitmap = null;

    /**
     * "CallerInfo" preferences. "isRunning" is written true in onResume and false whenever the
     * screen finishes itself.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private SensorManager mSensorManager;
    private PowerManager mPowerManager;
    private Sensor mSensor;
    /**
     * True once the audio session is up. It is read through isCalling() to choose between
     * cancelling a ringing call and hanging up a live one, and between log types 1 and 4.
     */
    private boolean mIsCalling = false;

    /**
     * Overwritten in initView with the CALLER_UUID extra. It is re-read later to refresh the
     * peer's online status.
     */
    private int uuid = -1;

    /**
     * Time is stamped when an offline push is sent and cleared to 0 by recovery. isJudge is true
     * only while waiting for an offline peer to come online; the online-event handler re-sends the
     * request only while both hold.
     */
    private Long Time = 0L;//判断内呼对方如果在48秒内 上线了，还是接通。
    private boolean isJudge = false;
    private NotificationManager notificationManager;

    private static final int CALLING_TIME = 5 * 1000;
    //48秒未接通就自动挂断
    private static final int CALL_TIMER_OUT_NUMBER = 48 * 1000;
    /**
     * mAcceptCalling comes from the ACCEPT_CALL extra. showForService is set when onStop starts
     * the background service, and onResume or onDestroy clear it after sending the stop code 0.
     */
    private boolean mAcceptCalling, showForService;
    /**
     * Wall-clock millis at which the cordless handset accepted, or -1 when no accept is recorded.
     * The handset hang-up handler uses it to detect hang-ups within 14 seconds.
     */
    private long mInnerHandsetTime = -1;
    /**
     * Music volume captured in initView. Teardown paths restore it unless the volume keys were
     * used.
     */
    private int CurrentMusicVolume = 0;
    /**
     * Set by hang-up and by the offline teardowns. It stops onStop from starting the background
     * service and stops event "20034" from restarting the ring.
     */
    private boolean isReject = false;
    /**
     * Music volume saved by setCallStatus(true) when it was below 3, or -1 when nothing was saved;
     * onDestroy puts the saved value back.
     */
    private int lastVolume = -1;
    /**
     * Records the last failure seen by dealARTByPhone and so picks the retry in callingTimeOut: 1
     * or 2 for request results -1 or -2, 4 or 3 for accept results -1 or -2, 5 for a request that
     * returned anything else, and -1 for none.
     */
    private int comException = -1;

    /**
     * Set by the volume keys so that teardown leaves the user's volume alone instead of restoring
     * CurrentMusicVolume.
     */
    private boolean changeVolumeByUser = false;
    public static int callingTimes = 0;

    /**
     * Created with the activity, so runnableCall and runnableReject run on the thread that built
     * the screen.
     */
    private Handler callHandler = new Handler();
    /**
     * Proximity screen-off wake lock acquired in onCreate when the device supports it, and
     * released in onDestroy.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * Once true, runnableCall stops re-posting itself and runnableReject's ringing branch no
     * longer hangs up. acceptCallingStart sets it as soon as the peer answers.
     */
    private boolean isFinishCall = false;

    /**
     * Fires once if neither setCallStatus(true) nor hang-up cancelled timerOutUtil within 48 s. It
     * logs the timeout type 3 and hangs up, notifying the peer.
     */
    private RxTimerUtil.IRxNext mCallTimeOut = new RxTimerUtil.IRxNext() {
        @Override
        public void doNext(long number) {
            updateCallLogDuration(3);
            hangUporCancelCall(true);
            Log.e("dealARTByPhoneRet", "finish10");

        }
    };

    private RxTimerUtil.IRxNext callingTimeOut = new RxTimerUtil.IRxNext() {
        @Override
        public void doNext(long number) {
            // callingTimes is static, so its count outlives this screen. It is reset on give-up,
            // on hang-up and in setCallStatus(true). Counting up from 0, firings 1 and 2 retry and
            // firing 3 gives up with a timeout log entry (type 3) and a hang-up.
            callingTimes++;
            if (callingTimes > 2) {
                ToastUtils.show("Please check or change the network", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                updateCallLogDuration(3);
                hangUporCancelCall(true);
                callingTimes = 0;
                comException = -1;
            } else {
                // Codes 1 and 5 re-initialise the SDK with the stored acctype, log in again and
                // request again. For example, a request returning -1 sets code 1 and fires at once
                // as count 1; if it fails again it fires as count 2, and the third failure gives
                // up.
                if (comException == 1 || comException == 5) {
                    if (ARTAudioManager.isInit) {
                        ARTAudioManager.getInstance().releaseSDK();
                    }
                    ARTAudioManager.getInstance().initSDK(ApplicationContext.getContext(), acctype);
                    ARTAudioManager.getInstance().loginAVServer(mMeUserEntity.getImConnect());
                    SystemClock.sleep(100);
                    dealARTByPhone(0, acctype);
                } else if (comException == 2) {
                    SystemClock.sleep(100);
                    dealARTByPhone(0, acctype);
                } else if (comException == 3) {
                    SystemClock.sleep(100);
                    dealARTByPhone(1, acctype);
                } else if (comException == 4) {
                    if (ARTAudioManager.isInit) {
                        ARTAudioManager.getInstance().releaseSDK();
                    }
                    ARTAudioManager.getInstance().initSDK(ApplicationContext.getContext(), acctype);
                    ARTAudioManager.getInstance().loginAVServer(mMeUserEntity.getImConnect());
                    SystemClock.sleep(100);
                    dealARTByPhone(1, acctype);
                }
            }
        }
    };
    /**
     * Account type last passed to dealARTByPhone, reused by the retries in callingTimeOut.
     */
    private int acctype;
    /**
     * Peer id parsed in acceptCallingStart and passed to acceptRealTimeAudioAction, including on
     * retries.
     */
    private long imuuid;
    /**
     * Permission subscription from requestPermissions, disposed in onDestroy.
     */
    private Disposable mDisposable = null;

    /**
     * Mute forwards to setMute. For a phone account with a Bluetooth headset connected, the
     * speaker box posts HolderEntity 1014 instead; this class handles that by opening the
     * media-mode dialog rather than toggling the speaker.
     */
    CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView == mtvMute) {
                setMute(isChecked);
            } else if (buttonView == mtvSpeaker) {
                if (null != mMeUserEntity && mMeUserEntity.getAccType() == 0) {
                    if (RingUtils.getInstance().isBluetoothHeadsetConnected(InternalOutgoingActivity.this)) {
                        EventBus.getDefault().post(new HolderEntity(1014));
                    } else {
                        setSpeakerphoneOn(isChecked);
                    }
                } else {
                    setSpeakerphoneOn(isChecked);
                }
            }
        }
    };


    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        // Starts or answers the call only after the view has been set up, since makeCallHander
        // reads the entities that initView resolved.
        super.onPostCreate(savedInstanceState);
        Log.e(TAG, "onPostCreate()");
        /**
         * 发起或接听通话
         */
        makeCallHander(mAcceptCalling);
    }


    private long getMyImConnect(UserEntity entity) {
        // Parses the own ImConnect as a long, giving 0 when the entity is null or the id is empty.
        // A non-numeric id makes Long.valueOf throw NumberFormatException.
        return null == entity || TextUtils.isEmpty(entity.getImConnect()) ? 0 : Long.valueOf(entity.getImConnect());
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_internal_outgoing2;
    }

    /**
     * 发起或接听通话
     *
     * @param b true接听来电，false发起呼叫
     */

    private void makeCallHander(boolean b) {
        // Answer path. The outgoing branch below instead sends requests and arms the no-answer
        // timer.
        if (b) {
            //接受来电
            if (mCallerEntity.getAccType() == 2) {// 无绳子机 - 来电
                // Tablet answering a cordless handset: it sends the accept protocol message and
                // enters the talking state at once, which starts the clock, and reports busy
                // status 1 to the server.
                if (mMeUserEntity.getAccType() == 1) { //子机在 - 打电话 - 平板 - 这边接通
                    InnerCallCustomProtocol.sendPadLandlineAcceptHandset(mMeUserEntity, mCallerEntity);
                    /**
                     * 状态-设置成正在通话中
                     */
                    setCallStatus(true);
                    Log.e(TAG,"updateCalling()================2 true");
                    updateCalling(true);
                    Log.i(TAG, "makeCallHander(子机打平板的通话界面)");
                } else {
                    // Other accounts answer a handset through the linked base account from
                    // getProInfo, sending its ImConnect and the handset's relation id.
                    UserEntity proInfo = GenInnerUsersModel.getInstance().getProInfo(null);
                    InnerCallCustomProtocol.sendAcceptPadHandsetAudioCallMessage(mMeUserEntity.getImConnect(),
                            proInfo.getImConnect(), mCallerEntity.getRelationProId() + "");
                    Log.i(TAG, "makeCallHander(子机与手机的通话界面)");
                }
            } else {//来电方的其它设备

                /**
                 * 加这个是为了结束 - 别人的打通内呼的 重复请求
                 */
                InnerCallCustomProtocol.sendNotifyFriendStopRepeat(mMeUserEntity.getImConnect(), mCallerEntity.getImConnect());
                /**
                 * 接受通话
                 */
                if (mMeUserEntity.getAccType() == 1) {//----平板到接听的走这儿
                    // A tablet answers a phone or tablet by starting a request session (mode 0)
                    // with account type 1; a phone does the same with type 0 after switching to
                    // the earpiece.
                    dealARTByPhone(0, 1);
                } else if (mMeUserEntity.getAccType() == 0) {

                    /**
                     * 这里要设置下免提和听筒模式
                     */
                    if (!RingUtils.getInstance().isWiredHeadsetOn(InternalOutgoingActivity.this) && !RingUtils.getInstance().isBluetoothHeadsetConnected(InternalOutgoingActivity.this)) {
                        /**
                         * 这里是接通来电的时候，要使用听筒模式
                         */
                        RingUtils.getInstance().changeToEarpieceMode(InternalOutgoingActivity.this);
                    }
                    dealARTByPhone(0, 0);
                }

                Log.i(TAG, "makeCallHander(应答来自手机或者平板的通话)");
            }
            /**
             * 设置成最大音量，零到15
             */
            if (null != mMeUserEntity && mMeUserEntity.getAccType() == 1) {
                getAudioService().setStreamVolume(AudioManager.STREAM_MUSIC, 15, AudioManager.FLAG_PLAY_SOUND);
            }
        } else {  //拨打电话 - 给别人
            // Outgoing path: clears any offline-wait state and starts the ringback.
            recovery();
            RingUtils.getInstance().play();
            // A phone routes to Bluetooth when a headset is connected, and initialises and logs in
            // to the audio SDK only if it is not already initialised.
            if (mMeUserEntity.getAccType() == 0) {//手机-正在打电话这儿 - 去走音视频接口
                if (RingUtils.getInstance().isBluetoothHeadsetConnected(InternalOutgoingActivity.this)) {
                    RingUtils.getInstance().changeToBluetoothMode(InternalOutgoingActivity.this);
                }
                if (!ARTAudioManager.isInit) {
                    ARTAudioManager.getInstance().initSDK(ApplicationContext.getContext(), 0);
                    ARTAudioManager.getInstance().loginAVServer(mMeUserEntity.getImConnect());
                }
            }
            //这里打电话 - 给别人
            if (mCallerEntity.getLogStatus() == 0) {// 对方离线
                Log.e("arua", "对方离线，给对方发送离线推送");
                // Peer offline: waits for it to come online. If the peer is a handset with no base
                // account, no push is sent and Time stays 0, so the online handler's check (now -
                // 0 < 48000) fails and only the timeout ends the call.
                isJudge = true;

                if (mCallerEntity.getAccType() == 2) {
                    UserEntity proInfo = GenInnerUsersModel.getInstance().getProInfo(null);
                    if (null != proInfo) {
                        mUsersPresenter.sendOffinePush(proInfo.getImConnect(), "", "3");
                        Time = System.currentTimeMillis();
                    }

                } else {
                    Time = System.currentTimeMillis();
                    mUsersPresenter.sendOffinePush(mCallerEntity.getImConnect(), "", "3");
                }
                timerOutUtil.timer(CALL_TIMER_OUT_NUMBER, mCallTimeOut);
            } else {
                //告诉 - 拨打过去的 - 别人
                if (mMeUserEntity.getAccType() == 1 && mCallerEntity.getAccType() == 2) {
                    // A tablet calls a handset directly; other callers of a handset go through the
                    // base account.
                    InnerCallCustomProtocol.sendPadLandlineCallHandset(mMeUserEntity, mCallerEntity);
                    Log.i(TAG, "makeCallHander(平板呼叫无绳子机)");
                } else {
                    if (mCallerEntity.getAccType() == 2) {
                        UserEntity proInfo = GenInnerUsersModel.getInstance().getProInfo(null);
                        // Without a base account the call cannot be routed, so global status is
                        // cleared, the exit message is sent and the screen finishes before any
                        // timer is armed.
                        if (proInfo == null) {
                            GenInnerUsersModel.getInstance().setInnerCallStatus(0);
                            GenInnerUsersModel.getInstance().setCallerImId("");
                            InnerCallCustomProtocol.sendPadLandlineExitInnerCall();
                            Log.e("dealARTByPhoneRet", "finish07");
                            finish();
                            isFinishCall = true;
                            editor.putBoolean("isRunning", false);
                            editor.commit();
                            return;
                        }
                        Log.i(TAG, "initData() " + proInfo.getImConnect() + " " + mCallerEntity.getRelationProId());
                        InnerCallCustomProtocol.sendRequestAudioCallMessage(mMeUserEntity.getImConnect(),
                                proInfo.getImConnect(), mCallerEntity.getRelationProId() + "");

                    } else if (mCallerEntity.getAccType() == 0
                            && !mCallerEntity.getPhoneModel().contains("iPhone")
                            && !mCallerEntity.getPhoneModel().contains("iPad")) { // 给手机发送重复的请求消息

                        // Android-type phone peers get a request repeated every 3 s by
                        // runnableCall until 1091 arrives or isFinishCall is set. Peers whose
                        // phone model matches either excluded name get a single request instead.
                        callHandler.removeCallbacks(runnableCall);
                        callHandler.postDelayed(runnableCall, 0);
                    } else {
                        InnerCallCustomProtocol.sendRequestAudioCallMessage(mMeUserEntity.getImConnect(),
                                mCallerEntity.getImConnect(), null);
                    }
                    // Arms the 48-second no-answer hang-up for every online outgoing call except
                    // tablet to handset, which relies on handset protocol events.
                    timerOutUtil.timer(CALL_TIMER_OUT_NUMBER, mCallTimeOut);
                }
            }
        }
    }


    //sdk内部链接失败，需要重新建立一次连接
    private void dealARTByPhone(int i, int acctype1) {
        // Stored so that callingTimeOut retries with the same account type.
        acctype = acctype1;
        // Mode 0 starts a request session towards the peer; mode 1 accepts the peer's session
        // identified by imuuid. Each failure cancels the pending retry and schedules
        // callingTimeOut again at once.
        if (i == 0) {
            int ret = AIMManager.getInstance().getARTAudioManager(acctype1).requestRealTimeAudioAction(getMyImConnect(mMeUserEntity), mCallerEntity.getImConnect());

            Log.e("dealARTByPhoneRet", ret + "");
            if (ret == -1) {
                comException = 1;
                timerCalling.cancel();//取消掉请求
                timerCalling = null;
                timerCalling = new RxTimerUtil();
                timerCalling.timer(0, callingTimeOut);
            } else if (ret == -2) {
                comException = 2;
                timerCalling.cancel();//取消掉请求
                timerCalling = null;
                timerCalling = new RxTimerUtil();
                timerCalling.timer(0, callingTimeOut);
            } else {
                // Any result other than -1 or -2 counts as started. The net mode is set and a
                // check is scheduled 2000 ms later with code 5; setCallStatus(true) cancels it,
                // otherwise the SDK is re-initialised and the request repeated.
                SystemClock.sleep(100);
                AIMManager.getInstance().getARTAudioManager(acctype1).setNetMode();
                comException = 5;
                timerCalling.cancel();//取消掉请求
                timerCalling = null;
                timerCalling = new RxTimerUtil();
                timerCalling.timer(2000, callingTimeOut);
            }
        } else if (i == 1) {
            int ret = AIMManager.getInstance().getARTAudioManager(acctype1).acceptRealTimeAudioAction((long) getMyImConnect(mMeUserEntity), imuuid);
            Log.e("dealARTByPhoneRet1", ret + "");
            if (ret == -1) {
                comException = 4;
                timerCalling.cancel();//取消掉请求
                timerCalling = null;
                timerCalling = new RxTimerUtil();
                timerCalling.timer(0, callingTimeOut);
            } else if (ret == -2) {
                comException = 3;
                timerCalling.cancel();//取消掉请求
                timerCalling = null;
                timerCalling = new RxTimerUtil();
                timerCalling.timer(0, callingTimeOut);
            } else {
                // A successful accept sets the net mode and clears the failure code without
                // scheduling a check.
                AIMManager.getInstance().getARTAudioManager(acctype1).setNetMode();
                comException = -1;
            }
        }

    }

    /**
     * Resends the request every 3000 ms while the call is not finished. It is stopped by the 1091
     * acknowledgement, by acceptCallingStart setting isFinishCall, or by onDestroy removing it.
     */
    private Runnable runnableCall = new Runnable() {
        @Override
        public void run() {

            if (!isFinishCall) {
                Log.e(TAG, "重新请求通话");
                InnerCallCustomProtocol.sendRequestAudioCallMessage(mMeUserEntity.getImConnect(),
                        mCallerEntity.getImConnect(), null);
                callHandler.postDelayed(this, 3000);
            } else {
                callHandler.removeCallbacks(this);
            }

        }
    };

    /**
     * Called with true when answering, which makes the peer the caller and the signed-in user the
     * callee; false reverses the roles. The start time here is the base for the duration.
     */
    private void createCallLog(boolean outgoing) {
        SignArouterService signArouterService = ARouter.getInstance().navigation(SignArouterService.class);
        UserEntity signEntity = signArouterService.getUserEntity();
        mCallLog = new InnerCallLog();
        mCallLog.setStartTime(System.currentTimeMillis());
        if (outgoing) {//来电为主叫方 ------接收内呼
            mCallLog.setFromUuid(mCallerEntity.getUserId());
            mCallLog.setToUuid(signEntity.getUserId());
        } else {//本人为主叫方 ----------发起内呼
            mCallLog.setFromUuid(signEntity.getUserId());
            mCallLog.setToUuid(mCallerEntity.getUserId());
        }
        Log.i(TAG, "createCallLog() " + mCallLog);
    }

    /**
     * Guard that makes updateCallLogDuration take effect only once per screen, so a timeout after
     * a manual hang-up adds no second entry.
     */
    private boolean isSavaeCallNmuber = false;

    private void updateCallLogDuration(int type) {
        // The first call sets the guard even when mCallLog is null, so no later call can store a
        // log either.
        if (isSavaeCallNmuber)
            return;
        isSavaeCallNmuber = true;
        if (mCallLog != null) {
            // Integer division truncates, so a call started 12,345 ms ago is stored as 12 s.
            long durationSec = (System.currentTimeMillis() - mCallLog.getStartTime()) / 1000;
            Log.i(TAG, "updateCallLogDuration() " + durationSec);

            // Maps the caller's type to a stored hang-up type: 1 to 3, 2 to 4, 3 to 1 and 4 to 5.
            // Any other value leaves the hang-up type unset.
            if (1 == type) {//取消
                mCallLog.setHangUpType(3);
            } else if (2 == type) {
                mCallLog.setHangUpType(4);
            } else if (3 == type) {//超时自动
                mCallLog.setHangUpType(1);
            } else if (4 == type) {

                mCallLog.setHangUpType(5);
            }
            // The log type is 1 when the peer is a handset and 2 for phones and tablets.
            if (mCallerEntity != null && mCallerEntity.getAccType() == 2) {// 电话打向子机的
                mCallLog.setType(1);

            } else {  // 手机， 平板 - 打过去的

                mCallLog.setType(2);

            }
            mCallLog.setDuration((int) durationSec);
            mCallLog.setIsSelected(false);
            InnerCallLogDaoManager.getInstance().addCallLog(mCallLog);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //锁屏时显示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // The proximity wake lock needs API 21 and device support; below that, onSensorChanged
        // covers the screen with a layer instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mPowerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
            mWakeLock = mPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "CALL_ACTIVITY#" + getClass().getName());
            if (!mWakeLock.isHeld())
                mWakeLock.acquire();
        }
        Log.e(TAG, "onCreate()");
        //音视频授权
        requestPermissions();
    }

    /**
     * Requests audio recording and storage access. requestEach emits one result per permission,
     * and each denied one clears the global call status, sends the exit message and finishes the
     * screen.
     */
    private void requestPermissions() {
        //权限请求类
        RxPermissions rxPermissions = new RxPermissions(InternalOutgoingActivity.this);
        final String[] PERMISSIONS_AIM_SHOW = new String[]{
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        mDisposable = rxPermissions
                .requestEach(PERMISSIONS_AIM_SHOW)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (!permission.granted) {
                            ToastUtils.showFailed(R.string.calling_no_permission);
                            GenInnerUsersModel.getInstance().setInnerCallStatus(0);
                            GenInnerUsersModel.getInstance().setCallerImId("");
                            InnerCallCustomProtocol.sendPadLandlineExitInnerCall();
                            Log.e("dealARTByPhoneRet", "finish00");
                            finish();
                            isFinishCall = true;


                            editor.putBoolean("isRunning", false);
                            editor.commit();

                        }
                    }
                });
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        Log.e(TAG, "initView()");
        // Opens the preferences whose "isRunning" flag tracks whether this screen is active.
        preferences = getSharedPreferences("CallerInfo", Context.MODE_PRIVATE);
        editor = preferences.edit();
        // Saved so hang-up can put the music volume back.
        CurrentMusicVolume = RingUtils.getInstance().getCurrentMusicVolume(InternalOutgoingActivity.this);
        AppendFile.outDataFile("获取原先的音乐音量为: " + CurrentMusicVolume + "\n");

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (mSensorManager != null) {
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
        // A missing extra yields 0, which getInfo may not resolve; the null check below then
        // closes the screen.
        uuid = getIntent().getIntExtra(CALLER_UUID, 0);
        mAcceptCalling = getIntent().getBooleanExtra(ACCEPT_CALL, false);
        mUsersPresenter = new InnerUsersPresenterImpl(InternalOutgoingActivity.this);
        iv_internal_outgoing_avatar = findViewById(R.id.iv_internal_outgoing_avatar);


        mIvRefuse = findViewById(R.id.iv_internal_outgoing_refuse);
        mtvMute = findViewById(R.id.cb_internal_outgoing_mute);

        mTvContact = findViewById(R.id.tv_internal_outgoing_contact);
        mtvSpeaker = findViewById(R.id.cb_internal_outgoing_speaker);
        mtvCallingStatus = findViewById(R.id.cmt_internal_outgoing_timer);
        tv_internal_outgoing_name = findViewById(R.id.tv_internal_outgoing_name);
        v_internal_outgoing_layer = findViewById(R.id.v_internal_outgoing_layer);
        v_call_sensor_layer = findViewById(R.id.v_call_sensor_layer);
        ll_call_out = findViewById(R.id.ll_call_out);
        //对方信息
        mCallerEntity = GenInnerUsersModel.getInstance().getInfo(uuid);//此处uuid有可能为0
        SignArouterService signArouterService = ARouter.getInstance().navigation(SignArouterService.class);

        //取通话账号
        if (!GenInnerUsersModel.getInstance().getLogin()) {
            if (null != GenInnerUsersModel.getInstance().getLocalProInfo()) {
                mMeUserEntity = GenInnerUsersModel.getInstance().getLocalProInfo();
            }
        } else {
            if (null != signArouterService) {
                mMeUserEntity = signArouterService.getUserEntity();
            }
        }

        // Without both parties nothing can be routed, so the screen finishes, clears "isRunning"
        // and skips the rest of the setup.
        if (null == mCallerEntity || null == mMeUserEntity) {
            Log.e("dealARTByPhoneRet", "finish01");
            finish();
            isFinishCall = true;
            editor.putBoolean("isRunning", false);
            editor.commit();
            return;
        }
        // Outgoing calls hide mute, contacts and speaker until the peer answers. Only signed-in
        // users get a call log.
        if (!GenInnerUsersModel.getInstance().getLogin()) {
            if (!mAcceptCalling) {
                //未登录未接听
                RingUtils.getInstance().setRingType(ApplicationContext.getContext(), 0);
                mtvMute.setVisibility(View.GONE);
                mTvContact.setVisibility(View.GONE);
                mtvSpeaker.setVisibility(View.GONE);
            }
        } else { //已登录
            if (!mAcceptCalling) {
                RingUtils.getInstance().setRingType(ApplicationContext.getContext(), 0);
                createCallLog(false);//本地发起的通话，记录通话信息
                mtvMute.setVisibility(View.GONE);
                mTvContact.setVisibility(View.GONE);
                mtvSpeaker.setVisibility(View.GONE);
            } else {
                createCallLog(true);
            }
        }
        //对方为无绳子机
        if (mCallerEntity.getAccType() == 2) {
            ImageUtils.getInstance().setImageCircle(InternalOutgoingActivity.this, R.mipmap.handset_icon, iv_internal_outgoing_avatar);
            tv_internal_outgoing_name.setText(mCallerEntity.getUsername());
        } else if (mCallerEntity.getAccType() == 1) {
            tv_internal_outgoing_name.setText(mCallerEntity.getUsername());
            //平板固定 - 图片
            bitmap = BitmapUtil.getBitmapByKey(InternalOutgoingActivity.this, "intercall_calling_avater_icon.png");
            if (bitmap != null) {
                iv_internal_outgoing_avatar.setImageBitmap(bitmap);
            } else {
                iv_internal_outgoing_avatar.setImageResource(R.mipmap.ic_tablet);
            }
        } else {
            if (mCallerEntity.getAccType() == 0) {
                tv_internal_outgoing_name.setText(mCallerEntity.getUsername());
                ImageUtils.getInstance().setImageWithCircle(InternalOutgoingActivity.this,
                        mCallerEntity.getPhoto(), iv_internal_outgoing_avatar, R.mipmap.default_icon, R.mipmap.default_icon);
            }
        }

        // On a phone with a Bluetooth headset, music stops and audio goes to Bluetooth with the
        // speaker box showing the Bluetooth icon. Otherwise the earpiece is used, and an outgoing
        // call raises a music volume below 3 to 7.
        if (mMeUserEntity.getAccType() == 0) {
            if (RingUtils.getInstance().isBluetoothHeadsetConnected(InternalOutgoingActivity.this)) {
                mtvSpeaker.setChecked(true);
                RingUtils.getInstance().stopMusic(InternalOutgoingActivity.this);
                RingUtils.getInstance().changeToBluetoothMode(InternalOutgoingActivity.this);
                isBluetooth(true);
            } else {
                getAudioService().setSpeakerphoneOn(false);
                mtvSpeaker.setChecked(false);
                if (!mAcceptCalling && getAudioService().getStreamVolume(AudioManager.STREAM_MUSIC) < 3) {
                    getAudioService().setStreamVolume(AudioManager.STREAM_MUSIC, 7, AudioManager.FLAG_PLAY_SOUND);
                }
            }

        } else if (1 == mMeUserEntity.getAccType()) {//平板
            mtvSpeaker.setChecked(true);
            if (!mAcceptCalling) {
                getAudioService().setStreamVolume(AudioManager.STREAM_MUSIC, 12, AudioManager.FLAG_PLAY_SOUND);
            }
            EventBus.getDefault().post("20045");
        }
        mtvCallingStatus.setText(R.string.inner_call_incoming_calling);
        // Starts in the ringing state, reports busy status 1 to the server and publishes the
        // peer's id as the current call. The entry message is paired with the exit message that
        // teardown paths send.
        setCallStatus(false);
        Log.e(TAG,"updateCalling()================1 true");
        updateCalling(true);
        GenInnerUsersModel.getInstance().setInnerCallStatus(1);
        if (null != mCallerEntity && !TextUtils.isEmpty(mCallerEntity.getImConnect())) {
            GenInnerUsersModel.getInstance().setCallerImId(mCallerEntity.getImConnect());
        }
        InnerCallCustomProtocol.sendPadLandlineEntryInnerCall();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e(TAG, "onNewIntent()");
    }

    /**
     * 通话计时
     */
    private void startCallingStatusText() {
        //平板 - 显示扬声器图标
        if (mMeUserEntity.getAccType() == 1) {
            // Only tablets show a speaker icon beside the clock.
            Drawable drawable = ApplicationContext.getDrawable(R.mipmap.speaker_icon);
            mtvCallingStatus.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        // Resets the base so the clock counts from zero at the moment the talking state starts.
        mtvCallingStatus.setBase(SystemClock.elapsedRealtime());
        mtvCallingStatus.start();
    }

    @Override
    protected void initListener() {
        super.initListener();
        Log.e(TAG, "initListener()");
        // Hang-up, contacts and the closing layer all report to onClick(View).
        RxClickUtils.setOnClickListeners(this, mIvRefuse, mTvContact, v_internal_outgoing_layer);
        mtvMute.setOnCheckedChangeListener(checkListener);
        mtvSpeaker.setOnCheckedChangeListener(checkListener);
    }

    /**
     * 注册系统广播
     */
    @Override
    protected void initReceiver() {
        super.initReceiver();
        Log.e(TAG, "initReceiver()");
        // Watches system-dialog close broadcasts to catch the home key; unregistered in onDestroy.
        final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mHomeKeyReceiver, filter);
    }

    /**
     * 控件点击
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Hang-up logs type 4 when answering or talking, and type 1 when an outgoing call was
        // still ringing. It then hangs up, notifying the peer.
        if (v == mIvRefuse) {
            Log.e(TAG, "点击了挂断按钮");
            AppendFile.outDataFile("点击了挂断按钮" + "\n");
            if (mAcceptCalling) {
                //内呼中,点击取消 - 来电
                updateCallLogDuration(4);  // 更新通话记录
            } else {
                if (isCalling()) {
                    updateCallLogDuration(4);
                } else {
                    updateCallLogDuration(1);
                }
            }
            hangUporCancelCall(true);
            Log.e("dealARTByPhoneRet", "finish12");
            mInnerHandsetTime = -1;
        } else if (v == mTvContact) {
            startContactsActivity();
        }
    }

    /**
     * 取消系统广播
     */
    private void unregisterReceiver() {
        // Unregisters the home-key receiver; called once from onDestroy.
        BroadcastReceiver homeKeyReceiver = mHomeKeyReceiver;
        if (null != homeKeyReceiver) {
            unregisterReceiver(homeKeyReceiver);
        }
    }

    /**
     * Starts a background service looked up by class name, passing this activity as the target and
     * Code 1 to start or 0 to stop. If the class does not exist, only a stack trace is printed.
     */
    private void startOrKillForService(int Code) {
        Class aClass = null;
        try {
            aClass = Class.forName("com.privelor.go7.receiver.ActionCallService");
            Intent intent = new Intent(InternalOutgoingActivity.this, aClass);
            intent.putExtra("contentTitle", ApplicationContext.getString(R.string.call_notification_title));
            intent.putExtra("intentActivity", "com.bravolin.internalcall.view.InternalOutgoingActivity");
            intent.putExtra("startOrKill", Code);
            startService(intent);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1003 is the overlay-permission screen opened by the home-key receiver. If the
        // permission is now granted, the floating overlay is shown, plus a notification on API 26
        // and later.
        if (requestCode == 1003) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (Settings.canDrawOverlays(ApplicationContext.getContext())) {
                    mOverlayView = new OverlayView();
                    mOverlayView.show(InternalOutgoingActivity.this, 3);
                    mOverlayView.setClickListenter(overlaylistener);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        sendNotification(InternalOutgoingActivity.this);
                    }
                }
            }
        }
    }

    /**
     * Posts notification id 18 whose tap reopens this activity with SINGLE_TOP. The channel has
     * its sound removed, and the small icon depends on whether the own account is type 0. onResume
     * and onDestroy cancel all notifications.
     */
    private void sendNotification(Context contexts) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName componentName = new ComponentName(contexts.getPackageName(), InternalOutgoingActivity.class.getCanonicalName());
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(contexts, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 开始定义  notification 的各种属性
        NotificationChannel mChannel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel = new NotificationChannel("channelid1", "channelname", NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setShowBadge(true); // 是否在桌面icon右上角展示小红点
            mChannel.setSound(null, null);
            notificationManager.createNotificationChannel(mChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(InternalOutgoingActivity.this, "channelid1");
        if (null != mMeUserEntity && mMeUserEntity.getAccType() == 0) {
            builder.setSmallIcon(R.mipmap.ic_launcher_simple)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(ApplicationContext.getString(R.string.call_notification_title))
                    .setAutoCancel(true);

        } else {
            builder.setSmallIcon(R.mipmap.ic_launcher_pad_simple)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(ApplicationContext.getString(R.string.call_notification_title))
                    .setAutoCancel(true);
        }
        // 发送该通知
        notificationManager.notify(18, builder.build());
    }

    /**
     * Overlay click brings the call screen back through a PendingIntent with request code 1.
     */
    View.OnClickListener overlaylistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(InternalOutgoingActivity.this, InternalOutgoingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            PendingIntent pendingIntent = PendingIntent.getActivity(InternalOutgoingActivity.this, 1,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);

            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    };

    private OverlayView mOverlayView;

    private void startContactsActivity() {
        ARouter.getInstance()
                .build("/famcall_pro2/com.bravolin.famcall2.ui.activity.DialpadContactsActivity")
                .navigation(this);
    }


    /**
     * 静音 - 动作
     *
     * @param param true开启静音;false关闭静音
     */
    private void setMute(boolean param) {
        // Both branches pass the flag straight to the SDK's input mute. acceptCallingStart calls
        // this with false 3 s after connecting.
        Log.i(TAG, "setMute() " + param);

        if (!param) {//当前静音 - 点击变更为 非静音

            ARTAudioManager.getInstance().setInputMute(param);
        } else {//当前 非静音 - 点击 变更为静音

            ARTAudioManager.getInstance().setInputMute(param);

        }
    }


    /**
     * 获取音频控制服务
     *
     * @return
     */
    private AudioManager getAudioService() {
        // Lazily fetches and caches the AudioManager in mAM; the separate audioManager field
        // serves the volume keys and volume save/restore.
        if (null == mAM) {
            mAM = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        return mAM;
    }

    /**
     * 免提
     *
     * @param param true开启免提;false关闭免提;
     */
    private void setSpeakerphoneOn(boolean param) {
        if (null != getAudioService()) {
            // On a tablet the speaker box only switches music volume between 15 and 5. Other
            // accounts toggle the speakerphone route.
            if (mMeUserEntity != null && mMeUserEntity.getAccType() == 1) {//平板 - 调整媒体音量
                if (param) {
                    getAudioService().setStreamVolume(AudioManager.STREAM_MUSIC, 15, AudioManager.FLAG_PLAY_SOUND);
                } else {
                    getAudioService().setStreamVolume(AudioManager.STREAM_MUSIC, 5, AudioManager.FLAG_PLAY_SOUND);
                }
            } else if (null != mMeUserEntity && mMeUserEntity.getAccType() == 0) {

                getAudioService().setSpeakerphoneOn(param);

            } else {

                getAudioService().setSpeakerphoneOn(param);
            }
        }
    }

    @Override
    protected void onResume() {

        // The proximity listener is registered only while the screen is in the foreground and
        // removed in onPause.
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        super.onResume();
        Log.e(TAG, "onResume()");

        if (null != notificationManager) {
            Log.e(TAG, "onResume()销毁状态栏消息");
            // Clears the notification posted when the screen went to the background.
            notificationManager.cancelAll();
        }

        editor.putBoolean("isRunning", true);
        editor.commit();
        if (mOverlayView != null) {
            mOverlayView.hide(this);
            mOverlayView = null;
        }

        // Stops the background service that onStop started.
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
        Log.e(TAG, "onDestroy()");

        changeVolumeByUser = false;
        // lastVolume is set only when setCallStatus(true) raised a music volume below 3 to 5. Here
        // it is put back, so a call started at 2 plays at 5 and ends at 2.
        if (lastVolume != -1) {
            if (audioManager != null && changeVolumeByUser == false)
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, lastVolume, 0);
            lastVolume = -1;
        }
        // Music stays unpaused when this call was ended by another incoming inner call.
        if (!inComingCall) {
            /**
             * 当前电话结束了，这里暂停音乐
             */
            RingUtils.getInstance().pauseMusic();
        }

        if (null != mMeUserEntity && 1 == mMeUserEntity.getAccType()) {
            EventBus.getDefault().post("20046");
        }

        if (null != notificationManager) {

            notificationManager.cancelAll();
        }
        if (mOverlayView != null) {
            mOverlayView.hide(this);
            mOverlayView = null;
        }
        //取消任务
        timerUtils.cancel();
        timerOutUtil.cancel();
        timerCalling.cancel();

        //释放权限请求
        if (mDisposable != null) {
            mDisposable.dispose();
        }

        unregisterReceiver();
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        // Drops pending repeat requests and offline checks still queued on callHandler.
        callHandler.removeCallbacks(runnableCall);
        callHandler.removeCallbacks(runnableReject);
        // Phone accounts report idle status here; other accounts report it from hang-up's 300 ms
        // runnable.
        if (null != mMeUserEntity && mMeUserEntity.getAccType() ==0){
            updateCalling(false);
        }
        releaseWakeLock();
        EventBus.getDefault().post("STORE_DATA");
        if (showForService) {
            startOrKillForService(0);
            showForService = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "onStop()");
        // For a phone account, when the app is in the background or another app's activity is on
        // top, a background service is started unless the call already ended. The flag makes
        // onResume or onDestroy stop it again.
        if (null != mMeUserEntity && mMeUserEntity.getAccType() == 0  && (AppManager.isAppIsInBackground(ApplicationContext.getContext()) || AppManager.getTopActivity(ApplicationContext.getContext()) == null || !AppManager.getTopActivity(ApplicationContext.getContext()).contains("com.privelor"))) {
            if (!isReject) {
                startOrKillForService(1);
                showForService = true;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back only works while ringing; it cancels with log type 1 and hangs up. During a live
        // call the key is swallowed.
        if (!isCalling()) {
            updateCallLogDuration(1);
            hangUporCancelCall(true);
            Log.e("dealARTByPhoneRet", "finish13");
            super.onBackPressed();
        }
    }


    /**
     * EventBus 事件处理：AIM 消息、GenEvent、字符串事件和 HolderEntity
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleEventMessage(Object param0) {

        if (param0 instanceof AIMEventMessage) {
            AIMEventMessage mesg = (AIMEventMessage) param0;

            Log.e(TAG, "handerEventMessage() " + mesg.getEvent());
            switch (mesg.getEvent()) {
                // Custom protocol messages carry a type and a string parameter.
                case 10009: { //自定义协议消息
                    AIMCustomProtocol protocolMsg = AIMEventHelper.parseReportCustomProtocol(mesg);

                    if (null != protocolMsg) {

                        int type = protocolMsg.getType();

                        switch (type) {
                            case 1091: //对方已收到请求
                            {
                                Log.e(TAG, "收到对方接收到请求的消息，停止重发请求");
                                // The peer acknowledged the request, so the 3-second repeat stops.
                                callHandler.removeCallbacks(runnableCall);
                                break;
                            }
                            case InnerCallCustomProtocol.AIM_TYPE_CANCEL_AUDIO_FROM_REQUEST:
                            case InnerCallCustomProtocol.AIM_TYPE_EVENT_USER_OFLINE: { //账号下线
                                Log.e("dealARTByPhoneRet","下线账号:"+protocolMsg.getParam()+"__通话账号:" +mCallerEntity.getImConnect());

                                // Acts only when the departing account is the peer and the cached
                                // entity still shows it online (status 1). runnableReject then
                                // re-reads the status after 3000 ms and hangs up only if it is now
                                // 0.
                                if (TextUtils.equals(protocolMsg.getParam(), mCallerEntity.getImConnect())) {
                                    if (mCallerEntity.getLogStatus() == 1) {
                                        callHandler.removeCallbacks(runnableReject);
                                        callHandler.postDelayed(runnableReject, 3000);

                                    }
                                }
                                break;
                            }
                            case InnerCallCustomProtocol.AIM_TYPE_REJECT_AUDIO_BY_FRIEND: { //内呼 - 子机繁忙
                                //获取繁忙的原因
                                String reason = protocolMsg.getParam();
                                // Reason "1" shows the busy text before the hang-up. Either way
                                // the log gets type 2 and the call ends without notifying the
                                // peer.
                                if (!TextUtils.isEmpty(reason) && "1".equals(reason)) {
                                    Log.e("aura", "内呼子机失败,子机忙");
                                    mtvCallingStatus.setText("Handset is busy.");
                                }
                                updateCallLogDuration(2);//更新通话记录 × 内呼接听 - 对方无应答 × 待接，
                                hangUporCancelCall(false);
                                Log.e("dealARTByPhoneRet", "finish14");
                                break;
                            }

                            case InnerCallCustomProtocol.AIM_TYPE_EVENT_USET_ONLINE:
                            case InnerCallCustomProtocol.AIM_TYPE_EVENT_USET_INTRANET_ONLINE: {
                                Log.e(TAG, "用户内网上线");

                                String senderImid = protocolMsg.getParam(); //发送者IM账号
                                // Re-sends the request only while waiting after an offline push,
                                // when the sender is the peer and its cached status is still 0. If
                                // the status is not 0, the whole handler returns.
                                if (true == isJudge && null != mCallerEntity && senderImid.equals(mCallerEntity.getImConnect())) {
                                    if (mCallerEntity.getLogStatus() != 0) {
                                        return;
                                    }
                                    // Window measured from the push: one sent at time T with the
                                    // peer online at T+30 s passes (30000 < 48000), while T+50 s
                                    // is too late, and the 48-second timer has already hung up by
                                    // then.
                                    if (mCallerEntity != null && (System.currentTimeMillis() - Time) < 48 * 1000) {
                                        if (null != mMeUserEntity) {
                                            if (mMeUserEntity.getAccType() == 1 && mCallerEntity.getAccType() == 2) {
                                                /**
                                                 * 平板呼叫无绳子机
                                                 */
                                                InnerCallCustomProtocol.sendPadLandlineCallHandset(mMeUserEntity, mCallerEntity);
                                            } else if (mCallerEntity.getAccType() == 2) {
                                                UserEntity proInfo = GenInnerUsersModel.getInstance().getProInfo(null);
                                                if (proInfo == null) {
                                                    GenInnerUsersModel.getInstance().setInnerCallStatus(0);
                                                    GenInnerUsersModel.getInstance().setCallerImId("");
                                                    Log.e("dealARTByPhoneRet", "finish03");
                                                    finish();
                                                    isFinishCall = true;
                                                    editor.putBoolean("isRunning", false);
                                                    editor.commit();
                                                    return;
                                                }
                                                Log.i(TAG, "initData() " + proInfo.getImConnect() + " " + mCallerEntity.getRelationProId());
                                                InnerCallCustomProtocol.sendRequestAudioCallMessage(mMeUserEntity.getImConnect(),
                                                        proInfo.getImConnect(), mCallerEntity.getRelationProId() + "");
                                            } else {
                                                Log.e(TAG, "用户内网上线手机呼叫手机或者平板");
                                                if (mCallerEntity.getAccType() == 0
                                                        && !mCallerEntity.getPhoneModel().contains("iPhone")
                                                        && !mCallerEntity.getPhoneModel().contains("iPad")) { // 给手机发送重复的请求消息
                                                    Log.e(TAG, "离线再上线重发");
                                                    callHandler.removeCallbacks(runnableCall);
                                                    // Android-type phone peers restart the 3-second
                                                    // repeat after 500 ms.
                                                    callHandler.postDelayed(runnableCall, 500);

                                                }else {
                                                    // Other peers get one request after a 500 ms pause;
                                                    // the handler runs on the main thread, so the UI
                                                    // waits for the pause.
                                                    SystemClock.sleep(500);
                                                    Log.e(TAG,"对方上线内呼重新发送请求音频");
                                                    InnerCallCustomProtocol.sendRequestAudioCallMessage(mMeUserEntity.getImConnect(),
                                                            mCallerEntity.getImConnect(), null);

                                                }
                                            }
                                        }
                                        // Clears the waiting state so later online events do not
                                        // send again.
                                        recovery();
                                    }
                                }
                                break;
                            }


                        }
                    }
                    break;

                }

                case 10011://音视频通话事件回调
                {

                    // Real-time audio events carry the sending account id and an event value.
                    String from = AIMEventHelper.parseRTAudioEventFromUid(mesg);
                    int event = AIMEventHelper.parseRTAudioEventValue(mesg);

                    Log.i(TAG, "handleEventMessage(EVENT_REPORT_RT_AUDIO_EVENT) " + event);
                    switch (event) {
                        case 2: { //对方接听

                            // Peer answered: ringback stops on outgoing calls, the earpiece is
                            // selected unless a headset is present, and the session is accepted
                            // from the sender's id.
                            if (!mAcceptCalling) {
                                RingUtils.getInstance().stop();
                            }
                            SystemClock.sleep(100);
                            if (!RingUtils.getInstance().isWiredHeadsetOn(InternalOutgoingActivity.this) && !RingUtils.getInstance().isBluetoothHeadsetConnected(InternalOutgoingActivity.this)) {
                                /**
                                 * 这里是接通来电的时候，要使用听筒模式
                                 */
                                RingUtils.getInstance().changeToEarpieceMode(InternalOutgoingActivity.this);
                            }
                            acceptCallingStart(from);
                            break;
                        }
                        case 8: {

                            // Event 8 enters the talking state without accepting a session.
                            setCallStatus(true);

                            break;
                        }
                        case 18: {
                            // Peer hung up: the log gets type 4 and the screen ends without
                            // notifying the peer.
                            updateCallLogDuration(4);//更新通话记录 × 内呼接听对方主动挂断
                            Log.e("dealARTByPhoneRet", "finish16");
                            hangUporCancelCall(false);
                            break;
                        }

                    }
                    break;

                }
                default:
                    break;
            }

        } else if (param0 instanceof GenEvent) {
            GenEvent event = (GenEvent) param0;
            Log.i(TAG, "handleEventMessage(GenEvent) " + event.getEvent());
            switch (event.getEvent()) {
                case 0:                    //平板离开底座
                    // Runs only when both the own account and the peer have type 2. It hangs up
                    // the audio session to the base account and tears down by hand instead of
                    // through hangUporCancelCall, finishing after 1000 ms.
                    if (null != mMeUserEntity && 2 == mMeUserEntity.getAccType()) {

                        if (null != mCallerEntity && mCallerEntity.getAccType() == 2) {
                            Log.e(TAG, "内呼去电或者通话中，平板离开底座");
                            isReject = true;
                            long longValue = Long.valueOf(GenInnerUsersModel.getInstance().getProInfo(null).getImConnect());
                            Log.e(TAG, "imAccept=" + longValue + " ;开始关闭音频，并且结束通话界面");
                            ARTAudioManager.getInstance().hangupRealTimeAudioAction((long) getMyImConnect(mMeUserEntity), longValue);
                            /**
                             * 状态-设置成非拨打中或者通话中
                             */
                            setCallStatus(false);
                            Log.e(TAG,"updateCalling()================6 false");
                            updateCalling(false);
                            mtvCallingStatus.stop();
                            if (!changeVolumeByUser) {
                                getAudioService().setStreamVolume(AudioManager.STREAM_MUSIC, CurrentMusicVolume, AudioManager.FLAG_PLAY_SOUND);
                            }

                            if (null != mMeUserEntity && mMeUserEntity.getAccType() == 0) {
                                //恢复普通音频模式
                                RingUtils.getInstance().setModeNormal(this);

                            }

                            RingUtils.getInstance().stop();

                            v_internal_outgoing_layer.setVisibility(View.VISIBLE);
                            GenInnerUsersModel.getInstance().setInnerCallStatus(0);
                            GenInnerUsersModel.getInstance().setCallerImId("");
                            InnerCallCustomProtocol.sendPadLandlineExitInnerCall();


                            if (isCalling()) {
                                updateCallLogDuration(4);
                            } else {
                                updateCallLogDuration(1);
                            }

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e(TAG, "平板离开底座==========结束界面");
                                    Log.e("dealARTByPhoneRet", "finish05");
                                    finish();
                                    isFinishCall = true;
                                    editor.putBoolean("isRunning", false);
                                    editor.commit();
                                }
                            }, 1000);

                        }
                    }


                    break;

                case 288: {
                    // Cancels with log type 1 and hangs up, notifying the peer.
                    updateCallLogDuration(1);
                    hangUporCancelCall(true);
                    Log.e("dealARTByPhoneRet", "finish17");
                    break;
                }

                case 1046: { //子机离线
                    Log.e(TAG, "1046");
                    // Tablet accounts only. The session is hung up towards the base account for a
                    // handset peer, or towards the peer otherwise (0 when there is no peer); the
                    // manual teardown then finishes after 1000 ms.
                    if (null != mMeUserEntity && 1 == mMeUserEntity.getAccType()) {
                        isReject = true;
                        long longValue = 0;
                        if (null != mCallerEntity) {
                            if (mCallerEntity.getAccType() == 2) {
                                longValue = Long.valueOf(GenInnerUsersModel.getInstance().getProInfo(null).getImConnect());
                            } else {
                                longValue = Long.valueOf(mCallerEntity.getImConnect());
                            }
                        }
                        Log.e(TAG, "imAccept=" + longValue + " ;开始关闭音频，并且结束通话界面");
                        ARTAudioManager.getInstance().hangupRealTimeAudioAction((long) getMyImConnect(mMeUserEntity), longValue);
                        /**
                         * 状态-设置成非拨打中或者通话中
                         */
                        setCallStatus(false);
                        Log.e(TAG,"updateCalling()================5  false");
                        updateCalling(false);
                        mtvCallingStatus.stop();
                        if (!changeVolumeByUser) {
                            getAudioService().setStreamVolume(AudioManager.STREAM_MUSIC, CurrentMusicVolume, AudioManager.FLAG_PLAY_SOUND);
                        }

                        if (null != mMeUserEntity && mMeUserEntity.getAccType() == 0) {
                            //恢复普通音频模式
                            RingUtils.getInstance().setModeNormal(this);
                            if (RingUtils.getInstance().isBluetoothHeadsetConnected(this)) {
                                RingUtils.getInstance().getAudioService(this).stopBluetoothSco();
                                RingUtils.getInstance().getAudioService(this).setBluetoothScoOn(false);
                            }
                        }

                        RingUtils.getInstance().stop();

                        v_internal_outgoing_layer.setVisibility(View.VISIBLE);
                        GenInnerUsersModel.getInstance().setInnerCallStatus(0);
                        GenInnerUsersModel.getInstance().setCallerImId("");
                        InnerCallCustomProtocol.sendPadLandlineExitInnerCall();

                        if (isCalling()) {
                            updateCallLogDuration(4);
                        } else {
                            updateCallLogDuration(1);
                        }

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.e(TAG, "AIM_TYPE_CALLING_NOTICETION==========结束界面");
                                Log.e("dealARTByPhoneRet", "finish04");
                                finish();
                                isFinishCall = true;
                                editor.putBoolean("isRunning", false);
                                editor.commit();
                            }
                        }, 1000);
                    }
                    break;
                }

                case InnerCallCustomProtocol.INNER_CALL_HANDSET_PAD_REJECT: {
                    // A handset's refusal matters only for a tablet calling a handset. The log
                    // gets type 2 and the screen ends without notifying the peer.
                    if (mMeUserEntity.getAccType() == 1 && mCallerEntity.getAccType() == 2) {
                        updateCallLogDuration(2);
                        hangUporCancelCall(false);
                        Log.e("dealARTByPhoneRet", "finish18");
                    }
                    break;
                }

                case InnerCallCustomProtocol.INNER_CALL_HANDSET_PAD_ACCEPT: { //无绳子机已接听
                    // The handset answered the tablet: the time is stamped for the quick-hang-up
                    // check, the clock starts, the ring stops, the controls appear and the volume
                    // goes to 15.
                    if (mMeUserEntity.getAccType() == 1 && mCallerEntity.getAccType() == 2) {
                        mInnerHandsetTime = System.currentTimeMillis();
                        Log.e(TAG, "开始 mInnerHandsetTime=" + mInnerHandsetTime);
                        setCallStatus(true);
                        RingUtils.getInstance().stop();
                        mtvMute.setVisibility(View.VISIBLE);
                        mTvContact.setVisibility(View.VISIBLE);
                        mtvSpeaker.setVisibility(View.VISIBLE);
                        if (null != mMeUserEntity && mMeUserEntity.getAccType() == 1) {
                            getAudioService().setStreamVolume(AudioManager.STREAM_MUSIC, 15, AudioManager.FLAG_PLAY_SOUND);
                        }
                    }
                    break;
                }

                case InnerCallCustomProtocol.INNER_CALL_HANDSET_PAD_HANGUP: {
                    Log.e(TAG, "time=" + (System.currentTimeMillis() - mInnerHandsetTime));
                    //接通后很快挂断时，通知主界面子机离线
                    if (null != mCallerEntity && mCallerEntity.getAccType() == 2 && -1 != mInnerHandsetTime
                            && System.currentTimeMillis() - mInnerHandsetTime <= 14000) {
                        Log.e(TAG, "发送子机离线通知给主界面 name=" + mCallerEntity.getUsername());
                        GenEvent offlineEvent = new GenEvent(200567);
                        offlineEvent.setParam(mCallerEntity);
                        EventBus.getDefault().post(offlineEvent);
                    }
                    mInnerHandsetTime = -1;
                    updateCallLogDuration(4);
                    hangUporCancelCall(false);
                    Log.e("dealARTByPhoneRet", "finish19");
                    break;
                }

            }

        } else if (param0 instanceof String) {
            switch ((String) param0) {
                /**
                 * 外呼中又收到内呼来电
                 */
                case EVENT_INNERINCOMING_WHEN_INNEROUTCALL: {

                    // Only an outgoing call yields to the new incoming one.
                    if (mAcceptCalling) {
                        return;
                    }
                    //立即挂断

                    inComingCall = true;

                    updateCallLogDuration(1);//更新通话记录，没应答,抢答,自动挂断
                    hangUporCancelCall(true);
                    Log.e("dealARTByPhoneRet", "finish22");
                    break;
                }
                case "20027": {
                    // Both "20027" and "20032"/"20033" log type 4 when talking and type 1 when
                    // ringing, then hang up, notifying the peer.
                    if (isCalling()) {
                        updateCallLogDuration(4);
                    } else {
                        updateCallLogDuration(1);
                    }
                    hangUporCancelCall(true);
                    Log.e("dealARTByPhoneRet", "finish20");
                    break;
                }
                case "20032":
                case "20033": {
                    if (isCalling()) {//通话中
                        updateCallLogDuration(4);
                    } else {//拨打中
                        updateCallLogDuration(1);
                    }
                    hangUporCancelCall(true);
                    Log.e("dealARTByPhoneRet", "finish21");
                    break;
                }
                case "20034": {

                    // "20034" to "20037" affect only an outgoing call still ringing. 20034
                    // switches from vibration to the ring unless the call was already ended, 20035
                    // stops the ring, 20036 swaps ring for vibration and 20037 stops the
                    // vibration.
                    if (!mAcceptCalling) {
                        if (!isCalling() && !isReject) {
                            RingUtils.getInstance().stopVibrator();
                            if (!RingUtils.getInstance().isPlaying()) {

                                RingUtils.getInstance().startRing(InternalOutgoingActivity.this, 0);

                            }
                        }
                    }

                    break;
                }

                case "20035": {
                    if (!mAcceptCalling) {
                        if (!isCalling()) {
                            RingUtils.getInstance().stopRing();
                        }
                    }
                    break;
                }
                case "20036": {
                    if (!mAcceptCalling) {
                        if (!isCalling()) {
                            RingUtils.getInstance().stopRing();
                            RingUtils.getInstance().startVibrator(InternalOutgoingActivity.this);
                        }
                    }
                    break;
                }

                case "20037": {
                    if (!mAcceptCalling) {
                        if (!isCalling()) {
                            RingUtils.getInstance().stopVibrator();
                        }
                    }
                    break;
                }

                case "20039": {

                    // "20039" and "20040" change the speaker box icon to Bluetooth or headset for
                    // phone accounts only; "20041" and "20042" change it for any account.
                    if (null != mMeUserEntity && mMeUserEntity.getAccType() == 0) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.ic_bluetooth);
                        changeDrawable(drawable);
                    }
                    break;
                }
                case "20040": {
                    if (null != mMeUserEntity && mMeUserEntity.getAccType() == 0) {

                        Drawable drawable = getResources().getDrawable(R.mipmap.ic_headset);
                        changeDrawable(drawable);

                    }
                    break;
                }
                case "20042": {
                    Drawable drawable = getResources().getDrawable(R.mipmap.ic_call_speaker_p);
                    changeDrawable(drawable);
                    break;
                }

                case "20041": {

                    Drawable drawable2 = getResources().getDrawable(R.mipmap.mobilephone);
                    changeDrawable(drawable2);
                    break;
                }
                case "20043": {
                    if (null != mMeUserEntity && mMeUserEntity.getAccType() == 0) {
                        // "20043" and "20044" switch the speaker box between Bluetooth and speaker
                        // style on phone accounts.
                        isBluetooth(true);
                    }
                    break;
                }
                case "20044": {
                    if (null != mMeUserEntity && mMeUserEntity.getAccType() == 0) {
                        isBluetooth(false);
                    }
                    break;
                }
                default:
                    break;
            }
        } else if (param0 instanceof HolderEntity) {
            HolderEntity event = (HolderEntity) param0;
            switch (event.getType()) {
                case 1014: {
                    // Posted by checkListener when a phone with a Bluetooth headset taps the
                    // speaker box; it opens the media-mode choice instead.
                    if (null != mMeUserEntity && mMeUserEntity.getAccType() == 0) {
                        DialogManager.get(this, InternalMediaModeDialog.class).
                                setSelect().
                                showOnly();
                    }
                    break;
                }
            }
        }
    }

    /**
     * 接电话接通
     *
     * @param from
     */
    private void acceptCallingStart(String from) {
        // Stops the request repeats now that the peer answered. Long.valueOf throws if the sender
        // id is not numeric.
        isFinishCall = true;
        mInnerHandsetTime = -1;
        Log.e(TAG, "=====mInnerHandsetTime====" + mInnerHandsetTime);
        this.imuuid = Long.valueOf(from);
        /**
         * 状态-设置成正在通话中
         */
        setCallStatus(true);
        // Only account types 0 and 1 accept here; other types get no accept call.
        if (mMeUserEntity.getAccType() == 1) { //平板
            dealARTByPhone(1, 1);
        } else if (mMeUserEntity.getAccType() == 0) {  //手机

            dealARTByPhone(1, 0);
        }
        Log.e(TAG,"updateCalling()================7 true");
        mtvMute.setVisibility(View.VISIBLE);
        mTvContact.setVisibility(View.VISIBLE);
        mtvSpeaker.setVisibility(View.VISIBLE);
        if (null != mMeUserEntity && mMeUserEntity.getAccType() == 1) {
            Log.e(TAG, "内呼建立语音，设置媒体音量最大");
            getAudioService().setStreamVolume(AudioManager.STREAM_MUSIC, 15, AudioManager.FLAG_PLAY_SOUND);
        }
        /**
         * 3秒后取消静音
         */
        RxJavaManager.getInstance().timer(3000, new RxJavaManager.RxAction() {
            // Unmutes the microphone 3000 ms after the call connects.
            @Override
            public void action(long number) {
                setMute(false);
            }
        });
    }

    public void changeDrawable(Drawable drawable) {
        mtvSpeaker.setTextColor(getResources().getColor(R.color.c1));
        mtvSpeaker.setText(getResources().getString(R.string.call_audio));
        // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum size
        // first or the icon would not show.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mtvSpeaker.setCompoundDrawables(null, drawable, null, null); //设置上图标
    }

    /**
     * Shows the Bluetooth icon checked, or the speaker icon unchecked. If the checked state
     * changes after initListener, checkListener runs as well.
     */
    public void isBluetooth(boolean b) {
        if (b) {
            Drawable drawable = getResources().getDrawable(R.mipmap.ic_bluetooth);
            mtvSpeaker.setText(getResources().getString(R.string.call_audio));
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mtvSpeaker.setCompoundDrawables(null, drawable, null, null); //设置上图标
            mtvSpeaker.setChecked(true);
        } else {
            Drawable drawable = getResources().getDrawable(R.mipmap.ic_call_speaker_n);
            //这里修改文字
            mtvSpeaker.setText(getResources().getString(R.string.call_Speaker));
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mtvSpeaker.setCompoundDrawables(null, drawable, null, null); //设置上图标
            mtvSpeaker.setChecked(false);
        }
    }

    /**
     * 更新当前通话状态标记，主要用于来电的处理
     *
     * @param isCalling
     */
    private void setCallStatus(boolean isCalling) {
        // False only records the state. True also stops the no-answer timer, restarts the clock
        // and clears the retry count, failure code and pending retry.
        mIsCalling = isCalling;
        if (mIsCalling) {
            //取消计时挂断
            timerOutUtil.cancel();
            //设置计时为0，然后从头开始计时
            startCallingStatusText();
            callingTimes = 0;
            comException = -1;
            timerCalling.cancel();//取消掉请求

            if (null != mMeUserEntity && mMeUserEntity.getAccType() == 0) {
                audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // A phone music volume of 2 is saved in lastVolume and raised to 5 for the call; 3
                // or more is left alone.
                if (streamVolume < 3) {
                    lastVolume = streamVolume;
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
                }

            }
        }
        Log.i(TAG, "setCallStatus() " + mIsCalling);
    }

    /**
     * @return true 通话中；false 拨打中
     */
    private boolean isCalling() {
        return mIsCalling;
    }

    /**
     * 挂断或者取消<br>
     * 1，通话中挂断 -2，拨打中，取消<br>
     *
     * @param isNeedNotifyPeer true挂断，false已被挂断<br>
     */
    private void hangUporCancelCall(boolean isNeedNotifyPeer) {
        // Stops the no-answer timer so it cannot fire a second hang-up.
        if (null != timerOutUtil) {
            timerOutUtil.cancel();
        }
        AppendFile.outDataFile("hangUporCancelCall()===============进入挂断方法" + "\n");
        isReject = true;
        // Restores the pre-call music volume unless the user used the volume keys.
        if (!changeVolumeByUser) {
            getAudioService().setStreamVolume(AudioManager.STREAM_MUSIC, CurrentMusicVolume, AudioManager.FLAG_PLAY_SOUND);
        }
        //一旦管理挂断,设置为没有通话
        GenInnerUsersModel.getInstance().setInnerCallStatus(0);
        GenInnerUsersModel.getInstance().setCallerImId("");
        // Ringing branch: the ring stops and, when notifying, a cancel goes to the handset
        // (directly from a tablet, or through the base account) or to the peer.
        if (!isCalling()) {
            //断开连接,停止播放语音
            RingUtils.getInstance().stop();
            if (isNeedNotifyPeer) {

                recovery();
                if (null != mCallerEntity && mCallerEntity.getAccType() == 2) {
                    if (mMeUserEntity.getAccType() == 1) {   //平板主动取消呼叫无绳子机
                        InnerCallCustomProtocol.sendPadLandlineCancelHandset(mMeUserEntity, mCallerEntity);

                    } else { //手机取消向无绳子机打电话

                        UserEntity proInfo = GenInnerUsersModel.getInstance().getProInfo(null);
                        if (null != proInfo) {
                            InnerCallCustomProtocol.sendCancelAudioCallMessage(mMeUserEntity.getImConnect(),
                                    proInfo.getImConnect(), mCallerEntity.getRelationProId() + "");
                        }

                    }

                } else { //向别人拨打电话，主动挂断，因为取消时还是走这儿

                    /**
                     * 通知对方取消呼叫
                     */
                    InnerCallCustomProtocol.sendCancelAudioCallMessage(mMeUserEntity.getImConnect(),
                            mCallerEntity.getImConnect(), null);

                    /**
                     * 重新读取对方状态
                     */
                    mCallerEntity = GenInnerUsersModel.getInstance().getInfo(uuid);
                    if (null != mCallerEntity && mMeUserEntity != null && (mCallerEntity.getLogStatus() == 0 || 2 == mCallerEntity.getLogStatus())) {
                        /**
                         * 对方离线时发送推送
                         */
                        if (mCallerEntity.getLogStatus() == 0) {
                            mUsersPresenter.sendOffinePush(mCallerEntity.getImConnect(), "" + mMeUserEntity.getUsername(), "6");

                        }
                        DeviceInfoArouterService deviceService = ARouter.getInstance()
                                .navigation(DeviceInfoArouterService.class);
                        if ((mMeUserEntity.getAccType() == 0 || 1 == mMeUserEntity.getAccType()) && null != deviceService) {
                            mUsersPresenter.insertCalls(mMeUserEntity.getRelationProId(), mCallerEntity.getUserId() + "", mMeUserEntity.getUsername(), deviceService.getProMacAdress(), System.currentTimeMillis() + "", mMeUserEntity.getUserId() + "", 3);
                        }
                    }

                }
                //还原默认文案
                mtvCallingStatus.setText(R.string.inner_call_incoming_calling);
            }
        } else {
            // Talking branch: tablet-to-handset sends the hang-up only when notifying. Every other
            // pairing idles the SDK and hangs up the session to the peer, or to the base account
            // for a handset, regardless of the flag.
            if (null != mCallerEntity && mMeUserEntity.getAccType() == 1 && mCallerEntity.getAccType() == 2) {
                //平板与无绳子机通话中
                if (isNeedNotifyPeer) {
                    InnerCallCustomProtocol.sendPadLandlineHangupHandset(mMeUserEntity, mCallerEntity);
                    Log.i(TAG, "hangUporCancelCall(平板挂断无绳子机)");
                } else {
                    Log.i(TAG, "hangUporCancelCall(无绳子机挂断平板,这里什么都没有只处理界面)");
                }
            } else {
                long imIdUuid = 0;
                if (null != mCallerEntity && mCallerEntity.getAccType() == 2) {
                    imIdUuid = Long.valueOf(GenInnerUsersModel.getInstance().getProInfo(null).getImConnect());
                } else {
                    imIdUuid = Long.valueOf(mCallerEntity.getImConnect());
                }
                ARTAudioManager.getInstance().setIdleMode();
                ARTAudioManager.getInstance().hangupRealTimeAudioAction((long) getMyImConnect(mMeUserEntity), imIdUuid);
            }
        }
        //等待主动方的回复指令消息到达以后再切换状态
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setCallStatus(false);
                if (mMeUserEntity.getAccType() != 0)
                {
                    updateCalling(false);
                }

            }
        }, 300);
        mtvCallingStatus.stop();
        // Phones return to normal audio mode and drop Bluetooth SCO.
        if (null != mMeUserEntity && mMeUserEntity.getAccType() == 0) {
            //恢复普通音频模式
            RingUtils.getInstance().setModeNormal(this);
            if (RingUtils.getInstance().isBluetoothHeadsetConnected(this)) {
                RingUtils.getInstance().getAudioService(this).stopBluetoothSco();
                RingUtils.getInstance().getAudioService(this).setBluetoothScoOn(false);
            }

        }

        v_internal_outgoing_layer.setVisibility(View.VISIBLE);
        InnerCallCustomProtocol.sendPadLandlineExitInnerCall();


        // After 800 ms the screen finishes, any queued offline check is dropped and "isRunning" is
        // cleared.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppendFile.outDataFile("hangUporCancelCall()===============结束界面" + "\n");
                Log.e(TAG, "hangUporCancelCall()===============结束界面");
                Log.e("dealARTByPhoneRet", "finish06");
                finish();
                callHandler.removeCallbacks(runnableReject);
                isFinishCall = true;
                editor.putBoolean("isRunning", false);
                editor.commit();
            }
        }, 800);

        // Cancels any pending retry and resets the shared retry count for the next call.
        timerCalling.cancel();
        callingTimes = 0;

    }

    /**
     * Posts the own user id and "1" for busy or "0" for idle to the call-status service; a
     * successful response is ignored.
     */
    public void updateCalling(boolean callStatus) {
        Map<String, Object> map = new HashMap<>();
        IInnerUsersServices service = RetrofitManager.getInstance().createService(IInnerUsersServices.class);
        map.put("userId", mMeUserEntity.getUserId() + "");
        map.put("callStatus", callStatus ? "1" : "0");
        TransformerHelper.switchSchedulers(service.updateCallStatus(map))
                .subscribe(new BaseObserver<ResponseEntity>() {
                    @Override
                    public void onSuccess(ResponseEntity responseEntity) {
                    }
                });
    }

    /**
     * 添加通话记录
     *
     * @param caller
     * @param calle
     * @param outIn
     * @param startTime
     * @param finishTime
     */
    public void addCallRecord(UserEntity caller, UserEntity calle, int outIn, long startTime, long finishTime) {
        Map<String, Object> map = new HashMap<>(6);
        IInnerUsersServices service = RetrofitManager.getInstance().createService(IInnerUsersServices.class);
        map.put("callFrom", caller.getImConnect());
        map.put("callTo", calle.getImConnect());
        map.put("IncomingOutgoing", outIn);
        map.put("callType", "0");
        map.put("startTime", String.valueOf(startTime));
        map.put("endTime", String.valueOf(finishTime));
        TransformerHelper.switchSchedulers(service.addCallAccount(map))
                .subscribe(new BaseObserver<ResponseEntity>() {
                    @Override
                    public void onSuccess(ResponseEntity responseEntity) {
                    }
                });
    }

    private Runnable runnableReject = new Runnable() {
        @Override
        public void run() {
            //对方已离线则挂断
            if (!isCalling()) {
                if (!isFinishCall && null != GenInnerUsersModel.getInstance().getInfo(uuid) && GenInnerUsersModel.getInstance().
                        getInfo(uuid).
                        getLogStatus() == 0) {
                    hangUporCancelCall(false);
                    Log.e("dealARTByPhoneRet", "finish15");
                }

            } else {
                // While talking, isFinishCall is already true from acceptCallingStart, so only the
                // offline status is checked here.
                if (null != GenInnerUsersModel.getInstance().getInfo(uuid) && GenInnerUsersModel.getInstance().
                        getInfo(uuid).
                        getLogStatus() == 0) {
                    hangUporCancelCall(false);
                    Log.e("dealARTByPhoneRet", "finish15");
                }
            }

        }
    };

    private void recovery() {
        // Ends the offline wait so online events stop triggering re-sends.
        isJudge = false;
        /**
         * 还原上线时间为0
         */
        Time = 0L;

    }

    /**
     * 传感器数值变更时执行
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        if (isNear(event)) {
            // Only below API 21 does the screen get covered here; newer devices rely on the
            // proximity wake lock from onCreate.
            if (Build.VERSION.SDK_INT < 21) {
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                //贴近时显示遮挡层
                v_call_sensor_layer.setVisibility(View.VISIBLE);
            }
        } else {
            if (Build.VERSION.SDK_INT < 21) {
                v_call_sensor_layer.setVisibility(View.GONE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

    }

    /**
     * 传感器刷新频率变更时执行
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * 判断手机是否靠近耳朵 只用判断一维 , 根据手机厂商和采用的传感器不同，最大值可能也不同
     */
    private boolean isNear(SensorEvent event) {
        // Reads the first distance value and adjusts the near threshold to the sensor's maximum
        // range.
        float distance = event.values[0];
        float max = event.sensor.getMaximumRange();
        // Maximum 1023 or more: near below 4.001, so 3.0 is near and 5.0 is far. Maximum 255 to
        // 1022: near only at 0 or less.
        if (max >= 1023.0f) {
            return distance < 4.001f;
        } else if (max >= 255.0f) {  //0 is Near;
            return distance <= 0f;
        } else {
            // Smaller sensors use the lesser of max and 4.001. With max 5.0, a reading of 0 is
            // near and 5.0 is far; with max 1.0, 0 is near and 1.0 is far.
            return distance < (max <= 4.001f ? max : 4.001f);
        }


    }

    @Override
    public void onUpdateView(int actionType) {

    }

    /**
     * Set by onKeyDown and setCallStatus; onDestroy uses it to put back lastVolume.
     */
    private AudioManager audioManager;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        }
        // Volume keys step STREAM_VOICE_CALL between 0 and 7 and mark the change as user-made, so
        // hang-up does not restore the saved music volume. The keys are consumed.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            changeVolumeByUser = true;
            // Volume down steps the call volume by one and stops at 0, so 3 becomes 2 and 0 stays
            // 0. Volume up stops at 7.
            int i = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            if (i > 0) {
                i--;
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, i, Integer.MIN_VALUE);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            changeVolumeByUser = true;
            int i = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            if (i < 7) {
                i++;
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, i, Integer.MIN_VALUE);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
            // The mute key is consumed and does nothing.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean isEventBusEnable() {
        // Returns true; handleEventMessage is this screen's subscriber method.
        return true;
    }

    @Override
    public void setTitleBar(TitleBarView titleBar) {
        // The title bar stays hidden on the call screen.
        titleBar.setStatusBarLightMode(false).setVisibility(View.GONE);
    }

    /**
     * Set only by the incoming-while-outgoing event; read in onDestroy.
     */
    private boolean inComingCall = false;


    private void releaseWakeLock() {
        // Exceptions from releasing the lock are ignored so onDestroy can finish.
        try {
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        } catch (Exception e) {

        }
    }

    private BroadcastReceiver mHomeKeyReceiver = new BroadcastReceiver() {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null) {
                    // The home key on a non-phone account keeps the call reachable through a
                    // floating overlay. On API 23 and later this needs the overlay permission, and
                    // API 26 and later also gets a notification.
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        if (null != mMeUserEntity && mMeUserEntity.getAccType() != 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (Settings.canDrawOverlays(ApplicationContext.getContext())) {
                                    mOverlayView = new OverlayView();
                                    mOverlayView.show(InternalOutgoingActivity.this, 3);
                                    mOverlayView.setClickListenter(overlaylistener);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        sendNotification(InternalOutgoingActivity.this);
                                    }
                                } else {
                                    // Without the permission, the overlay settings screen (request
                                    // 1003) opens only while an activity under a fixed package
                                    // prefix is on top; onActivityResult shows the overlay if it
                                    // is granted.
                                    if (AppManager.getTopActivity(ApplicationContext.getContext()) != null && AppManager.getTopActivity(ApplicationContext.getContext()).contains("com.privelor")) {
                                        Intent intent3 = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                                        startActivityForResult(intent3, 1003);
                                    }
                                }
                            } else {
                                // Below API 23 the overlay is shown without a permission check;
                                // onResume hides it when the screen returns.
                                mOverlayView = new OverlayView();
                                mOverlayView.show(InternalOutgoingActivity.this, 3);
                                mOverlayView.setClickListenter(overlaylistener);
                            }
                        }
                    }
                }
            }
        }
    };


}
