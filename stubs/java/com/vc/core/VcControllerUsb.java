// Stand-in for the com.vc library's USB audio/video controller (no registry serves it): a device, kept as plain
// state (initialised, audio mode, started).
package com.vc.core;

import android.content.Context;

public class VcControllerUsb {
    private static VcControllerUsb instance;
    private boolean initialised;
    private int audioMode = -1;
    private boolean audioStarted;

    public static synchronized VcControllerUsb getInstance() {
        if (instance == null) instance = new VcControllerUsb();
        return instance;
    }

    public void init(Context context) {
        initialised = true;
    }

    public void uninit() {
        initialised = false;
        audioStarted = false;
    }

    public boolean initAudio(Context context, int mode) {
        audioMode = mode;
        return initialised;
    }

    public void startAudio() {
        audioStarted = initialised;
    }
}
