package com.bravolin.sdk;

import com.bravolin.sdk.bean.AIMCustomProtocol;
import com.bravolin.sdk.event.AIMEventHelper;

import net.openmob.mobileimsdk.android.ClientCoreSDK;
import net.openmob.mobileimsdk.android.core.KeepAliveDaemon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.device.HomeDevice;
import stubs.im.ImRelay;
import stubs.im.ImStandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Connect to and disconnect from the IM and AV servers (10003, 10010, 10005), link loss (10004), single sign. */
@RunWith(RobolectricTestRunner.class)
public class AimConnectionTest extends ImTestSupport {

    @Test
    public void connectThenDisconnect() {
        String uid = newAccount("t1");
        connect(uid, "t1");
        // Once connect returns, both relays must already list the account and the keep-alive
        // daemon must be running; the voice relay is keyed by the numeric uid.
        assertTrue(ImStandIns.imRelay().isOnline(uid));
        assertTrue(ImStandIns.voiceRelay().isLoggedIn(Long.parseLong(uid)));
        assertTrue(KeepAliveDaemon.getInstance(null).isKeepAliveRunning());

        AIMManager.getInstance().disconnectIMServer(uid);
        assertTrue(AIMEventHelper.checkLogoutEvent(await(10005, null)));
        // The logout event can arrive before the relays drop the session, so this polls both
        // relays for up to 3000 ms instead of asserting at once.
        until(() -> !ImStandIns.imRelay().isOnline(uid) && !ImStandIns.voiceRelay().isLoggedIn(Long.parseLong(uid)), 3000);
        assertFalse(ClientCoreSDK.getInstance().isInitialed());
    }

    @Test
    public void wrongTokenIsRefused() {
        String uid = newAccount("right");
        // The account was added with the token "right", so connecting with "wrong" must post a
        // 10003 event whose check is false, and the relay must not list the uid.
        AIMManager.getInstance().connectIMServer(uid, "wrong");
        assertFalse(AIMEventHelper.checkConnectIMResult(await(10003, null)));
        assertFalse(ImStandIns.imRelay().isOnline(uid));
    }

    @Test
    public void relayGoneIsReportedAsLinkClosed() throws Exception {
        String uid = newAccount("t3");
        ImRelay own = new ImRelay((u, t) -> true);
        String port = System.getProperty("go7.imPort");
        try {
            // The port property is set before initSDK and connect, and the old value is put back
            // in finally.
            System.setProperty("go7.imPort", String.valueOf(own.port()));
            AIMManager.getInstance().initSDK(RuntimeEnvironment.getApplication(), 0);
            connect(uid, "t3");
            own.stop();
            // Stopping the relay under a live link must raise 10004; await fails the test if none
            // arrives within 8000 ms.
            await(10004, null);
        } finally {
            System.setProperty("go7.imPort", port);
        }
    }

    @Test
    public void sameAccountLoggingInElsewhereGetsTheForcedOfflineMessage() throws Exception {
        String uid = newAccount("t4");
        connect(uid, "t4");
        // A second client logs in with the same uid and token on the same relays, and the phone
        // must then get a 10009 report of type 2053 whose param is the token.
        HomeDevice otherPhone = new HomeDevice(uid, "t4", ImStandIns.imRelay().port(), ImStandIns.voiceRelay().port());
        try {
            otherPhone.start();
            AIMCustomProtocol p = AIMEventHelper.parseReportCustomProtocol(await(10009, null));
            assertEquals(2053, p.getType());
            assertEquals("t4", p.getParam());
            assertEquals(uid, p.getMyUid());
        } finally {
            otherPhone.stop();
        }
    }
}
