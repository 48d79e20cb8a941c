/*
 * Defines the integer codes for inner-call messages and static helpers that send them. The
 * AIM_TYPE codes are custom protocol types: each AIM helper builds an AIMCustomProtocol with the
 * type, the local and remote uid and an optional or fixed param, then hands it to the AIMManager
 * singleton. Several 60000-range codes are instead posted as GenEvent ids on the default EventBus;
 * the pad–handset helpers put "localRelationProId,remoteRelationProId" in the param, which
 * parsePadHandsetParam can split back. The enter and exit helpers update InnerCallArouteService's
 * status flag before posting the status event. The class itself holds no state.
 */
package com.bravolin.internalcall.bean;

import android.text.TextUtils;

import com.bravolin.businesslib.model.GenEvent;
import com.bravolin.businesslib.model.UserEntity;
import com.bravolin.internalcall.InnerCallArouteService;
import com.bravolin.sdk.AIMManager;
import com.bravolin.sdk.bean.AIMCustomProtocol;

import org.greenrobot.eventbus.EventBus;

/**
 * 自定义消息协议类
 */
public final class InnerCallCustomProtocol {

    //请求内部通话类型
    public static final int AIM_TYPE_REQUEST_AUDIO_TO_FRIEND = 1011;

    //取消内部呼叫类型 请求方在拨打状态点击取消后，对被请求方发送此消息
    public static final int AIM_TYPE_CANCEL_AUDIO_FROM_REQUEST = 1089;

    //拒绝内部通话类型 被请求方对请求方发送此消息，请求方收到此消息后若正处于内部通话中，则关闭语音通道并退出内部通话
    public static final int AIM_TYPE_REJECT_AUDIO_BY_FRIEND = 1012;

    // 接受内部呼叫类型 被请求方同意请求，收到此消息后请求方请求的对应内部语音通道将被打开并进入内部通话
    public static final int AIM_TYPE_ACCEPT_HANDSET_INNER_CALL = 1090;

    //通知主动呼叫方（呼叫手柄）已进入内部通话中
    public static final int AIM_TYPE_CALLING_NOTICETION = 1046;

    // 通知已经进入内部的权限好友，停止循环呼叫
    public static final int AIM_TYPE_NOTIFY_FRIEND_STOP_REPEAT = 1091;

    /**
     * 大屏桌面信息发生变化的协议
     * param:exiInnerCaller 转开门时需要在应答的背屏上显示的 exiInnerCaller字段；wsLanHandset 无线手柄数量；isExiInnerCalling是否通话中
     */
    public static final int AIM_TYPE_PAD_TABLE_STATUS_CHANG = 1087;

    /**
     * 身份发生变化的(修改昵称、修改头像、修改静音等)，通知家人刷新
     */
    public static final int AIM_TYPE_USER_STATUS_CHANG = 1088;

    //好友离线状态协议
    public static final int AIM_TYPE_EVENT_USER_OFLINE = 2051;

    //好友在线状态协议
    public static final int AIM_TYPE_EVENT_USET_ONLINE = 2050;

    //好友内网在线状态协议
    public static final int AIM_TYPE_EVENT_USET_INTRANET_ONLINE = 2052;


    //菜单ID
    public static final int CALL_LOG_INNERCALL = 294;
    /**
     * 主动呼叫开始(内部主动呼叫)
     */
    public static final int REFRESH_INTERFACE = 291;

    /**
     * 被请求状态信息发生变化的(拨打、接听、挂断)
     */
    public static final int INNER_CALL_EVENT_ID_HANGUP = 288;
    public static final int EXTENSION_INNER_CALL_FOR_CALLED_OFFLINE = 293;

    /**
     * 手柄呼叫手柄开始
     */
    public static final int INNER_CALL_HANDSET_PAD_CALL = 61010;

    /**
     * 手柄拒绝所有呼叫
     */
    public static final int INNER_CALL_HANDSET_PAD_REJECT = 61011;

    /**
     * 手柄接听来电
     */
    public static final int INNER_CALL_HANDSET_PAD_ACCEPT = 61012;

    /**
     * 手柄取消所有呼叫
     */
    public static final int INNER_CALL_HANDSET_PAD_CANCEL = 61013;

    /**
     * 手柄挂断所有通话
     */
    public static final int INNER_CALL_HANDSET_PAD_HANGUP = 61014;

    /**
     * 手柄收到平板被呼叫开始
     */
    public static final int INNER_CALL_PAD_HANDSET_CALL = 60010;

    /**
     * 手柄收到平板拒绝所有呼叫
     */
    public static final int INNER_CALL_PAD_HANDSET_REJECT = 60011;

    /**
     * 手柄收到平板接听来电
     */
    public static final int INNER_CALL_PAD_HANDSET_ACCEPT = 60012;

    /**
     * 手柄收到平板取消所有呼叫
     */
    public static final int INNER_CALL_PAD_HANDSET_CANCEL = 60013;

    /**
     * 手柄收到平板挂断所有通话
     */
    public static final int INNER_CALL_PAD_HANDSET_HANGUP = 60014;

    /**
     * 手柄收到平板隐藏点击菜单
     */
    public static final int INNER_CALL_ISSUB_REFCALLING = 61007;

    /**
     * 通知内部通话状态改变事件
     */
    public static final int NOTIF_INNER_CALL_STATUS = 60018;

    /**
     * 通知平板内通设备状态有变化 param为json数组，包含列表和离线设备
     */
    public static final int NOTIF_INNER_CALL_DEVICE_CHANGE = 61019;

    /**
     * 属性值
     */
    interface Key {
        /**
         * The interface has no access modifier, so this key is visible only inside this package
         * even though interface fields are implicitly public static final.
         */
        String INTERNAL_OUTGOING_TYPE = "internal_outgoing_type";
    }

    /**
     * 发送请求语音通话消息指令
     */
    public static void sendRequestAudioCallMessage(String localUid, String remoteUid, String extraParam) {
        AIMCustomProtocol mAIMCustomProtocol = new AIMCustomProtocol(AIM_TYPE_REQUEST_AUDIO_TO_FRIEND).setMyUid(localUid).setRemoteUid(remoteUid);
        // A null extraParam skips setParam, so the message keeps whatever param AIMCustomProtocol
        // starts with; an empty string is not null and is still set.
        if (extraParam != null) {
            mAIMCustomProtocol.setParam(extraParam);
        }
        // The method returns void, so nothing about delivery reaches the caller.
        AIMManager.getInstance().sendAIMCustomProtocolMessage(mAIMCustomProtocol);
    }

    /**
     * 发送取消语音通话消息指令
     */
    public static void sendCancelAudioCallMessage(String localUid, String remoteUid, String extraParam) {
        AIMCustomProtocol mAIMCustomProtocol = new AIMCustomProtocol(AIM_TYPE_CANCEL_AUDIO_FROM_REQUEST).setMyUid(localUid).setRemoteUid(remoteUid);
        if (extraParam != null) {
            mAIMCustomProtocol.setParam(extraParam);
        }
        AIMManager.getInstance().sendAIMCustomProtocolMessage(mAIMCustomProtocol);
    }

    /***
     * 发送拒绝语音通话消息指令
     */
    public static void sendRejectAudioCallMessage(String localUid, String remoteUid, String extraParam) {
        AIMCustomProtocol mAIMCustomProtocol = new AIMCustomProtocol(AIM_TYPE_REJECT_AUDIO_BY_FRIEND).setMyUid(localUid).setRemoteUid(remoteUid);
        if (extraParam != null) {
            mAIMCustomProtocol.setParam(extraParam);
        }
        AIMManager.getInstance().sendAIMCustomProtocolMessage(mAIMCustomProtocol);
    }

    /**
     * Reuses the reject type (1012); the only difference from sendRejectAudioCallMessage with a
     * null extra param is the fixed param "1", so receivers can tell busy from a plain reject only
     * by that param.
     */
    public static void sendHandsetBusyMessage(String localUid, String remoteUid) {
        AIMCustomProtocol mAIMCustomProtocol = new AIMCustomProtocol(AIM_TYPE_REJECT_AUDIO_BY_FRIEND).setMyUid(localUid).setRemoteUid(remoteUid).setParam("1");
        AIMManager.getInstance().sendAIMCustomProtocolMessage(mAIMCustomProtocol);
    }

    /**
     * 发送接受语音通话消息指令
     */
    public static void sendAcceptPadHandsetAudioCallMessage(String localUid, String remoteUid, String extraParam) {
        // Sends type 1090, AIM_TYPE_ACCEPT_HANDSET_INNER_CALL, the accept code for the request
        // sent by sendRequestAudioCallMessage.
        AIMCustomProtocol mAIMCustomProtocol = new AIMCustomProtocol(AIM_TYPE_ACCEPT_HANDSET_INNER_CALL).setMyUid(localUid).setRemoteUid(remoteUid);
        if (extraParam != null) {
            mAIMCustomProtocol.setParam(extraParam);
        }
        AIMManager.getInstance().sendAIMCustomProtocolMessage(mAIMCustomProtocol);
    }

    /***
     * 解析通话的参数
     */
    public static String[] parsePadHandsetParam(String ipParam) {
        // Null or empty input leaves this null, so callers get null rather than an empty array and
        // must check for it.
        String[] ips = null;
        if (!TextUtils.isEmpty(ipParam)) {
            // One trailing comma is cut first: "a,b," becomes "a,b" and splits to ["a","b"]. For
            // input "," the cut leaves "", which splits to [""], one empty string rather than an
            // empty array. Inner empty fields stay, so "a,,b" gives ["a","","b"].
            if (ipParam.charAt(ipParam.length() - 1) == ',') {
                ips = ipParam.substring(0, ipParam.length() - 1).split(",");
            } else {
                ips = ipParam.split(",");
            }
        }
        return ips;
    }

    /***
     * 发送平板呼叫手柄开始的指令
     */
    public static void sendPadLandlineCallHandset(UserEntity localEntity, UserEntity remoteEntity) {
        // The param puts the local entity's relation id first and the remote one second, the order
        // parsePadHandsetParam returns them in; the same layout is used by the four helpers below.
        EventBus.getDefault().post(new GenEvent(INNER_CALL_PAD_HANDSET_CALL).setParam(localEntity.getRelationProId() + "," + remoteEntity.getRelationProId()));
    }

    /***
     * 发送平板拒绝呼叫的指令
     */
    public static void sendPadLandlineRejectHandset(UserEntity localEntity, UserEntity remoteEntity) {
        EventBus.getDefault().post(new GenEvent(INNER_CALL_PAD_HANDSET_REJECT).setParam(localEntity.getRelationProId() + "," + remoteEntity.getRelationProId()));
    }

    /***
     * 发送平板接听来电的指令
     */
    public static void sendPadLandlineAcceptHandset(UserEntity localEntity, UserEntity remoteEntity) {
        EventBus.getDefault().post(new GenEvent(INNER_CALL_PAD_HANDSET_ACCEPT).setParam(localEntity.getRelationProId() + "," + remoteEntity.getRelationProId()));
    }

    /***
     * 发送平板取消呼叫的指令
     */
    public static void sendPadLandlineCancelHandset(UserEntity localEntity, UserEntity remoteEntity) {
        EventBus.getDefault().post(new GenEvent(INNER_CALL_PAD_HANDSET_CANCEL).setParam(localEntity.getRelationProId() + "," + remoteEntity.getRelationProId()));
    }

    /***
     * 发送平板挂断通话的指令
     */
    public static void sendPadLandlineHangupHandset(UserEntity localEntity, UserEntity remoteEntity) {
        EventBus.getDefault().post(new GenEvent(INNER_CALL_PAD_HANDSET_HANGUP).setParam(localEntity.getRelationProId() + "," + remoteEntity.getRelationProId()));
    }

    /***
     * 无线手柄接收到的平板内呼命令(进入内部通话)
     */
    public static void sendPadLandlineEntryInnerCall() {
        // The flag is set before the post so any subscriber that reads InnerCallArouteService
        // while handling the event already sees the new state.
        InnerCallArouteService.setInnerCallStatus(true);
        // Param 1 means entered; the exit helper below posts 0 on the same event id.
        EventBus.getDefault().post(new GenEvent(NOTIF_INNER_CALL_STATUS).setParam(1));
    }

    /***
     * 手柄退出内部通话
     */
    public static void sendPadLandlineExitInnerCall() {
        InnerCallArouteService.setInnerCallStatus(false);
        EventBus.getDefault().post(new GenEvent(NOTIF_INNER_CALL_STATUS).setParam(0));
    }

    /**
     * 通知所有权限好友停止重复呼叫(进入内部通话)
     */
    public static void sendNotifyFriendStopRepeat(String localUid, String remoteUid) {
        // The param is fixed at "1" rather than taken from the caller.
        AIMCustomProtocol mAIMCustomProtocol = new AIMCustomProtocol(AIM_TYPE_NOTIFY_FRIEND_STOP_REPEAT).setMyUid(localUid).setRemoteUid(remoteUid).setParam("1");
        AIMManager.getInstance().sendAIMCustomProtocolMessage(mAIMCustomProtocol);
    }

    /***
     * 通知权限好友自己已经离线
     */
    public static void sendSelfOfflineMessage(String localUid, String remoteUid) {
        // The local uid is sent both as sender and as the param, so the receiver can read the
        // offline user from the param alone.
        AIMCustomProtocol mAIMCustomProtocol = new AIMCustomProtocol(AIM_TYPE_EVENT_USER_OFLINE).setMyUid(localUid).setRemoteUid(remoteUid).setParam(localUid);
        AIMManager.getInstance().sendAIMCustomProtocolMessage(mAIMCustomProtocol);
    }

}
