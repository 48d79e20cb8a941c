/*
 * Route paths for the callout provider. The mobile path is a literal under "/famcall2/" and does
 * not use BASE_PATH.
 */
package com.bravolin.businesslib.path;

public interface ICalloutPath {
    String BASE_PATH = "/famcall_pro2/";//由该模块提供给其他模块
    String MODEL_CONTACTS = BASE_PATH + "CalloutServiceManager";
    String MODEL_MOBILE_CALL_OUT = "/famcall2/com.bravolin.famcall2.impl.CallOutImpl";
}
