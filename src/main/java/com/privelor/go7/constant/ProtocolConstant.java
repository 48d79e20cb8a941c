/*
 * Defines the numeric message type codes, grouped in bands: 1001–1016 for transfer and audio
 * requests, 1030–1034 for binding, 1040–1044 and 1050–1051 for commands the app sends to the
 * tablet, 1060 for the activation type, 1087–1089 for status updates, 2001–2002 for screen and
 * socket requests, and 2050–2061 for device events. Within this interface every value is distinct.
 * FamCallConstant combines these codes with CallConstant, whose statuses reuse 1001 to 1015.
 */
package com.privelor.go7.constant;

/**
 * Codes are plain ints. A new one must not reuse a number already in this interface, or two
 * messages would become indistinguishable.
 */
public interface ProtocolConstant {


    //9.1,云平台请求旧机需要去更新状态,云平台发送【AIM_TYPE = 1087 更新旧机状态】给旧机重新获取状态
    int AIM_TYPE_UPDATE_STATUS = 1087;
    //旧机回复【AIM_TYPE = 1088 用户状态变更时推送】给云平台
    int AIM_TYPE_USER_STATUS = 1088;
    //取消云平台发给旧机，通知旧机接电话过来的声音断开，STATE =( 0：原本用户在线录像P待机，2：手机待机，3：直播)
    int AIM_TYPE_CANCEL_AUDIO_FROM_REQUEST = 1089;

    //9.2，锁屏专用
    //云平台推AIM_TYPE = 2001 ，要求家里锁屏亮屏
    int AIM_TYPE_REQUST_TABLET_LIGHT_SCREEN = 2001;
    //云平台推AIM_TYPE = 2002 ，要求小家电更新温湿度状态
    int AIM_TYPE_REQUST_TABLET_SEND_SOCKET = 2002;


    //物联网专用
    //网关/Hub/分控猫状态获取
    int AIM_EVENT_USER_ONLINE = 2050;
    /**
     * This is the online code plus one. Codes 2052 to 2054 follow it, then the numbering skips to
     * 2060 and 2061.
     */
    int AIM_EVENT_USER_OFFLINE = 2051;
    //App与本地局域网取得联系
    int AIM_LOCAL_AREA_NET_ONLINE = 2052;
    //Hub/分控猫反馈上线数据给Pad
    int AIM_EVENT_SIGN_IN = 2053;
    //App切换到Wi-Fi跟MobileActivity合并
    int AIM_EVENT_MOB_CHANGETO_WIFI = 2054;
    //AIM_EVENT_REMOTEHUMTEMP_CHANGE 温湿度的变更
    int AIM_EVENT_REMOTEHUMTEMP_CHANGE = 2060;
    //AIM_EVENT_ADMINISTRATOR_CHANGE 管理员变更
    int AIM_EVENT_ADMINISTRATOR_CHANGE = 2061;

    //请求PAD,直播音只，AIM_TYPE= 1001
    int AIM_TYPE_REQ_TRANSFER_PHONE = 1001;
    //PAD接听Transfer到手机的直播音视频请求，AIM_TYPE=1002
    int AIM_TYPE_ACCEPT_TRANSFER_PHONE = 1002;
    //PAD拒绝Transfer到手机的直播音视频请求，AIM_TYPE=1003
    int AIM_TYPE_REJECT_TRANSFER_PHONE = 1003;
    //通知PAD：手机发起了Transfer到手机的操作，AIM_TYPE=1004
    int AIM_TYPE_NOTIFY_PAD_TRANSFER_PHONE = 1004;
    //推给App通知有Transfer请求，AIM_TYPE=1005
    int AIM_TYPE_EXTERNAL_INCOMING_CALL = 1005;
    //App接听Transfer请求
    int AIM_TYPE_ANSWER_EXTERNAL_INCOMING = 1006;
    //App挂断Transfer请求
    int AIM_TYPE_HANGUP_EXTERNAL_INCOMING = 1007;
    //App通知云需要拒接Transfer
    int AIM_TYPE_REPLY_OPERATE_INCOMING_FAIL = 1008;
    //推送PAD命令
    int AIM_TYPE_TO_PAD_COMMAND = 1009;
    //App发送Pad AIM_TYPE_PAD_COMMAND_RESULT命令
    int AIM_TYPE_PAD_COMMAND_RESULT = 1010;
    //推送向朋友请求直播音视频，AIM_TYPE = 1011
    int AIM_TYPE_REQUEST_AUDIO_TO_FRIEND = 1011;
    //推消息通知你主动的那方：朋友拒绝了你的直播音视频请求，AIM_TYPE = 1012
    int AIM_TYPE_REJECT_AUDIO_BY_FRIEND = 1012;
    //从平板拨打电话到手机，需要关闭直播宝的视频监控（只要PAD发起通话，PAD就要关闭直播宝通信，包括语音布防）
    int AIM_TYPE_CLEAN_TRANSFER_PHONE = 1013;
    //推送PAD，同意请求关闭视频监控，AIM_TYPE = 1014
    int AIM_TYPE_CLEAN_TRANSFER_MOBILE_AGREE = 1014;
    //推送PAD，拒绝请求关闭视频监控，AIM_TYPE = 1015
    int AIM_TYPE_CLEAN_TRANSFER_MOBILE_REFUSE = 1015;
    //推送PAD，请求关闭视频监控，AIM_TYPE = 1016
    int AIM_TYPE_CLEAN_TRANSFER_SUB_REQUEST = 1016;
    //App向Pad发送免打扰,通知SS打开免打扰
    int AIM_TYPE_USER_SEND_HF = 1040;
    //App向Pad发送免打扰状态,通知SS打开免打扰状态
    int AIM_TYPE_USER_SEND_HF_STATE = 1041;
    //App向Pad发送预置键
    int AIM_TYPE_USER_SEND_KEY_TXT = 1042;
    //App向Pad发送暂停
    int AIM_TYPE_USER_SEND_PAUSE = 1043;
    //App向Pad发送启动新刷新机制
    int AIM_TYPE_USER_SEND_FLASH = 1044;
    // APP 发送获验证码推送关系，推送Pad 验证码号码
    int AIM_TYPE_USER_SEND_GET_CODE_NUMBER = 1050;
    // APP 发送回复验证码推送关系，推送给云平台
    int AIM_TYPE_USER_SEND_REPLY_CODE_NUMBER = 1051;
    //通知PAD绑定/临时绑定状态,AIM_TYPE = 1030
    int AIM_TYPE_USER_STATUS_BINDING_REQUEST = 1030;
    //PAD回复协议，通知绑定成功,AIM_TYPE = 1031
    int AIM_TYPE_USER_STATUS_BINDING_SUCCESS = 1031;
    //PAD回复协议，通知绑定失败，AIM_TYPE = 1032
    int AIM_TYPE_USER_STATUS_BINDING_FAIL = 1032;
    //PAD回复协议，后台修改了家庭信息，通知开机解除绑定状态，AIM_TYPE = 1033
    int AIM_TYPE_USER_STATUS_BINDING_RELIEVE = 1033;
    //PAD断网或断电，通知芯片对方Pad解除绑定，只要离线，PAD通知芯片做解绑，包括App登录登出
    int AIM_TYPE_USER_MOBILE_BINDING_RELIEVE = 1034;
    //App将版本的 0 PC ，1 Pad ，2 手机，3 平板，App主动激活卡退出  类型发给云
    int AIM_TYPE_USER_SEND_PAD_ACTIVIATE_TYPE = 1060;

}
