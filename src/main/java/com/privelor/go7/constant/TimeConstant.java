/*
 * Holds long timing values for ringing, transfer rings, refusal delay, call setting and device
 * binding.
 */
package com.privelor.go7.constant;

public interface TimeConstant {

    long RING_TIME_DURATION = 48000;
    long TRANSFER_INCOMING_RING_TIME = 35000;
    long TRANSFER_OUTGOING_RING_TIME = 34000;

    long DEVICE_BINDING_FAILED_TIME = 1000;
    long REFUSE_DETAY_TIME = 1000;
    long CALL_SETTING = 2000;

    long BIND_DEVICE_DURATION = 30000;

}
