/*
 * Declares one callback that receives remote voice data as bytes.
 */
package com.bravolin.sdk.listener;

public interface IReceiveRemoteVoiceDataCallBack {
    void onReceive(byte[] tData);
}
