package com.privelor.sign;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.privelor.go7.host.AppHost;
import com.privelor.sign.activity.ForgetPasswordActivity;
import com.privelor.sign.activity.SignActivity;
import com.privelor.sign.entity.UserInfo;
import com.privelor.sign.manager.UserManager;
import com.privelor.sign.util.MD5Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.Accounts;

import static com.privelor.sign.SignTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Forgotten password: answer a security question, or prove the phone with an SMS code; then a new password. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    /**
     * An empty UserInfo clears any user an earlier test signed in.
     */
    @Before
    public void guest() {
        UserManager.getInstance().setUserInfo(new UserInfo());
    }

    @Test
    public void bySecurityQuestion() {
        Accounts.User u = account("secret123");
        SignActivity sign = open(SignActivity.class, null);
        click(sign, R.id.tv_sign_forget);
        Dialog ask = dialog();
        ((TextView) ask.findViewById(R.id.et_inputDialog_input)).setText(u.phone);
        click(ask.findViewById(R.id.tv_inputDialog_button2));
        TextView question = ask.findViewById(R.id.tv_inputDialog_Content);
        // The same dialog's content text changes to the first question once the server replies;
        // the right answer is "Bob", as set by account(..).
        waitUntil(() -> question.getText().toString().equals("Question 1: What's your father's name?"));

        ((TextView) ask.findViewById(R.id.et_inputDialog_input)).setText("Tom");
        click(ask.findViewById(R.id.tv_inputDialog_button2));
        assertEquals("Wrong answer", toast());
        ((TextView) ask.findViewById(R.id.et_inputDialog_input)).setText("Bob");
        click(ask.findViewById(R.id.tv_inputDialog_button2));

        // A right answer starts the reset screen with the phone under "account".
        Intent reset = nextScreen();
        assertEquals(u.phone, reset.getStringExtra("account"));
        Activity forget = AppHost.open(reset);
        type(forget, R.id.et_reset_password_pwd, "newpass99");
        type(forget, R.id.et_reset_password_pwd_confirm, "newpass99");
        click(forget, R.id.tv_reset_sure);
        waitUntil(() -> MD5Utils.md5Encode("newpass99").equals(u.password));
        // After saving, the app goes back to the sign-in screen.
        assertEquals(SignActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void bySmsCode() {
        Accounts.User u = account("secret123");
        Bundle extras = new Bundle();
        extras.putString("account", u.phone);
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, extras);
        type(forget, R.id.et_forget_password_phone, u.phone);
        click(forget, R.id.rtv_forget_password_code);
        waitUntil(() -> accounts().smsCode(u.phone) != null);

        type(forget, R.id.et_forget_code, accounts().smsCode(u.phone));
        type(forget, R.id.et_forget_password_new_pwd, "bysms1234");
        type(forget, R.id.et_forget_password_confirm_pwd, "bysms1234");
        click(forget, R.id.tv_forget_password_sure);
        waitUntil(() -> MD5Utils.md5Encode("bysms1234").equals(u.password));
        assertTrue(forget.isFinishing());
    }
}
