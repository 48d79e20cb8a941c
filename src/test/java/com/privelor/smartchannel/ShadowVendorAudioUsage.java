package com.privelor.smartchannel;

import android.media.AudioAttributes;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Stand-in for the audio policy of the home device's firmware (a device): it accepts the vendor usages 17 and 18
 * that force a player onto the usb or the builtin device (SoundControl8.USAGE_FORCE_*) and the vendor capture
 * source 11 that forces a recorder onto the builtin microphone (FORCE_BUILTIN), which stock Android refuses;
 * everything else is Android's own. Used with ShadowVendorMediaRecorder.
 */
@Implements(AudioAttributes.Builder.class)
public class ShadowVendorAudioUsage {
    @RealObject
    private AudioAttributes.Builder real;

    @Implementation
    protected AudioAttributes.Builder setUsage(int usage) {
        if (usage == 17 || usage == 18) {
            ReflectionHelpers.setField(real, "mUsage", usage);
            return real;
        }
        return reflector(BuilderReflector.class, real).setUsage(usage);
    }

    @Implementation
    protected AudioAttributes.Builder setInternalCapturePreset(int preset) {
        if (preset == ShadowVendorMediaRecorder.FORCE_BUILTIN) {
            ReflectionHelpers.setField(real, "mSource", preset);
            return real;
        }
        return reflector(BuilderReflector.class, real).setInternalCapturePreset(preset);
    }

    @ForType(AudioAttributes.Builder.class)
    interface BuilderReflector {
        @Direct
        AudioAttributes.Builder setUsage(int usage);

        @Direct
        AudioAttributes.Builder setInternalCapturePreset(int preset);
    }
}
