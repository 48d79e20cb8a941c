package com.bravolin.sdk;

import com.bravolin.sdk.av.RealTimeEvent;
import com.bravolin.sdk.event.AIMEventHelper;
import com.bravolin.sdk.event.AIMEventMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.device.HomeDevice;
import stubs.im.ImStandIns;

import static org.junit.Assert.assertEquals;

/** Real-time voice between the phone and the device: request, accept, reject, cancel, hang up (10011). */
@RunWith(RobolectricTestRunner.class)
public class ArtVoiceTest extends ImTestSupport {
    private HomeDevice device;
    /**
     * The device's uid as a number, for the ARTAudioManager calls that take a long peer id.
     */
    private final long pad = Long.parseLong(HomeDevice.UID);

    @org.junit.Before
    public void device() {
        device = ImStandIns.device();
    }

    private void deviceGets(int type, long from) {
        // Waits up to 3000 ms for an entry of this type from this uid, then empties the list so a
        // later step cannot match it.
        until(() -> device.voiceEvents.stream().anyMatch(e -> e[0] == type && e[1] == from), 3000);
        device.voiceEvents.clear();
    }

    private void phoneGets(int type) {
        // await matches the code as well as the event id, and the sender must be the device.
        AIMEventMessage m = await(10011, type);
        assertEquals(HomeDevice.UID, AIMEventHelper.parseRTAudioEventFromUid(m));
        events.clear();
    }

    @Test
    public void requestAcceptRejectCancelHangUp() {
        String uid = newAccount("v1");
        long me = Long.parseLong(uid);
        connect(uid, "v1");
        until(device::isOnline, 5000);
        device.voiceEvents.clear();
        events.clear();
        ARTAudioManager art = ARTAudioManager.getInstance();

        device.voice("request", uid);
        phoneGets(RealTimeEvent.RT_EVENT_REQ_ACTION);
        // The accept call must return 0 once a request is pending.
        assertEquals(0, art.acceptRealTimeAudioAction(me, pad));
        deviceGets(RealTimeEvent.RT_EVENT_ACCEPT_ACTION, me);
        art.hangupRealTimeAudioAction(me, pad);
        deviceGets(RealTimeEvent.RT_EVENT_COLSE_ACTION, me);

        // requestRealTimeAudioAction takes the peer as a string, while accept, cancel, reject and
        // hang up take the long pad.
        assertEquals(0, art.requestRealTimeAudioAction(me, HomeDevice.UID));
        deviceGets(RealTimeEvent.RT_EVENT_REQ_ACTION, me);
        device.voice("reject", uid);
        phoneGets(RealTimeEvent.RT_EVENT_REJECT_ACTION);

        art.requestRealTimeAudioAction(me, HomeDevice.UID);
        deviceGets(RealTimeEvent.RT_EVENT_REQ_ACTION, me);
        art.cancelRealTimeAudioAction(me, pad);
        deviceGets(RealTimeEvent.RT_EVENT_CANCEL_REQ, me);

        device.voice("request", uid);
        phoneGets(RealTimeEvent.RT_EVENT_REQ_ACTION);
        art.rejectRealTimeAudioAction(me, pad);
        deviceGets(RealTimeEvent.RT_EVENT_REJECT_ACTION, me);

        art.requestRealTimeAudioAction(me, HomeDevice.UID);
        device.voice("accept", uid);
        phoneGets(RealTimeEvent.RT_EVENT_ACCEPT_ACTION);
        device.voice("close", uid);
        phoneGets(RealTimeEvent.RT_EVENT_COLSE_ACTION);
    }

    @Test
    public void actionsBeforeTheAvLoginFailAndAReinitKeepsOneListener() {
        // -1 is what the call screens read as "log in to the AV server again"
        assertEquals(-1, ARTAudioManager.getInstance().requestRealTimeAudioAction(1L, HomeDevice.UID));
        // The accept call also gives -1 before any AV login.
        assertEquals(-1, ARTAudioManager.getInstance().acceptRealTimeAudioAction(1L, pad));
        String uid = newAccount("v2");
        connect(uid, "v2");
        // the call screens' retry path initialises the SDK again over the running one
        ARTAudioManager.getInstance().initSDK(RuntimeEnvironment.getApplication(), 0);
        events.clear();
        device.voice("request", uid);
        await(10011, RealTimeEvent.RT_EVENT_REQ_ACTION);
        // The pause leaves time for a duplicate 10011 to be posted, which the count of exactly 1
        // below would catch.
        settle(300);
        assertEquals(1, events.stream().filter(e -> e.getEvent() == 10011).count());
    }
}
