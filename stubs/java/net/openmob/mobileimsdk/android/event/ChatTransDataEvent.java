// Stand-in for MobileIMSDK's data events (no registry serves MobileIMSDK), as the app's listeners implement it.
package net.openmob.mobileimsdk.android.event;

public interface ChatTransDataEvent {
    void onTransBuffer(String fingerPrint, String userId, String dataContent, int typeu);

    void onErrorResponse(int errorCode, String errorMsg);
}
