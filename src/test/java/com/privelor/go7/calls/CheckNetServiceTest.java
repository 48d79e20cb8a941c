package com.privelor.go7.calls;

import android.content.Intent;

import com.privelor.go7.R;
import com.privelor.go7.host.AppHost;
import com.privelor.go7.receiver.CheckNetService;
import com.privelor.go7.ui.activity.CallOutgoingActivity;
import com.privelor.go7.ui.activity.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.Accounts;

import static com.privelor.go7.calls.CallsTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The network check service: on each screen's return it clears a call status left busy, but not during a call. */
@RunWith(RobolectricTestRunner.class)
public class CheckNetServiceTest {

    @After
    public void leave() {
        signOut();
    }

    /** Runs what the screens asked of the service last (as the system would) and lets its 1 s check pass. */
    private static void runCheck() {
        Intent last = null, next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
            if (next.hasExtra("checkBusyState")) last = next;
        assertNotNull("no screen asked for the check", last);
        Robolectric.buildService(CheckNetService.class, last).create().startCommand(0, 1);
        AppHost.pass(1200);
    }

    @Test
    public void busyStatusClearedOutsideCalls() {
        Accounts.User u = account(true);
        u.callStatus = 2;
        HomeActivity home = signIn(u);
        runCheck();
        waitUntil(() -> u.callStatus == 0);

        CallOutgoingActivity call = dial(home, "5550230");
        waitUntil(() -> u.callStatus == 2);
        runCheck();
        AppHost.pass(500);
        assertEquals(2, u.callStatus);
        click(call, R.id.iv_call_outgoing_refuse);
        gone(call);
        waitUntil(() -> u.callStatus == 0);
    }
}
