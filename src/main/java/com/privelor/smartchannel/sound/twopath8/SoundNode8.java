/*
 * Base for the twopath8 nodes. It records whether a node is USB or built-in, stores the given
 * context into SoundNode's mContext, and its ensureDevice() returns true.
 */
package com.privelor.smartchannel.sound.twopath8;

import android.content.Context;

import com.privelor.smartchannel.sound.twopath.SoundNode;

public abstract class SoundNode8 extends SoundNode {
    private boolean isUsb;

    public SoundNode8(int sound) {
        super(sound);
    }

    @Override
    public boolean ensureDevice() {
        return true;
    }

    public void setDeviceType(Context context, boolean usb) {
        super.mContext = context;
        isUsb = usb;
    }

    public boolean isUsb() {
        return isUsb;
    }
}
