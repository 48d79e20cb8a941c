package com.bravolin.sdk;

import com.bravolin.sdk.event.AIMEventHelper;
import com.x52im.rainbowchat.http.logic.dto.RosterElementEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Register and log in against the chat server over HTTP (events 10001, 10002). */
@RunWith(RobolectricTestRunner.class)
public class AimHttpTest extends ImTestSupport {

    @Test
    public void registerThenLogInWithTheNewUid() {
        // System.nanoTime keeps the account name apart from those made by other tests.
        String account = "ann" + System.nanoTime();
        AIMManager.getInstance().registerUser(account, "pw1");
        assertEquals(0, AIMEventHelper.parseRegisterResult(await(10001, null)));
        // The uid comes from the local user info that the register filled in, and it must be all
        // digits.
        String uid = AIMManager.getInstance().getLocalUserInfo().getUser_uid();
        assertTrue(uid, uid.matches("\\d+"));

        AIMManager.getInstance().loginHttp(uid, "pw1");
        assertTrue(AIMEventHelper.checkLoginResult(await(10002, null)));
        RosterElementEntity me = AIMManager.getInstance().getLocalUserInfo();
        assertEquals(uid, me.getUser_uid());
        // After loginHttp, the local user info holds the password it was given as its token.
        assertEquals("pw1", me.getToken());
    }

    @Test
    public void existingAccountWrongPasswordAndEmptyFormAreRefused() {
        String account = "bob" + System.nanoTime();
        AIMManager.getInstance().registerUser(account, "pw2");
        await(10001, 0);
        // Cleared so the next await cannot return the first register's 10001 event, since await
        // returns the first match.
        events.clear();
        // the account is compared lower-cased: the same one, told apart as code 1
        AIMManager.getInstance().registerUser(account.toUpperCase(), "other");
        assertEquals(1, AIMEventHelper.parseRegisterResult(await(10001, null)));

        AIMManager.getInstance().loginHttp(account, "wrong");
        assertFalse(AIMEventHelper.checkLoginResult(await(10002, null)));

        events.clear();
        // A new account name with an empty password must give -1, apart from the duplicate code 1.
        AIMManager.getInstance().registerUser(account + "x", "");
        assertEquals(-1, AIMEventHelper.parseRegisterResult(await(10001, null)));
    }
}
