/*
 * Tests intercom calls between Ann on this device and Bob, whose phone the test scripts. family()
 * builds both accounts and Ann's home screen before each test. Each test gives Bob's phone
 * handlers for message types or voice events, then starts or answers a call from the intercom tab.
 * It checks the call screens, the audio state, what Bob's phone received, Ann's callStatus and the
 * single call log row kept for the pair. Timeouts are driven either by AppHost time or by an Rx
 * TestScheduler.
 */
package com.bravolin.internalcall;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bravolin.businesslib.model.InnerCallLog;
import com.bravolin.internalcall.manager.InnerCallLogDaoManager;
import com.bravolin.internalcall.view.InnerUsersFragment;
import com.bravolin.internalcall.view.InternalCallInActivity;
import com.bravolin.internalcall.view.InternalMediaModeDialog;
import com.bravolin.internalcall.view.InternalOutgoingActivity;
import com.bravolin.sdk.ARTAudioManager;
import com.privelor.go7.host.AppHost;
import com.privelor.go7.ui.activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import stubs.backend.Accounts;
import stubs.backend.DeviceEndpoints;
import stubs.backend.Go7Endpoints;
import stubs.device.HomeDevice;

import static com.bravolin.internalcall.IntercomTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Calling a family member from the intercom tab: ring, the member's phone answers, voice, mute, speaker, hang up. */
@RunWith(RobolectricTestRunner.class)
public class IntercomCallTest {
    @After
    public void leave() {
        signOut();
    }

    /**
     * Ann, Bob and Bob's phone, rebuilt before every test.
     */
    private Accounts.User me, bob;
    private HomeDevice bobsPhone;
    private HomeActivity home;

    @Before
    public void family() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH,
                android.Manifest.permission.BLUETOOTH_CONNECT);
        // Every media source reports a 3000 ms duration, so a MediaPlayer the app prepares does
        // not fail for lack of media info.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        fresh();
        me = member("Ann");
        bob = member("Bob");
        bobsPhone = phone(bob);
        home = signIn(me);
    }

    /**
     * True once Bob's phone has logged a voice event of this type from Ann's IM id, which is her
     * imConnect read as a number.
     */
    private boolean bobGotVoice(int type) {
        long ann = Long.parseLong(me.imConnect);
        return bobsPhone.voiceEvents.stream().anyMatch(e -> e[0] == type && e[1] == ann);
    }

    /**
     * Searches the intercom tab for a member and waits until that row shows the expected status.
     * It then taps the row and returns the outgoing call screen that starts.
     */
    private InternalOutgoingActivity call(String name, String status) {
        InnerUsersFragment list = intercomTab(home);
        ((android.widget.EditText) list.getView().findViewById(R.id.edit_search)).setText(name);
        waitUntil(() -> status.equals(status(list, name)));
        click(row(list, name));
        return (InternalOutgoingActivity) next(home);
    }

    @Test
    public void callRingsConnectsMutesSpeaksAndHangsUp() throws Exception {
        // Bob's phone, as the app there does: stops the repeats (1091) and answers with a voice request
        java.util.concurrent.atomic.AtomicBoolean answered = new java.util.concurrent.atomic.AtomicBoolean();
        bobsPhone.on(1011, (d, m) -> {
            d.send(m.from, 1091, null);
            // 1011 may arrive more than once, and the flag makes Bob answer with a voice request
            // only the first time.
            if (!answered.getAndSet(true)) d.voice("request", m.from);
        });
        InternalOutgoingActivity call = call(bob.username, "Online");
        assertEquals(bob.username, ((TextView) call.findViewById(R.id.tv_internal_outgoing_name)).getText().toString());
        // The call counts as connected once Bob has seen a 0x08 event and the mute button appears;
        // Ann's status is then 1.
        waitUntil(() -> bobGotVoice(0x08));
        View mute = call.findViewById(R.id.cb_internal_outgoing_mute);
        waitUntil(() -> mute.getVisibility() == View.VISIBLE);
        assertEquals(1, me.callStatus);

        click(mute);
        assertTrue(ARTAudioManager.getInstance().isInputMute());
        click(call, R.id.cb_internal_outgoing_speaker);
        AudioManager audio = (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(audio.isSpeakerphoneOn());

        // with a Bluetooth headset the speaker button opens the media mode dialog; its first row routes to the speaker
        ShadowBluetoothAdapter bt = shadowOf(BluetoothAdapter.getDefaultAdapter());
        bt.setEnabled(true);
        // With a headset connected, the speaker button opens the mode dialog instead of toggling.
        // The speaker is turned off first so that the dialog's row has something to change.
        bt.setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        audio.setSpeakerphoneOn(false);
        click(call, R.id.cb_internal_outgoing_speaker);
        InternalMediaModeDialog modes = (InternalMediaModeDialog) ShadowDialog.getLatestDialog();
        assertTrue(modes.isShowing());
        click(modes.findViewById(R.id.tv_media_mode_first));
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals("Audio", ((CheckBox) call.findViewById(R.id.cb_internal_outgoing_speaker)).getText().toString());
        // Disconnects the headset so the hang-up below does not go through the dialog.
        bt.setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_DISCONNECTED);

        // Hanging up sends Bob a 0x12 event, closes the screen and sets Ann's status back to 0. It
        // leaves one log row, started by Ann, with hang-up type 5.
        click(call, R.id.iv_internal_outgoing_refuse);
        waitUntil(() -> bobGotVoice(0x12));
        gone(call);
        waitUntil(() -> me.callStatus == 0);
        List<InnerCallLog> log = InnerCallLogDaoManager.getInstance().getCallLogs(me.userId, bob.userId);
        assertEquals(1, log.size());
        assertEquals(me.userId, log.get(0).getFromUuid());
        assertEquals(5, log.get(0).getHangUpType());
    }

    /**
     * Opens the intercom tab, has Bob's phone send 1011 to Ann and returns the incoming screen.
     * Bob must already have been sent a 1091 in reply.
     */
    private InternalCallInActivity ringing() {
        intercomTab(home);
        bobsPhone.send(me.imConnect, 1011, null);
        InternalCallInActivity ring = (InternalCallInActivity) next(home);
        assertEquals(bob.username, ((TextView) ring.findViewById(R.id.tv_internal_call_name)).getText().toString());
        assertTrue(bobsPhone.received.stream().anyMatch(m -> m.type == 1091));
        return ring;
    }

    @Test
    public void incomingCallIsAcceptedAndTheMemberHangsUp() throws Exception {
        // Bob's phone takes the voice request of the answering side
        bobsPhone.onVoice(0x02, (d, from) -> d.voice("accept", String.valueOf(from)));
        InternalCallInActivity ring = ringing();
        waitUntil(() -> me.callStatus == 1);

        // Accepting replaces the ringing screen with the same outgoing call screen used for calls
        // Ann starts.
        click(ring, R.id.iv_internal_call_accept);
        InternalOutgoingActivity call = (InternalOutgoingActivity) next(ring);
        gone(ring);
        View mute = call.findViewById(R.id.cb_internal_outgoing_mute);
        waitUntil(() -> bobGotVoice(0x02) && mute.getVisibility() == View.VISIBLE);

        // Bob closing the voice channel ends the call on Ann's side, logged as started by Bob with
        // type 5.
        bobsPhone.voice("close", me.imConnect);
        gone(call);
        List<InnerCallLog> log = InnerCallLogDaoManager.getInstance().getCallLogs(me.userId, bob.userId);
        assertEquals(1, log.size());
        assertEquals(bob.userId, log.get(0).getFromUuid());
        assertEquals(5, log.get(0).getHangUpType());
    }

    /**
     * Asserts the pair has exactly one log row, started by the given user, and returns its hang-up
     * type for the caller to compare.
     */
    private int logOf(int from) {
        List<InnerCallLog> log = InnerCallLogDaoManager.getInstance().getCallLogs(me.userId, bob.userId);
        assertEquals(1, log.size());
        assertEquals(from, log.get(0).getFromUuid());
        return log.get(0).getHangUpType();
    }

    @Test
    public void memberRefusesTheCall() throws Exception {
        // Bob refuses by answering 1011 with 1012; the call screen closes and the log holds type
        // 4.
        bobsPhone.on(1011, (d, m) -> d.send(m.from, 1012, null));
        InternalOutgoingActivity call = call(bob.username, "Online");
        gone(call);
        assertEquals(4, logOf(me.userId));
    }

    @Test
    public void incomingCallRefusedOrLeftRinging() throws Exception {
        InternalCallInActivity ring = ringing();
        click(ring, R.id.iv_internal_call_refuse);
        waitUntil(() -> bobsPhone.received.stream().anyMatch(m -> m.type == 1012));
        gone(ring);
        assertEquals(2, logOf(bob.userId));
        // Deleting this row and clearing Bob's received messages lets the second half see only its
        // own row and messages.
        InnerCallLogDaoManager.getInstance().delCallLog(InnerCallLogDaoManager.getInstance().getCallLogs(me.userId, bob.userId).get(0));

        bobsPhone.received.clear();
        ring = ringing();
        // 48.5 s pass with no answer; the app then sends Bob a 1012 itself and logs type 1.
        AppHost.pass(48500);
        waitUntil(() -> bobsPhone.received.stream().anyMatch(m -> m.type == 1012));
        gone(ring);
        assertEquals(1, logOf(bob.userId));
    }

    @Test
    public void offlineMemberGetsPushesAndAMissedCall() throws Exception {
        bobsPhone.stop();
        // With a TestScheduler as the Rx clock, timeouts move only when advanced. The finally
        // block resets RxJavaPlugins so later tests get the normal schedulers back.
        TestScheduler clock = AppHost.clock();
        try {
            InternalOutgoingActivity call = call(bob.username, "Offline");
            waitUntil(() -> DeviceEndpoints.pushes(server().store()).stream().anyMatch(p -> p.imConnect.equals(bob.imConnect) && p.index.equals("3")));
            // After 47 s the call is still open, and one more second, 48 in all, ends it.
            clock.advanceTimeBy(47, TimeUnit.SECONDS);
            AppHost.pass(200);
            assertTrue(!call.isFinishing());
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            gone(call);
        } finally {
            RxJavaPlugins.reset();
        }
        // The unanswered call leaves one log row from Ann of type 1, then a push to Bob with index
        // 6 and a missed call for Bob naming Ann's user id.
        assertEquals(1, logOf(me.userId));
        waitUntil(() -> DeviceEndpoints.pushes(server().store()).stream().anyMatch(p -> p.imConnect.equals(bob.imConnect) && p.index.equals("6")));
        waitUntil(() -> !Go7Endpoints.user(server().store(), String.valueOf(bob.userId)).missedCalls.isEmpty());
        assertEquals(me.userId, Go7Endpoints.user(server().store(), String.valueOf(bob.userId)).missedCalls.get(0).get("userId"));
    }
}
