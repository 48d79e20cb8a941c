package com.privelor.go7.cockroach.compat;

import android.os.Message;

/**
 * Interface for handling fatal error caused
 * by Activity life cycle callbacks like:
 * <ul>
 * <li>{@link android.app.Activity#onCreate(android.os.Bundle)}&nbsp;(LAUNCH_ACTIVITY)</li>
 * <li>{@link android.app.Activity#onResume()}&nbsp;(RESUME_ACTIVITY)</li>
 * <li>{@link android.app.Activity#onPause()}&nbsp;(PAUSE_ACTIVITY)</li>
 * <li>{@link android.app.Activity#onStop()}&nbsp;(STOP_ACTIVITY) </li>
 * </ul>
 */
public interface IActivityKiller {


    /**
     * Finish the corresponding Activity of paused message.
     *
     * @param pauseMsg the paused message
     */
    void finishPauseActivity(Message pauseMsg);

    /**
     * Finish the corresponding Activity of stopped message.
     *
     * @param stopMsg the stopped message
     */
    void finishStopActivity(Message stopMsg);

    /**
     * Finish the corresponding Activity of launched message.
     *
     * @param lunchMsg the launched message
     */
    void finishLaunchActivity(Message lunchMsg);

    /**
     * Finish the corresponding Activity of resumed message.
     *
     * @param resumeMsg the resumed message
     */
    void finishResumeActivity(Message resumeMsg);


}
