/*
 * Route paths for the settings module, all under the "/MySetting/" prefix. They cover the
 * conversation, black/white list and ring providers, one fragment and two activities.
 */
package com.bravolin.businesslib.path;

public interface ISettingPath {
    String BASE_PATH = "/MySetting/";

    String MODEL_CONVERSATION = BASE_PATH + "ConversationServiceManager";
    String MODEL_BLACKWHILE = BASE_PATH + "BlackWhileServiceManager";
    String MODEL_RING = BASE_PATH + "RingServiceManager";
    String MODEL_SET_FRAGMENT = BASE_PATH + "SettingModelFragment";
    String MODEL_AREACODESETTING = BASE_PATH + "AreaCodeSettingActivity";
    String MODEL_SECURITYGUIDE = BASE_PATH + "SecurityGuideActivity";
}
