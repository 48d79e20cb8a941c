package com.privelor.go7.home;

import android.app.Activity;
import android.content.Intent;

import com.privelor.go7.R;
import com.privelor.go7.ui.activity.HomeActivity;
import com.privelor.go7.ui.fragment.SettingFragment;
import com.privelor.go7.ui.view.LogOutDialog;
import com.privelor.go7.ui.view.SingleSignDialog;
import com.privelor.sign.activity.SignActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.Accounts;

import static com.privelor.go7.home.HomeTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Leaving the account: the single-sign conflict dialog (signed in on another phone) and log out from settings. */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    @Test
    public void conflictDialogOffersLogOutToSignIn() {
        Accounts.User u = signIn(true);
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("deviceLoginState", 1).putExtra("phone", u.phone).putExtra("countryCode", u.countryCode)
                .putExtra("password", u.password);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        waitUntil(() -> dialog() instanceof SingleSignDialog && dialog().isShowing());
        click(dialog().findViewById(R.id.tv_btn_log_out));
        Activity sign = next(home);
        assertEquals(SignActivity.class, sign.getClass());
        assertTrue(home.isFinishing());
    }

    @Test
    public void logOutFromSettingsBackToSignIn() {
        signIn(true);
        HomeActivity home = home();
        tapTab(home, "Settings");
        click(tab(home, SettingFragment.class), R.id.tv_setting_log_out);
        assertTrue(dialog() instanceof LogOutDialog && dialog().isShowing());
        click(dialog().findViewById(R.id.tv_log_out_confirm));
        assertEquals(SignActivity.class, next(home).getClass());
    }
}
