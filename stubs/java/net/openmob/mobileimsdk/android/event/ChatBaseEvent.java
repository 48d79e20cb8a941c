// Stand-in for MobileIMSDK's link events (no registry serves MobileIMSDK), as the app's listeners implement it.
package net.openmob.mobileimsdk.android.event;

public interface ChatBaseEvent {
    void onLoginMessage(int errorCode);

    void onLinkCloseMessage(int errorCode);
}
