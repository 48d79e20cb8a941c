/*
 * Fans data and state changes out to a list of receivers in the order added; add skips a receiver
 * already present, and every access holds the list's monitor.
 */
package com.privelor.smartchannel.sound.twopath;

import android.util.Log;

import java.util.ArrayList;

/**
 * Forwards sound data and state changes to several outputs.
 */
public class SoundDataIOs implements SoundDataIO {
	public static final String TAG = "TwoPath";

	public void output(int sound, byte[] abData, int nSize) {
		// Receivers run with the lock held, so add or remove calls from other threads wait, and a
		// receiver that changes this list from inside the loop breaks the iteration.
		synchronized (mList) {
			for(SoundDataIO io : mList) {
				io.output(sound, abData, nSize);
			}
		}
	}
	public void stateChange(int sound, int state) {
		synchronized (mList) {
			for(SoundDataIO io : mList) {
				io.stateChange(sound, state);
			}
		}
	}

	private ArrayList<SoundDataIO> mList = new ArrayList<SoundDataIO>(4);
	public boolean add(SoundDataIO io) {
		synchronized (mList) {
			if(!mList.contains(io)) {
				mList.add(io);
				return true;
			}
		}
		return false;
	}
	public boolean remove(SoundDataIO io) {
		synchronized (mList) {
			if(mList.contains(io)) {
				mList.remove(io);
				return true;
			}
		}
		return false;
	}

	public String toString() {
		synchronized (mList) {
			return mList.toString();
		}
	}
	

	/**
	 * Each call adds a new logger, since the logger class keeps identity equality.
	 */
	public void log(String tagname) {
		SoundDataIO io = new LogDataOutputter();
		add(io);
	}
	static class LogDataOutputter implements SoundDataIO {

		public void output(int sound, byte[] abData, int nSize) {
			Log.i(SoundNode.TAG,"output sound="+" length="+nSize);
		}

		public void stateChange(int player, int state) {
			Log.i(SoundNode.TAG,"stateChange sound="+state);
		}
		
	}
}
