/*
 * Route paths for the device-info provider. The mobile path is a literal under "/famcall2/" rather
 * than BASE_PATH.
 */
package com.bravolin.businesslib.path;

public interface IDeviceInfoPath {
    String BASE_PATH = "/famcall_pro2/";//由该模块提供给其他模块
    String MODEL_DEVICE_INFO = BASE_PATH + "DeviceInfoServiceManager";//别人获取deviceId的通道
    String MODEL_MOBILE_DEVICE_INFO = "/famcall2/com.bravolin.famcall2.impl.DeviceInfoImpl";
}
