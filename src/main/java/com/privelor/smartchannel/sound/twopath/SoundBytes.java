package com.privelor.smartchannel.sound.twopath;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Queue of PCM chunks between a producer thread and a player thread. poll() does not block.
 */
public class SoundBytes {
	private final ConcurrentLinkedQueue<byte[]> mQueue = new ConcurrentLinkedQueue<byte[]>();
	private final AtomicInteger mSize = new AtomicInteger();

	public void add(byte[] data) {
		mQueue.add(data);
		mSize.addAndGet(data.length);
	}

	/**
	 * The oldest chunk, or null when empty.
	 */
	public byte[] poll() {
		byte[] data = mQueue.poll();
		if (data != null) {
			mSize.addAndGet(-data.length);
		}
		return data;
	}

	public void clear() {
		byte[] data;
		while ((data = mQueue.poll()) != null) {
			mSize.addAndGet(-data.length);
		}
	}

	/**
	 * Bytes queued.
	 */
	public int size() {
		return mSize.get();
	}
}
