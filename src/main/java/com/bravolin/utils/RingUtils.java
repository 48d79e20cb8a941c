/*
 * Process-wide singleton that rings and vibrates for calls and switches call audio between
 * speaker, earpiece, wired headset and Bluetooth SCO. setRingType, or startRing when no player
 * exists, must run first: it caches the AudioManager and Vibrator and builds a looping MediaPlayer
 * whose source depends on the ring type. play and startVibrator read the ringer mode to choose
 * sound or vibration, and stop, stopRing, stopVibrator and setMediaPlayerMute end them. Other
 * audio is asked to pause by requesting transient audio focus, which pauseMusic later abandons.
 * The route methods share the cached AudioManager and record the chosen route in currentMode.
 */
package com.bravolin.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bravolin.businesslib.interfere.RingArouterService;
import com.bravolin.businesslib.model.RingModel;

/**
 * 铃声工具类
 */
public class RingUtils {
    private static final String TAG = "RingUtils";

    /**
     * 线路呼入响铃
     */
    public static final int RING_TYPE_LINE_CALL_IN = 1;
    /**
     * 内呼呼出铃声
     */
    public static final int RING_TYPE_INNER_CALL_OUT = 0;

    /**
     * 内呼呼入铃声
     */
    public static final int RING_TYPE_INNER_CALL_IN = 2;

    /**
     * Looked up once through ARouter when the singleton is built; if it is null, getRingUrl falls
     * back to the system default ringtone.
     */
    private RingArouterService mService = null;
    /**
     * Set by setRingType and startVibrator and set back to null by stopVibrator.
     */
    private Vibrator mVibrator;
    /**
     * Looping player for the current ring type; setRingType releases any previous one before
     * replacing it, and stop and stopRing release it and set it to null.
     */
    private MediaPlayer mSoundPlayer = null;
    /**
     * Cached lazily by setRingType, startRing and getAudioService; play, stop, setAudio and
     * stopOtherSound do nothing while it is null.
     */
    private AudioManager mAudioM;

    private RingUtils() {
        mService = ARouter.getInstance().navigation(RingArouterService.class);
    }

    /**
     * True once this class has requested transient focus, so pauseMusic abandons focus once per
     * request.
     */
    private boolean isPauseMusic = false;

    /**
     * Last route chosen by a change*Mode method, one of the MODE_ constants; setModeNormal leaves
     * it unchanged.
     */
    private int currentMode = 0;

    public static RingUtils getInstance() {
        return RingUtilsHolder.instance;
    }

    /**
     * The holder is initialised on the first getInstance call, and class initialisation runs once,
     * so exactly one instance is built.
     */
    private static class RingUtilsHolder {
        static RingUtils instance = new RingUtils();
    }

    /**
     * 设置响铃类型（内呼or线路）
     */
    public void setRingType(Context context, int type) {
        // Stored first so that play and startVibrator can skip vibration for outgoing inner calls.
        ringType = type;
        mAudioM = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Releases the previous native player so repeated calls do not keep two players alive.
        if (mSoundPlayer != null) {
            mSoundPlayer.release();
            mSoundPlayer = null;
        }
        // Example: type 1 asks the ring service for a line-call URI; an unknown type such as 5
        // goes straight to the system default ringtone.
        switch (type) {
            case RING_TYPE_INNER_CALL_OUT:
                mSoundPlayer = MediaPlayer.create(context, R.raw.call_out_def);
                break;
            case RING_TYPE_LINE_CALL_IN:
                mSoundPlayer = MediaPlayer.create(context, Uri.parse(getRingUrl(RING_TYPE_LINE_CALL_IN)));
                break;
            case RING_TYPE_INNER_CALL_IN:
                mSoundPlayer = MediaPlayer.create(context, Uri.parse(getRingUrl(RING_TYPE_INNER_CALL_IN)));
                break;
            default:
                mSoundPlayer = MediaPlayer.create(context, Uri.parse(getSystemDefRingUrl()));
                break;
        }
        // MediaPlayer.create returns null when the source cannot be prepared, hence the guard.
        // Looping keeps it ringing until stopped, and STREAM_MUSIC makes it follow media volume
        // rather than ring volume.
        if (mSoundPlayer != null) {
            mSoundPlayer.setLooping(true);
            mSoundPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
    }


    /**
     * Logs the ring and music volumes and ringer mode, then forces MODE_NORMAL; does nothing
     * before the AudioManager is cached.
     */
    public void setAudio() {

        if (mAudioM != null) {
            int mode = mAudioM.getStreamVolume(AudioManager.STREAM_RING);
            Log.i(TAG, "setAudio()" + mode);
            int music = mAudioM.getStreamVolume(AudioManager.STREAM_MUSIC);
            Log.i(TAG, "setAudio()" + music);
            Log.i(TAG, "setAudio() getRingerMode= " + mAudioM.getRingerMode());
            mAudioM.setMode(AudioManager.MODE_NORMAL);
        }
    }

    /**
     * Defaults to 0, which equals RING_TYPE_INNER_CALL_OUT, so vibration is skipped until
     * setRingType stores another type.
     */
    private int ringType;

    /**
     * Asks other audio to pause, then either vibrates or plays the prepared sound, depending on
     * the ringer mode.
     */
    public void play() {
        stopOtherSound();
        if (mAudioM != null) {
            // In vibrate or silent mode the phone vibrates instead of ringing, except for outgoing
            // inner calls, which stay quiet.
            if (mAudioM.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE || AudioManager.RINGER_MODE_SILENT == mAudioM.getRingerMode()) {
                //拨出时候不震动
                if(ringType == RING_TYPE_INNER_CALL_OUT){
                    return;
                }
                if (Build.VERSION.SDK_INT >= 26) {
                    // The pattern alternates off and on times: 100 ms off, 2000 on, 1000 off, 1000
                    // on, 3000 off, so one cycle is 7100 ms, and repeat index 0 loops it until
                    // cancelled.
                    mVibrator.vibrate(VibrationEffect.createWaveform(new long[]{100, 2000, 1000, 1000, 3000}, 0));
                } else {
                    mVibrator.vibrate(new long[]{100, 2000, 1000, 1000, 3000}, 0);
                }
            } else if (mAudioM.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                if (mSoundPlayer != null) {
                    mSoundPlayer.start();
                }
            }
        }

    }

    /**
     * Releases the player only while it is playing; a prepared player that was never started stays
     * cached and startRing will reuse it.
     */
    public synchronized void stopRing() {

        if (mSoundPlayer != null) {
            if (mSoundPlayer.isPlaying()) {
                mSoundPlayer.stop();
                mSoundPlayer.release();
                mSoundPlayer = null;
            }
        }
    }

    public synchronized boolean isPlaying(){
        if(mSoundPlayer!=null) {
            if(mSoundPlayer.isPlaying()){
                return true;
            }else {
                return false;
            }
        }else {
            return false;
        }
    }


    /**
     * 震动
     *
     * @param context
     */
    public synchronized void startVibrator(Context context) {
        //拨出时候不震动
        if(ringType == RING_TYPE_INNER_CALL_OUT){
            return;
        }
        // Fetched again here because stopVibrator sets the field to null. The ringer-mode checks
        // below need the AudioManager to be cached already; in normal ringer mode nothing
        // vibrates.
        if (mVibrator == null) {
            mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (mAudioM.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            //震动
            if (Build.VERSION.SDK_INT >= 26) {
                mVibrator.vibrate(VibrationEffect.createWaveform(new long[]{100, 2000, 1000, 1000, 3000}, 0));
            } else {
                mVibrator.vibrate(new long[]{100, 2000, 1000, 1000, 3000}, 0);
            }
        } else if (mAudioM.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            if (Build.VERSION.SDK_INT >= 26) {
                mVibrator.vibrate(VibrationEffect.createWaveform(new long[]{100, 2000, 1000, 1000, 3000}, 0));
            } else {
                mVibrator.vibrate(new long[]{100, 2000, 1000, 1000, 3000}, 0);
            }
        }
    }

    /**
     * Setting the field to null makes the next startVibrator or setRingType fetch the service
     * again.
     */
    public synchronized void stopVibrator() {
        if (mVibrator != null) {
            mVibrator.cancel();
            mVibrator = null;
        }
    }

    /**
     * 响铃
     *
     * @param context
     * @param ringType
     */
    public synchronized void startRing(Context context, int ringType) {
        // An existing player is reused whatever ringType is passed, so changing the sound needs
        // the player released first by stop or setRingType.
        if (mSoundPlayer == null) {
            setRingType(context, ringType);
        }
        if (mSoundPlayer != null) {
            // Returning here keeps a ring that is already playing from restarting.
            if (mSoundPlayer.isPlaying()) {
                return;
            }
        }

        if (mAudioM == null) {
            mAudioM = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        // Unlike play, this starts the sound regardless of ringer mode and does not ask other
        // audio to pause.
        if (mSoundPlayer != null) {
            mSoundPlayer.setLooping(true);
            mSoundPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mSoundPlayer.start();
        }

    }

    public void stop() {
        if (mAudioM != null) {
            // The output that matches the current ringer mode is stopped first. Any output left
            // from an earlier mode is then stopped too.
            if (mAudioM.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                if (mSoundPlayer != null) {
                    mSoundPlayer.stop();
                    mSoundPlayer.release();
                    mSoundPlayer = null;
                }
            } else if (mAudioM.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                if (mVibrator != null) {
                    mVibrator.cancel();
                }
            } else if (mAudioM.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                if (mVibrator != null) {
                    mVibrator.cancel();
                }
            }
            if (mSoundPlayer != null) {
                mSoundPlayer.stop();
                mSoundPlayer.release();
                mSoundPlayer = null;
            }
            if (mVibrator != null) {
                mVibrator.cancel();
            }
        }
    }

    /**
     * The player keeps running at zero volume, so isPlaying stays true, while vibration is
     * cancelled and the vibrator reference cleared.
     */
    public void setMediaPlayerMute() {
        if (mSoundPlayer != null) {
            mSoundPlayer.setVolume(0f, 0f);
        }
        stopVibrator();
    }

    /**
     * Example: for type 2, a null model or an empty URI from the service falls back to the system
     * default ringtone URI.
     */
    private String getRingUrl(int type) {
        if (mService != null) {
            RingModel ringUri = mService.getRingUri(type);
            if (ringUri != null) {
                Log.i(TAG, "getRingUrl() " + ringUri.getUri());
                if (!TextUtils.isEmpty(ringUri.getUri())) {
                    return ringUri.getUri();
                }
            }
        }
        return getSystemDefRingUrl();
    }

    private String getSystemDefRingUrl() {
        // Uses the default ringtone setting URI rather than a concrete file.
        String str = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString();
        Log.i(TAG, "getSystemDefRingUrl() " + str);
        return str;
    }

    /**
     * Each branch only logs; this class takes no action when focus changes.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // 你已经得到了音频焦点。
                    Log.e(TAG, "获取焦点");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // 你已经失去了音频焦点很长时间了。你必须停止所有的音频播放。
                    // 清理你的资源是个不错的主意。
                    Log.e(TAG, "失去焦点");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // 你暂时失去了音频焦点，但是很快你就会再次得到它。
                    // 你必须停止所有音频播放，但是你可以保持你的资源。
                    Log.e(TAG, "暂时失去焦点");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // 你暂时失去了音频焦点，但是你可以很安静（降低你的音频输出音量）的继续播放。
                    Log.e(TAG, "暂时失去焦点，但是可以继续播放");
                    break;
            }
        }
    };

    //停止其他音频
    public void stopOtherSound() {

        // No effect until the AudioManager has been cached by setRingType, startRing or
        // getAudioService.
        if (mAudioM != null) {
            // 检查音频播放是否活跃
            if (mAudioM.isMusicActive()) {

                try {
                    // 向音频系统请求焦点
                    mAudioM.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    // The flag is set whenever the request returns without throwing, whatever
                    // grant result it returns.
                    isPauseMusic = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }

    //获取系统声音控制类的引用
    public AudioManager getAudioService(Context context) {
        // Fetched lazily and then reused by every routing and volume method below.
        if (mAudioM == null)
            mAudioM = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        Log.e(TAG, "mAudioM=" + mAudioM);
        return mAudioM;
    }

    //判断是否插入耳机
    public boolean isWiredHeadsetOn(Context context) {
        return getAudioService(context).isWiredHeadsetOn();
    }


    /**
     * 检测是否有蓝牙耳麦接入
     */
    @SuppressLint("MissingPermission")
    public boolean isBluetoothHeadsetConnected(Context context) {
        // Returns false when the device has no adapter or Bluetooth is off, and true only if the
        // headset profile reports STATE_CONNECTED.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()
                    && mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)
                    == BluetoothProfile.STATE_CONNECTED;
    }

    public void getBluetoothHeadsetName(Context context, BluetoothProfile.ServiceListener listener) {
        // Returns no name itself; the headset proxy is handed to the listener's callback later.
        BluetoothAdapter.getDefaultAdapter()
               .getProfileProxy(context, listener, BluetoothProfile.HEADSET);
    }

    /**
     * Values stored in currentMode by the change*Mode methods.
     */
    private static final int MODE_SPEAKER = 0;  //扬声器模式
    private static final int MODE_HEADSET = 1;  // 连接有线耳机，模式
    private static final int MODE_EARPIECE = 2; // 听筒模式
    private static final int MODE_BLUETOOTH = 3; //蓝牙模式

    /**
     * 设置听筒
     */
    public void changeToEarpieceMode(Context context) {
        Log.e(TAG, "changeToEarpieceMode()");
        // Bluetooth SCO and speakerphone are turned off so audio falls back to the earpiece; the
        // communication mode is set only when a Bluetooth headset is connected.
        currentMode = MODE_EARPIECE;
        getAudioService(context).stopBluetoothSco();
        getAudioService(context).setBluetoothScoOn(false);
        getAudioService(context).setSpeakerphoneOn(false);
        if (isBluetoothHeadsetConnected(context)) {
            if (Build.VERSION.SDK_INT >= 11) {
                mAudioM.setMode(AudioManager.MODE_IN_COMMUNICATION);
            } else {
                mAudioM.setMode(AudioManager.MODE_IN_CALL);
            }
        }
    }

    /**
     * 设置扬声器
     *
     * @param context
     */
    public void changeToSpeakerMode(Context context) {
        Log.e(TAG, "changeToSpeakerMode()");
        currentMode = MODE_SPEAKER;
        // The mode is chosen before SCO is stopped because the choice reads isBluetoothScoOn:
        // communication mode if SCO was on, normal mode otherwise.
        getAudioService(context).setMode((getAudioService(context).isBluetoothScoOn() == true) ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
        getAudioService(context).stopBluetoothSco();
        getAudioService(context).setBluetoothScoOn(false);
        getAudioService(context).setSpeakerphoneOn(true);
    }

    /**
     * 设置通话播放专辑
     *
     * @param context
     */
    public void setModeNormal(Context context) {
        Log.e(TAG, "setModeNormal()");
        // Leaves Bluetooth SCO and currentMode unchanged.
        getAudioService(context).setMode(AudioManager.MODE_NORMAL);
        getAudioService(context).setSpeakerphoneOn(false);


    }

    /**
     * 耳麦通话播放专辑
     *
     * @param context
     */
    public void changeToHeadsetMode(Context context) {
        Log.e(TAG, "changeToHeadsetMode()");
        currentMode = MODE_HEADSET;
        // With speaker and SCO off in communication mode, a plugged-in wired headset carries the
        // call audio.
        getAudioService(context).setMode(AudioManager.MODE_IN_COMMUNICATION);
        getAudioService(context).stopBluetoothSco();
        getAudioService(context).setBluetoothScoOn(false);
        getAudioService(context).setSpeakerphoneOn(false);
    }

    /**
     * 蓝牙耳麦通话播放专辑
     *
     * @param context
     */
    public void changeToBluetoothMode(Context context) {
        Log.e(TAG, "changeToBluetoothMode()");
        currentMode = MODE_BLUETOOTH;
        // Communication mode is set before SCO starts; the Bluetooth audio link is set up
        // asynchronously after startBluetoothSco returns.
        getAudioService(context).setMode(AudioManager.MODE_IN_COMMUNICATION);
        getAudioService(context).startBluetoothSco();
        getAudioService(context).setBluetoothScoOn(true);
        getAudioService(context).setSpeakerphoneOn(false);

    }


    //获取系统音乐的音量
    public int getCurrentMusicVolume(Context context) {
        return getAudioService(context).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    //获取铃声的音量
    public int getCurrenRingVolume(Context context) {
        return getAudioService(context).getStreamVolume(AudioManager.STREAM_RING);
    }

    //暂停音乐
    public void stopMusic(Context context) {
        // Same focus request as stopOtherSound, except that the AudioManager is fetched from the
        // context when needed.
        if (getAudioService(context).isMusicActive()) {

            try {
                // 向音频系统请求焦点
                getAudioService(context).requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                isPauseMusic = true;
                Log.e(TAG, "stopMusic()");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //还原音乐
    public void pauseMusic() {
        // Despite the name, this lets other audio resume by abandoning the focus taken earlier.
        // mAudioM is non-null here because the flag is set only after the AudioManager was used.
        if (isPauseMusic) {
            Log.e(TAG, "pauseMusic() status " + mAudioM.abandonAudioFocus(mAudioFocusListener));
            isPauseMusic = false;
        }
    }
}
