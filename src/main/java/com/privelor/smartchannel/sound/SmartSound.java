package com.privelor.smartchannel.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

import com.privelor.smartchannel.sound.twopath.ISoundControl;
import com.privelor.smartchannel.sound.twopath.SoundControl;
import com.privelor.smartchannel.sound.twopath.SoundNode;
import com.privelor.smartchannel.sound.twopath8.SoundControl8;

/**
 * Facade over the two sound paths (SoundControl8 from Android 8 on, SoundControl before).
 * Usages are the sound ids: 1 builtin recorder, 2 builtin player, 3 usb recorder, 4 usb player.
 */
public class SmartSound {
	/**
	 * Codes of getTrackValue: the stream volume of a player and its maximum.
	 */
	public static final int TRACK_VOLUME = 0, TRACK_MAX_VOLUME = 1;

	private final Context mContext;
	private final ISoundControl mControl;
	private SmartSoundReceiver mReceiver;

	/**
	 * The SmartSound of this device, or null when the platform has no two-path routes: it refuses the
	 * vendor usages that force a player onto the builtin or the usb device.
	 */
	public static SmartSound create(Context context) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				new AudioAttributes.Builder().setUsage(SoundControl8.USAGE_FORCE_BUILTIN).setUsage(SoundControl8.USAGE_FORCE_USB);
			} else {
				new AudioAttributes.Builder().setUsage(SoundControl.USAGE_FORCE_BUILTIN).setUsage(SoundControl.USAGE_FORCE_USB);
			}
		} catch (IllegalArgumentException e) {
			Log.w(SoundNode.TAG, "[SmartSound] no two-path routes: " + e.getMessage());
			return null;
		}
		return new SmartSound(context);
	}

	private SmartSound(Context context) {
		mContext = context.getApplicationContext();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mControl = SoundControl8.get(mContext);
		} else {
			mControl = SoundControl.get(mContext);
		}
	}

	public static boolean checkSound(int sound) {
		return sound >= SoundNode.SOUND_CH1_RECORDER && sound <= SoundNode.SOUND_CH2_PLAYER;
	}

	/**
	 * Tracks are the two players.
	 */
	public static boolean checkTrackName(int trackName) {
		return trackName == SoundNode.SOUND_CH1_PLAYER || trackName == SoundNode.SOUND_CH2_PLAYER;
	}

	/**
	 * TRACK_VOLUME or TRACK_MAX_VOLUME of the player's stream; -1 for other tracks or codes.
	 */
	public int getTrackValue(int track, int code) {
		if (!checkTrackName(track)) {
			return -1;
		}
		AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		int stream = getPlayerAttributes(track).getVolumeControlStream();
		if (code == TRACK_VOLUME) {
			return am.getStreamVolume(stream);
		} else if (code == TRACK_MAX_VOLUME) {
			return am.getStreamMaxVolume(stream);
		}
		return -1;
	}

	public AudioAttributes getPlayerAttributes(int usage) {
		return mControl.getPlayerAttributes(usage);
	}

	/**
	 * Plays the raw resource sound once on the player of usage; null when usage is no player or
	 * the sound can't be opened.
	 */
	public MediaPlayer speakRes(int usage, int sound) {
		AudioAttributes attributes = getPlayerAttributes(usage);
		if (attributes == null) {
			return null;
		}
		AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		MediaPlayer player = MediaPlayer.create(mContext, sound, attributes, am.generateAudioSessionId());
		if (player != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		}
		return player;
	}

	public boolean isHandsetMode() {
		return mControl.isHandsetMode();
	}

	public void setHandsetMode(boolean handsetMode) {
		mControl.setHandsetMode(handsetMode);
	}

	public void open(int usage) {
		if (checkSound(usage) && !mControl.start(usage)) {
			Log.w(SoundNode.TAG, "[SmartSound] open " + usage + " refused");
		}
	}

	public void close(int usage) {
		if (checkSound(usage)) {
			mControl.stop(usage);
		}
	}

	/**
	 * The player's result: bytes taken, or -1 when usage is no player or it is closed.
	 */
	public int writeToPlayer(int usage, byte[] bytes, int off, int len) {
		return mControl.writeToPlayer(usage, bytes, off, len);
	}

	/**
	 * One receiver at a time gets both recorders' data; a new one replaces the old.
	 */
	public synchronized boolean registerReceiver(SmartSoundReceiver rcver) {
		if (rcver == null) {
			return false;
		}
		unregisterReceiver();
		mReceiver = rcver;
		mControl.addDataIO(SoundNode.SOUND_CH1_RECORDER, rcver);
		mControl.addDataIO(SoundNode.SOUND_CH2_RECORDER, rcver);
		return true;
	}

	public synchronized void unregisterReceiver() {
		if (mReceiver != null) {
			mControl.removeDataIO(SoundNode.SOUND_CH1_RECORDER, mReceiver);
			mControl.removeDataIO(SoundNode.SOUND_CH2_RECORDER, mReceiver);
			mReceiver = null;
		}
	}
}
