/*
 * Turns volume-change broadcasts for the music and ring streams, and Bluetooth ACL connect and
 * disconnect broadcasts, into string codes on the default EventBus. Volumes are read from
 * AudioManagerHelper when the broadcast arrives, not from the broadcast extras.
 */
package com.privelor.go7.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.text.TextUtils;

import com.privelor.go7.util.AudioManagerHelper;

import org.greenrobot.eventbus.EventBus;

public class MediaPlayerReceiver extends BroadcastReceiver {
    public static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    private static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A music-stream change checks the ring volume first: a ring volume of 0 posts "20036"
        // whatever the music volume is. Both volumes above zero post "20034", and music at 0 with
        // ring on posts "20035". Any other value combination posts nothing.
        if (VOLUME_CHANGED_ACTION.equals(intent.getAction()) &&
                (intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1) == AudioManager.STREAM_MUSIC)) {
            int curMusicVolume = AudioManagerHelper.getInstance().getCurrentMusicVolume();
            int curRingVolume = AudioManagerHelper.getInstance().getCurrenRingVolume();
            if (curRingVolume == 0) {
                EventBus.getDefault()
                        .post("20036");
            } else if (curMusicVolume > 0 && curRingVolume > 0) {
                EventBus.getDefault()
                        .post("20034");
            } else if (curMusicVolume == 0 && curRingVolume > 0) {
                EventBus.getDefault()
                        .post("20035");
            }
        }
        // A ring-stream change follows the music-stream branch, except that music at 0 with ring
        // on posts "20037" rather than "20035", so subscribers receive different codes for the two
        // streams. A stream extra of any other type, or a missing one, matches neither branch.
        if (VOLUME_CHANGED_ACTION.equals(intent.getAction()) &&
                (intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1) == AudioManager.STREAM_RING)) {
            int curRingVolume = AudioManagerHelper.getInstance().getCurrenRingVolume();
            int curMusicVolume = AudioManagerHelper.getInstance().getCurrentMusicVolume();
            if (curRingVolume == 0) {
                EventBus.getDefault()
                        .post("20036");
            } else if (curRingVolume > 0 && curMusicVolume > 0) {
                EventBus.getDefault()
                        .post("20034");
            } else if (curRingVolume > 0 && curMusicVolume == 0) {
                EventBus.getDefault()
                        .post("20037");
            }
        }
        // Checked independently of the volume branches, so a Bluetooth broadcast never posts a
        // volume code.
        if (TextUtils.equals(intent.getAction(), BluetoothDevice.ACTION_ACL_CONNECTED)) {
            EventBus.getDefault()
                    .post("20043");
        } else if (TextUtils.equals(intent.getAction(), BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
            EventBus.getDefault()
                    .post("20044");
        }
    }
}
