/*
 * Captures PCM from an AudioRecord on a worker thread and pushes each block read to mIOList. start
 * builds a RecordTask, whose constructor opens the recorder and starts recording on the caller's
 * thread under the object lock. run then reads until cancelled and releases the recorder in its
 * finally block. stop and a routing change away from mDevice both end capture by setting the
 * task's cancel flag.
 */
package com.privelor.smartchannel.sound.twopath;

import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioRouting;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Log;

public class SoundRecorder extends SoundNode {

    /**
     * Turns the 4-second throughput log in run on or off for all recorders.
     */
    public static boolean DEBUG_OUTPUT_BUFFER = true;

    private int mAudioSource = MediaRecorder.AudioSource.MIC;
    private RecordTask recorder;

    public SoundRecorder(int sound) {
        super(sound);
        // A stereo input mask, used both for the buffer sizing and for creating the AudioRecord.
        mChannel = AudioFormat.CHANNEL_IN_STEREO;
    }

    public void setAudioSource(int source) {
        mAudioSource = source;
    }

    @Override
    public synchronized void start() {
        if (recorder != null) {
            // Unlike SoundPlayer, a recorder that is still active is kept without a warning.
            if (recorder.isCancel()) {
                recorder = null;
            }
        }
        if (recorder == null) {
            String name = RecordTask.class.getSimpleName()
                    + (mSubTag != null ? "-" + mSubTag : "");
            recorder = new RecordTask(name);
            recorder.start();
        }
    }

    @Override
    public synchronized void stop() {
        Log.i("TwoPath", "[" + mSubTag + "]SoundRecorder.stopRecord");
        if (recorder != null) {
            // Logs the caller's stack trace, showing where capture was stopped from.
            Log.w("TwoPath", new Exception());
            recorder.cancel();
            // isRunning turns false at once; the thread exits after its current read and then
            // releases the recorder.
            recorder = null;
        }
    }

    @Override
    public synchronized boolean isRunning() {
        if (recorder == null || recorder.isCancel()) {
            return false;
        }
        return true;
    }

    class RecordTask extends Thread implements AudioRouting.OnRoutingChangedListener {

        private AudioRecord mAudioRecord;

        /**
         * Written by stop and routing callbacks on other threads and read by the run loop.
         */
        private volatile boolean cancel = false;

        public RecordTask(String threadName) {
            super(threadName);
            init();
        }

        private void init() {
            logi("start");
            notifyStateChange(1);
            // Initialize the recorder and start recording.
            int bufferSize = AudioRecord
                    .getMinBufferSize(mRate, mChannel, mFormat);
            // The internal buffer is twice the platform minimum for this rate, channel mask and
            // format.
            mAudioRecord = new AudioRecord(mAudioSource, mRate,
                    mChannel, mFormat, bufferSize * 2);

            if (mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                logi("inited");
                mAudioRecord.addOnRoutingChangedListener(this, null);
                mAudioRecord.startRecording();
                logi("recording." + SystemClock.elapsedRealtime());
            } else {
                logi("init fail.");
                notifyStateChange(2);
            }
        }
        

        @Override
        public void run() {
            int length;
            byte[] buffer;
            // The read buffer matches the recorder's internal buffer size, twice the minimum.
            int bufferSize = AudioRecord.getMinBufferSize(mRate, mChannel, mFormat)
                    * 2;
            buffer = new byte[bufferSize];
            logi(" buffer.size=" + buffer.length);
            long startTime, endTime;
            int size = 0;
            startTime = SystemClock.elapsedRealtime();
            try {
                while (!cancel) {
                    length = mAudioRecord.read(buffer, 0, buffer.length);
                    if (length >= 0) {

                        if (mIOList != null && length > 0) {
                            // The same array is refilled by the next read, so a receiver that
                            // keeps the bytes must copy them, as SoundPlayer.output does.
                            mIOList.output(mSound, buffer, length);
                        }
                        if (DEBUG_OUTPUT_BUFFER) {
                            endTime = SystemClock.elapsedRealtime();
                            size += length;
                            long period = endTime - startTime;
                            // Example: 768000 bytes counted over a 4000 ms window are logged, and
                            // the count starts again at 0.
                            if (period >= 4000) {
                                logi("speed:" + size + "byte/"
                                        + period + "ms");
                                size = 0;
                                startTime = endTime;
                            }
                        }
                    } else {
                        // A negative read result is passed on as the state, then capture stops.
                        notifyStateChange(length);
                        cancel();
                    }
                }
            } catch (Exception e) {
                Log.e("TwoPath", "[" + mSubTag + "]Failed to record data: ", e);
            } finally {
                mAudioRecord.removeOnRoutingChangedListener(this);
                mAudioRecord.release();
                mAudioRecord = null;
                notifyStateChange(5);
                logi("release");
            }
        }

        public void cancel() {
            cancel = true;
        }

        public boolean isCancel() {
            return cancel;
        }


        @Override
        public void onRoutingChanged(AudioRouting router) {
            AudioDeviceInfo info = router.getRoutedDevice();
            // If the routed device equals mDevice, nothing happens; otherwise state 4 is reported.
            // A non-null other device stops capture, and a null one tries ensureDevice and pins
            // the recorder back to mDevice, stopping if that fails.
            if (!AudioDeviceGet.equals(info, mDevice)) {
                logi("onRoutingChanged " + AudioDeviceGet.toString(info)
                        + " <======" + AudioDeviceGet.toString(mDevice));
                notifyStateChange(4);
                if (info != null) {
                    cancel();
                } else {
                    if (ensureDevice()) {
                        router.setPreferredDevice(mDevice);
                    } else {
                        cancel();
                    }
                }
            }
        }

    }
}
