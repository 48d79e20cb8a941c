package com.privelor.go7.home;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.aries.ui.view.title.TitleBarView;
import com.bravolin.base.common.widget.IOSStyleToggle;
import com.privelor.go7.R;
import com.privelor.go7.ui.activity.HomeActivity;
import com.privelor.go7.ui.fragment.DialpadFragment;
import com.privelor.go7.ui.fragment.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.Accounts;
import stubs.backend.Go7Endpoints;

import static com.privelor.go7.home.HomeTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Do-not-disturb: on from the dialpad title, off from the settings switch; the back end and the app keep it. */
@RunWith(RobolectricTestRunner.class)
public class DisturbTest {

    @Test
    public void doNotDisturbOnFromDialpadAndOffFromSettings() {
        Accounts.User u = signIn(true);
        Go7Endpoints.UserState onServer = Go7Endpoints.user(server().store(), String.valueOf(u.userId));
        HomeActivity home = home();
        TitleBarView title = tab(home, DialpadFragment.class).getView().findViewById(R.id.tbv_title_bar);
        click(title.getTextView(Gravity.RIGHT));
        // The server flag is a string, "1" for on; waiting on it first makes sure the request
        // reached the back end before the toast and preference are read.
        waitUntil(() -> "1".equals(onServer.control));
        waitUntil(() -> "Do not disturb mode enabled.".equals(toast()));
        // -1 is the default, so a missing key fails the assertion instead of passing for a stored
        // value.
        assertEquals(1, home.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).getInt("disturb", -1));

        tapTab(home, "Settings");
        IOSStyleToggle toggle = tab(home, SettingFragment.class).getView().findViewById(R.id.ist_notDisturb_switch);
        assertTrue(toggle.isOn());
        // A touch-down is dispatched before the click; the unbound test drives the toggle with the
        // same pair of events.
        toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        click(toggle);
        waitUntil(() -> "0".equals(onServer.control));
        waitUntil(() -> home.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).getInt("disturb", -1) == 0);
    }

    /** Without a bound device do-not-disturb stays off. */
    @Test
    public void unboundUserCannotTurnItOn() {
        Accounts.User u = signIn(false);
        HomeActivity home = home();
        tapTab(home, "Settings");
        View toggle = tab(home, SettingFragment.class).getView().findViewById(R.id.ist_notDisturb_switch);
        toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        click(toggle);
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("Please bind the device."));
        assertTrue(!((IOSStyleToggle) toggle).isOn());
        // The server-side control is still "0" after the refusal, so the tap left the mode off on
        // the back end too.
        assertEquals("0", Go7Endpoints.user(server().store(), String.valueOf(u.userId)).control);
    }
}
