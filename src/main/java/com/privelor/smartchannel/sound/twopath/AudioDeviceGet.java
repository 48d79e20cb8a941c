/*
 * Static helpers over AudioManager.getDevices. They look up the first output or input device of a
 * given AudioDeviceInfo type, compare two devices by id, format one for logs, and tell whether one
 * is a USB device, headset or accessory.
 */
package com.privelor.smartchannel.sound.twopath;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

/**
 * Looks up audio devices by type and compares them; all methods take null devices.
 */
public class AudioDeviceGet {

	public static AudioDeviceInfo getOutputDevice(Context context, int type) {
		return find(context, AudioManager.GET_DEVICES_OUTPUTS, type);
	}

	public static AudioDeviceInfo getInputDevice(Context context, int type) {
		return find(context, AudioManager.GET_DEVICES_INPUTS, type);
	}

	/**
	 * A null context gives null. Otherwise the result is the first device of the type in the order
	 * getDevices lists them, or null if none has it.
	 */
	private static AudioDeviceInfo find(Context context, int flags, int type) {
		if (context == null) {
			return null;
		}
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		for (AudioDeviceInfo info : am.getDevices(flags)) {
			if (info.getType() == type) {
				return info;
			}
		}
		return null;
	}

	public static boolean equals(AudioDeviceInfo a, AudioDeviceInfo b) {
		// Two nulls are equal; a null and a device are not.
		if (a == null || b == null) {
			return a == b;
		}
		return a.getId() == b.getId();
	}

	public static String toString(AudioDeviceInfo info) {
		if (info == null) {
			return "null";
		}
		return "device{id=" + info.getId() + ",type=" + info.getType() + ",name=" + info.getProductName() + "}";
	}

	public static boolean isUsbDevice(AudioDeviceInfo info) {
		if (info == null) {
			return false;
		}
		int type = info.getType();
		return type == AudioDeviceInfo.TYPE_USB_DEVICE || type == AudioDeviceInfo.TYPE_USB_HEADSET
				|| type == AudioDeviceInfo.TYPE_USB_ACCESSORY;
	}
}
