// Stand-in for MobileIMSDK's QoS events (no registry serves MobileIMSDK), as the app's listeners implement it.
package net.openmob.mobileimsdk.android.event;

import net.openmob.mobileimsdk.server.protocal.Protocal;

import java.util.ArrayList;

public interface MessageQoSEvent {
    void messagesLost(ArrayList<Protocal> lostMessages);

    void messagesBeReceived(String fingerPrint);
}
