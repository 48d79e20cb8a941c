/*
 * Keeps one shared controller for call audio. It fetches the system AudioManager and Vibrator
 * lazily and plays a looping incoming-call ringtone or a vibration pattern, depending on ringer
 * mode. It also plays one-shot alert sounds, routes call audio to the speaker, earpiece, wired
 * headset or Bluetooth SCO, and adjusts the music-stream volume. playRing, startRing, stop and
 * stopRing all share one MediaPlayer field. init stores a default ringtone in preferences for
 * startRing to read. stopMusic and pauseMusic together take and return transient audio focus.
 */
package com.privelor.go7.util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.privelor.go7.manager.CommunicationManager;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.util.java.CheckUtils;
import com.bravolin.base.library.util.storage.PreferencesUtils;
import com.bravolin.businesslib.model.RingModel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class AudioManagerHelper {
    /**
     * Lazily created singleton shared by every caller; see getInstance.
     */
    private static AudioManagerHelper audioManagerHelper;
    private AudioManager audioManager;
    /**
     * Created on the first startVibrator call and set back to null by stopVibrator, while stop
     * only cancels it.
     */
    private Vibrator mVibrator;
    /**
     * The only player; whichever of playRing or startRing ran last owns it, and stop or stopRing
     * release it.
     */
    private MediaPlayer mediaPlayer;
    private static final int MODE_SPEAKER = 0;
    private static final int MODE_HEADSET = 1;
    private static final int MODE_EARPIECE = 2;
    private static final int MODE_BLUETOOTH = 3;
    /**
     * Route last chosen by a changeTo method; it starts as speaker, and setModeNormal does not
     * reset it.
     */
    private int currentMode = MODE_SPEAKER;
    /**
     * True only between a stopMusic call that got focus and the pauseMusic call that gives it
     * back.
     */
    private boolean isPauseMusic = false;

    /**
     * Double-checked lazy creation: the outer null test skips locking once the instance exists,
     * and the inner one stops two threads that both saw null from creating two instances.
     */
    public static AudioManagerHelper getInstance() {
        if (audioManagerHelper == null) {
            synchronized (AudioManagerHelper.class) {
                if (audioManagerHelper == null) {
                    audioManagerHelper = new AudioManagerHelper();
                }
            }
        }
        return audioManagerHelper;
    }

    /**
     * Runs only if either stored ringtone preference is missing. The lookup runs on an IO thread
     * and the result is stored on the main thread, so both preferences may still be empty right
     * after this returns.
     */
    public void init() {
        if (PreferencesUtils.getObject("USER_RING_TONES_URI", RingModel.class) == null || PreferencesUtils.getObject("USER_RING_INTERNETCALL_URL", RingModel.class) == null) {

            Observable
                    .create(new ObservableOnSubscribe<List<RingModel>>() {
                        @Override
                        public void subscribe(ObservableEmitter<List<RingModel>> emitter) throws Exception {

                            List<RingModel> models = new ArrayList<>();

                            String[] mColumns = new String[]{
                                    MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE};

                            // Selects only built-in ringtones from internal media storage.
                            String sWhere = MediaStore.Audio.Media.IS_RINGTONE + " =1";

                            Cursor cursor = ApplicationContext.getContext().getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, mColumns, sWhere, null, null);
                            if (cursor != null) {
                                while (cursor.moveToNext()) {
                                    RingModel model = new RingModel();
                                    model.setName(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                                    model.setUri("content://media/internal/audio/media/" + cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
                                    models.add(model);
                                }
                                cursor.close();
                            }

                            // An empty list skips sorting but is still emitted.
                            if (!CheckUtils.isEmpty(models)) {
                                Collections.sort(models, new Comparator<RingModel>() {
                                    @Override
                                    public int compare(RingModel a, RingModel b) {
                                        // 根据拼音进行排序
                                        Comparator<Object> cmp = Collator.getInstance(Locale.CHINA);
                                        return cmp.compare(a.getName(), b.getName());
                                    }
                                });
                            }
                            emitter.onNext(models);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<RingModel>>() {
                        @Override
                        public void accept(List<RingModel> ringModels) throws Exception {
                            // The first ringtone in sorted order becomes the default for both the
                            // ringtone key and the internet-call key. If none are found, nothing
                            // is stored, and the next init call tries again.
                            if (!CheckUtils.isEmpty(ringModels)) {
                                PreferencesUtils.putObject("USER_RING_TONES_URI", ringModels.get(0));
                                PreferencesUtils.putObject("USER_RING_INTERNETCALL_URL", ringModels.get(0));
                            }
                        }
                    });

        }
    }

    /**
     * 来电/有消息比如钟声提示
     */
    public void playRing(Context context, String uri) {
        // Plays once, and only in normal ringer mode. In silent or vibrate mode nothing plays and
        // nothing vibrates. stop() first releases any previous player.
        getAudioService().setMode(AudioManager.MODE_NORMAL);

        if (getAudioService().getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            stop();
            // The caller's context and URI are used, not the stored ringtone; MediaPlayer.create
            // returns null when the URI cannot be prepared, and then nothing plays.
            mediaPlayer = MediaPlayer.create(context,
                    Uri.parse(uri));
            if (mediaPlayer != null) {
                mediaPlayer.setLooping(false);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.start();
            }
        }
    }


    /**
     * 来电提示音
     */
    @SuppressLint("CheckResult")
    public void callRingPlay() {

        // Requests transient focus first so that other apps' music pauses before the alert starts.
        stopMusic();

        // Silent and vibrate modes both vibrate; normal and any other mode play the stored tone
        // without vibration.
        switch (getAudioService().getRingerMode()) {
            // 静音
            case AudioManager.RINGER_MODE_SILENT:
                startVibrator();
                break;
            // 震动
            case AudioManager.RINGER_MODE_VIBRATE:
                startVibrator();
                break;
            // 响铃
            case AudioManager.RINGER_MODE_NORMAL:
            default:
                startRing();
                break;
        }

    }

    /**
     * 停止来电提示
     */
    public void stop() {
        // The player is released whether it is playing, finished or paused. The vibrator is
        // cancelled but kept, unlike stopVibrator.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mVibrator != null) {
            mVibrator.cancel();
        }
    }

    /**
     * 静音
     */
    public void setMediaPlayerMute() {
        // Only zeroes the player's volume, so the ringtone keeps running silently until stop or
        // stopRing; the vibrator, by contrast, is cancelled and dropped.
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(0f, 0f);
        }
        stopVibrator();
    }

    /**
     * 播放铃声
     */
    public synchronized void startRing() {
        // Returns early while a tone is playing, so repeated calls do not restart it.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            return;
        }
        String uri = "";
        RingModel model = PreferencesUtils.getObject("USER_RING_TONES_URI", RingModel.class);
        if (model != null) {
            uri = model.getUri();
        }
        // With no stored ringtone or an empty URI nothing plays; init is what stores one. A
        // leftover player that is not playing is released before a new one is created.
        if (!TextUtils.isEmpty(uri)) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = MediaPlayer.create(ApplicationContext.getContext(), Uri.parse(uri));
            if (mediaPlayer != null) {
                // Loops until stopped, unlike playRing's one-shot sound.
                mediaPlayer.setLooping(true);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.start();
            }

        }
    }

    /**
     * 停止播放铃声
     */
    public synchronized void stopRing() {
        // Acts only on a player that is playing; a player that is not playing is kept, whereas
        // stop releases it in any state.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 开震动
     */
    public synchronized void startVibrator() {
        if (mVibrator == null) {
            mVibrator = (Vibrator) ApplicationContext.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        }
        // Vibrates only in vibrate or silent ringer mode; in normal mode the vibrator is fetched
        // but not used.
        if (getAudioService().getRingerMode() == AudioManager.RINGER_MODE_VIBRATE || getAudioService().getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            // Android reads the values as alternating off/on times in ms: wait 100, vibrate 2000,
            // pause 1000, vibrate 1000, pause 3000. Repeat index 0 loops this 7100 ms cycle until
            // cancelled.
            long[] pattern = {100, 2000, 1000, 1000, 3000};   // 停止 开启 停止 开启
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                VibrationEffect effect = VibrationEffect.createWaveform(pattern, 0);
                mVibrator.vibrate(effect);
            } else {
                mVibrator.vibrate(pattern, 0);
            }
        }
    }

    /**
     * 停止震动
     */
    public synchronized void stopVibrator() {
        if (mVibrator != null) {
            mVibrator.cancel();
            mVibrator = null;
        }
    }


    /**
     * 获取当前的声音模式
     */
    public int getCurrentMode() {
        return currentMode;
    }

    /**
     * Fetched from the application context on first use and cached; most methods go through here,
     * but changeToEarpieceMode and pauseMusic read the field directly.
     */
    public AudioManager getAudioService() {
        if (audioManager == null) {
            audioManager = (AudioManager) ApplicationContext.getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }

    /**
     * 是否连接到有线耳机
     */
    public boolean isWiredHeadsetOn() {
        return getAudioService().isWiredHeadsetOn();
    }

    /**
     * 是否连接到蓝牙
     */
    public boolean isBluetoothHeadsetConnected() {
        // False when there is no Bluetooth adapter, Bluetooth is off, or the headset profile is
        // not connected.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled()
                && adapter.getProfileConnectionState(BluetoothHeadset.HEADSET) == BluetoothHeadset.STATE_CONNECTED;
    }


    /**
     * Nothing is returned here; the headset profile proxy is delivered asynchronously to the
     * listener.
     */
    public void getBluetoothHeadsetName(BluetoothProfile.ServiceListener listener) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.getProfileProxy(ApplicationContext.getContext(), listener, BluetoothHeadset.HEADSET);
    }

    /**
     * 将模式设置成默认模式
     */
    public void setModeNormal() {
        // Also turns off the speaker and unmutes through CommunicationManager, but leaves
        // currentMode as it was.
        getAudioService().setMode(AudioManager.MODE_NORMAL);
        getAudioService().setSpeakerphoneOn(false);
        CommunicationManager.setMute(false);
    }

    /**
     * 切换到听筒模式
     */
    public void changeToEarpieceMode() {
        // SCO and the speaker are turned off first. The mode changes only when a Bluetooth headset
        // is connected; otherwise the current mode is kept. audioManager is already set by the
        // getAudioService calls above.
        currentMode = MODE_EARPIECE;
        getAudioService().stopBluetoothSco();
        getAudioService().setBluetoothScoOn(false);
        getAudioService().setSpeakerphoneOn(false);

        if (isBluetoothHeadsetConnected()) {
            // MODE_IN_COMMUNICATION exists from API level 11; earlier levels use MODE_IN_CALL.
            if (Build.VERSION.SDK_INT >= 11) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
            }
        }

    }

    /**
     * 切换到扬声器模式
     */
    public void changeToSpeakerMode() {
        currentMode = MODE_SPEAKER;
        // isBluetoothScoOn is read before SCO is stopped, so a switch away from Bluetooth keeps
        // communication mode; otherwise the mode becomes normal.
        getAudioService().setMode(getAudioService().isBluetoothScoOn() ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
        getAudioService().stopBluetoothSco();
        getAudioService().setBluetoothScoOn(false);
        getAudioService().setSpeakerphoneOn(true);
    }

    /**
     * 切换到耳机模式
     */
    public void changeToHeadsetMode() {
        currentMode = MODE_HEADSET;
        getAudioService().setMode(AudioManager.MODE_IN_COMMUNICATION);
        getAudioService().stopBluetoothSco();
        getAudioService().setBluetoothScoOn(false);
        getAudioService().setSpeakerphoneOn(false);
    }

    /**
     * 切换到蓝牙模式
     */
    public void changeToBluetoothMode() {
        currentMode = MODE_BLUETOOTH;
        getAudioService().setMode(AudioManager.MODE_IN_COMMUNICATION);
        // SCO is started and marked on so that call audio goes to the Bluetooth headset, and the
        // speaker is turned off.
        getAudioService().startBluetoothSco();
        getAudioService().setBluetoothScoOn(true);
        getAudioService().setSpeakerphoneOn(false);
    }

    /**
     * 用来获取当前音乐的音量
     */
    public int getCurrentMusicVolume() {
        return getAudioService().getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * 用来获取当前电话铃声的音量
     */
    public int getCurrenRingVolume() {
        return getAudioService().getStreamVolume(AudioManager.STREAM_RING);
    }

    /**
     * 用来实现音量的调高
     */
    public void raiseVolume() {
        int current = getAudioService().getStreamVolume(AudioManager.STREAM_MUSIC);
        int max = getAudioService().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Raises the volume by one step and shows the system volume UI, but only while the volume
        // is below the stream maximum.
        if (current < max) {
            getAudioService().adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                    AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * 用来实现音量的降低
     */
    public void lowerVolume() {
        int current = getAudioService().getStreamVolume(AudioManager.STREAM_MUSIC);
        // Stops at 0, so lowering an already muted stream does nothing.
        if (current > 0) {
            getAudioService().adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * 通话中调高音量
     */
    public void raiseVolume(Context context) {
        setVolume(context, true);
    }

    /**
     * 通话中降低音量
     */
    public void lowerVolume(Context context) {
        setVolume(context, false);
    }

    /**
     * 1： 调节音量 2： 再上下调节时，超出范围处理
     */
    private void setVolume(Context context, boolean addOrMinus) {
        // The next level is computed here and applied only if it lies within 0 to max. At 15 of a
        // maximum of 15, raising gives 16, so nothing changes; at 0, lowering gives -1, so nothing
        // changes either.
        int current = getAudioService().getStreamVolume(AudioManager.STREAM_MUSIC);
        if (addOrMinus)
            current++;
        else
            current--;
        int max = getAudioService().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (current >= 0 && current <= max) {
            getAudioService().setStreamVolume(AudioManager.STREAM_MUSIC, current, AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * 停止音频播放 用于在有电话时，获取音频焦点，其它应用音频暂停
     */
    public void stopMusic() {
        // Requests focus only while music is active. Because no listener is passed, this code is
        // not told of later focus changes. An exception is printed and leaves isPauseMusic false.
        if (getAudioService().isMusicActive()) {
            try {
                getAudioService().requestAudioFocus(
                        null, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                isPauseMusic = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the focus stopMusic took. audioManager is already set, because isPauseMusic becomes
     * true only after getAudioService has run.
     */
    public void pauseMusic() {
        if (isPauseMusic) {
            audioManager.abandonAudioFocus(null);
            isPauseMusic = false;
        }
    }


}
