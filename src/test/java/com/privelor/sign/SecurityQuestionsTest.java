package com.privelor.sign;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.aries.ui.view.title.TitleBarView;
import com.privelor.sign.activity.SecProtectVerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.Accounts;

import static com.privelor.sign.SignTests.*;
import static org.junit.Assert.assertEquals;

/** Modify security questions: the stored questions come back, new answers and an own question are saved. */
@RunWith(RobolectricTestRunner.class)
public class SecurityQuestionsTest {

    @Test
    public void storedQuestionsShownAndNewAnswersSaved() {
        Accounts.User u = account("secret123");
        signIn(u, "secret123");
        Bundle extras = new Bundle();
        extras.putInt("actionType", 1);
        extras.putString("signPhone", u.phone);
        extras.putInt("userId", u.userId);
        Activity sec = open(SecProtectVerActivity.class, extras);
        TextView q2 = sec.findViewById(R.id.et_setsecprot_ques2input);
        // The wait ends when the stored second question is shown, so the fields are filled from
        // the server before new answers are typed.
        waitUntil(() -> "What's your mother’s name?".equals(q2.getText().toString()));

        type(sec, R.id.et_setsecprot_answer1input, "Robert");
        type(sec, R.id.et_setsecprot_answer2input, "Tracy");
        type(sec, R.id.et_setsecprot_answer3input, "James");
        // The fourth question is typed freely instead of being picked from the list.
        type(sec, R.id.et_setsecprot_ques4input, "First pet?");
        type(sec, R.id.et_setsecprot_answer4input, "Rex");
        click(((TitleBarView) sec.findViewById(R.id.titleBar_headFastLib)).getTextView(Gravity.RIGHT));

        waitUntil(sec::isFinishing);
        assertEquals("What's your father's name?★What's your mother’s name?★What's your real name?★First pet?", u.problem);
        assertEquals("Robert★Tracy★James★Rex", u.answer);
    }
}
