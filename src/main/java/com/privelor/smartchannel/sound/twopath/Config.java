package com.privelor.smartchannel.sound.twopath;

/**
 * Shared settings of the two sound paths.
 */
public class Config {
	/**
	 * Bytes per recorder read; 0 or less lets the recorder pick (at least 3 KB).
	 */
	public static int RECORD_BUFFER = 0;

	/**
	 * Log tag of a sound id.
	 */
	public static String getTag(int sound) {
		switch (sound) {
			case SoundNode.SOUND_CH1_RECORDER:
				return "recorder1";
			case SoundNode.SOUND_CH1_PLAYER:
				return "player2";
			case SoundNode.SOUND_CH2_RECORDER:
				return "recorder3";
			case SoundNode.SOUND_CH2_PLAYER:
				return "player4";
			case SoundNode.SOUND_SPARK_PLUG:
				return "spark5";
			default:
				return "sound" + sound;
		}
	}
}
