/*
 * Covers call forwarding in both directions. A second HomeDevice client is logged in as the family
 * member, and a TestScheduler clock is used where timeouts matter. Outgoing forwards go through
 * forwardTo, which taps forward, picks the member's row by name and feeds the list's result back
 * to the call screen; the member phone then answers with messages the test sends. Incoming
 * forwards arrive as a message from the member phone and open TransferIncomingActivity. Its
 * accept, refuse and timeout paths are checked along with the call records they leave. leave stops
 * the member client, resets RxJava hooks and signs out.
 */
package com.privelor.go7.calls;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravolin.businesslib.model.CallRecordEntity;
import com.bravolin.callrecord.manager.CallRecordDaoManager;
import com.privelor.go7.R;
import com.privelor.go7.host.AppHost;
import com.privelor.go7.ui.activity.CallOutgoingActivity;
import com.privelor.go7.ui.activity.HomeActivity;
import com.privelor.go7.ui.activity.InternalCallListActivity;
import com.privelor.go7.ui.activity.TransferIncomingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import stubs.backend.Accounts;
import stubs.backend.DeviceEndpoints;
import stubs.backend.Go7Endpoints;
import stubs.device.DeviceProtocol;
import stubs.device.HomeDevice;
import stubs.im.ImStandIns;

import static com.privelor.go7.calls.CallsTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Forwarding a call to a family member, and a member's forwarded call on this phone. */
@RunWith(RobolectricTestRunner.class)
public class ForwardTest {
    /**
     * Kept in a field so leave can stop it even when a test fails partway; it stays null in tests
     * that start no member phone.
     */
    private HomeDevice member;

    @After
    public void leave() {
        if (member != null) member.stop();
        // Tests that take AppHost.clock leave RxJava scheduler hooks in place; resetting them here
        // keeps those hooks out of the next test.
        RxJavaPlugins.reset();
        signOut();
    }

    /** The family member's phone: an IM and voice client of the relays, logged in as the member. */
    private HomeDevice memberPhone(Accounts.User m) throws Exception {
        // Connects to the IM and voice relay ports with the member's imConnect and token. The test
        // waits until the client is online before using it.
        member = new HomeDevice(m.imConnect, m.token, ImStandIns.imRelay().port(), ImStandIns.voiceRelay().port());
        member.start();
        waitUntil(member::isOnline);
        return member;
    }

    /**
     * Searches depth-first for a visible TextView whose text contains the given string, returning
     * the first match in child order. A hidden view's whole subtree is skipped, and null means no
     * match.
     */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Taps forward on the call screen and picks the member by name in the family list it opens. */
    private static void forwardTo(CallOutgoingActivity call, String name) {
        click(call, R.id.tv_call_outgoing_foward);
        // Forward opens InternalCallListActivity for a result.
        ShadowActivity.IntentForResult pick = shadowOf(call).getNextStartedActivityForResult();
        assertEquals(InternalCallListActivity.class.getName(), pick.intent.getComponent().getClassName());
        Activity list = open(pick.intent);
        View[] row = new View[1];
        // The list fills asynchronously, so the lookup is polled. The one-element array lets the
        // lambda hand out the view it found.
        waitUntil(() -> (row[0] = find(list.getWindow().getDecorView(), name)) != null);
        View tap = row[0];
        while (!tap.hasOnClickListeners()) tap = (View) tap.getParent();
        click(tap);
        // Tapping a row finishes the list; its result code and intent are then delivered to the
        // call screen.
        assertTrue(list.isFinishing());
        shadowOf(call).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /**
     * Scans from the end and returns the last record with this number, or null if none has it.
     */
    private static CallRecordEntity lastRecord(String number) {
        List<CallRecordEntity> records = CallRecordDaoManager.getInstance().getCallRecordList();
        for (int i = records.size() - 1; i >= 0; i--)
            if (number.equals(records.get(i).getNumber())) return records.get(i);
        return null;
    }

    @Test
    public void forwardToFamilyMember() throws Exception {
        newFamily();
        Accounts.User u = account(true), m = account(true);
        m.username = "Grandma";
        HomeDevice phone = memberPhone(m);
        HomeActivity home = signIn(u);
        DeviceProtocol.Line line = line();
        CallOutgoingActivity call = dial(home, "5550190");

        // the member declines first: the call goes on here; the second time she takes it
        forwardTo(call, "Grandma");
        // The member phone must receive 1001 with the dialled number as its first parameter.
        HomeDevice.Msg forward = got(phone, 1001);
        assertEquals("5550190", forward.params()[0]);
        assertEquals("Grandma", text(call, R.id.tv_transfer_to_name));
        assertEquals(call.getString(R.string.call_forwarding), text(call, R.id.tv_transfer_status));
        // The member answers with 1003. The call screen then shows the declined status, restores
        // the call info, and the line stays with this phone.
        phone.send(u.imConnect, 1003, null);
        waitUntil(() -> call.getString(R.string.call_has_been_declined).equals(text(call, R.id.tv_transfer_status)));
        waitUntil(() -> shown(call, R.id.ll_call_outgoing_info));
        assertEquals(u.imConnect, line.activePhone);

        // Cleared so the second got matches the new forward, not the first one.
        phone.received.clear();
        forwardTo(call, "Grandma");
        got(phone, 1001);
        // After 1002, the line moves to the member, and the member's voice events include one
        // whose first two values are 2 and the device UID.
        phone.send(u.imConnect, 1002, null);
        waitUntil(() -> m.imConnect.equals(line.activePhone));
        waitUntil(() -> phone.voiceEvents.stream().anyMatch(e -> e[0] == 2 && e[1] == Long.parseLong(HomeDevice.UID)));
        assertEquals(call.getString(R.string.forward_successfully), text(call, R.id.tv_transfer_status));
        gone(call);
        line.end();
    }

    /** An offline member gets a push; unanswered for 34 s, the call stays here and the member gets a missed call. */
    @Test
    public void forwardToOfflineMemberUnanswered() {
        newFamily();
        Accounts.User u = account(true), m = account(true);
        m.username = "Uncle";
        // logStatus 1 is how this test marks the member as offline.
        m.logStatus = 1;
        HomeActivity home = signIn(u);
        DeviceProtocol.Line line = line();
        CallOutgoingActivity call = dial(home, "5550220");
        click(call, R.id.tv_call_outgoing_foward);
        ShadowActivity.IntentForResult pick = shadowOf(call).getNextStartedActivityForResult();
        Activity list = open(pick.intent);
        View[] row = new View[1];
        waitUntil(() -> (row[0] = find(list.getWindow().getDecorView(), "Uncle")) != null);
        View tap = row[0];
        while (!tap.hasOnClickListeners()) tap = (View) tap.getParent();
        click(tap);
        // The clock is taken before the list's result reaches the call screen, so the forward's
        // timer runs on it.
        TestScheduler clock = AppHost.clock();
        shadowOf(call).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // The member must get a push with index "4".
        waitUntil(() -> DeviceEndpoints.pushes(server().store()).stream().anyMatch(p -> p.imConnect.equals(m.imConnect) && p.index.equals("4")));

        // One 35 second jump passes the 34 second wait.
        clock.advanceTimeBy(35, TimeUnit.SECONDS);
        waitUntil(() -> call.getString(R.string.call_is_no_answered).equals(text(call, R.id.tv_transfer_status)));
        waitUntil(() -> DeviceEndpoints.pushes(server().store()).stream().anyMatch(p -> p.imConnect.equals(m.imConnect) && p.index.equals("7")));
        // The member's missed calls on the back end are polled in place; the first entry carries
        // the number and type 2.
        List<Map<String, Object>> missed = Go7Endpoints.user(server().store(), String.valueOf(m.userId)).missedCalls;
        waitUntil(() -> !missed.isEmpty());
        assertEquals("5550220", missed.get(0).get("callNumber"));
        assertEquals(2, missed.get(0).get("type"));
        // Two more seconds let the call screen return to its own call info.
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        waitUntil(() -> shown(call, R.id.ll_call_outgoing_info));
        assertEquals(u.imConnect, line.activePhone);
        // Hooks are reset before hanging up, so the rest of the call runs off the test clock.
        RxJavaPlugins.reset();
        click(call, R.id.iv_call_outgoing_refuse);
        gone(call);
    }

    @Test
    public void forwardedCallAcceptedRefusedAndTimedOut() throws Exception {
        Accounts.User u = account(true), m = account(true);
        m.username = "Grandpa";
        HomeDevice phone = memberPhone(m);
        HomeActivity home = signIn(u);
        DeviceProtocol.Line line = line();
        // the forwarding phone names the receiver's binding (CommunicationManager.transfer)
        String proId = String.valueOf(u.relationProId);

        // the member is on a call through the device and forwards it here
        phone.send(HomeDevice.UID, 1009, "5550200");
        // The member's 1009 to the device puts the line on the member's phone before the forward
        // arrives.
        waitUntil(() -> m.imConnect.equals(line.activePhone));
        phone.send(u.imConnect, 1001, "5550200," + proId);
        Activity incoming = next(home);
        assertEquals(TransferIncomingActivity.class, incoming.getClass());
        assertEquals("Call forwarded by Grandpa", text(incoming, R.id.tv_transfer_incoming_tips));
        assertEquals("5550200", text(incoming, R.id.tv_transfer_incoming_number));
        click(incoming, R.id.iv_transfer_incoming_accept);
        CallOutgoingActivity call = (CallOutgoingActivity) next(incoming);
        assertNotNull(got(phone, 1002));
        // The member phone tells the device, with 1004, to hand the line to this user's IM id; the
        // timer appears once that happens.
        phone.send(HomeDevice.UID, 1004, u.imConnect);
        waitUntil(() -> shown(call, R.id.cmt_call_outgoing_timer));
        assertEquals(u.imConnect, line.activePhone);
        line.end();
        gone(call);
        // Call type 4 marks the accepted forward, and the record keeps the forwarding member's
        // name.
        assertEquals(Integer.valueOf(4), lastRecord("5550200").getCallType());
        assertEquals("Grandpa", lastRecord("5550200").getPwdName());

        phone.received.clear();
        phone.send(u.imConnect, 1001, "5550201," + proId);
        Activity refused = next(home);
        click(refused, R.id.iv_transfer_incoming_refuse);
        // Refusing sends 1003 back to the member and closes the screen; the record gets type 5.
        got(phone, 1003);
        gone(refused);
        assertEquals(Integer.valueOf(5), lastRecord("5550201").getCallType());
        assertEquals("Grandpa", lastRecord("5550201").getPwdName());

        // unanswered for 35 s: refused as by the button
        phone.received.clear();
        // Taken before the forward arrives, so the incoming screen's timeout runs on this clock.
        TestScheduler clock = AppHost.clock();
        phone.send(u.imConnect, 1001, "5550202," + proId);
        Activity unanswered = next(home);
        // At 34 seconds no refusal has been sent yet; after 36 seconds, 1003 has gone out. The
        // short AppHost.pass lets work triggered by each jump run.
        clock.advanceTimeBy(34, TimeUnit.SECONDS);
        AppHost.pass(200);
        assertTrue(phone.received.stream().noneMatch(x -> x.type == 1003));
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        AppHost.pass(200);
        got(phone, 1003);
        // Two more seconds close the incoming screen.
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        gone(unanswered);
    }
}
