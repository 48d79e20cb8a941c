/*
 * Plays PCM audio through a streaming AudioTrack fed from a queue of byte chunks. Producers call
 * output or play, which copy the bytes into mDeque only while a PlayTask is running. The PlayTask
 * thread polls the queue, writes each chunk to the track and reports the number of bytes played to
 * mIOList. The start, stop, isRunning and volume-sync methods share the object lock. The track is
 * created in the PlayTask constructor, so it exists before the playback thread runs. A routing
 * change away from mDevice cancels playback unless the device can be restored.
 */
package com.privelor.smartchannel.sound.twopath;

import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRouting;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.util.Log;

public class SoundPlayer extends SoundNode implements SoundDataIO{

    /**
     * Shared between producer threads and the playback thread; start clears it before a new thread
     * and stop clears it when playback ends, so old chunks are never played after a restart.
     */
    protected SoundBytes mDeque = new SoundBytes();
    private PlayTask player;

    /**
     * Linear gain handed to AudioTrack.setVolume; setMinVolume switches it between 0.05 and 1, and
     * a new track picks it up in init.
     */
    protected float eVolume = 1;

    public void setMinVolume(boolean min) {
        if (min) {
            eVolume = 0.05f;
        } else {
            eVolume = 1f;
        }
        logi("set volume " + eVolume);
        // Applies the new gain to a track that is already playing; without this the change would
        // only reach the next track.
        syncToTrack();
    }

    public boolean isMinVolume() {
        // With the two values setMinVolume uses, 0.05 reads as minimum and 1 does not.
        return eVolume < 0.5f;
    }

    public void syncToTrack() {
        // Takes the same lock that run's cleanup holds while it releases the track and nulls
        // mAudioTrack, so setVolume is only called on a live track.
        synchronized (this) {
            if (player != null && player.mAudioTrack != null) {
                player.mAudioTrack.setVolume(eVolume);
            }
        }
    }

    protected AudioAttributes mAudioAttributes;

    public SoundPlayer(int sound) {
        super(sound);
        // Every player starts with attributes built from the music stream until setStreamType or
        // setAttributes replaces them.
        setStreamType(AudioManager.STREAM_MUSIC);
    }

    public void setStreamType(int streamType) {
        mAudioAttributes = new AudioAttributes.Builder()
                .setLegacyStreamType(streamType)
                .build();
    }

    public void setAttributes(AudioAttributes attr) {
        mAudioAttributes = attr;
    }

    public int getStreamType() {
        int type;
        // Maps the content type back to a stream: music gives STREAM_MUSIC, speech gives
        // STREAM_VOICE_CALL, and any other type gives STREAM_SYSTEM.
        switch (mAudioAttributes.getContentType()) {
            case AudioAttributes.CONTENT_TYPE_MUSIC:
                type = AudioManager.STREAM_MUSIC;
                break;
            case AudioAttributes.CONTENT_TYPE_SPEECH:
                type = AudioManager.STREAM_VOICE_CALL;
                break;
            default:
                type = AudioManager.STREAM_SYSTEM;
        }
        return type;
    }

    @Override
    public synchronized void start() {
        // A player that is still active is kept, and only a warning is logged; a cancelled one,
        // for example after a failed init or a write error, is dropped so a new one can be built.
        if (player != null) {
            if (!player.isCancel()) {
                logi("warn!!! at playing");
            } else {
                player = null;
            }
        }
        if (player == null) {
            mDeque.clear();

            String subThread = SoundPlayer.class.getSimpleName()
                    + (mSubTag != null ? "-" + mSubTag : "");
            // The PlayTask constructor opens and starts the track while this lock is held; if that
            // fails the task is already cancelled, so run leaves its loop at once and releases the
            // track.
            player = new PlayTask(subThread);
            player.start();
        }
    }

    @Override
    public synchronized void stop() {
        if (player != null) {
            // cancel only sets a flag; the thread ends its current write and releases the track
            // itself, while nulling player makes isRunning report false at once.
            player.cancel();
            mDeque.clear();
            player = null;
        }
    }

    @Override
    public synchronized boolean isRunning() {
        if (player == null || player.isCancel()) {
            return false;
        }
        return true;
    }

    @Override
    public void output(int sound, byte[] data, int size) {
        if (isRunning()) {
            // The chunk is copied, so the caller may reuse data afterwards; while nothing is
            // playing, the bytes are dropped.
            byte[] net = new byte[size];
            System.arraycopy(data, 0, net, 0, size);
            mDeque.add(net);
        }
    }

    /**
     * Like output, but copies the given range, and the return value is the count queued, not
     * played; -1 means no player is running.
     */
    public int play(byte[] data, int offset, int length) {
        if (isRunning()) {
            byte[] net = new byte[length];
            System.arraycopy(data, offset, net, 0, length);
            mDeque.add(net);
            return length;
        }
        return -1;
    }

    public static boolean DEBUG_INPUT_TO_FILE = false;
    public static boolean DEBUG_INPUT_BUFFER = true;

    @Override
    public void stateChange(int sound, int state) {

    }

    public void totalBufffer() {

    }

    /**
     * Playback thread owning one AudioTrack from construction until the end of run; it also
     * watches the track's routing.
     */
    class PlayTask extends Thread implements AudioRouting.OnRoutingChangedListener {

        private AudioTrack mAudioTrack;

        /**
         * Set from other threads through cancel and read by the run loop on every pass.
         */
        private volatile boolean cancel = false;
        private long debugTime;

        private WavFile mDebugWav;

        public PlayTask(String name) {
            super(name);
            init();
            debugTime = SystemClock.elapsedRealtime();
        }

        public void init() {
            logi("start");
            notifyStateChange(1);
            int bufferSize = AudioTrack.getMinBufferSize(mRate, mChannel, mFormat);

            AudioFormat mAudioFormat = new AudioFormat.Builder()
                    .setChannelMask(mChannel)
                    .setEncoding(mFormat)
                    .setSampleRate(mRate)
                    .build();

            mAudioTrack = new AudioTrack(mAudioAttributes, mAudioFormat, bufferSize,
                    AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE);

            if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED ) {
                logi("inited");
                if (DEBUG_TIME) {
                    long now_time = SystemClock.elapsedRealtime();
                    logi("thread-create to before-play " + (now_time - debugTime));
                    debugTime = now_time;
                }
                mAudioTrack.setVolume(eVolume);
                mAudioTrack.addOnRoutingChangedListener(this, null);
                mAudioTrack.play();
                logi("playing. " + SystemClock.elapsedRealtime());
                if (DEBUG_TIME) {
                    long now_time = SystemClock.elapsedRealtime();
                    logi("before-playe to after-play " + (now_time - debugTime));
                    debugTime = now_time;
                }
            } else {
                logi("init fail.");
                notifyStateChange(2);
                // Cancels before the thread starts, so run skips its loop and goes straight to
                // releasing the track.
                cancel();
            }
        }

        @Override
        public void run() {
            try {
                long startTime, endTime;
                int size = 0;
                if (DEBUG_INPUT_TO_FILE) {
                    String file = "/sdcard/sound_" + mSubTag + ".wav";
                    mDebugWav = new WavFile(file, mRate, mChannel, mFormat);
                    if (!mDebugWav.isInitSuccess()) {
                        // Clearing the static flag stops debug file writes for every player, not
                        // just this one.
                        DEBUG_INPUT_TO_FILE = false;
                    }
                }

                byte[] buffer = null;
                int total = 0;
                startTime = SystemClock.elapsedRealtime();
                while (!cancel) {
                    // total is the offset already written from the current chunk; a new chunk is
                    // polled only after the last one went out in full.
                    if (total == 0) {
                        buffer = mDeque.poll();
                    }
                    if (buffer != null) {
                        int current = mAudioTrack.write(buffer, total,
                                buffer.length - total);
                        if (DEBUG_INPUT_TO_FILE && current > 0) {
                            mDebugWav.write(buffer, total, current);
                        }
                        if (current >= 0) {
                            if (mIOList != null && current > 0) {
                                // Only the byte count is forwarded here; the data argument is
                                // null.
                                mIOList.output(mSound, null, current);
                            }
                            // Example: a 3840-byte chunk where write returns 1000 gives total 1000
                            // and a 20 ms pause; the next pass writes 2840 bytes from offset 1000,
                            // and if all go through, total returns to 0.
                            if (current != (buffer.length - total)) {
                                logi("play not full. total=" + buffer.length
                                        + ",current=" + current);
                                SystemClock.sleep(20);
                                total += current;
                            } else {
                                total = 0;
                            }
                            if (DEBUG_INPUT_BUFFER) {
                                endTime = SystemClock.elapsedRealtime();
                                size += current;
                                long period = endTime - startTime;
                                // Logs throughput and queue size once a window of at least 4000 ms
                                // has passed, then starts a new window.
                                if (period >= 4000) {
                                    logi("speed:" + size + "byte/"
                                            + period + "ms");
                                    logi("buffer size=" + mDeque.size() + "byte");
                                    size = 0;
                                    startTime = endTime;
                                }
                            }
                        } else {
                            // A negative result from AudioTrack.write is passed on as the state
                            // value before playback stops.
                            notifyStateChange(current); // write error
                            cancel();
                        }
                    } else {
                        // An empty queue waits 20 ms instead of polling in a tight loop.
                        SystemClock.sleep(20);
                    }
                }
            } catch (Exception e) {
                Log.e("TwoPath", "Failed to start playback", e);
            } finally {
                if (mDebugWav != null && mDebugWav.isInitSuccess()) {
                    mDebugWav.close();
                }
                // Holds the player lock so syncToTrack cannot touch the track while it is being
                // released.
                synchronized (SoundPlayer.this) {
                    mAudioTrack.removeOnRoutingChangedListener(this);
                    mAudioTrack.release();
                    mAudioTrack = null;
                }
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
            if (router == null) {
                return;
            }
            AudioTrack track = (AudioTrack) router;
            AudioDeviceInfo info = track.getRoutedDevice();
            // If the routed device still equals mDevice, nothing happens; otherwise state 4 is
            // reported. A non-null other device stops playback, and a null one tries ensureDevice
            // and pins the track back to mDevice, stopping if that fails.
            if (!AudioDeviceGet.equals(info, mDevice)) {
                logi("onRoutingChanged " + AudioDeviceGet.toString(info)
                        + " <<--<<--" + AudioDeviceGet.toString(mDevice));
                notifyStateChange(4);
                if (info != null) {
                    cancel();
                } else {
                    if (ensureDevice()) {
                        track.setPreferredDevice(mDevice);
                    } else {
                        cancel();
                    }
                }
            }
        }

    }

}
