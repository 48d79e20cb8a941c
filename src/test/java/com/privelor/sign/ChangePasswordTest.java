package com.privelor.sign;

import com.bravolin.base.library.util.storage.PreferencesUtils;
import com.privelor.sign.activity.ResetPasswordActivity;
import com.privelor.sign.util.MD5Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.Accounts;

import static com.privelor.sign.SignTests.*;
import static org.junit.Assert.assertEquals;

/** Change password: a wrong old password is refused; the right one sets the new password and signs out. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    @Test
    public void changePasswordThenSignedOut() {
        Accounts.User u = account("secret123");
        signIn(u, "secret123");
        ResetPasswordActivity reset = open(ResetPasswordActivity.class, null);
        type(reset, R.id.et_reset_password_old_pwd, "secret999");
        type(reset, R.id.et_reset_password_new_pwd, "changed77");
        click(reset, R.id.tv_reset_sure);
        // Only the old-password field is retyped next; "changed77" stays in the new-password field
        // for the second submit.
        waitUntil(() -> "The old password is wrong".equals(toast()));

        type(reset, R.id.et_reset_password_old_pwd, "secret123");
        click(reset, R.id.tv_reset_sure);
        waitUntil(() -> PreferencesUtils.getBoolean("isExit", false));
        assertEquals(0, u.logStatus);
        assertEquals(MD5Utils.md5Encode("changed77"), u.password);
    }
}
