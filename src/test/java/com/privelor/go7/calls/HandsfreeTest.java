/*
 * Walks the handsfree dialpad through one session on the home device's line. It toggles handsfree
 * outside a call, sends flash, dials a typed number, sends a key during the call, sends a pause
 * after a handset report, and hangs up. The handsfree_switch preference is set before sign-in,
 * which makes the dialpad tab the handsfree screen.
 */
package com.privelor.go7.calls;

import android.view.View;

import com.bravolin.base.library.util.storage.PreferencesUtils;
import com.privelor.go7.R;
import com.privelor.go7.host.AppHost;
import com.privelor.go7.ui.activity.HomeActivity;
import com.privelor.go7.ui.fragment.HandsfreeFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.Accounts;
import stubs.device.DeviceProtocol;

import static com.privelor.go7.calls.CallsTests.*;
import static org.junit.Assert.assertEquals;

/** The handsfree (landline) dialpad: handsfree on and off, flash, dial through the device, keys, pause, hang up. */
@RunWith(RobolectricTestRunner.class)
public class HandsfreeTest {

    @After
    public void leave() {
        signOut();
    }

    @Test
    public void handsfreeScreen() {
        PreferencesUtils.putBoolean("handsfree_switch", true);
        Accounts.User u = account(true);
        HomeActivity home = signIn(u);
        View v = tab(home, HandsfreeFragment.class).getView();
        View handsfree = v.findViewById(R.id.iv_dialpad_btn_handsfree);
        View keypad = v.findViewById(R.id.fl_handsfree_keyboard);
        DeviceProtocol.Line line = line();
        // The handsfree button is only usable once it is enabled, so the test waits for that.
        waitUntil(handsfree::isEnabled);

        click(handsfree);
        waitUntil(() -> line.handsfree);
        AppHost.pass(300);
        tap(v, R.id.tv_dialpad_btn_flash);
        // Flash reaches the line as a trailing "F" in its keys.
        waitUntil(() -> line.keys.toString().endsWith("F"));
        click(handsfree);
        waitUntil(() -> !line.handsfree);

        type(keypad, "5550210");
        click(handsfree);
        // With digits typed, handsfree sends 1050 carrying the number, then 1009, and the line
        // dials it for this user.
        assertEquals("5550210", got(device(), 1050).param);
        got(device(), 1009);
        waitUntil(() -> u.imConnect.equals(line.activePhone));
        assertEquals("5550210", line.dialled.get(line.dialled.size() - 1));
        waitUntil(() -> v.findViewById(R.id.cmt_handfree_calling_timer).getVisibility() == View.VISIBLE);
        type(keypad, "7");
        waitUntil(() -> "7".equals(line.keys.toString()));

        // the device's handset goes handsfree during the call; a pause follows the typed digits
        line.report(1041, "0");
        AppHost.pass(500);
        tap(v, R.id.tv_dialpad_btn_pr);
        // The pause reaches the line as "P" after the "7" typed earlier.
        waitUntil(() -> "7P".equals(line.keys.toString()));
        click(handsfree);
        // The last toggle hangs up: the line is released and the handsfree view is hidden.
        waitUntil(() -> line.activePhone == null);
        assertEquals(View.GONE, v.findViewById(R.id.ll_handsfree_view).getVisibility());
    }

    private static void tap(View root, int id) {
        CallsTests.click(root.findViewById(id));
    }
}
