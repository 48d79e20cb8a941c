/*
 * A single shared entry point for an IM SDK. initSDK points MobileIMSDK's ClientCoreSDK at a
 * server, attaches event listeners once and initializes the audio manager. Registration, HTTP
 * login, IM connect and disconnect, and text and custom-protocol sends are each handed to an async
 * task. The synchronous custom send is the exception: it runs in the caller's thread and reads the
 * shared local user entity. The Application stored by initSDK is passed to the connect task and to
 * the synchronous send, so it is null until initSDK has run. releaseSDK tears down the IM side
 * first and then the audio side.
 */
package com.bravolin.sdk;

import android.app.Application;

import com.bravolin.sdk.bean.AIMCustomProtocol;
import com.bravolin.sdk.bean.UserRegister;
import com.bravolin.sdk.listener.AIMBaseEventListener;
import com.bravolin.sdk.listener.AIMChatTransDataEventListener;
import com.bravolin.sdk.listener.AIMMessageQoSEventImpl;
import com.bravolin.sdk.listener.IReceiveRemoteVoiceDataCallBack;
import com.bravolin.sdk.rainbowchat.utils.MessageHelper;
import com.bravolin.sdk.task.ConnectAndInitIMAsyncTask;
import com.bravolin.sdk.task.DisconnectIMServerAsyncTask;
import com.bravolin.sdk.task.LoginHttpAsyncTask;
import com.bravolin.sdk.task.RegisterSubmitAsyncTask;
import com.bravolin.sdk.task.SendCustomProtocolAsyncTask;
import com.bravolin.sdk.task.SendTextMessageAsyncTask;
import com.x52im.rainbowchat.http.logic.dto.RosterElementEntity;
import com.x52im.rainbowchat.im.dto.MsgBody4Friend;

import net.openmob.mobileimsdk.android.ClientCoreSDK;
import net.openmob.mobileimsdk.android.conf.ConfigEntity;
import net.openmob.mobileimsdk.server.protocal.Protocal;

/**
 * IM管理类,单例
 */
public class AIMManager {

    public static final String TAG = "AuraIMSdk:1.0.92-SNAPSHOT ";

    private static AIMManager self = null;
    private Application mApplication;
    private RosterElementEntity localUserInfo = null;
    private AIMBaseEventListener mIMEventListener = null;
    private AIMChatTransDataEventListener mIMChatEventListener = null;
    private AIMMessageQoSEventImpl mAIMMessageQoSEvent = null;
    /**
     * Guards initMobileIMSDK so that ClientCoreSDK.init and listener setup run once, until
     * releaseMobileIMSDK clears the flag.
     */
    private boolean _init = false;

    private AIMManager() {
        super();
    }

    public static AIMManager newInstance() {
        return null;
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AIMManager getInstance() {
        if (self == null) {
            self = new AIMManager();
        }
        return self;
    }

    /**
     * 初始化
     * @param application
     * @param arttype 音频切换模式
     */
    public void initSDK(Application application, int arttype) {
        // Delegates with playMode 0.
        initSDK(application,0,arttype);
    }

    /**
    * 初始化
    * @param application
    * @param playMode
    * @param arttype 音频切换模式
    */
    public void initSDK(Application application,int playMode, int arttype) {
        mApplication = application;
        // The system properties go7.imHost and go7.imPort override the Const defaults.
        // Integer.getInteger falls back to the default when the property is absent or is not an
        // integer.
        ConfigEntity.serverIP = System.getProperty("go7.imHost", Const.IM_SERVER_IP);
        ConfigEntity.serverUDPPort = Integer.getInteger("go7.imPort", Const.IM_SERVER_PORT);
        // mApplication must already be assigned at this point, because initMobileIMSDK passes it
        // to ClientCoreSDK.init. The IM side is set up before audio.
        initMobileIMSDK();
        ARTAudioManager.getInstance().initSDK(mApplication,playMode,arttype);
    }

    public void changUserInfo(UserRegister ur) {

    }

    /**
     * 初始化音频
     * @param context
     * @param playMode
     */
    public void setPrepare(Application context,int playMode) {
        // recordMode is always 0 on this path.
        ARTAudioManager.getInstance().setPrepare(context,playMode,0);
    }
    /**
     * 释放音频控制器
     */
    public void releasesController() {
        ARTAudioManager.getInstance().releasesController();
    }

    public void initMobileIMSDK() {
        if (!_init) {
            // 记录"当前用户"
            localUserInfo = new RosterElementEntity();

            // 设置用于监听"监听聊天消息事件"的监听器对象
            mIMEventListener = new AIMBaseEventListener();
            mIMChatEventListener = new AIMChatTransDataEventListener();
            mAIMMessageQoSEvent = new AIMMessageQoSEventImpl();
            // 初始化sdk
            ClientCoreSDK.getInstance().init(mApplication);
            // Each listener is a fresh object created just above, and it replaces whatever
            // ClientCoreSDK held before.
            ClientCoreSDK.getInstance().setChatBaseEvent(mIMEventListener);
            ClientCoreSDK.getInstance().setChatTransDataEvent(mIMChatEventListener);
            ClientCoreSDK.getInstance().setMessageQoSEvent(mAIMMessageQoSEvent);

            // Set only after every setup step, so a repeated call skips the whole block.
            _init = true;
        }
    }

    public void releaseMobileIMSDK() {
        // ClientCoreSDK is released before the flag is reset and the listeners are cleared, so a
        // later initMobileIMSDK rebuilds the user entity, the listeners and the SDK state.
        ClientCoreSDK.getInstance().release();
        resetInitFlag();

        ClientCoreSDK.getInstance().setChatBaseEvent(null);
        ClientCoreSDK.getInstance().setChatTransDataEvent(null);
        ClientCoreSDK.getInstance().setMessageQoSEvent(null);
        localUserInfo = null;
        mIMEventListener = null;
        mIMChatEventListener =null;
    }

    private void resetInitFlag() {
        _init = false;
    }

    public void releaseSDK() {
        // The IM side is released first, then the audio manager.
        releaseMobileIMSDK();
        ARTAudioManager.getInstance().releaseSDK();
    }

    /**
     * 注册
     */
    public void registerUser(UserRegister ur) {
        // Returns as soon as the task has started; no outcome is reported to the caller.
        new RegisterSubmitAsyncTask().execute(ur);
    }

    public void registerUser(String userName, String psw) {
        // The account name doubles as the nickname, and sex is always set to "1".
        UserRegister ur = new UserRegister();
        ur.setNickname(userName);
        ur.setUser_account(userName);
        ur.setUser_psw(psw);
        ur.setUser_sex("1");
        registerUser(ur);
    }

    /**
     * 获取音频管理类，未初始化时先初始化
     * @return
     * @param playMode 音频切换模式
      */
    public ARTAudioManager getARTAudioManager(int playMode)
    {
        // If audio is already initialized, the existing manager is returned and playMode is
        // ignored. Otherwise it is initialized with the stored Application, which is null before
        // initSDK.
        if(ARTAudioManager.isInit)
            return ARTAudioManager.getInstance();
        ARTAudioManager.getInstance().initSDK(mApplication,playMode);
        return ARTAudioManager.getInstance();
    }


    //------------------认证接口-----------------------------
    /**
     * 登录
     *
     * @param account
     * @param psw
     */
    public void loginHttp(String account, String psw) {
        // Account and password reach the task as a two-element array in that order.
        new LoginHttpAsyncTask().execute(new String[]{account, psw});
    }

    //-IM连接接口-----------------------------------------------------
    /**
     * 登录IM服务器
     *
     * @param userId
     * @param imei
     */
    public void connectIMServer(String userId, String imei) {
        // Uses the Application stored by initSDK.
        new  ConnectAndInitIMAsyncTask(mApplication,userId,imei).execute();
    }

    public void initAudio(String param) {
        ARTAudioManager.getInstance().initAudio();
    }

    /**
     * 登出
     *
     * @param param userid
     */
    public void disconnectIMServer(String param) {
        // Starts the IM disconnect task and then logs out of the AV server immediately, without
        // waiting for the task.
        new DisconnectIMServerAsyncTask().execute();
        ARTAudioManager.getInstance().logoutAVServer();
    }

    /**
     * 发送消息
     *
     * @param remoteUid
     * @param message 发送的内容
     */
    public void sendAIMText(String remoteUid, String message) {
        // Returns right after the task starts.
        new SendTextMessageAsyncTask(remoteUid, message).execute();
    }


    /**
     * 发送自定义协议的私密消息
     *
     * @param protocol
     */
    public void sendAIMCustomProtocolMessage(AIMCustomProtocol protocol) {
        SendCustomProtocolAsyncTask customAsync = new SendCustomProtocolAsyncTask(protocol);
        // Unlike sendAIMCustomProtocolMessageCopy, this path returns no status code.
        customAsync.execute();

    }

    /**
     * 发送自定义消息
     *
     * @param protocol
     * @return QoS返回，或者状态码
     */
    public synchronized int sendAIMCustomProtocolMessageCopy(AIMCustomProtocol protocol) {
        // Synchronized on the manager, so concurrent sends through here are serialized. A null
        // protocol returns -1 and nothing is sent.
        if (protocol == null) {
            return -1;
        }
        // 构造本次消息的body对象（即：消息内容）
        MsgBody4Friend bodyFriend = MsgBody4Friend.constructFriendChatMsgBody(
                getInstance().getLocalUserInfo().getUser_uid()
                , protocol.getRemoteUid()
                , AIMCustomProtocol.toJson(protocol)
                ,10008// 自定义协议消息的content-type
        );

        // 生成指纹唯一ID
        String fingerPrint = Protocal.genFingerPrint();

        // The sender uid comes from getLocalUserInfo, which supplies an empty entity if none is
        // set. The protocol is sent as JSON under content type 10008 with a freshly generated
        // fingerprint. The returned value is exactly what MessageHelper.sendChatMessage reports.
        return MessageHelper.sendChatMessage(getInstance().getApplication()
                , protocol.getRemoteUid()
                , bodyFriend
                , fingerPrint);

    }

    public void requestRealtimeVoice(String userid) {
    }

    public void sendRealtimeVoiceData(byte[] data) {
    }

    public void setRealtimeVoiceRemoteDataListener(final IReceiveRemoteVoiceDataCallBack callback) {
    }
    public RosterElementEntity getLocalUserInfo() {
        // Lazily creates an empty entity, so this never returns null, even after
        // releaseMobileIMSDK has cleared the field.
        if (localUserInfo == null) {
            localUserInfo = new RosterElementEntity();
        }
        return localUserInfo;
    }

    public void setLocalUserInfo(RosterElementEntity mLocalUserInfo) {
        this.localUserInfo = mLocalUserInfo;
    }

    public Application getApplication() {
        return mApplication;
    }
    public String getString(int id){
        // Returns the literal text "null", not a null reference, when no Application has been
        // stored.
        if(mApplication!=null)
            return mApplication.getString(id);
        return "null";
    }
}
