/*
 * Holds what every recorder and player shares: a sound index limited to 1 to 4, a SoundDataIOs
 * list that receives its data and state changes, PCM settings defaulting to 16000 Hz stereo
 * 16-bit, and the device lookup run before start. Subclasses supply start, stop and isRunning.
 */
package com.privelor.smartchannel.sound.twopath;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.util.Log;

public abstract class SoundNode {
	public boolean DEBUG_TIME = true;
	
	public final static int SOUND_CH1_RECORDER = 1,
			SOUND_CH1_PLAYER = 2,
			SOUND_CH2_RECORDER = 3,
			SOUND_CH2_PLAYER = 4,
			SOUND_SPARK_PLUG = 5;
	public final static String TAG = "TwoPath";

	protected Context mContext;
	protected int mSound;			//current sound
	private int mDeviceType;	//the ensured device to open.
	protected AudioDeviceInfo mDevice;	//device we are opened.

	public SoundNode(int sound) {
		setSoundIndex(sound);
	}
	private void setSoundIndex(int sound) {
		// Sound 5, the spark plug, is rejected here, so it can never be a node.
		if(sound < SOUND_CH1_RECORDER || sound > SOUND_CH2_PLAYER) {
			throw new RuntimeException("set sound index error.??"+sound);
		}
		this.mSound = sound;
		// These values survive the field initializer of mSubTag because initializers run before
		// the constructor body.
		mSubTag = Config.getTag(sound);
		mPrintTag = "[" + mSubTag + "] ";
	}

	public int getSound() {
		return mSound;
	}

	public abstract void start();
	public abstract void stop();
	public abstract boolean isRunning();

	protected SoundDataIOs mIOList = new SoundDataIOs();
	protected String mSubTag = "";
	protected int mRate = 16000, mChannel = AudioFormat.CHANNEL_IN_STEREO,
			mFormat = AudioFormat.ENCODING_PCM_16BIT;
	public void setRate(int rate) {
		this.mRate = rate;
	}
	public void setChannel(int channel) {
		this.mChannel = channel;
	}
	public void setFormat(int format) {
		this.mFormat = format;
	}
	public int getChannel() {
		return mChannel;
	}
	public int getFormat() {
		return mFormat;
	}
	public boolean dataTo(SoundDataIO sdio) {
		return mIOList.add(sdio);
	}
	public boolean closeDataTo(SoundDataIO sdio) {
		return mIOList.remove(sdio);
	}
	public void notifyStateChange(int state) {
		mIOList.stateChange(mSound, state);
	}
	public String print() {
		return toString();
	}

	private String mPrintTag;
	public void logi(String log) {
		Log.i(TAG, mPrintTag + log);
	}
	
	public void setDeviceType(Context context, int deviceType) {
		this.mContext = context;
		this.mDeviceType = deviceType;
	}
	
	/**
	 * setDeviceType must come first, since it supplies the context and type; a failed lookup
	 * returns false and keeps the earlier mDevice, and a node that is neither player nor recorder
	 * always fails.
	 */
	public boolean ensureDevice() {
		AudioDeviceInfo device = null;
		if(this instanceof SoundPlayer) {
			device = AudioDeviceGet.getOutputDevice(mContext, mDeviceType);
		} else if(this instanceof SoundRecorder) {
			device = AudioDeviceGet.getInputDevice(mContext, mDeviceType);
		}
		if(device != null) {
			mDevice = device;
			return true;
		}
		return false;
	}
	
	@Override
	public String toString() {
		// Gives the class name, "#", and the index, such as "...SoundPlayToFile#4".
		StringBuilder sb = new StringBuilder();
		sb.append(getClass().getName());
		sb.append("#");
		sb.append(Integer.toString(mSound));
		return sb.toString();
	}
}
