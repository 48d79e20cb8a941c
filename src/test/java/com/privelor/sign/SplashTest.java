package com.privelor.sign;

import com.privelor.go7.ui.activity.MyLauncherActivity;
import com.privelor.sign.entity.UserInfo;
import com.privelor.sign.manager.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.Accounts;

import static com.privelor.sign.SignTests.*;
import static org.junit.Assert.assertEquals;

/** The launcher with a stored account signs in again without asking and opens home. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void storedUserIsSignedInSilentlyAndHomeOpens() {
        Accounts.User u = account("secret123");
        signIn(u, "secret123");
        UserManager.getInstance().setUserInfo(new UserInfo());

        open(MyLauncherActivity.class, null);
        assertEquals("com.privelor.go7.ui.activity.HomeActivity", nextScreen().getComponent().getClassName());
        assertEquals(2, u.logins.size());
        assertEquals(u.userId, UserManager.getUser().getUserId());
    }
}
