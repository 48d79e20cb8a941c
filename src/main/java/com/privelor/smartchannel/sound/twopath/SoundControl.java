/*
 * Builds one shared set of four sound nodes and wires two crossing paths: the built-in microphone
 * recorder feeds the USB player, and the USB recorder feeds the built-in speaker player. Callers
 * name a node by its sound index (1 to 4), which is resolved through findSoundNode or getPlayer
 * before starting, stopping, attaching receivers or writing data. A debug id set before the first
 * get() swaps in a test wiring with different nodes and legacy stream types. Starting, stopping
 * and receiver changes lock the class object, the same monitor get() uses.
 */
package com.privelor.smartchannel.sound.twopath;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaRecorder.AudioSource;
import android.os.Build;
import android.util.Log;

/**
 * control two sound path.
 * default: SoundRecord1 -> SoundPlay4
 * 		   SoundRecord3 -> SoundPlay2
 */
public class SoundControl implements ISoundControl {
	public static final boolean CAN_TEST = true;
	public static int FORCE_BUILTIN = 11;
	public static int FORCE_USB = 10;
	public static int USAGE_FORCE_USB = 16;
	public static int USAGE_FORCE_BUILTIN = 17;
	public static int TYPE_USB = 11;
	/**
	 * Used only as a switch: any value but -1, set before the first get(), selects the test wiring
	 * and the legacy-stream attributes.
	 */
	public static int mSourceId = -1;
	private static volatile SoundControl mControl;

	private SoundRecorder mRecorder, mUsbRecorder;
	private SoundPlayer mPlayer, mUsbPlayer;
	private SoundSocketServer mSocketServer;
	private Context mContext;

	static {
		// Above API level 25 these three constants take other values; this runs once, before any
		// node is built.
		if (android.os.Build.VERSION.SDK_INT > 25) {
			USAGE_FORCE_USB = 17;
			USAGE_FORCE_BUILTIN = 18;
			TYPE_USB = 22;
		}
	}

	/**
	 * Double-checked locking: the control is fully wired before it is stored in the volatile
	 * field, so other threads never see a half-built one.
	 */
	public static SoundControl get(Context context) {
		if(mControl == null) {
			synchronized (SoundControl.class) {
				if(mControl == null) {
					SoundControl control = new SoundControl(context);
					if(CAN_TEST && mSourceId != -1) {
						control.initTwoPathForTest(mSourceId);
					}
					// The test wiring sets mRecorder, so this runs only when that wiring was
					// skipped.
					if(control.mRecorder == null) {
						control.initTwoPath();
					}
					mControl = control;
				}
			}
		}
		return mControl;
	}
	
	public static void setDebugId(int id) {
		mSourceId = id;
	}
	private SoundControl(Context context) {
		this.mContext = context.getApplicationContext();
	}

	private void initTwoPath() {
		mRecorder = new SoundRecorder(SoundNode.SOUND_CH1_RECORDER);
		mRecorder.setAudioSource(FORCE_BUILTIN);
		mRecorder.setDeviceType(mContext, AudioDeviceInfo.TYPE_BUILTIN_MIC);
		
		mPlayer = new SoundPlayer(SoundNode.SOUND_CH1_PLAYER);
		mPlayer.setDeviceType(mContext, AudioDeviceInfo.TYPE_BUILTIN_SPEAKER);
		mPlayer.setAttributes(getPlayerAttributes(SoundNode.SOUND_CH1_PLAYER));
		
		mUsbRecorder = new SoundRecorder(SoundNode.SOUND_CH2_RECORDER);
		mUsbRecorder.setAudioSource(FORCE_USB);
		mUsbRecorder.setDeviceType(mContext, TYPE_USB);
		
		mUsbPlayer = new SoundPlayerSync(SoundNode.SOUND_CH2_PLAYER);
		mUsbPlayer.setAttributes(getPlayerAttributes(SoundNode.SOUND_CH2_PLAYER));
		mUsbPlayer.setDeviceType(mContext, TYPE_USB);
		
		// Only this path creates the socket server, so enableSocketIO and the spark-plug branches
		// need the normal wiring.
		mSocketServer = new SoundSocketServer();
		//set bean io
		mRecorder.dataTo(mUsbPlayer);
		mUsbRecorder.dataTo(mPlayer);
		
		i("init two path finish.");
	}
	
	/**
	 * Checks mSourceId at call time: usage constants normally, legacy stream types in test mode,
	 * and null for any sound but the two players.
	 */
	@Override
	public AudioAttributes getPlayerAttributes(int sound) {
		if(!CAN_TEST || mSourceId == -1) {
			if(sound == SoundNode.SOUND_CH1_PLAYER) {
				return new AudioAttributes.Builder()
						.setUsage(USAGE_FORCE_BUILTIN)
						.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
						.build();
			} else if (sound == SoundNode.SOUND_CH2_PLAYER) {
				return new AudioAttributes.Builder()
						.setUsage(USAGE_FORCE_USB)
						.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
						.build();
			}
		} else {
			if(sound == SoundNode.SOUND_CH1_PLAYER) {
				return new AudioAttributes.Builder()
						.setLegacyStreamType(AudioManager.STREAM_MUSIC)
						.build();
			} else if (sound == SoundNode.SOUND_CH2_PLAYER) {
				return new AudioAttributes.Builder()
						.setLegacyStreamType(AudioManager.STREAM_VOICE_CALL)
						.build();
			}
		}
		return null;
	}
	
	private void initTwoPathForTest(int sourceId) {
		mRecorder = new SoundRecorder(SoundNode.SOUND_CH1_RECORDER);
		mRecorder.setAudioSource(AudioSource.VOICE_COMMUNICATION);
		mRecorder.setDeviceType(mContext, AudioDeviceInfo.TYPE_BUILTIN_MIC);
		
		mPlayer = new SoundPlayerSync(SoundNode.SOUND_CH1_PLAYER);
		mPlayer.setDeviceType(mContext, AudioDeviceInfo.TYPE_BUILTIN_SPEAKER);
		mPlayer.setStreamType(AudioManager.STREAM_MUSIC);
		
		// Channel 2 uses SoundRecordFromFile and SoundPlayToFile with no device type set.
		mUsbRecorder = new SoundRecordFromFile(SoundNode.SOUND_CH2_RECORDER);
		mUsbRecorder.setAudioSource(AudioSource.MIC);
		
		mUsbPlayer = new SoundPlayToFile(SoundNode.SOUND_CH2_PLAYER);
		mUsbPlayer.setStreamType(AudioManager.STREAM_VOICE_CALL);
		
		//set bean io
		mRecorder.dataTo(mUsbPlayer);
		mUsbRecorder.dataTo(mPlayer);
		
		i("init two path finish for test.");
	}

	/**
	 * Adds the socket server beside the existing path: USB recorder data also goes to its output,
	 * and its input also feeds the USB player.
	 */
	public void enableSocketIO() {
		mSocketServer.start();
		//send recorder3 to spark plug.
		mUsbRecorder.dataTo(mSocketServer.getOutput());
		//spark use sound player4 as io, and add to spark plug.
		mSocketServer.getInput().dataTo(mUsbPlayer);
	}
	
	@Override
	public void addDataIO(int sound, SoundDataIO io) {
		synchronized (SoundControl.class) {
			SoundNode node = findSoundNode(sound);
			if(node != null) {
				node.dataTo(io);
				i("addIO input="+sound+",output="+node);
			} else if(sound == SoundNode.SOUND_SPARK_PLUG) {
				SoundDataIO sdio = add(mSocketServer.getInput().getDataIO(), io);
				mSocketServer.getInput().dataTo(sdio);
			}
		}
	}
	
	@Override
	public void removeDataIO(int sound, SoundDataIO io) {
		synchronized (SoundControl.class) {
			if(sound == SoundNode.SOUND_CH1_RECORDER || sound == SoundNode.SOUND_CH1_PLAYER
				|| sound == SoundNode.SOUND_CH2_RECORDER || sound == SoundNode.SOUND_CH2_PLAYER) {
				SoundNode node = findSoundNode(sound);
				node.closeDataTo(io);
				i("removeIO input="+sound+",output="+node);
			} else if(sound == SoundNode.SOUND_SPARK_PLUG) {
				SoundDataIO sdio = remove(mSocketServer.getInput().getDataIO(), io);
				mSocketServer.getInput().dataTo(sdio);
			}
		}
	}

	/**
	 * Example: null old gives add itself; a single A plus B gives a new list [A, B]; an existing
	 * list gets add appended in place, with duplicates skipped.
	 */
	private SoundDataIO add(SoundDataIO old, SoundDataIO add) {
		if(old == null) {
			return add;
		}
		if(old instanceof SoundDataIOs) {
			SoundDataIOs sdios = (SoundDataIOs)old;
			sdios.add(add);
			return sdios;
		}
		SoundDataIOs sdios = new SoundDataIOs();
		sdios.add(old);
		sdios.add(add);
		return sdios;
	}
	/**
	 * A list loses the item but stays a list even when empty; a single receiver gives null only
	 * when it is the same object, and is otherwise kept.
	 */
	private SoundDataIO remove(SoundDataIO old, SoundDataIO remove) {
		if(old == null) {
			return null;
		}
		if(old instanceof SoundDataIOs) {
			SoundDataIOs sdios = (SoundDataIOs)old;
			sdios.remove(remove);
			return sdios;
		}
		if(old == remove) {
			return null;
		} 
		return old;
	}

	/**
	 * A running node stops; a stopped one starts only if ensureDevice finds its device; unknown
	 * sounds do nothing.
	 */
	public void switchState(int sound) {
		synchronized (SoundControl.class) {
			SoundNode node = findSoundNode(sound);
			if(node != null) {
				if(node.isRunning()) {
					node.stop();
				} else if(node.ensureDevice()) {
					node.start();
				}
			}
		}
	}

	/**
	 * True only when the node was stopped and its device was found; false for unknown sounds, a
	 * running node, or no device.
	 */
	@Override
	public boolean start(int sound) {
		synchronized (SoundControl.class) {
			SoundNode node = findSoundNode(sound);
			if(node != null) {
				if(!node.isRunning()) {
					if(node.ensureDevice()) {
						node.start();
						return true;
					}
				}
			}
		}
		return false;
	}
	
	@Override
	public void stop(int sound) {
		synchronized (SoundControl.class) {
			SoundNode node = findSoundNode(sound);
			if(node != null) {
				node.stop();
			}
		}
	}
	
	/**
	 * Returns the player's play result, or -1 for any sound that is not one of the two players.
	 */
	@Override
	public int writeToPlayer(int sound, byte[] abData, int nOffset, int nSize) {
		SoundPlayer player = getPlayer(sound);
		if(player != null) {
			return player.play(abData, nOffset, nSize);
		}
		return -1;
	}

	/**
	 * Scans the four nodes in fixed order, matching getSound; a miss, such as sound 5, is logged
	 * and gives null.
	 */
	@Override
	public SoundNode findSoundNode(int sound) {
		SoundNode[] nodes = new SoundNode[]{
				mRecorder,
				mPlayer,
				mUsbRecorder,
				mUsbPlayer,
		};
		for(SoundNode node : nodes) {
			if(node.getSound() == sound) {
				return node;
			}
		}
		i("not found sound node by sound("+ Config.getTag(sound));
		return null;
	}

	SoundPlayer getPlayer(int sound) {
		if(sound == SoundNode.SOUND_CH1_PLAYER) {
			return mPlayer;
		}
		if(sound == SoundNode.SOUND_CH2_PLAYER) {
			return mUsbPlayer;
		}
		return null;
	}
 
	SoundRecorder getRecorder(int sound) {
		if(sound == SoundNode.SOUND_CH1_RECORDER) {
			return mRecorder;
		}
		if(sound == SoundNode.SOUND_CH2_RECORDER) {
			return mUsbRecorder;
		}
		return null;
	}

	public static void i(Object log) {
		Log.w(SoundNode.TAG, "[Control]"+log);
	}
	
	public int getVolume(int sound) {
		SoundPlayer player = null;
		if(sound == SoundNode.SOUND_CH1_PLAYER) {
			player = mPlayer;
		} else if(sound == SoundNode.SOUND_CH2_PLAYER) {
			player = mUsbPlayer;
		}
		// Reads the system-wide volume of the player's stream type; non-player sounds give 0.
		if(player != null) {
			AudioManager am = getAudioManager();
			return am.getStreamVolume(player.getStreamType());
		}
		
		return 0;
	}

	private AudioManager getAudioManager() {
		AudioManager am = ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE));
		return am;
	}

	public void setVolume(int sound, int v) {
		SoundPlayer player = null;
		if(sound == SoundNode.SOUND_CH1_PLAYER) {
			player = mPlayer;
		} else if(sound == SoundNode.SOUND_CH2_PLAYER) {
			player = mUsbPlayer;
		}
		if(player != null) {
			AudioManager am = getAudioManager();
			am.setStreamVolume(player.getStreamType(), v, AudioManager.FLAG_PLAY_SOUND);
		}
	}

	/**
	 * Handset mode here is the built-in player's own min-volume flag; without that player it reads
	 * false.
	 */
	@Override
	public boolean isHandsetMode() {
		boolean enabled = false;
		SoundPlayer player = getPlayer(SoundNode.SOUND_CH1_PLAYER);
		if(player != null) {
			enabled = player.isMinVolume();
		}
		return enabled;
	}

	@Override
	public void setHandsetMode(boolean enabled) {
		SoundPlayer player = getPlayer(SoundNode.SOUND_CH1_PLAYER);
		if(player != null) {
			player.setMinVolume(enabled);
		}
	}
	
	public boolean isHandsetMode3() {
		boolean enabled = false;
		SoundPlayer player = getPlayer(SoundNode.SOUND_CH1_PLAYER);
		if(player != null) {
			AudioManager am = getAudioManager();
			int v = am.getStreamVolume(player.getStreamType());
			// At or under 20% of max, truncated: with max 15 the limit is 3, so volume 3 is true
			// and 4 is false.
			enabled = (v <= (int)(am.getStreamMaxVolume(player.getStreamType()) * 0.2));
		}
		return enabled;
	}

	public void setHandsetMode3(boolean enabled) {
		SoundPlayer player = getPlayer(SoundNode.SOUND_CH1_PLAYER);
		if(player != null) {
			AudioManager am = getAudioManager();
			int v = am.getStreamMaxVolume(player.getStreamType());
			if(enabled) {
				// Max 15 gives 3 and max 4 gives 0, since the product is truncated; disabling
				// restores the maximum, not the earlier level.
				am.setStreamVolume(player.getStreamType(), (int)(v * 0.2), AudioManager.FLAG_VIBRATE);
			} else {
				am.setStreamVolume(player.getStreamType(), v, AudioManager.FLAG_VIBRATE);
			}
		}
	}
	
	public boolean isHandsetMode2() {
		AudioManager audioManager = getAudioManager();
		return !audioManager.isSpeakerphoneOn();
	}

	public void setHandsetMode2(boolean enable) {
		AudioManager audioManager = getAudioManager();
		if (enable) {
			// Speaker off pairs with communication mode and speaker on with normal mode; both
			// change audio state for the whole device.
			audioManager.setSpeakerphoneOn(false);
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		} else {
			audioManager.setSpeakerphoneOn(true);
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}
	}
}
