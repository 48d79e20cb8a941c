/*
 * Feeds raw input straight into the SDK's listeners, with no relay, and reads the events they post
 * into the collected list. onTransBuffer gets two line-status notices and two chat envelopes built
 * by ImRelay.chatBody, and onReceiveEvent gets one voice event. The middle test round-trips
 * AIMCustomProtocol through its JSON form, whose mParam field holds the params with a comma after
 * each one.
 */
package com.bravolin.sdk;

import com.bravolin.sdk.av.listener.ARTReceiveEventListener;
import com.bravolin.sdk.bean.AIMCustomProtocol;
import com.bravolin.sdk.event.AIMEventHelper;
import com.bravolin.sdk.event.AIMEventMessage;
import com.bravolin.sdk.listener.AIMChatTransDataEventListener;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.im.ImRelay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules the IM jobs rest on: message parsing and event codes. */
@RunWith(RobolectricTestRunner.class)
public class AimRulesTest extends ImTestSupport {

    @Test
    public void incomingDataBecomesTheRightEvents() {
        AIMChatTransDataEventListener in = new AIMChatTransDataEventListener();
        // With a null fingerprint and sender "0", the body is read as the uid whose line status
        // changed: the last argument 1 gives status 0 and 2 gives -1, as asserted below.
        in.onTransBuffer(null, "0", "700001", 1);
        in.onTransBuffer(null, "0", "700002", 2);
        // A plain chat of inner type 0 posts no event, so only three events are counted below from
        // these four calls.
        in.onTransBuffer("fp1", "700003", ImRelay.chatBody("700003", "700004", "plain text", 0), 3);
        // mParam "ok," ends with the separator, which yields the single param "ok".
        String protocol = "{\"myUid\":\"x\",\"remoteUid\":\"y\",\"mType\":1031,\"mParam\":\"ok,\"}";
        in.onTransBuffer("fp2", "700003", ImRelay.chatBody("700003", "700004", protocol, 10008), 3);

        assertEquals(3, events.size());
        assertEquals(0, AIMEventHelper.parseUserLineStatus(events.get(0)));
        assertEquals("700001", AIMEventHelper.parseLineStatusChangUid(events.get(0)));
        assertEquals(-1, AIMEventHelper.parseUserLineStatus(events.get(1)));
        AIMCustomProtocol p = AIMEventHelper.parseReportCustomProtocol(events.get(2));
        // the envelope's sender and receiver win over the ids written in the protocol
        assertEquals("700003", p.getRemoteUid());
        assertEquals("700004", p.getMyUid());
        assertEquals(1031, p.getType());
        assertArrayEquals(new String[]{"ok"}, p.getParams());
    }

    @Test
    public void protocolJsonAndParameters() {
        AIMCustomProtocol p = new AIMCustomProtocol(1030).setRemoteUid("900001").setParams("12", "a b");
        JsonObject json = JsonParser.parseString(AIMCustomProtocol.toJson(p)).getAsJsonObject();
        assertEquals(1030, json.get("mType").getAsInt());
        // Each param is followed by a comma, so ("12", "a b") gives "12,a b,", and spaces inside a
        // param are kept.
        assertEquals("12,a b,", json.get("mParam").getAsString());
        assertEquals("900001", json.get("remoteUid").getAsString());
        assertArrayEquals(new String[]{"12", "a b"}, AIMCustomProtocol.fromJson(json.toString()).getParams());
        // A protocol built with only a type has null params, not an empty array.
        assertNull(new AIMCustomProtocol(1).getParams());
    }

    @Test
    public void voiceEventsAndCodesKeepTheirMeaning() {
        // 0x0B is 11, which comes back as the event value, and the long 900001L comes back as the
        // string "900001".
        new ARTReceiveEventListener().onReceiveEvent(0x0B, 900001L, null);
        AIMEventMessage m = events.get(0);
        assertEquals(10011, m.getEvent());
        assertEquals(11, AIMEventHelper.parseRTAudioEventValue(m));
        assertEquals("900001", AIMEventHelper.parseRTAudioEventFromUid(m));
        // another event is never read as a result
        assertEquals(-1, AIMEventHelper.parseRegisterResult(m));
        assertEquals(false, AIMEventHelper.checkLoginResult(m));
    }
}
