/*
 * Gathers four modules' paths into one interface. Redeclaring BASE_PATH hides the inherited ones,
 * so IRouterPath.BASE_PATH is "/famcall2/" while the inherited constants keep their own prefixes.
 */
package com.bravolin.businesslib.path;

public interface IRouterPath extends ICallRecordPath, IContactPath, ISettingPath, ISignPath {
    String BASE_PATH = "/famcall2/";//属当前模块私有的
    String ACTIVITY_HOME = BASE_PATH + "com.bravolin.famcall2.ui.activity.HomeActivity";
    String ACTIVITY_DEVICE_MANAGER = BASE_PATH + "com.bravolin.famcall2.ui.activity.DeviceManagerActivity";
    String IMPL_RING = BASE_PATH + "com.bravolin.famcall2.impl.RingImpl";
}
