package com.privelor.smartchannel.sound.twopath;

import android.media.AudioAttributes;

/**
 * The two-path sound control: four nodes by sound id (1 builtin recorder, 2 builtin player,
 * 3 usb recorder, 4 usb player), their receivers, and the handset (low volume) mode.
 */
public interface ISoundControl {

	AudioAttributes getPlayerAttributes(int sound);

	void addDataIO(int sound, SoundDataIO io);

	void removeDataIO(int sound, SoundDataIO io);

	boolean start(int sound);

	void stop(int sound);

	int writeToPlayer(int sound, byte[] abData, int nOffset, int nSize);

	SoundNode findSoundNode(int sound);

	boolean isHandsetMode();

	void setHandsetMode(boolean enabled);
}
