/*
 * A single shared audio and AV-call controller. It wraps SmartSound for playback and recording by
 * usage code, an AudioUsbDock for routing and preparation, and P2PController for AV server login
 * and realtime audio calls. initSDK creates SmartSound once, sets the AV host, starts the P2P
 * network, fetches the dock, prepares audio and swaps in fresh listeners. Most SmartSound and dock
 * wrappers quietly do nothing or return -1, null or false when their object is missing. The static
 * isInit flag tells callers whether initSDK has run since the last release. The play mode chosen
 * at init decides whether the dock is prepared and destroyed around each call.
 */
package com.bravolin.sdk;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;

import com.privelor.smartchannel.sound.SmartSound;
import com.privelor.smartchannel.sound.SmartSoundParameter;
import com.privelor.smartchannel.sound.SmartSoundReceiver;
import com.bravolin.sdk.av.listener.ARTLoginEventListener;
import com.bravolin.sdk.av.listener.ARTReceiveEventListener;
import com.vc.audio.AudioUsbDock;
import com.vc.core.P2PController;
import com.vc.core.VcConstants;

import net.renvovan.rainbowav.sdk.AccountManager;
import net.renvovan.rainbowav.sdk.util.NetworkUtil;

/**
 * AV控制类，音频
 */
public class ARTAudioManager implements SmartSoundParameter {

    public static final String TAG = "AuraIMSdk:1.0.92-SNAPSHOT " + ARTAudioManager.class.getSimpleName();
    private static ARTAudioManager self;
    /**
     * Set by initSDK and cleared by both release methods, and also when getInstance creates the
     * instance. AIMManager reads it to decide whether to initialize.
     */
    public static boolean isInit = false;

    private ARTAudioManager() {

    }


    public static ARTAudioManager getInstance() {
        if (self == null) {
            self = new ARTAudioManager();
            isInit = false;
        }
        return self;
    }

    private Context mContext;
    private SmartSound mSmartSound;
    private AudioUsbDock mAudioController;
    private ARTReceiveEventListener mReceviceListener;
    private ARTLoginEventListener mLoginListener;
    /**
     * Holds the last mute value actually applied; it changes only when a local audio object
     * exists.
     */
    private boolean mInputMute = false;
    /**
     * The playMode given to initSDK. When it is 0, the dock is prepared before each call starts
     * and destroyed after a reject, cancel or hangup.
     */
    private int switchModeNum = 1;

    public void initSDK(Context context, int playMode) {
        // The second argument is the play mode; videoAudio defaults to 0.
        initSDK(context, 0, playMode);
    }

    /**
     * 初始化网络.
     *
     * @param context
     */
    public void initSDK(Context context, int videoAudio, int playMode) {
        mContext = context;
        isInit = true;
        // SmartSound is created only once; neither release method nulls it, so a later initSDK
        // reuses it.
        if (mSmartSound == null)
            mSmartSound = SmartSound.create(context);
        // The go7.avHost system property overrides the Const AV address.
        VcConstants.SERVER_IP = System.getProperty("go7.avHost", Const.AV_SERVER_IP);

        // 初始化网络.
        P2PController.getInstance().initNet(context);
        // The dock must be fetched before setPrepare, which does nothing while mAudioController is
        // null.
        mAudioController = AudioUsbDock.get();

        switchModeNum = playMode;
        // videoAudio goes in as recordMode, which setPrepare hands to setAudioPlayMode.
        setPrepare(context,playMode,videoAudio);

        // The old receive listener is unregistered before it is replaced, so repeated initSDK
        // calls leave only the newest one registered. On the first call the field is still null.
        P2PController.getInstance().unRegistryRequestEventListener(mReceviceListener);
        mReceviceListener = new ARTReceiveEventListener();
        mLoginListener = new ARTLoginEventListener();

        P2PController.getInstance().registryRequestEventListener(mReceviceListener);
        P2PController.getInstance().setLoginEventListener(mLoginListener);
    }

    /**
     * 初始化音频
     * @param context
     * @param playMode
     * @param recordMode
     */
    public void setPrepare(Context context,int playMode, int recordMode) {
        if (mAudioController != null) {
            mAudioController.setAudioPlayMode(recordMode);
            // prepare receives the mContext stored by initSDK.
            mAudioController.prepare(mContext,playMode);
        }
    }
    public void stopAudioIdle() {
        // There is no null check here, so this needs a dock fetched by initSDK and not yet
        // released.
        mAudioController.stopAudioIdle();
    }
    public void uninitDock() {
        if (mAudioController != null)
            mAudioController.uninitDock();
    }

    /**
     * 释放网络、与AV服务器的连接、登出
     */
    public void releaseSDK() {
        // Listeners are detached and the user is logged out before P2PController is uninitialized.
        // Only then is the dock destroyed and dropped.
        P2PController.getInstance().setLoginEventListener(null);
        P2PController.getInstance().unRegistryRequestEventListener(mReceviceListener);


        logoutAVServer();
        P2PController.getInstance().uinit();

        this.releasesController();

        mAudioController = null;
        mContext = null;
        this.unregisterReceiver();
        isInit = false;
    }

    /**
     * 释放网络、与AV服务器的连接，不登出
     */
    public void releaseSDK1() {
        // The same teardown as releaseSDK, but without logoutAVServer, so AccountManager.myAccount
        // keeps its value.
        P2PController.getInstance().setLoginEventListener(null);
        P2PController.getInstance().unRegistryRequestEventListener(mReceviceListener);
        P2PController.getInstance().uinit();

        this.releasesController();

        mAudioController = null;
        mContext = null;
        this.unregisterReceiver();
        isInit = false;

    }

    /**
     * 释放音频控制器
     */
    public void releasesController() {
        if (mAudioController != null)
            mAudioController.destory();
    }

    /**
     * Return codes: -1 means no context or no network, -2 a null userId, -3 a non-numeric userId.
     * Otherwise userLogin's result is returned directly. For example, "abc" gives -3 after
     * initAudio runs, while "1001" returns userLogin(1001, "key") at once.
     */
    public int loginAVServer(String userId) {
        if (mContext == null) {
            return -1;
        }
        int result = -1;
        if (NetworkUtil.isNetSupport(mContext)) {
            if (userId != null) {
                result = -3;
                try {
                    long ak = Long.parseLong(userId);
                    return result = P2PController.getInstance().userLogin(ak, "key");
                } catch (NumberFormatException e) {

                }
            } else {
                result = -2;
            }
        }
        // Reached only on the -1, -2 and -3 paths, because a parsed id returns from inside the
        // try.
        if (result != 0) {
            initAudio();
        }
        return result;
    }
    public void initAudio() {
        P2PController.getInstance().initAudio();
    }
    public void logoutAVServer() {
        // A value of 0 means no account is logged in. Resetting it after logout makes a second
        // call do nothing.
        if (AccountManager.myAccount != 0) {
            P2PController.getInstance().userLogOut(AccountManager.myAccount);
            AccountManager.myAccount = 0;
        }
    }

    /**
     * 请求   实时音频   发起方调用此方法
     *
     * @param fromUserId
     * @param remoteId
     */
    public int requestRealTimeAudioAction(long fromUserId, String remoteId) {
        if(switchModeNum == 0)
            this.setPrepare(mContext,0,0);
        // remoteId must be a decimal long; otherwise Long.parseLong throws NumberFormatException
        // to the caller.
        long remoteUserId = Long.parseLong(remoteId);
        return P2PController.getInstance().requestAction(fromUserId, remoteUserId, NetworkUtil.getApn(mContext), 1);
    }

    public int acceptRealTimeAudioAction(long fromUserId, long remoteId) {
        if(switchModeNum == 0)
            this.setPrepare(mContext,0,0);
        // Accept and reject use the same receiveAction call, differing only in the last argument:
        // 0 for accept, 1 for reject.
        return P2PController.getInstance().receiveAction(fromUserId, remoteId,
                NetworkUtil.getApn(mContext), 1, 0);
    }

    public void rejectRealTimeAudioAction(long fromUserId, long remoteId) {
        P2PController.getInstance().receiveAction(fromUserId, remoteId,
                NetworkUtil.getApn(mContext), 1, 1);
        // Reject, cancel and hangup destroy the dock in mode 0 only after the P2P call has been
        // made.
        if(switchModeNum == 0)
            this.releasesController();
    }

    public void cancelRealTimeAudioAction(long fromUserId, long remoteId) {
        P2PController.getInstance().cancelAction(fromUserId, remoteId, 1);
        if(switchModeNum == 0)
            this.releasesController();
    }

    public void hangupRealTimeAudioAction(long localNum, long remoteNum) {
        P2PController.getInstance().closeAction(localNum, remoteNum, 1);
        if(switchModeNum == 0)
            this.releasesController();
    }



    public boolean isNoAudio() {
        // True whenever initSDK has never created SmartSound.
        return mSmartSound == null;
    }

    public int getTrackValue(int track, int code) {

        if (mSmartSound != null)
            return mSmartSound.getTrackValue(track, code);
        return -1;
    }

    public AudioAttributes getPlayerAttributes(int usage) {
        if (mSmartSound != null)
            return mSmartSound.getPlayerAttributes(usage);
        return null;
    }

    /**
     * 播放音频.
     *
     * @param usage
     * @param sound
     * @return
     */
    public MediaPlayer speakRes(int usage, int sound) {
        if (mSmartSound != null)
            return mSmartSound.speakRes(usage, sound);
        return null;
    }

    public MediaPlayer speakToPhone(int sound) {
        // Usage 4 is the same one used by startUsbPlay and soundDataToPhone.
        return speakRes(4, sound);
    }

    public boolean isHandsetMode() {
        if (mSmartSound != null)
            return mSmartSound.isHandsetMode();
        return false;
    }

    public void setHandsetMode(boolean handsetMode) {
        if (mSmartSound != null)
            mSmartSound.setHandsetMode(handsetMode);
    }

    public void setStopUsbRecorder() {
        if (mAudioController != null) {
            mAudioController.setStopUsbRecorder();
        }
    }

    public void setStopUsbPlayer() {
        if (mAudioController != null) {
            mAudioController.setStopUsbPlayer();
        }
    }

    public void setStartUsbPlayer() {
        if (mAudioController != null) {
            mAudioController.setStartUsbPlayer();
        }
    }

    public void setStartUsbRecord() {
        if (mAudioController != null) {
            mAudioController.setStartUsbRecord();
        }
    }

    public void startMainRecord() {
        // The start and stop wrappers map main record, main play, USB record and USB play to
        // usages 1 to 4, which are shared by open and close.
        open(1);
    }

    public void startMainPlay() {
        open(2);
    }

    public void startUsbRecord() {
        open(3);
    }

    public void startUsbPlay() {
        open(4);
    }


    public void open(int usage) {
        if (mSmartSound != null)
            mSmartSound.open(usage);
    }

    public void stopMainRecord() {
        close(1);
    }

    public void stopMainPlay() {
        close(2);
    }

    public void stopUsbRecord() {
        close(3);
    }

    public void stopUsbPlay() {
        close(4);
    }

    public void close(int usage) {
        if (mSmartSound != null)
            mSmartSound.close(usage);
    }

    public int soundDataToPhone(byte[] bytes, int off, int len) {
        return writeToPlayer(4, bytes, off, len);
    }

    public void soundDataToPhone(byte[] bytes) {
        writeToPlayer(4, bytes);
    }

    public int writeToPlayer(int usage, byte[] bytes, int off, int len) {
        if (mSmartSound != null)
            return mSmartSound.writeToPlayer(usage, bytes, off, len);
        return -1;
    }

    public boolean writeToPlayer(int usage, byte[] bytes) {
        // Writes the whole array and returns false on a negative count or when SmartSound is
        // missing. A null array throws NullPointerException.
        return writeToPlayer(usage, bytes, 0, bytes.length) >= 0;
    }

    /**
     * 设置监听器.
     *
     * @param rcver
     * @return
     */
    public boolean registerReceiver(SmartSoundReceiver rcver) {
        if (mSmartSound != null)
            return mSmartSound.registerReceiver(rcver);
        return false;
    }

    public void unregisterReceiver() {
        if (mSmartSound != null)
            mSmartSound.unregisterReceiver();
    }

    public void setLocalMode() {
        // The route setters dereference mAudioController without a check, so they need initSDK to
        // have run with no release since.
        mAudioController.setRoute(2);
    }

    public void setRemoteMode() {
        mAudioController.setRoute(1);
    }

    public void setNetMode() {
        mAudioController.setRoute(3);
    }

    public void setIdleMode() {
        mAudioController.setRoute(4);
    }

    @Override
    protected void finalize() throws Throwable {
        // Drops any registered SmartSound receiver when the object is finalized.
        this.unregisterReceiver();
        super.finalize();
    }

    public static final boolean checkSound(int sound) {
        return SmartSound.checkSound(sound);
    }

    public static final boolean checkTrackName(int trackName) {
        return SmartSound.checkTrackName(trackName);
    }

    /**
     * 设置为静音
     */
    public void setInputMute(boolean mute) {
        // Mute is applied only when a local audio object exists; otherwise mInputMute keeps its
        // earlier value.
        if (null != mAudioController && null != mAudioController.getLocalAudio()) {
            mAudioController.getLocalAudio().setAudioInputMute(mute);
            mInputMute = mute;
        }
    }

    /**
     * 是否静音状态
     *
     * @return boolean
     */
    public boolean isInputMute() {
        return mInputMute;
    }
}
