package com.privelor.smartchannel.sound.twopath;

/**
 * Receiver of sound data and state changes from a sound node.
 */
public interface SoundDataIO {

	void output(int sound, byte[] abData, int nSize);

	void stateChange(int sound, int state);

	/**
	 * State codes for stateChange; START and END bracket a node's run.
	 */
	int STATE_START = 1, STATE_INIT_FAIL = 2,
		STATE_CHECK_ROUTE_MISMATCH = 3,
		STATE_ROUTE_CHANGE = 4,
		STATE_END = 5;
}
