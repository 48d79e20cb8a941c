/*
 * Enters bad values in the sign-in, register and SMS reset forms and checks the rule shown in the
 * one-option dialog. The expected text comes from the app's own string resources. submit types a
 * phone and a password, then taps the button. Each later step dismisses the earlier dialog first,
 * so that isShowing() reflects a dialog shown again by this submit.
 */
package com.privelor.sign;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.privelor.sign.activity.ForgetPasswordActivity;
import com.privelor.sign.activity.RegisterActivity;
import com.privelor.sign.activity.SignActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.privelor.sign.SignTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The checks the sign-in, register and reset forms make before anything is sent. */
@RunWith(RobolectricTestRunner.class)
public class FormChecksTest {

    /**
     * Reads the message of the latest dialog; it throws if no dialog was shown or the latest one
     * has no such view.
     */
    private static String shownRule() {
        return ((TextView) dialog().findViewById(R.id.tv_one_option_content)).getText().toString();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void submit(Activity a, int phoneId, String phone, int pwdId, String pwd, int sureId) {
        type(a, phoneId, phone);
        type(a, pwdId, pwd);
        click(a, sureId);
    }

    @Test
    public void signInNeedsAPhoneOf4To20DigitsAndAPasswordOfLettersAndDigits() {
        String phone = newPhone();
        SignActivity sign = open(SignActivity.class, null);
        // "123" has 3 digits, below the 4 the phone rule needs, so the phone hint is shown.
        submit(sign, R.id.et_sign_phone_number, "123", R.id.et_sign_password, "secret123", R.id.tv_sign_sure);
        assertEquals(text(R.string.sign_hint_phone_number), shownRule());

        dialog().dismiss();
        // A valid phone with a letters-only password breaks the password rule.
        submit(sign, R.id.et_sign_phone_number, phone, R.id.et_sign_password, "onlyletters", R.id.tv_sign_sure);
        assertTrue(dialog().isShowing());
        assertEquals(text(R.string.password_rule), shownRule());

        dialog().dismiss();
        // A digits-only password is refused as well; the rule dialog shows again and no screen is
        // started.
        type(sign, R.id.et_sign_password, "12345678");
        click(sign, R.id.tv_sign_sure);
        assertTrue(dialog().isShowing());
        assertNull("nothing sent", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void registerNeedsTheSamePasswordTwice() {
        RegisterActivity reg = open(RegisterActivity.class, null);
        type(reg, R.id.et_register_phone, newPhone());
        type(reg, R.id.et_register_password, "secret123");
        // The two passwords differ only in the last digit.
        type(reg, R.id.et_register_password_confirm, "secret124");
        click(reg, R.id.tv_register_sure);
        assertEquals(text(R.string.password_rule_checksame), shownRule());
    }

    @Test
    public void smsResetNeedsASixDigitCodeAndMatchingPasswords() {
        Bundle extras = new Bundle();
        extras.putString("account", newPhone());
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, extras);
        type(forget, R.id.et_forget_password_phone, newPhone());
        // "123" is shorter than six digits, so the code is refused before the passwords are
        // compared.
        type(forget, R.id.et_forget_code, "123");
        type(forget, R.id.et_forget_password_new_pwd, "secret123");
        type(forget, R.id.et_forget_password_confirm_pwd, "secret123");
        click(forget, R.id.tv_forget_password_sure);
        assertEquals(text(R.string.incorrect_verification), shownRule());

        dialog().dismiss();
        // With a six-digit code, the next check is that the two passwords match.
        type(forget, R.id.et_forget_code, "123456");
        type(forget, R.id.et_forget_password_confirm_pwd, "secret321");
        click(forget, R.id.tv_forget_password_sure);
        assertEquals(text(R.string.two_password_not_match), shownRule());
    }
}
