/*
 * Walks AssVerificationActivity against the stub account backend. An associated account is seeded,
 * the asker sends it a verification request, and the stub's reply is set to agreed. The final step
 * must then start ForgetPasswordActivity for the asker's phone.
 */
package com.privelor.sign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privelor.sign.activity.AssVerificationActivity;
import com.privelor.sign.activity.ForgetPasswordActivity;
import com.privelor.sign.entity.UserInfo;
import com.privelor.sign.manager.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.Accounts;

import static com.privelor.sign.SignTests.*;
import static org.junit.Assert.assertEquals;

/** Forgot the answers: an associated account confirms who it is, then a new password may be set. */
@RunWith(RobolectricTestRunner.class)
public class AssistanceVerificationTest {

    @Test
    public void friendAgreesThenPasswordReset() {
        UserManager.getInstance().setUserInfo(new UserInfo());
        Accounts.User asker = account("secret123"), helper = account("secret123");
        // Seeds the asker's message list with a type-0 message about the helper, already agreed
        // (msgResult 1). The test expects this to make the helper the only entry of the associated
        // list.
        accounts().addMessage(asker.userId, helper.userId, 0, System.currentTimeMillis()).msgResult = 1;

        Bundle extras = new Bundle();
        extras.putInt("userId", asker.userId);
        extras.putString("account", asker.phone);
        extras.putInt("action", 0);
        Activity verify = open(AssVerificationActivity.class, extras);
        click(verify, R.id.tv_assver_invite);
        ListView friends = verify.findViewById(R.id.lv_assver_associatedlist);
        waitUntil(() -> friends.getAdapter().getCount() == 1);
        View row = friends.getAdapter().getView(0, null, friends);
        assertEquals(helper.phone, ((TextView) row.findViewById(R.id.tv_itemass_Phone)).getText().toString());
        // Tapping the row's tv_itemass_Remove view sends the request. Afterwards the stub should
        // hold a type-1 message owned by the helper, with friendsId naming the asker.
        click(row.findViewById(R.id.tv_itemass_Remove));

        // A one-slot array lets the lambda hand back the message it found.
        Accounts.Message[] request = new Accounts.Message[1];
        waitUntil(() -> (request[0] = accounts().messages.stream()
                .filter(m -> m.msgType == 1 && m.userId == helper.userId && m.friendsId == asker.userId)
                .findFirst().orElse(null)) != null);
        waitUntil(() -> verify.findViewById(R.id.tv_assver_refresh).getVisibility() == View.VISIBLE);
        request[0].msgResult = 1;  // the helper agrees in the message list
        click(verify, R.id.tv_assver_refresh);
        waitUntil(() -> verify.findViewById(R.id.rl_assver_body2).getVisibility() == View.VISIBLE);

        click(verify, R.id.tv_assver_Done);
        Intent next = nextScreen();
        assertEquals(ForgetPasswordActivity.class.getName(), next.getComponent().getClassName());
        // The account extra carries the asker's phone on to the password screen.
        assertEquals(asker.phone, next.getStringExtra("account"));
    }
}
