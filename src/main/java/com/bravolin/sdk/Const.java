/*
 * Default server endpoints for the IM, HTTP and AV connections.
 */
package com.bravolin.sdk;

/**
 * 管理常量类
 */
public class Const {

    public static final int IM_SERVER_PORT = 9903;
    /**
     * 通信服务端的HTTP根地址
     */
    public static  String HTTP_SERVER_ROOT_URL = "203.0.113.10:8080";

    /**
     * Built once when the class is initialized, so later changes to HTTP_SERVER_ROOT_URL do not
     * reach it.
     */
    public static final String HTTP_COMMON_CONTROLLER_URL = "http://" + HTTP_SERVER_ROOT_URL + "/rainbowchat_pro/";
    public static  String IM_SERVER_IP="203.0.113.10";

    public static  String AV_SERVER_IP="203.0.113.10";

}
