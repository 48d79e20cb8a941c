// Stand-in for the com.vc library's USB audio dock (no registry serves it): a device, kept as plain state (play
// and record mode, prepared, route 1 remote / 2 local / 3 net / 4 idle, USB player and recorder on/off, input mute).
package com.vc.audio;

import android.content.Context;

public class AudioUsbDock {
    private static AudioUsbDock instance;
    private final LocalAudio localAudio = new LocalAudio();
    private int audioPlayMode;
    private int playMode;
    private boolean prepared;
    private int route;
    private boolean usbPlayer, usbRecorder;

    public static synchronized AudioUsbDock get() {
        if (instance == null) instance = new AudioUsbDock();
        return instance;
    }

    public void setAudioPlayMode(int mode) {
        audioPlayMode = mode;
    }

    public void prepare(Context context, int playMode) {
        this.playMode = playMode;
        prepared = true;
    }

    public void stopAudioIdle() {
        usbPlayer = usbRecorder = false;
    }

    public void uninitDock() {
        prepared = false;
    }

    public void destory() {
        prepared = false;
        usbPlayer = usbRecorder = false;
    }

    public void setStopUsbRecorder() {
        usbRecorder = false;
    }

    public void setStopUsbPlayer() {
        usbPlayer = false;
    }

    public void setStartUsbPlayer() {
        usbPlayer = true;
    }

    public void setStartUsbRecord() {
        usbRecorder = true;
    }

    public void setRoute(int route) {
        this.route = route;
    }

    public int getRoute() {
        return route;
    }

    public LocalAudio getLocalAudio() {
        return localAudio;
    }

    public static class LocalAudio {
        private boolean inputMute;

        public void setAudioInputMute(boolean mute) {
            inputMute = mute;
        }
    }
}
