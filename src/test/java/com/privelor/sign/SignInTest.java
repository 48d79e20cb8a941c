package com.privelor.sign;

import android.content.Intent;

import com.privelor.sign.activity.SignActivity;
import com.privelor.sign.entity.UserInfo;
import com.privelor.sign.manager.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.Accounts;

import static com.privelor.sign.SignTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Sign in on the sign-in screen: the right password opens home, a wrong one is refused with the server's message. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Each test starts as a guest, with any earlier user cleared.
     */
    @Before
    public void guest() {
        UserManager.getInstance().setUserInfo(new UserInfo());
    }

    @Test
    public void signInOpensHome() {
        Accounts.User u = account("secret123");
        SignActivity sign = open(SignActivity.class, null);
        type(sign, R.id.et_sign_phone_number, u.phone);
        type(sign, R.id.et_sign_password, "secret123");
        click(sign, R.id.tv_sign_sure);

        waitUntil(() -> UserManager.getUser().getUserId() == u.userId);
        assertEquals(1, u.logins.size());
        Intent home = nextScreen();
        assertEquals("com.privelor.go7.ui.activity.HomeActivity", home.getComponent().getClassName());
        assertTrue(sign.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() {
        Accounts.User u = account("secret123");
        SignActivity sign = open(SignActivity.class, null);
        type(sign, R.id.et_sign_phone_number, u.phone);
        type(sign, R.id.et_sign_password, "wrong1234");
        click(sign, R.id.tv_sign_sure);

        waitUntil(() -> "Wrong account or password".equals(toast()));
        assertTrue(UserManager.getInstance().isGuest());
        assertTrue(u.logins.isEmpty());
        // The sign-in screen stays open for another try.
        assertFalse(sign.isFinishing());
    }
}
