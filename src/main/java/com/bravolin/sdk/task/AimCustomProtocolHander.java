/*
 * Turns a received custom-protocol JSON string into an AIMCustomProtocol, stamps it with the local
 * and remote uids, and reports it through AIMEventHelper. When AIMCustomProtocol.fromJson returns
 * null, the string is only logged.
 */
package com.bravolin.sdk.task;

import android.util.Log;

import com.bravolin.sdk.bean.AIMCustomProtocol;
import com.bravolin.sdk.event.AIMEventHelper;

public class AimCustomProtocolHander {

    private static final String TAG = "AuraIMSdk:1.0.92-SNAPSHOT " + AimCustomProtocolHander.class.getSimpleName();

    public static void handlerCustomProtocol(String remoteUid, String myUid, String data) {
        Log.i(TAG, "handlerCustomProtocol() " + data);
        AIMCustomProtocol protocol = AIMCustomProtocol.fromJson(data);
        if(protocol != null) {
            protocol.setMyUid(myUid);
            protocol.setRemoteUid(remoteUid);
            Log.i(TAG, "handlerCustomProtocol(A) " + protocol);
            AIMEventHelper.sendReportCustomProtocolEvnet(protocol);
        }
    }
}
