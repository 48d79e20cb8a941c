/*
 * Relays call-state changes to the default EventBus as plain string events: off-hook posts
 * "20033", ringing posts "20032", and idle posts nothing. The incoming number is never read or
 * forwarded.
 */
package com.privelor.go7.listener;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import org.greenrobot.eventbus.EventBus;

public class TelephonyListener extends PhoneStateListener {

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                EventBus.getDefault().post("20033");
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                EventBus.getDefault().post("20032");
                break;
        }
    }
}
