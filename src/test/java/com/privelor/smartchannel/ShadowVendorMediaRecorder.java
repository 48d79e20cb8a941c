package com.privelor.smartchannel;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * Stand-in for the home device's firmware (a device), with ShadowVendorAudioUsage: its capture sources go up to
 * the vendor source 11 (FORCE_BUILTIN of the two-path recorders).
 */
@Implements(MediaRecorder.class)
public class ShadowVendorMediaRecorder extends ShadowMediaRecorder {
    static final int FORCE_BUILTIN = 11;

    @Implementation
    protected static int getAudioSourceMax() {
        return FORCE_BUILTIN;
    }
}
