/*
 * Provides static calls around the IM SDK. requestPermissions asks for audio and storage
 * permissions, and for a signed-in user initIM then starts the SDK, logs in, connects and leaves
 * the audio manager idle. Many methods build a numbered AIMCustomProtocol and send it to the pad
 * uid stored under "pad_im_user", some with a string parameter; the transfer replies target a uid
 * given by the caller instead. startAudio and stopAudio move the audio manager between net and
 * idle modes, and destroy tears the connection down. Apart from the permission list, all state
 * lives in the SDK singletons, UserManager and preferences.
 */
package com.privelor.go7.manager;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.privelor.sign.manager.UserManager;
import com.bravolin.base.library.util.storage.PreferencesUtils;
import com.bravolin.businesslib.model.UserEntity;
import com.bravolin.sdk.AIMManager;
import com.bravolin.sdk.ARTAudioManager;
import com.bravolin.sdk.bean.AIMCustomProtocol;
import com.bravolin.sdk.event.AIMEventHelper;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class CommunicationManager {

    /**
     * Both permissions go into one RxPermissions request, whose single result is true only when
     * every permission in the list is granted.
     */
    private static String[] permissions = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * 申请权限 初始化SDK
     */
    public static void requestPermissions(final Activity activity) {
        RxPermissions rxPermissions = new RxPermissions(activity);
        rxPermissions.request(permissions).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                // Nothing is initialized when a permission is denied or no user is stored, because
                // initIM reads the user's IM connect id and token without checking for null.
                if (granted && UserManager.getUser() != null) {
                    // Both branches run initIM; on a connected mobile network it is followed by a
                    // UDP error event with code 203.
                    if (isMobileNet(activity)) {
                        initIM(activity);
                        AIMEventHelper.sendSendUDPErrorEvent(203);
                    } else {
                        initIM(activity);
                    }
                }
            }
        });
    }

    /**
     * 初始化即时通讯
     */
    public static void initIM(Activity activity) {
        // The SDK is initialized with the application context first. HTTP login and the server
        // connection then both use the current user's IM connect id and token. Finally audio
        // manager 0 is put in idle mode, where it stays until startAudio switches it.
        AIMManager.getInstance().initSDK(activity.getApplication(), 0);
        AIMManager.getInstance().loginHttp(UserManager.getUser().getImConnect(), UserManager.getUser().getToken());
        AIMManager.getInstance().connectIMServer(UserManager.getUser().getImConnect(), UserManager.getUser().getToken());
        AIMManager.getInstance().getARTAudioManager(0).setIdleMode();
    }

    /**
     * 初始化即时通讯
     */
    public static void initIMwithService(Service service) {
        // Same four steps as initIM, but the application comes from a Service, so it can run
        // without an activity; a signed-in user is still required.
        AIMManager.getInstance().initSDK(service.getApplication(), 0);
        AIMManager.getInstance().loginHttp(UserManager.getUser().getImConnect(), UserManager.getUser().getToken());
        AIMManager.getInstance().connectIMServer(UserManager.getUser().getImConnect(), UserManager.getUser().getToken());
        AIMManager.getInstance().getARTAudioManager(0).setIdleMode();
    }

    /**
     * 释放AIMSDK资源
     */
    public static void destroy() {
        // The disconnect uses the current user's IM connect id, so this must run while the user is
        // still stored. The audio SDK is released only when its isInit flag is set.
        AIMManager.getInstance().disconnectIMServer(UserManager.getUser().getImConnect());
        AIMManager.getInstance().releaseMobileIMSDK();
        if (ARTAudioManager.isInit) {
            ARTAudioManager.getInstance().releaseSDK();
        }
    }

    public static void destroy1() {
        // Releases only the IM SDK; it neither disconnects from the server nor releases the audio
        // SDK.
        AIMManager.getInstance().releaseMobileIMSDK();
    }

    /**
     * 设置静音
     */
    public static void setMute(boolean flag) {
        // Uses ARTAudioManager.getInstance(), not the getARTAudioManager(0) accessor that the
        // other audio methods here use.
        ARTAudioManager.getInstance().setInputMute(flag);
    }

    /**
     * 开启/关闭免提
     */
    public static void setHandsfree(String open) {
        // The on/off value travels as the string parameter of protocol 1040, addressed to the pad
        // uid.
        AIMManager.getInstance().sendAIMCustomProtocolMessage(
                new AIMCustomProtocol(1040).setRemoteUid(getPadImUser())
                        .setParam(open));
    }

    /**
     * 发送按键
     */
    public static void sendKeyText(String text) {
        AIMManager.getInstance().sendAIMCustomProtocolMessage(
                new AIMCustomProtocol(1042).setRemoteUid(getPadImUser())
                        .setParam(text));
    }

    /**
     * 获取拨号规则
     */
    public static void getDialRule(String text) {
        AIMManager.getInstance().sendAIMCustomProtocolMessage(
                new AIMCustomProtocol(1050).setRemoteUid(getPadImUser())
                        .setParam(text));
    }

    /**
     * 发送拨打电话
     */
    public static void sendOutgoing(String text) {
        AIMManager.getInstance().sendAIMCustomProtocolMessage(
                new AIMCustomProtocol(1009).setRemoteUid(getPadImUser())
                        .setParam(text));
    }

    /**
     * 发送应答指令
     */
    public static void sendAnswer() {
        // The answer command carries no parameter, unlike sendOutgoing, which passes the dialed
        // text.
        AIMManager.getInstance().sendAIMCustomProtocolMessage(
                new AIMCustomProtocol(1006).setRemoteUid(getPadImUser()));
    }

    /**
     * 开始语音通话
     */
    public static void startAudio(long fromUid, long proId) {
        // The sender's audio is accepted first, and only then is the manager switched to net mode.
        AIMManager.getInstance().getARTAudioManager(0).acceptRealTimeAudioAction(fromUid, proId);
        AIMManager.getInstance().getARTAudioManager(0).setNetMode();
    }

    /**
     * 停止语音通话
     */
    public static void stopAudio(long fromUid, long proId) {
        // Idle mode is set before hanging up, the reverse of the order used in startAudio.
        AIMManager.getInstance().getARTAudioManager(0).setIdleMode();
        AIMManager.getInstance().getARTAudioManager(0).hangupRealTimeAudioAction(fromUid, proId);
    }

    /**
     * 发送拒绝指令
     */
    public static void refuse() {
        AIMManager.getInstance().sendAIMCustomProtocolMessage(
                new AIMCustomProtocol(1007).setRemoteUid(getPadImUser()));
    }

    /**
     * 发送转接
     */
    public static void transfer(UserEntity userEntity, String number) {
        // Addressed to the target user's IM connect id. The parameter joins the number and that
        // user's relation pro id, e.g. number "8001" with pro id 7 gives "8001,7".
        AIMManager.getInstance().sendAIMCustomProtocolMessage(
                new AIMCustomProtocol(1001).setRemoteUid(userEntity.getImConnect())
                        .setParam(String.format("%s,%s", number, userEntity.getRelationProId())));
    }

    /**
     * 发送转接成功
     */
    public static void transferSuccess(String text) {
        AIMManager.getInstance().sendAIMCustomProtocolMessage(
                new AIMCustomProtocol(1004).setRemoteUid(getPadImUser())
                        .setParam(text));
    }

    /**
     * 转接接听
     */
    public static void transferAnswer(String fromUid) {
        // Sent back to the uid supplied by the caller rather than to the pad uid; transferCancel
        // and refuseTransfer follow the same pattern.
        AIMManager.getInstance().sendAIMCustomProtocolMessage(
                new AIMCustomProtocol(1002).setRemoteUid(fromUid));
    }

    /**
     * 转接接听子设备
     */
    public static void transferAnswerChild(String text) {
        // The child-device variants, this one and refuseTransferChild, go to the pad uid with a
        // text parameter instead of to a caller-given uid.
        AIMManager.getInstance().sendAIMCustomProtocolMessage(
                new AIMCustomProtocol(1014).setRemoteUid(getPadImUser())
                        .setParam(text));
    }

    /**
     * 转接取消
     */
    public static void transferCancel(String fromUid) {
        AIMManager.getInstance().sendAIMCustomProtocolMessage(
                new AIMCustomProtocol(1013).setRemoteUid(fromUid));
    }

    /**
     * 转接拒绝
     */
    public static void refuseTransfer(String fromUid) {
        AIMManager.getInstance().sendAIMCustomProtocolMessage(
                new AIMCustomProtocol(1003).setRemoteUid(fromUid));
    }

    /**
     * 转接拒绝子设备
     */
    public static void refuseTransferChild(String text) {
        AIMManager.getInstance().sendAIMCustomProtocolMessage(
                new AIMCustomProtocol(1015).setRemoteUid(getPadImUser())
                        .setParam(text));
    }

    /**
     * 暂停
     */
    public static void pause() {
        AIMManager.getInstance().sendAIMCustomProtocolMessage(
                new AIMCustomProtocol(1043).setRemoteUid(getPadImUser()));
    }

    /**
     * 发送flash指令
     */
    public static void flash() {
        AIMManager.getInstance().sendAIMCustomProtocolMessage(
                new AIMCustomProtocol(1044).setRemoteUid(getPadImUser()));
    }

    /**
     * 请求绑定
     */
    public static void requestBind() {
        // Reads the pad uid straight from preferences with the same key as getPadImUser. The
        // parameter is "userId,username(phone)", e.g. user 12 named "user" with phone 555 gives
        // "12,user(555)".
        AIMManager.getInstance().sendAIMCustomProtocolMessage(new AIMCustomProtocol(1030)
                .setRemoteUid(PreferencesUtils.getString("pad_im_user", null))
                .setParam(String.format("%s,%s(%s)", UserManager.getUser().getUserId(), UserManager.getUser().getUsername(), UserManager.getUser().getPhone()))
        );
    }

    /**
     * 请求解绑
     */
    public static void requestUnbind() {
        // The unbind parameter drops the user id, so the same user gives "user(555)".
        AIMManager.getInstance().sendAIMCustomProtocolMessage(new AIMCustomProtocol(1034)
                .setRemoteUid(PreferencesUtils.getString("pad_im_user", null))
                .setParam(String.format("%s(%s)", UserManager.getUser().getUsername(), UserManager.getUser().getPhone()))
        );
    }

    /**
     * 请求屏幕图像
     */
    public static void requestScreen() {
        // Screen requests use protocol 2001 and carry no parameter.
        AIMManager.getInstance().sendAIMCustomProtocolMessage(new AIMCustomProtocol(2001)
                .setRemoteUid(getPadImUser()));
    }

    /**
     * 获取pad im uid
     */
    private static String getPadImUser() {
        // Passes null as the fallback. HandsfreePresenter reads the same key but passes an empty
        // string instead.
        return PreferencesUtils.getString("pad_im_user", null);
    }

    /**
     * 判断当前网络是否是蜂窝网络
     */
    public static boolean isMobileNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo for TYPE_MOBILE returns null on devices without a mobile network type,
        // which is why null is checked before isConnected.
        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // True only when mobile network info exists and reports connected; every other case falls
        // through to false.
        if (ni != null && ni.isConnected()) {
            return true;
        }
        return false;
    }
}
