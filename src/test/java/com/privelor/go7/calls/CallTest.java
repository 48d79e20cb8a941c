package com.privelor.go7.calls;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.bravolin.businesslib.model.CallRecordEntity;
import com.bravolin.callrecord.manager.CallRecordDaoManager;
import com.bravolin.sdk.ARTAudioManager;
import com.privelor.go7.R;
import com.privelor.go7.host.AppHost;
import com.privelor.go7.receiver.ActionCallService;
import com.privelor.go7.ui.activity.CallIncomingActivity;
import com.privelor.go7.ui.activity.CallOutgoingActivity;
import com.privelor.go7.ui.activity.HomeActivity;
import com.privelor.go7.ui.fragment.DialpadFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.backend.Accounts;
import stubs.backend.DeviceEndpoints;
import stubs.device.DeviceProtocol;

import static com.privelor.go7.calls.CallsTests.*;
import static com.privelor.go7.host.AppHost.topActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Calls through the home device: dial out, incoming calls, the call notification, a phone call ending an app call. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

    @After
    public void leave() {
        // signOut clears the device prefs and releases the SDK, so nothing from this test carries
        // into the next.
        signOut();
    }

    private static Integer lastRecordType(String number) {
        // Searches from the end so the newest record for the number wins; null means none was
        // written. The tests below expect type 2 after dialling out, 1 after an accepted incoming
        // call and 3 after a refused one.
        List<CallRecordEntity> records = CallRecordDaoManager.getInstance().getCallRecordList();
        for (int i = records.size() - 1; i >= 0; i--)
            if (number.equals(records.get(i).getNumber())) return records.get(i).getCallType();
        return null;
    }

    /** The last start of this service the app asked for since the previous look. */
    private static Intent startedService(Class<?> service) {
        // Drains every queued service start and keeps the last one for this class, so the next
        // look only sees starts made after this one.
        Intent found = null, next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
            if (service.getName().equals(next.getComponent().getClassName())) found = next;
        assertNotNull(found);
        return found;
    }

    /** The device rings the phone; the incoming call screen the app opens. */
    private static Activity ring(HomeActivity home, Accounts.User u, String number) {
        line().ring(u.imConnect, number);
        try {
            // If no screen opens, the AssertionError is thrown again, carrying the user's log
            // status, whether the app is in the background, the top activity, the ringing state
            // and whether the relay has the phone online.
            return next(home);
        } catch (AssertionError e) {
            android.content.Context c = RuntimeEnvironment.getApplication();
            com.bravolin.businesslib.model.UserEntity me = com.alibaba.android.arouter.launcher.ARouter.getInstance()
                    .navigation(com.bravolin.businesslib.interfere.IInnerCallARouterService.class).findUser(u.userId);
            throw new AssertionError("me " + (me == null ? null : me.getLogStatus()) + " bg "
                    + com.bravolin.base.common.manager.AppManager.isAppIsInBackground(c) + " top "
                    + com.bravolin.base.library.util.AppStackUtils.getInstance().getTopActivity(c) + " ringing " + line().ringing + " online " + stubs.im.ImStandIns.imRelay().isOnline(u.imConnect));
        }
    }

    @Test
    public void dialOut() {
        HomeActivity home = signIn(account(true));
        DeviceProtocol.Line line = line();
        CallOutgoingActivity call = dial(home, "5550123");
        // The last number the device dialled must be this one.
        assertEquals("5550123", line.dialled.get(line.dialled.size() - 1));
        assertEquals("5550123", text(call, R.id.tv_call_outgoing_number));
        assertFalse(shown(call, R.id.tv_call_outgoing_status));

        // Mute is checked on ARTAudioManager and speaker on the system AudioManager.
        click(call, R.id.cb_call_outgoing_mute);
        assertTrue(ARTAudioManager.getInstance().isInputMute());
        click(call, R.id.cb_call_outgoing_speaker);
        assertTrue(((AudioManager) call.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
        click(call, R.id.tv_call_outgoing_dialpad);
        // Digits typed on the in-call keypad must reach the device as keys in order, and the call
        // screen then shows them in place of the number.
        type(call.findViewById(R.id.fl_call_keyboard), "5#");
        waitUntil(() -> "5#".equals(line.keys.toString()));
        assertEquals("5#", text(call, R.id.tv_call_outgoing_number));

        click(call, R.id.iv_call_outgoing_refuse);
        // After the hang-up tap, the device must end up with no active phone before the screen is
        // let go and home returns to the top.
        waitUntil(() -> line.activePhone == null);
        gone(call);
        assertEquals(Integer.valueOf(2), lastRecordType("5550123"));
    }

    @Test
    public void incomingCallAcceptedRefusedAndTimedOut() {
        Accounts.User u = account(true);
        HomeActivity home = signIn(u);
        DeviceProtocol.Line line = line();

        // ring returns the screen the app opened, which must be CallIncomingActivity.
        Activity ringing = ring(home, u, "5550179");
        assertEquals(CallIncomingActivity.class, ringing.getClass());
        assertEquals("5550179", text(ringing, R.id.tv_call_incoming_number));
        click(ringing, R.id.iv_call_incoming_accept);
        // Accepting opens CallOutgoingActivity; once its timer shows, the device must name this
        // phone as the active one.
        CallOutgoingActivity call = (CallOutgoingActivity) next(ringing);
        waitUntil(() -> shown(call, R.id.cmt_call_outgoing_timer));
        assertEquals(u.imConnect, line.activePhone);
        assertEquals("5550179", text(call, R.id.tv_call_outgoing_number));
        // The call is ended from the device side, and the record type for the number must then be
        // 1.
        line.end();
        gone(call);
        assertEquals(Integer.valueOf(1), lastRecordType("5550179"));

        Activity incoming = ring(home, u, "5550177");
        click(incoming, R.id.iv_call_incoming_refuse);
        waitUntil(() -> line.ringing == null);
        gone(incoming);
        assertEquals(Integer.valueOf(3), lastRecordType("5550177"));

        Activity unanswered = ring(home, u, "5550178");
        // After 47000 ms the unanswered screen is still open; after 2000 ms more, 49000 in all,
        // the device must stop ringing and the screen must go.
        AppHost.pass(47000);
        assertFalse(unanswered.isFinishing());
        AppHost.pass(2000);
        waitUntil(() -> line.ringing == null);
        gone(unanswered);
    }

    @Test
    public void callInBackgroundKeepsNotification() {
        HomeActivity home = signIn(account(true));
        CallOutgoingActivity call = dial(home, "5550140");
        // The launcher is set as the top activity before the call screen stops, so the app is in
        // the background when it asks for ActionCallService.
        topActivity("com.android.launcher3.Launcher");
        controller(call).pause().stop();
        // The app asks for the service with startOrKill 1; the test then starts it with that
        // intent and checks that the foreground notification opens the call screen.
        Intent start = startedService(ActionCallService.class);
        assertEquals(1, start.getIntExtra("startOrKill", -1));
        ServiceController<ActionCallService> service = Robolectric.buildService(ActionCallService.class, start).create().startCommand(0, 1);
        Notification note = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(note);
        assertEquals(call.getString(R.string.call_notification_title), shadowOf(note).getContentTitle().toString());
        assertEquals(CallOutgoingActivity.class.getName(),
                shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());

        // Back in front, the app asks for the service again with startOrKill 0, after which the
        // service must stop itself.
        topActivity(CallOutgoingActivity.class.getName());
        controller(call).start().resume();
        Intent stop = startedService(ActionCallService.class);
        assertEquals(0, stop.getIntExtra("startOrKill", -1));
        service.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        click(call, R.id.iv_call_outgoing_refuse);
        gone(call);
    }

    @Test
    public void phoneCallEndsAppCall() {
        HomeActivity home = signIn(account(true));
        CallOutgoingActivity call = dial(home, "5550150");
        TelephonyManager tm = (TelephonyManager) home.getSystemService(Context.TELEPHONY_SERVICE);
        // An off-hook phone state must end the app call; finally sets the state back to idle so
        // later tests are not affected.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        try {
            waitUntil(() -> line().activePhone == null);
            gone(call);
        } finally {
            shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        }
        // The device must have received a 1007 message from the phone.
        assertTrue(device().received.stream().anyMatch(m -> m.type == 1007));
    }

    /** Tablet states 0 off the dock, 2 line cut, 3 busy, 4 offline lock the call button; 1 frees it. */
    @Test
    public void deviceStateGatesDialing() {
        HomeActivity home = signIn(account(true));
        // The dialpad's call button, whose enabled state must follow the device state that the
        // line reports.
        View call = tab(home, DialpadFragment.class).getView().findViewById(R.id.iv_dialpad_btn_call);
        DeviceProtocol.Line line = line();
        waitUntil(call::isEnabled);
        try {
            for (String state : new String[]{"0", "2", "3", "4"}) {
                line.setState(state, "someone");
                // Waits until the app has stored the reported state under call_stauts before
                // checking the button, so the check does not run ahead of the update.
                waitUntil(() -> state.equals(com.bravolin.base.library.util.storage.PreferencesUtils.getString("call_stauts", null)));
                assertFalse(state, call.isEnabled());
                // Each locking state is followed by 1, so every round starts from an enabled
                // button.
                line.setState("1", "");
                waitUntil(call::isEnabled);
            }
        } finally {
            // Leaves the device in state 1 even when an assertion failed.
            line.setState("1", "");
        }
    }

    /** During a call the device going off its dock (or offline, or losing its line) ends the call here. */
    @Test
    public void deviceLeavingDockEndsCall() {
        HomeActivity home = signIn(account(true));
        CallOutgoingActivity call = dial(home, "5550160");
        // Held so that finally can set the device's backend state result back to "1".
        DeviceEndpoints.State st = DeviceEndpoints.state(server().store(), DeviceEndpoints.MAC);
        try {
            // State 0 during a call must close the call screen and leave the line with no active
            // phone.
            line().setState("0", "");
            waitUntil(() -> "0".equals(com.bravolin.base.library.util.storage.PreferencesUtils.getString("call_stauts", null)));
            gone(call);
            waitUntil(() -> line().activePhone == null);
        } finally {
            st.result = "1";
        }
    }
}
