package com.privelor.go7.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

/**
 * A phone (GSM) call dialled out on this phone: the app's own calls end, as on off-hook ("20033",
 * see TelephonyListener).
 */
public class TelephonyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            EventBus.getDefault().post("20033");
        }
    }
}
