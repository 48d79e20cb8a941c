/*
 * Keeps one process-wide instance, created by the first init() call, with its own handler thread
 * named after the class. startWatch() posts WHAT_TOTAL_PLAY_BUFFER after one second, and
 * handleMessage reads the message code and returns true with no other action.
 */
package com.privelor.smartchannel.sound.twopath;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * watch this program.
 */
public class SoundWatcher implements Handler.Callback {
    private static SoundWatcher mInstance;
    private SoundControl mControl;
    private Handler mInnerHandler;

    public final static int WHAT_TOTAL_PLAY_BUFFER = 1;

    private SoundWatcher(SoundControl control) {
        mControl = control;
        HandlerThread handlerThread = new HandlerThread(SoundWatcher.class.getSimpleName());
        handlerThread.start();
        mInnerHandler = new Handler(handlerThread.getLooper(), this);
    }

    public static void init(SoundControl control) {
        // Not synchronized; later calls keep the first instance and its control.
        if (mInstance == null) {
            mInstance = new SoundWatcher(control);
        }
    }

    public static SoundWatcher get() {
        return mInstance;
    }

    public void startWatch() {
        mInnerHandler.sendEmptyMessageDelayed(WHAT_TOTAL_PLAY_BUFFER, 1000);
    }

    @Override
    public boolean handleMessage(Message msg) {
        int what = msg.what;
        return true;
    }
}
