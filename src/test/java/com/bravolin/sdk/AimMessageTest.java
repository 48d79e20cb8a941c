package com.bravolin.sdk;

import com.bravolin.sdk.bean.AIMCustomProtocol;
import com.bravolin.sdk.event.AIMEventHelper;
import com.bravolin.sdk.listener.AIMMessageQoSEventImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubs.device.HomeDevice;
import stubs.im.ImStandIns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Text (10006) and custom protocol messages (10008 sent, 10009 received) between the phone and the device. */
@RunWith(RobolectricTestRunner.class)
public class AimMessageTest extends ImTestSupport {

    @Test
    public void customProtocolBothWays() throws Exception {
        String uid = newAccount("m1");
        connect(uid, "m1");
        HomeDevice device = ImStandIns.device();
        until(device::isOnline, 5000);

        AIMManager.getInstance().sendAIMCustomProtocolMessage(new AIMCustomProtocol(1009).setRemoteUid(HomeDevice.UID).setParams("5551234"));
        assertTrue(AIMEventHelper.checkAIMProtocolResult(await(10008, null)));
        // Waits up to 3000 ms for the device to receive a message of type 1009 and checks its
        // sender and params.
        HomeDevice.Msg got = device.await(1009, 3000);
        assertNotNull(got);
        assertEquals(uid, got.from);
        assertArrayEquals(new String[]{"5551234"}, got.params());

        device.send(uid, 1005, "0,5559876");
        AIMCustomProtocol p = AIMEventHelper.parseReportCustomProtocol(await(10009, null));
        assertEquals(1005, p.getType());
        assertArrayEquals(new String[]{"0", "5559876"}, p.getParams());
        assertEquals(HomeDevice.UID, p.getRemoteUid());
        assertEquals(uid, p.getMyUid());
    }

    @Test
    public void textIsSentOnlyWhenConnectedAndTheReceiverAcknowledgesIt() {
        String uid = newAccount("m2");
        // No connect has happened yet, so the 10006 event must report failure.
        AIMManager.getInstance().sendAIMText(HomeDevice.UID, "before connecting");
        assertFalse(AIMEventHelper.checkAIMTextEvent(await(10006, null)));

        connect(uid, "m2");
        // Each clear stops a later await from matching the previous 10006 event, since await
        // returns the first match.
        events.clear();
        AIMManager.getInstance().sendAIMText(HomeDevice.UID, "");
        assertFalse(AIMEventHelper.checkAIMTextEvent(await(10006, null)));
        events.clear();
        // Cleared so the wait below only counts QoS log lines from this send.
        ShadowLog.clear();
        AIMManager.getInstance().sendAIMText(HomeDevice.UID, "hello");
        assertTrue(AIMEventHelper.checkAIMTextEvent(await(10006, null)));
        // the device's QoS acknowledgement comes back to the phone
        until(() -> !ShadowLog.getLogsForTag(AIMMessageQoSEventImpl.class.getSimpleName()).isEmpty(), 5000);
    }
}
