/*
 * Router-registered device-info service that answers queries from stored state: activation comes
 * from CallUtils, the MAC address from preferences, and the id is fixed.
 */
package com.privelor.go7.impl;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.privelor.go7.util.CallUtils;
import com.bravolin.base.library.util.storage.PreferencesUtils;
import com.bravolin.businesslib.interfere.DeviceInfoArouterService;

@Route(path = "/famcall2/com.bravolin.famcall2.impl.DeviceInfoImpl")
public class DeviceInfoImpl implements DeviceInfoArouterService {

    @Override
    public void init(Context context) {

    }

    @Override
    public boolean getActivationState() {
        // Activation is whatever CallUtils reports about pad availability.
        return CallUtils.isPadAvailable();
    }

    @Override
    public String getProMacAdress() {
        // Null default means callers get null when no pad MAC has been saved.
        return PreferencesUtils.getString("pad_mac", null);
    }

    @Override
    public int getProId() {
        // Returns 0 for every call regardless of stored state.
        return 0;
    }
}
