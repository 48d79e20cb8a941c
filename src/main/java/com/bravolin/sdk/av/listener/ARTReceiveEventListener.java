/*
 * Logs each real-time audio event received from the AV SDK. It then forwards the event type and
 * the sender id, converted to a decimal string, to AIMEventHelper.sendRTAudioEvent.
 */
package com.bravolin.sdk.av.listener;

import android.util.Log;

import com.bravolin.sdk.event.AIMEventHelper;

import net.renvovan.rainbowav.sdk.iface.IReceiveEventListener;

public class ARTReceiveEventListener implements IReceiveEventListener
{
    private static final String TAG = "ARTReceiveEventListener";

    @Override
    public void onReceiveEvent(int eventType, long userId, byte[] extra)
    {
        Log.i(TAG, "onReceiveEvent() " + eventType + " " + userId);
        AIMEventHelper.sendRTAudioEvent(eventType, String.valueOf(userId));
    }
}
