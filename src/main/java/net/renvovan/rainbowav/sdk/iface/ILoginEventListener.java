package net.renvovan.rainbowav.sdk.iface;

/**
 * Result of a login to the AV server.
 */
public interface ILoginEventListener {
    void onLoginSucc(long userId, byte[] extra);

    void onLoginFail(long userId, byte[] extra);
}
