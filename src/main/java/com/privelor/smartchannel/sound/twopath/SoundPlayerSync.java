/*
 * Plays PCM through an AudioTrack with no playback thread or queue: output and play write straight
 * into the track on the caller's thread. PlayTask2 opens and starts the track in its constructor,
 * which runs inside the synchronized start, and cancel releases it at once. runningPlayer reads
 * the player reference under the lock, and the write then runs outside it. Routing changes follow
 * the same rule as in SoundPlayer.
 */
package com.privelor.smartchannel.sound.twopath;

import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRouting;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.util.Log;

public class SoundPlayerSync extends SoundPlayer {

  /**
   * Hides SoundPlayer's player field; every method that reads that field is overridden here, so
   * the inherited thread and queue are never used.
   */
  private PlayTask2 player;

  public SoundPlayerSync(int sound) {
    super(sound);
  }

  @Override
  public synchronized void start() {
    if (player != null) {
      if (!player.isCancel()) {
        logi("warn!!! at playing");
      } else {
        player = null;
      }
    }

    if (player == null) {
      // There is no queue to clear here, unlike in SoundPlayer.start.
      String subThread =
          SoundPlayerSync.class.getSimpleName() + (mSubTag != null ? "-" + mSubTag : "");
      player = new PlayTask2(subThread);
      player.start();
    }
  }

  @Override
  public synchronized void stop() {
    if (player != null) {
      // cancel releases the track right away on this thread rather than on a playback thread.
      player.cancel();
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
  public synchronized void syncToTrack() {
    if (player != null && player.mAudioTrack != null) {
      player.mAudioTrack.setVolume(eVolume);
    }
  }

  @Override
  public void output(int sound, byte[] data, int size) {
    // Takes the player reference under the lock, so a concurrent stop cannot null it between the
    // check and the write.
    PlayTask2 p = runningPlayer();
    if (p != null) {
      byte[] net = new byte[size];
      System.arraycopy(data, 0, net, 0, size);
      p.write(net, 0, net.length);
    }
  }

  private synchronized PlayTask2 runningPlayer() {
    return isRunning() ? player : null;
  }

  @Override
  public int play(byte[] data, int offset, int length) {
    PlayTask2 p = runningPlayer();
    if (p != null) {
      // Returns the count the track accepted, which can be less than length, or -1 when nothing is
      // running or the write failed.
      return p.write(data, offset, length);
    }
    return -1;
  }

  @Override
  public void stateChange(int sound, int state) {

  }

  @Override
  public void totalBufffer() {

  }

  /**
   * Not a thread: its start does nothing, and its lifetime is the life of the track it opens.
   */
  class PlayTask2 implements AudioRouting.OnRoutingChangedListener {

    private AudioTrack mAudioTrack;

    private boolean cancel = false;
    /**
     * Set only after the track initialized and play was called; until then write accepts nothing.
     */
    private boolean inited = false;

    private WavFile mDebugWav;

    long startTime;
    long endTime;
    int size = 0;
    long period = 0;

    public PlayTask2(String name) {
      // The track is opened and playing as soon as the object exists.
      init();
      initDebug();
    }

    /**
     * Opens the throughput window and, when debugging is on, a WAV file per sub-tag.
     */
    public void initDebug() {
      startTime = SystemClock.elapsedRealtime();
      if (DEBUG_INPUT_TO_FILE) {
        String file = "/sdcard/sound_sync_" + mSubTag + ".wav";
        mDebugWav = new WavFile(file, mRate, mChannel, mFormat);
        if (!mDebugWav.isInitSuccess()) {
          DEBUG_INPUT_TO_FILE = false;
        }
      }
    }

    public void start() {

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

      if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
        logi("inited");
        mAudioTrack.addOnRoutingChangedListener(this, null);
        mAudioTrack.setVolume(eVolume);
        mAudioTrack.play();
        logi("playing. " + SystemClock.elapsedRealtime());
        inited = true;
      } else {
        logi("init fail.");
        // Marks the task cancelled so isRunning reports false and the next start builds a new one.
        cancel = true;
        notifyStateChange(2);
      }
    }

    public int write(byte[] data, int offset, int length) {
      try {
        int current;
        // A track that has stopped playing rejects writes with -1 before the cancel flag is
        // checked.
        if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
          logi("write fail. playstate=" + mAudioTrack.getPlayState());
          return -1;
        }
        if (cancel) {
          return -1;
        } else if (inited && data != null) {
          current = mAudioTrack.write(data, offset,
              length);
          if (DEBUG_INPUT_TO_FILE) {
            mDebugWav.write(data, offset, length);
          }

          if (current >= 0) {
            if (mIOList != null && current > 0) {
              mIOList.output(mSound, null, current);
            }
            if (current != data.length) {
              logi("play not full. total=" + data.length
                  + ",current=" + current);
            }
            if (DEBUG_INPUT_BUFFER) {
              endTime = SystemClock.elapsedRealtime();
              size += current;
              period = endTime - startTime;
              // Throughput is logged once a window of at least 4000 ms has passed, then the
              // counters reset.
              if (period >= 4000) {
                logi("Sync speed:" + size + "byte/"
                    + period + "ms");
                size = 0;
                startTime = endTime;
                logi("Sync buffer size=" + mDeque.size() + "byte");
              }
            }
            return current;
          } else {
            // A negative result from AudioTrack.write is reported as the state, then the track is
            // released.
            notifyStateChange(current); // write error
            cancel();
          }
        }
      } catch (Exception e) {
        Log.e("TwoPath", "Failed to start playback", e);
      }
      return -1;
    }

    /**
     * State 5 is reported only when a track was actually released; a second cancel just closes
     * nothing and logs again.
     */
    public void cancel() {
      cancel = true;
      if (mAudioTrack != null) {
        mAudioTrack.removeOnRoutingChangedListener(this);
        mAudioTrack.release();
        notifyStateChange(5);
      }
      mAudioTrack = null;
      if (mDebugWav != null && mDebugWav.isInitSuccess()) {
        mDebugWav.close();
      }
      logi("release");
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
      // A non-null other device stops playback; a null routed device tries ensureDevice and pins
      // the track back to mDevice, and stops if that fails.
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
