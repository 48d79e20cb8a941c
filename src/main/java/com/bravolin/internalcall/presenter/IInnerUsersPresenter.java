/*
 * Declares the presenter operations a view can call: rebuilding cached model state from a relation
 * response, starting the user and handset lookup, sending an offline push, querying a tablet's
 * status and reporting missed calls.
 */
package com.bravolin.internalcall.presenter;

import com.bravolin.internalcall.bean.RespDevices;

public interface IInnerUsersPresenter {

    void handleInnerUsers(RespDevices respDevices);

    /**
     * In the implementation this only starts the request; the response comes back later as an
     * EventBus event, not as a return value.
     */
    void requesUserAndHandset(int userId, int type);


    /**
     * 发送离线消息
     *
     * @param imConnectId 目标设备IMconnectId
     * @param callNumber  来电号码
     */
    void sendOffinePush(String imConnectId, String callNumber, String index);


    /**
     * 请求平板状态
     */
    void selectTableStatusByMac(String macAddress);


    /**
     * 上报缓存未接电话
     */
    void insertCalls(int proId, String userId, String callNumber, String macAddress, String callTime, String imConnect, int type);

}
