package com.privelor.smartchannel.sound;

/**
 * Marks the holder of a SmartSound (ARTAudioManager); it declares no members.
 */
public interface SmartSoundParameter {
}
