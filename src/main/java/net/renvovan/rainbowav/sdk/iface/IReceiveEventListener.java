package net.renvovan.rainbowav.sdk.iface;

/**
 * A real-time audio event from a peer (see com.bravolin.sdk.av.RealTimeEvent).
 */
public interface IReceiveEventListener {
    void onReceiveEvent(int eventType, long userId, byte[] extra);
}
