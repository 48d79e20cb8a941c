/*
 * Drives the security screen from settings. Before home opens, the user gets security questions
 * and a second login from another phone. The screen must list only that other phone and switch the
 * device lock on and off, with the server record following each change. It must also delete the
 * listed login and open password reset, account linking and a question input dialog.
 */
package com.privelor.go7.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bravolin.base.common.dialog.InputDialog;
import com.bravolin.base.common.widget.IOSStyleToggle;
import com.privelor.go7.R;
import com.privelor.go7.ui.activity.HomeActivity;
import com.privelor.go7.ui.activity.SafetyActivity;
import com.privelor.go7.ui.fragment.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.Accounts;
import stubs.backend.Go7Endpoints;

import static com.privelor.go7.home.HomeTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Security: device lock on and off, the other phones that signed in (one deleted), and the account links. */
@RunWith(RobolectricTestRunner.class)
public class SafetyTest {

    @Test
    public void deviceLockHistoryAndLinks() {
        Accounts.User u = signIn(true);
        // Three questions and three answers, each joined with ★ in matching order.
        u.problem = "Pet?★City?★Car?";
        u.answer = "Rex★Oslo★Volvo";
        // Adds a login from another phone; after it is deleted from the screen, one login is left
        // on the account.
        Accounts.of(server()).login(u, "sn-other-phone", "Pixel 3");
        HomeActivity home = home();
        tapTab(home, "Settings");
        click(tab(home, SettingFragment.class), R.id.tv_setting_security);
        Intent toSafety = com.privelor.go7.host.AppHost.nextStarted(home);
        // Masking with FLAG_ACTIVITY_CLEAR_TASK must give 0: security opens without clearing the
        // task, so home remains underneath.
        assertEquals("home stays below", 0, toSafety.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Activity safety = com.privelor.go7.host.AppHost.open(toSafety);
        assertEquals(SafetyActivity.class, safety.getClass());

        RecyclerView list = safety.findViewById(R.id.rv_device_list);
        // The adapter is checked for null before its count; one row means the current phone is not
        // listed.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1); // this phone is left out
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("Pixel 3", text(list.getChildAt(0), R.id.tv_device_model));

        IOSStyleToggle lock = safety.findViewById(R.id.ist_safety_switch);
        assertFalse(lock.isOn());
        Go7Endpoints.UserState onServer = Go7Endpoints.user(server().store(), String.valueOf(u.userId));
        // Each click waits for the toggle to settle before the server's deviceLock is read, 1 for
        // on and 0 for off.
        click(lock);
        waitUntil(lock::isOn);
        assertEquals(1, onServer.deviceLock);
        click(lock);
        waitUntil(() -> !lock.isOn());
        assertEquals(0, onServer.deviceLock);

        // Deleting the only row empties the list, hides the history heading and leaves the account
        // with one login.
        click(list.getChildAt(0).findViewById(R.id.tv_delect_record));
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.GONE, safety.findViewById(R.id.tv_safety_history_text).getVisibility());
        assertEquals(1, u.logins.size());

        click(safety, R.id.tv_change_password);
        assertEquals("com.privelor.sign.activity.ResetPasswordActivity", started(safety));
        click(safety, R.id.tv_Associate_accounts);
        assertEquals("com.privelor.sign.activity.AssAccountActivity", started(safety));
        click(safety, R.id.tv_Modify_questions);
        waitUntil(() -> dialog() instanceof InputDialog && dialog().isShowing());
    }

    /**
     * Returns the class name in the component of the intent the given screen started next.
     */
    private static String started(Activity from) {
        return com.privelor.go7.host.AppHost.nextStarted(from).getComponent().getClassName();
    }
}
