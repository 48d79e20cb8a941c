package com.privelor.go7.home;

import android.app.Activity;
import android.content.Intent;

import com.privelor.go7.R;
import com.privelor.go7.manager.CommunicationManager;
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

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import stubs.backend.Accounts;
import stubs.device.HomeDevice;
import stubs.im.ImStandIns;

import static com.privelor.go7.home.HomeTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Leaving the account: the single-sign conflict dialog (signed in on another phone) and log out from settings. */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    @Test
    public void conflictDialogOffersLogOutToSignIn() {
        Accounts.User u = signIn(true);
        // The launch intent carries deviceLoginState 1 and the account's phone, country code and
        // password. With these extras the test expects the home screen to raise the
        // SingleSignDialog by itself, with no second device.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra("deviceLoginState", 1).putExtra("phone", u.phone).putExtra("countryCode", u.countryCode)
                .putExtra("password", u.password);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        waitUntil(() -> dialog() instanceof SingleSignDialog && dialog().isShowing());
        click(dialog().findViewById(R.id.tv_btn_log_out));
        Activity sign = next(home);
        assertEquals(SignActivity.class, sign.getClass());
        // Going to sign-in must also finish the home screen, not leave it under SignActivity.
        assertTrue(home.isFinishing());
    }

    @Test
    public void signingInOnAnotherPhoneShowsTheConflictDialog() throws Exception {
        Accounts.User u = signIn(true);
        com.privelor.go7.host.AppHost.topActivity(HomeActivity.class.getName()); // the home screen in front
        CommunicationManager.destroy1(); // a new start of the app: the IM client of earlier tests is let go
        home();
        // The second login is made only once the first client is online on the relay, so there is
        // a live session for it to clash with.
        waitUntil(() -> ImStandIns.imRelay().isOnline(u.imConnect));
        // the other phone: the same sign-in over HTTP (a new token), then the IM login with it
        HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + "user/phoneLoginUp?snNum=other-phone&phone="
                + u.phone + "&password=" + URLEncoder.encode(u.password, "UTF-8")).openConnection();
        c.setRequestMethod("POST");
        JsonObject user;
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), "UTF-8")) {
            // The new token is read from data.user.token in the JSON reply, and the other phone
            // uses it for its IM login.
            user = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("user");
        }
        HomeDevice otherPhone = new HomeDevice(u.imConnect, user.get("token").getAsString(),
                ImStandIns.imRelay().port(), ImStandIns.voiceRelay().port());
        try {
            // Because stop() is in the finally block, the second connection is closed even when
            // the dialog never shows and the wait fails.
            otherPhone.start();
            waitUntil(() -> dialog() instanceof SingleSignDialog && dialog().isShowing());
        } finally {
            otherPhone.stop();
        }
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
