/*
 * Owns one process-wide set of four audio nodes keyed by sound ids 1 to 4: recorders 1 and 3 and
 * players 2 and 4. Nodes 3 and 4 are set up as USB devices, and 1 and 2 as built-in. The first
 * get() call builds them and, through dataTo, wires recorder 1 to player 4 and recorder 3 to
 * player 2. Listener changes and start, stop and toggle requests go through findSoundNode and are
 * serialized on the class lock that get() also uses. Handset mode maps to player 2's
 * minimum-volume flag, and writeToPlayer feeds raw bytes to player 2 or 4.
 */
package com.privelor.smartchannel.sound.twopath8;

import android.content.Context;
import android.media.AudioAttributes;
import android.util.Log;

import com.privelor.smartchannel.sound.twopath.Config;
import com.privelor.smartchannel.sound.twopath.ISoundControl;
import com.privelor.smartchannel.sound.twopath.SoundDataIO;
import com.privelor.smartchannel.sound.twopath.SoundNode;

public class SoundControl8 implements ISoundControl {
    public static final boolean USB_RESAMPLE = false;

    /**
     * Usage codes given to the AudioAttributes of the built-in player (18) and the USB player
     * (17).
     */
    public static int USAGE_FORCE_USB = 17;
    public static int USAGE_FORCE_BUILTIN = 18;
    /**
     * Audio source codes given to the USB recorder (10) and the built-in recorder (11).
     */
    public static int FORCE_USB = 10;
    public static int FORCE_BUILTIN = 11;

    private SoundRecorder8 mRecorder;
    private SoundPlayer8 mPlayer;
    private SoundRecorder8 mUsbRecorder;
    private SoundPlayer8 mUsbPlayer;

    private Context mContext;
    /**
     * Volatile so the double-checked locking in get() publishes a fully built instance.
     */
    private static volatile SoundControl8 mControl;

    private Rate48kTo16k mUsbReSample;

    public static int mSourceId = -1;

    private SoundControl8(Context context) {
        // Keeps the application context so the long-lived singleton does not hold on to the
        // caller's own context.
        mContext = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; later calls return the same instance.
     */
    public static SoundControl8 get(Context context) {
        if (mControl == null) {
            synchronized (SoundControl8.class) {
                if (mControl == null) {
                    SoundControl8 control = new SoundControl8(context);
                    // A new instance never has a recorder yet, so this always runs, and the nodes
                    // are wired before the volatile write below makes the instance visible.
                    if (control.mRecorder == null) {
                        control.initTwoPath();
                    }
                    mControl = control;
                }
            }
        }
        return mControl;
    }

    public static void setDebugId(int mSourceId) {
        SoundControl8.mSourceId = mSourceId;
    }

    /**
     * builtin recorder feeds the usb player, usb recorder feeds the builtin player.
     */
    private void initTwoPath() {
        mRecorder = new SoundRecorder8(1);
        mRecorder.setAudioSource(FORCE_BUILTIN);
        mRecorder.setDeviceType(mContext, false);
        mPlayer = new SoundPlayerSync8(2);
        mPlayer.setDeviceType(mContext, false);
        mPlayer.setAttributes(getPlayerAttributes(2));

        mUsbRecorder = new SoundRecorder8(3);
        mUsbRecorder.setAudioSource(FORCE_USB);
        mUsbRecorder.setDeviceType(mContext, true);
        mUsbPlayer = new SoundPlayerSync8(4);
        mUsbPlayer.setAttributes(getPlayerAttributes(4));
        mUsbPlayer.setDeviceType(mContext, true);
        // addDataIO attaches further listeners through the same dataTo call.
        mRecorder.dataTo(mUsbPlayer);
        mUsbRecorder.dataTo(mPlayer);
        i("init two path finish.");
    }

    @Override
    public AudioAttributes getPlayerAttributes(int sound) {
        AudioAttributes attributes = null;
        if (sound == 2) {
            attributes = new AudioAttributes.Builder()
                    .setUsage(USAGE_FORCE_BUILTIN)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();
        } else if (sound == 4) {
            attributes = new AudioAttributes.Builder()
                    .setUsage(USAGE_FORCE_USB)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
        }
        return attributes;
    }

    @Override
    public void addDataIO(int sound, SoundDataIO listener) {
        synchronized (SoundControl8.class) {
            i("addIO input=" + sound + " listen=" + listener);
            // Ids other than 1 to 4 are logged and otherwise ignored.
            if (sound == 1) {
                mRecorder.dataTo(listener);
            } else if (sound == 3) {
                mUsbRecorder.dataTo(listener);
            } else if (sound == 2) {
                mPlayer.dataTo(listener);
            } else if (sound == 4) {
                mUsbPlayer.dataTo(listener);
            }
        }
    }

    @Override
    public void removeDataIO(int sound, SoundDataIO listener) {
        synchronized (SoundControl8.class) {
            i("removeIO input=" + sound + " listen=" + listener);
            if (sound == 1) {
                mRecorder.closeDataTo(listener);
            } else if (sound == 3) {
                mUsbRecorder.closeDataTo(listener);
            } else if (sound == 2) {
                mPlayer.closeDataTo(listener);
            } else if (sound == 4) {
                mUsbPlayer.closeDataTo(listener);
            }
        }
    }

    /**
     * Toggles the node: a running node stops, and a stopped one starts only if ensureDevice()
     * agrees. An unknown id does nothing.
     */
    public void switchState(int sound) {
        synchronized (SoundControl8.class) {
            SoundNode node = findSoundNode(sound);
            if (node != null) {
                if (node.isRunning()) {
                    node.stop();
                } else if (node.ensureDevice()) {
                    node.start();
                }
            }
        }
    }

    @Override
    public boolean start(int sound) {
        synchronized (SoundControl8.class) {
            SoundNode node = findSoundNode(sound);
            // True only if this call started the node. An unknown id, a running node or a failed
            // device check gives false.
            if (node != null && !node.isRunning()
                    && node.ensureDevice()) {
                node.start();
                return true;
            }
        }
        return false;
    }

    @Override
    public void stop(int sound) {
        synchronized (SoundControl8.class) {
            SoundNode node = findSoundNode(sound);
            if (node != null) {
                node.stop();
            }
        }
    }

    @Override
    public SoundNode findSoundNode(int sound) {
        // The first node whose getSound() equals sound is returned.
        SoundNode8[] nodes = new SoundNode8[]{mRecorder, mPlayer, mUsbRecorder, mUsbPlayer};
        for (SoundNode node : nodes) {
            if (node.getSound() == sound) {
                return node;
            }
        }
        i("not found sound node by sound(" + Config.getTag(sound));
        return null;
    }

    SoundPlayer8 getPlayer(int sound) {
        if (sound == 2) {
            return mPlayer;
        } else if (sound == 4) {
            return mUsbPlayer;
        }
        return null;
    }

    SoundRecorder8 getRecorder(int sound) {
        if (sound == 1) {
            return mRecorder;
        } else if (sound == 3) {
            return mUsbRecorder;
        }
        return null;
    }

    public static void i(Object msg) {
        // Logs at warning level under the TwoPath tag.
        Log.w("TwoPath", "[Control]" + msg);
    }

    @Override
    public boolean isHandsetMode() {
        SoundPlayer8 playerNode = getPlayer(2);
        if (playerNode != null) {
            return playerNode.isMinVolume();
        }
        return false;
    }

    @Override
    public void setHandsetMode(boolean handsetMode) {
        SoundPlayer8 playerNode = getPlayer(2);
        if (playerNode != null) {
            playerNode.setMinVolume(handsetMode);
        }
    }

    @Override
    public int writeToPlayer(int sound, byte[] buffer, int offet, int len) {
        SoundPlayer8 player = getPlayer(sound);
        if (player != null) {
            // Passes on play()'s result; -1 means sound was neither 2 nor 4.
            return player.play(buffer, offet, len);
        }
        return -1;
    }
}
