/*
 * Exercises AssAccountActivity with stub accounts and checks both the screen and the stub
 * backend's records after each tap. A request is raised by posting a GenEvent with the found user
 * and confirming a dialog. It is then stored as a message owned by the receiver, with friendsId
 * naming the sender. The receiver, once signed in, sees it in the message list and agrees, ignores
 * or deletes it. An agreed association can then be removed from the friends list.
 */
package com.privelor.sign;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.aries.ui.view.title.TitleBarView;
import com.bravolin.businesslib.model.GenEvent;
import com.bravolin.businesslib.model.UserEntity;
import com.privelor.sign.activity.AssAccountActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.Accounts;

import static com.privelor.sign.SignTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Associated accounts: a request shows in the other account's messages, which agrees, ignores or deletes. */
@RunWith(RobolectricTestRunner.class)
public class AssociatedAccountsTest {

    private static TitleBarView title(Activity a) {
        return a.findViewById(R.id.titleBar_headFastLib);
    }

    /**
     * Asks the adapter for a new view of that position, with no recycled view, so the row can be
     * read and tapped without waiting for layout.
     */
    private static View row(Activity a, int listId, int position) {
        ListView list = a.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the view showing this text inside root. */
    static boolean tapText(View root, String text) {
        // Searches depth-first and clicks the first TextView whose text equals the given text,
        // then stops. A result of false means no such view was found.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            click(root);
            return true;
        }
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                if (tapText(((ViewGroup) root).getChildAt(i), text)) return true;
        return false;
    }

    private static Activity messagesOf(Accounts.User u) {
        signIn(u, "secret123");
        Activity screen = open(AssAccountActivity.class, null);
        // Taps the title bar's text view 5 before the caller reads lv_AssAccount_messages.
        click(title(screen).getTextView(5));
        return screen;
    }

    @Test
    public void requestAgreeThenRemove() {
        Accounts.User a = account("secret123"), b = account("secret123");
        b.username = "Bea";
        signIn(a, "secret123");
        Activity screen = open(AssAccountActivity.class, null);
        UserEntity found = new UserEntity();
        found.setUserId(b.userId);
        found.setUsername(b.username);
        found.setPhone(b.phone);
        // The screen is expected to answer GenEvent code 70002, carrying the found user, with the
        // request dialog. pass(100) lets the main looper deliver it.
        EventBus.getDefault().post(new GenEvent(70002).setParam(found));
        com.privelor.go7.host.AppHost.pass(100);
        assertEquals("Bea", ((TextView) dialog().findViewById(R.id.tv_assmsg_name)).getText().toString());
        click(dialog().findViewById(R.id.tv_assmsg_confirm));
        waitUntil(() -> "Successful application".equals(toast()));
        // The stored request is owned by b, the receiver, with friendsId a.
        assertEquals(1, accounts().messages.stream().filter(m -> m.userId == b.userId && m.friendsId == a.userId).count());
        // The requester's screen is closed before signing in as b.
        close(screen);

        Activity bMessages = messagesOf(b);
        waitUntil(() -> ((ListView) bMessages.findViewById(R.id.lv_AssAccount_messages)).getAdapter().getCount() == 1);
        View request = row(bMessages, R.id.lv_AssAccount_messages, 0);
        assertEquals("Association request", ((TextView) request.findViewById(R.id.tv_itemass_MsgType)).getText().toString());
        assertEquals(a.phone, ((TextView) request.findViewById(R.id.tv_itemass_Phone)).getText().toString());
        click(request.findViewById(R.id.tv_itemass_Agree));
        waitUntil(() -> accounts().associated(a.userId, b.userId));

        click(title(bMessages).getTextView(3));
        waitUntil(() -> ((ListView) bMessages.findViewById(R.id.lv_AssAccount_friends)).getAdapter().getCount() == 1);
        View friend = row(bMessages, R.id.lv_AssAccount_friends, 0);
        assertEquals(a.phone, ((TextView) friend.findViewById(R.id.tv_itemass_Phone)).getText().toString());
        click(friend.findViewById(R.id.tv_itemass_Remove));
        // tapText is asserted so that a missing Confirm button fails here rather than as a timeout
        // below.
        assertTrue(tapText(dialog().getWindow().getDecorView(), "Confirm"));
        waitUntil(() -> !accounts().associated(a.userId, b.userId));
    }

    @Test
    public void ignoreDeleteAndDeleteAll() {
        Accounts.User a = account("secret123"), b = account("secret123"), c = account("secret123");
        Accounts.Message fromA = accounts().addMessage(b.userId, a.userId, 0, System.currentTimeMillis());
        Accounts.Message fromC = accounts().addMessage(b.userId, c.userId, 0, System.currentTimeMillis());

        Activity screen = messagesOf(b);
        ListView list = screen.findViewById(R.id.lv_AssAccount_messages);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        // Showing the list is expected to mark a message as read in the stub.
        assertEquals(1, fromA.isRead);
        // Row 0 is the message from a, as the checks on fromA show. Ignoring it sets msgResult 2
        // and creates no association.
        click(row(screen, R.id.lv_AssAccount_messages, 0).findViewById(R.id.tv_itemass_Ignore));
        waitUntil(() -> fromA.msgResult == 2);
        assertFalse(accounts().associated(a.userId, b.userId));

        click(row(screen, R.id.lv_AssAccount_messages, 0).findViewById(R.id.rl_delete));
        waitUntil(() -> fromA.isDelete == 1);
        // The ignored message stays listed until it is deleted, after which only fromC is left.
        assertEquals(1, list.getAdapter().getCount());

        // With the message list showing, the same title text view opens the delete-all dialog.
        click(title(screen).getTextView(5));
        assertTrue(tapText(dialog().getWindow().getDecorView(), "Delete"));
        waitUntil(() -> fromC.isDelete == 1);
        assertEquals(0, list.getAdapter().getCount());
    }
}
