package com.bravolin.base.library.util.net;

/**
 * desc：网络改变监听
 */
public interface NetChangeObserver {
    /**
     * 网络已连接
     * @param type 网络类型
     */
    void onNetConnected(NetworkUtils.NetType type);

    /**
     * 网络连接断开
     */
    void onNetDisConnect();

}
