/*
 * Drives sign-in from the SignActivity screen against the Accounts backend. The account's only
 * earlier login is from another device, so the app must switch to the SMS check screen and pass it
 * the phone number. Confirming the code the backend issued then marks this device as trusted, and
 * the home screen starts. The helpers open, type, click, nextScreen and waitUntil come from
 * SignTests.
 */
package com.privelor.sign;

import android.app.Activity;
import android.content.Intent;

import com.privelor.go7.host.AppHost;
import com.privelor.sign.activity.PhoneCheckActivity;
import com.privelor.sign.activity.SignActivity;
import com.privelor.sign.entity.UserInfo;
import com.privelor.sign.manager.UserManager;
import com.privelor.sign.util.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.Accounts;

import static com.privelor.sign.SignTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Signing in on a phone the account never used asks for the SMS code sent to it, then opens home. */
@RunWith(RobolectricTestRunner.class)
public class SmsCheckTest {

    @Test
    public void newPhoneIsCheckedBySms() {
        // Resets the shared UserManager to an empty UserInfo before signing in.
        UserManager.getInstance().setUserInfo(new UserInfo());
        Accounts.User u = account("secret123");
        // The account's one earlier login uses a different device id, so this device is not yet
        // among its trusted devices.
        accounts().login(u, "the-old-phone", "Old");
        SignActivity sign = open(SignActivity.class, null);
        type(sign, R.id.et_sign_phone_number, u.phone);
        type(sign, R.id.et_sign_password, "secret123");
        click(sign, R.id.tv_sign_sure);

        // nextScreen gives the intent of the next activity started; it must carry the typed phone
        // as account_phone.
        Intent check = nextScreen();
        assertEquals(PhoneCheckActivity.class.getName(), check.getComponent().getClassName());
        assertEquals(u.phone, check.getStringExtra("account_phone"));
        // The device must still be untrusted when the check screen is requested, because trust is
        // only granted after the code is confirmed.
        assertFalse(u.trustedDevices.contains(DeviceUtils.getUUID()));
        Activity screen = AppHost.open(check);
        // The code appears in the backend only after the check screen has opened, so the test
        // polls until one is there.
        waitUntil(() -> accounts().smsCode(u.phone) != null);

        type(screen, R.id.et_phone_check_sms, accounts().smsCode(u.phone));
        click(screen, R.id.tv_phone_check_confirm);
        // Confirming adds this device's id to the trusted devices before the home screen is
        // started.
        waitUntil(() -> u.trustedDevices.contains(DeviceUtils.getUUID()));
        assertEquals("com.privelor.go7.ui.activity.HomeActivity", nextScreen().getComponent().getClassName());
    }
}
