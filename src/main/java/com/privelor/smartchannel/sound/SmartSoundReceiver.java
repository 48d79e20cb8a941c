package com.privelor.smartchannel.sound;

import com.privelor.smartchannel.sound.twopath.SoundDataIO;

/**
 * Receives what SmartSound's recorders capture (sound 1 builtin, 3 usb) and their state changes.
 * The data array is reused by the recorder: copy what you keep.
 */
public interface SmartSoundReceiver extends SoundDataIO {
}
