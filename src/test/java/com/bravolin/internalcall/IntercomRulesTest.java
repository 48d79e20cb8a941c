package com.bravolin.internalcall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.bravolin.businesslib.model.UserEntity;
import com.bravolin.internalcall.adapter.InnerCallLogAdapter;
import com.bravolin.internalcall.model.GenInnerUsersModel;
import com.bravolin.internalcall.view.InternalOutgoingActivity;
import com.bravolin.internalcall.view.InnernalControlImp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The checks before an intercom call (network, phone call, busy, signed out, dock) and the call log hints. */
@RunWith(RobolectricTestRunner.class)
public class IntercomRulesTest {
    private Activity screen;
    private final UserEntity me = user(1, 0, 1, 0);

    private static UserEntity user(int id, int accType, int logStatus, int callStatus) {
        UserEntity u = new UserEntity();
        u.setUserId(id);
        u.setAccType(accType);
        u.setLogStatus(logStatus);
        u.setCallStatus(callStatus);
        return u;
    }

    @Before
    public void screen() {
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        GenInnerUsersModel.getInstance().clear();
        GenInnerUsersModel.getInstance().setProTableStatus(1);
    }

    /** Places the call; returns the callee id of the call screen started, or the toast shown. */
    private Object call(UserEntity callee) {
        ShadowToast.reset();
        InnernalControlImp.getInstance().makeInnerCall(screen, me, callee);
        shadowOf(getMainLooper()).idle();
        Intent started = shadowOf(screen).getNextStartedActivity();
        if (started != null) {
            assertEquals(InternalOutgoingActivity.class.getName(), started.getComponent().getClassName());
            return started.getIntExtra("Caller_Uuid", -1);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void callChecks() {
        String busy = screen.getString(R.string.calling_status_busy);
        assertEquals(2, call(user(2, 0, 1, 0)));
        assertEquals(busy, call(user(2, 0, 1, 1)));
        assertEquals(busy, call(user(2, 0, 1, 2)));
        assertEquals("Call is unavailable, because this user has logged out.", call(user(2, 0, 2, 0)));
        // an offline member is called (offline push) whatever its last call status
        assertEquals(2, call(user(2, 0, 0, 1)));
        // the tablet: busy while its dock is in use
        assertEquals(3, call(user(3, 1, 1, 0)));
        GenInnerUsersModel.getInstance().setProTableStatus(3);
        assertEquals(busy, call(user(3, 1, 1, 0)));
        // a cordless handset: the tablet must be on its dock, the dock free and the tablet idle
        assertEquals(busy, call(user(4, 2, 1, 0)));
        GenInnerUsersModel.getInstance().setProTableStatus(0);
        assertEquals("Tablet is off the dock", call(user(4, 2, 1, 0)));
        GenInnerUsersModel.getInstance().setProTableStatus(1);
        GenInnerUsersModel.getInstance().setProInfo(user(3, 1, 1, 1));
        assertEquals(busy, call(user(4, 2, 1, 0)));
        GenInnerUsersModel.getInstance().setProInfo(user(3, 1, 1, 0));
        assertEquals(4, call(user(4, 2, 1, 0)));

        // a phone call in progress, then no network
        TelephonyManager tm = (TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(busy, call(user(2, 0, 1, 0)));
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(call(user(2, 0, 1, 0)));
        TextView content = ShadowDialog.getLatestDialog().findViewById(com.bravolin.base.R.id.tv_one_option_content);
        assertTrue(content.getText().toString().startsWith("Network is unavailable"));
    }

    @Test
    public void callLogHints() {
        InnerCallLogAdapter log = new InnerCallLogAdapter(screen, 1, null, null);
        // my calls: 1 not answered (timeout), 2 and 4 declined, 3 cancelled by me, 5 answered (its duration)
        assertEquals("Call wasn't answered", log.getHintContent(true, 1, 0));
        assertEquals("Call declined by user", log.getHintContent(true, 2, 0));
        assertEquals("Canceled", log.getHintContent(true, 3, 0));
        assertEquals("Call declined by user", log.getHintContent(true, 4, 0));
        assertEquals("Duration 01:05", log.getHintContent(true, 5, 65));
        // calls to me: 1 and 4 ended by the caller, 2 and 3 declined by me
        assertEquals("Call cancelled by caller", log.getHintContent(false, 1, 0));
        assertEquals("Declined", log.getHintContent(false, 2, 0));
        assertEquals("Declined", log.getHintContent(false, 3, 0));
        assertEquals("Call cancelled by caller", log.getHintContent(false, 4, 0));
        assertEquals("", log.getHintContent(false, 0, 0));
        assertEquals("01:02:05", InnerCallLogAdapter.getCallTimeForamt(3725));
    }
}
