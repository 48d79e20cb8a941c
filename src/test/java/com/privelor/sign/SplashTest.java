/*
 * Checks that the launcher signs a stored user in again by itself and then starts the home screen.
 * The test counts the user's logins in the backend and checks which user the UserManager holds.
 */
package com.privelor.sign;

import android.Manifest;

import com.privelor.go7.ui.activity.MyLauncherActivity;
import com.privelor.sign.entity.UserInfo;
import com.privelor.sign.manager.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.Accounts;

import static com.privelor.sign.SignTests.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The launcher with a stored account signs in again without asking and opens home. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void storedUserIsSignedInSilentlyAndHomeOpens() {
        Accounts.User u = account("secret123");
        signIn(u, "secret123");
        // signIn makes the first login. Emptying the user manager afterwards means only the
        // launcher's own sign-in can set the user id checked below.
        UserManager.getInstance().setUserInfo(new UserInfo());

        // Grants these runtime permissions through Robolectric's application shadow before the
        // launcher starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        open(MyLauncherActivity.class, null);
        // A second login in the backend shows that the launcher signed in without any typed input.
        // The user id then has to match before home is expected.
        waitUntil(() -> u.logins.size() == 2);
        waitUntil(() -> UserManager.getUser().getUserId() == u.userId);
        assertEquals("com.privelor.go7.ui.activity.HomeActivity", nextScreen().getComponent().getClassName());
    }
}
