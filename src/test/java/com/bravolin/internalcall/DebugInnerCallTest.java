/*
 * Drives DebugInnerCallActivity with a signed-in member. The intercom user list fills its frame,
 * and one button signs a typed IM account into the chat service. Another sets a debug user through
 * the test sign service, and the last two act on a test image. leave() signs out after each test.
 */
package com.bravolin.internalcall;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bravolin.businesslib.interfere.SignArouterService;
import com.bravolin.internalcall.debug.DebugInnerCallActivity;
import com.bravolin.internalcall.view.InnerUsersFragment;
import com.bravolin.sdk.AIMManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.backend.ChatEndpoints;
import stubs.im.ImStandIns;

import static com.bravolin.internalcall.IntercomTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** DebugInnerCallActivity: the intercom list in its frame, connect with a typed IM account, set the debug user, the image button. */
@RunWith(RobolectricTestRunner.class)
public class DebugInnerCallTest {
    @After
    public void leave() {
        signOut();
    }

    @Test
    public void buttonsConnectSetTheUserAndClearTheImage() {
        fresh();
        signIn(member("Ann"));
        ActivityController<DebugInnerCallActivity> controller = Robolectric.buildActivity(DebugInnerCallActivity.class).setup();
        DebugInnerCallActivity debug = controller.get();
        assertTrue(debug.getSupportFragmentManager().findFragmentById(R.id.frame_main) instanceof InnerUsersFragment);

        // Builds an id of 700 followed by nanoTime modulo 1000, for example 70042 when that
        // remainder is 42. The server user gets the same id and password that are typed in, so
        // but_t1 can sign in with them.
        String uid = "700" + (System.nanoTime() % 1000);
        ChatEndpoints.addUser(server(), uid, "dbg");
        ((EditText) debug.findViewById(R.id.edit_im_uuid)).setText(uid);
        ((EditText) debug.findViewById(R.id.edit_im_pw)).setText("dbg");
        click(debug, R.id.but_t1);
        waitUntil(() -> ImStandIns.imRelay().isOnline(uid));

        ((EditText) debug.findViewById(R.id.edit_atc_uuid)).setText("77");
        ((EditText) debug.findViewById(R.id.edit_atc_type)).setText("1");
        // but_t2 sets user 77 with account type 1 on the service at
        // /InternalCall/TestSignArouterServ. The IM account from but_t1 stays signed in.
        click(debug, R.id.but_t2);
        SignArouterService test = (SignArouterService) ARouter.getInstance().build("/InternalCall/TestSignArouterServ").navigation();
        assertEquals(77, test.getUserEntity().getUserId());
        assertEquals(1, test.getUserEntity().getAccType());
        assertEquals(uid, AIMManager.getInstance().getLocalUserInfo().getUser_uid());

        click(debug, R.id.but_t3);
        ImageView image = debug.findViewById(R.id.img_test);
        // A filter set by hand after but_t3 is what but_t4 must clear.
        image.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
        click(debug, R.id.but_t4);
        assertNull(image.getColorFilter());
        // Ends the activity's lifecycle before the test returns.
        controller.pause().stop().destroy();
    }
}
