package com.privelor.sign;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.widget.ListView;

import com.aries.ui.view.title.TitleBarView;
import com.privelor.go7.host.AppHost;
import com.privelor.sign.activity.RegisterActivity;
import com.privelor.sign.activity.SecProtectVerActivity;
import com.privelor.sign.activity.UserInfoActivity;
import com.privelor.sign.entity.UserInfo;
import com.privelor.sign.manager.UserManager;
import com.privelor.sign.util.MD5Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.Accounts;

import static com.privelor.sign.SignTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Register: phone and password, three security questions, then the profile screen, then the device manager. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Tapping a question field opens a list; picking clicks the row view, passing the position
     * both as position and as id.
     */
    private static void pickQuestion(Activity a, int field, int position) {
        click(a, field);
        ListView list = a.findViewById(R.id.lv_select_question);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void registerWithQuestionsThenProfileThenDeviceManager() {
        UserManager.getInstance().setUserInfo(new UserInfo());
        String phone = newPhone();
        RegisterActivity reg = open(RegisterActivity.class, null);
        type(reg, R.id.et_register_phone, phone);
        type(reg, R.id.et_register_password, "secret123");
        type(reg, R.id.et_register_password_confirm, "secret123");
        click(reg, R.id.tv_register_sure);

        Activity sec = AppHost.open(nextScreen());
        assertEquals(SecProtectVerActivity.class, sec.getClass());
        pickQuestion(sec, R.id.et_setsecprot_ques1input, 0);
        pickQuestion(sec, R.id.et_setsecprot_ques2input, 1);
        // Positions 0, 1 and 3 give the father, mother and real-name questions, as the stored
        // problem string below shows.
        pickQuestion(sec, R.id.et_setsecprot_ques3input, 3);
        type(sec, R.id.et_setsecprot_answer1input, "Bob");
        type(sec, R.id.et_setsecprot_answer2input, "Tracy");
        type(sec, R.id.et_setsecprot_answer3input, "Jim");
        // Saving is the right-hand text of the title bar.
        click(((TitleBarView) sec.findViewById(R.id.titleBar_headFastLib)).getTextView(Gravity.RIGHT));

        Intent profile = nextScreen();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        Accounts.User u = accounts().byPhone(phone);
        assertNotNull(u);
        assertEquals(MD5Utils.md5Encode("secret123"), u.password);
        assertEquals("What's your father's name?★What's your mother’s name?★What's your real name?", u.problem);
        assertEquals("Bob★Tracy★Jim", u.answer);
        // After registration the app is signed in as the new account.
        assertEquals(u.userId, UserManager.getUser().getUserId());

        Activity info = AppHost.open(profile);
        TitleBarView title = info.findViewById(R.id.titleBar_headFastLib);
        // On the profile screen reached from registration, the right title button reads skip, and
        // it leads to the device manager.
        assertEquals(info.getString(R.string.sign_skip), title.getTextView(Gravity.RIGHT).getText().toString());
        click(title.getTextView(Gravity.RIGHT));
        assertEquals("com.privelor.go7.ui.activity.DeviceManagerActivity", nextScreen().getComponent().getClassName());
    }
}
