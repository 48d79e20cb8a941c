package com.privelor.go7.entity;

/**
 * Plain holder with public fields: unset strings stay null, ints zero.
 */
public class RespHistory {

    public String snNum;// sn号
    public int userId;// 用户的id
    public int DeviceLock;
    public String lastLgonTime;// 最后一次登录成功的时间
    public String phoneModel;// 最后一次登录的手机信息
    public int historyId;// 历史id
}
