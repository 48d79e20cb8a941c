package com.privelor.sign;

import android.app.Activity;
import android.widget.RadioButton;

import com.alibaba.android.arouter.launcher.ARouter;
import com.privelor.go7.host.AppHost;
import com.privelor.sign.manager.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.Accounts;

import static com.privelor.sign.SignTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Edit profile from the settings: name and gender are saved on the server and kept by the app. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    @Test
    public void nameAndGenderAreSaved() {
        Accounts.User u = account("secret123");
        signIn(u, "secret123");
        ARouter.getInstance().build("/Sign/com.privelor.sign.activity.UserInfoActivity").navigation();
        Activity info = AppHost.open(nextScreen());
        assertEquals(u.phone, ((android.widget.TextView) info.findViewById(R.id.tv_user_phone)).getText().toString());

        type(info, R.id.et_user_name, "Grace Hopper");
        ((RadioButton) info.findViewById(R.id.rb_gender_female)).setChecked(true);
        click(info, R.id.tv_user_sure);

        waitUntil(() -> "Modified Successfully".equals(toast()));
        assertEquals("Grace Hopper", u.username);
        assertEquals(0, u.sex);
        assertTrue(Long.parseLong(u.birthday) <= System.currentTimeMillis());
        assertEquals("Grace Hopper", UserManager.getUser().getUsername());
        assertTrue(info.isFinishing());
    }
}
