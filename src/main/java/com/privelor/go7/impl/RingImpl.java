/*
 * Router-registered ring service that reads ringtone settings from preferences. It picks one of
 * two stored RingModel entries by type and returns a mute dial-pad sound setting that defaults to
 * 1 when unset.
 */
package com.privelor.go7.impl;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bravolin.base.library.util.storage.PreferencesUtils;
import com.bravolin.businesslib.interfere.RingArouterService;
import com.bravolin.businesslib.model.RingModel;

@Route(path = "/famcall2/com.bravolin.famcall2.impl.RingImpl")
public class RingImpl implements RingArouterService {

    @Override
    public void init(Context context) {

    }

    @Override
    public RingModel getRingUri(int type) {
        // Only type 1 selects the user ringtone key; every other value, such as 0 or 2, falls
        // through to the internet-call key.
        if (type == 1) {
            return PreferencesUtils.getObject("USER_RING_TONES_URI", RingModel.class);
        } else {
            return PreferencesUtils.getObject("USER_RING_INTERNETCALL_URL", RingModel.class);
        }

    }

    @Override
    public int getMuteDialPadSoundType() {
        // Stored under "RING_OPEN_STATE"; returns 1 until a value has been written.
        return PreferencesUtils.getInt("RING_OPEN_STATE", 1);
    }
}
