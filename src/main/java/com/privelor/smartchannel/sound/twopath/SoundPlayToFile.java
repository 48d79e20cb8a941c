/*
 * Stands in for a device player: data handed to it is copied into a queue, and a background thread
 * drains the queue and reports each chunk's length to the node's receivers until stopped. The
 * thread sends STATE_END when it exits, and ensureDevice always succeeds, so starting needs no
 * device.
 */
package com.privelor.smartchannel.sound.twopath;

import android.util.Log;

public class SoundPlayToFile extends SoundPlayer {

	SoundBytes mDeque = new SoundBytes();

	public SoundPlayToFile(int sound) {
		super(sound);
	}
	
	@Override
	public synchronized void start() {
		// A cancelled task is dropped; a live one is kept with a warning, so a second start does
		// not create another thread.
		if(mSaveTask != null) {
			if(mSaveTask.isCancel()) {
				mSaveTask = null;
			} else {
				logi("warn!!! at playing");
			}
		}
		if(mSaveTask == null) {
			mDeque.clear();
			String tag = SaveFileTask.class.getSimpleName()
					+ (mSubTag != null ? "-" + mSubTag : "");
			mSaveTask = new SaveFileTask(tag);
			mSaveTask.start();
		}
	}

	@Override
	public synchronized void stop() {
		if(mSaveTask != null) {
			mSaveTask.cancel();
			mDeque.clear();
			mSaveTask = null;
		}
	}

	@Override
	public synchronized boolean isRunning() {
		return mSaveTask != null && !mSaveTask.isCancel();
	}

	private SaveFileTask mSaveTask;

	class SaveFileTask extends Thread {
		private volatile boolean cancel = false;
		public SaveFileTask(String tag) {
			super(tag);
			// init sends STATE_START on the calling thread, before the thread itself starts.
			init();
		}
		public void init() {
			logi("start");
			notifyStateChange(SoundPlayer.STATE_START);
		}
		public void run() {
			try {
				while (!cancel) {
					byte[] data = mDeque.poll();
					if(data != null) {
						if(mIOList != null) {
							mIOList.output(mSound, null, data.length);
						}
					}
				}
			} catch (Exception e) {
				Log.e(SoundNode.TAG, "Failed to start playback", e);
			} finally {
				//release play...
				notifyStateChange(SoundPlayer.STATE_END);
				logi("release");
			}

		}
		public void cancel() { cancel = true; }
		public boolean isCancel() { return cancel; }
	}
	
	@Override
	public void output(int sound, byte[] abData, int nSize) {
		if(isRunning()) {
			// Copies the first nSize bytes, so later changes to the caller's array leave the
			// queued chunk as it was; data is dropped while stopped.
			byte[] dest = new byte[nSize];
			System.arraycopy(abData, 0, dest, 0, nSize);
			mDeque.add(dest);
		}
	}

	public boolean play(byte[] abData, int nSize) {
		if(isRunning()) {
			byte[] dest = new byte[nSize];
			System.arraycopy(abData, 0, dest, 0, nSize);
			mDeque.add(dest);
			return true;
		}
		return false;
	}
	@Override
	public void totalBufffer() {
		//not control file size.
	}

	@Override
	public boolean ensureDevice() {
		return true;
	}
	@Override
	public void stateChange(int sound, int state) {
	}
}
