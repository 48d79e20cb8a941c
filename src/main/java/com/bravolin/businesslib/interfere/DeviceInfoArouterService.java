/*
 * ARouter provider contract through which other modules read the device's project id, MAC address
 * string and activation state.
 */
package com.bravolin.businesslib.interfere;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface DeviceInfoArouterService extends IProvider {
    /**
     * 该方法在IProvider虚拟工程获取其他模块的信息
     *
     * @return
     */
    int getProId();

    /**
     * 该方法在IProvider虚拟工程获取其他模块的信息
     *
     * @return
     */
    String getProMacAdress();

    /**
     * 获取激活状态
     * @return
     */
    boolean getActivationState();
}
