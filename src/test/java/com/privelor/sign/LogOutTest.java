/*
 * Signs an account in, gets the sign provider through ARouter by its interface, and logs out from
 * an open screen. The test registers itself on EventBus while logging out and waits for the String
 * event "20020". Unregistering in finally takes this instance off the bus even when the wait
 * fails.
 */
package com.privelor.sign;

import android.app.Activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bravolin.base.library.util.storage.PreferencesUtils;
import com.bravolin.businesslib.interfere.SignArouterService;
import com.privelor.sign.activity.AssAccountActivity;
import com.privelor.sign.impl.SignImpl;
import com.privelor.sign.manager.UserManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.Accounts;

import static com.privelor.sign.SignTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Log out through the sign module's provider, which other modules reach by its interface. */
@RunWith(RobolectricTestRunner.class)
public class LogOutTest {
    /**
     * Collects every String posted on the default EventBus while this instance is registered.
     */
    private final List<String> events = new ArrayList<>();

    @Subscribe
    public void on(String event) {
        events.add(event);
    }

    @Test
    public void logOutEndsTheSession() {
        Accounts.User u = account("secret123");
        signIn(u, "secret123");
        assertEquals(1, u.logStatus);
        // The default is true, so this fails when the flag is missing as well as when it is set.
        assertFalse(PreferencesUtils.getBoolean("isExit", true));

        SignArouterService sign = ARouter.getInstance().navigation(SignArouterService.class);
        assertTrue(sign instanceof SignImpl);
        assertEquals(u.phone, sign.getUserEntity().getPhone());

        Activity screen = open(AssAccountActivity.class, null);
        // Registered only once the screen is open, so events from sign-in and setup are not
        // collected.
        EventBus.getDefault().register(this);
        try {
            sign.logOut(screen, UserManager.getUser().getUserId());
            waitUntil(() -> events.contains("20020"));
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(0, u.logStatus);
        assertTrue(PreferencesUtils.getBoolean("isExit", false));
    }
}
