package com.privelor.go7.calls;

import android.content.Intent;

import com.privelor.go7.host.AppHost;
import com.privelor.go7.receiver.CheckNetService;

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

/** The network check service: on a screen's return, with no call screen open, it clears a call status left busy. */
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
        signIn(u);
        assertEquals(2, u.callStatus);
        runCheck();
        waitUntil(() -> u.callStatus == 0);
    }
}
