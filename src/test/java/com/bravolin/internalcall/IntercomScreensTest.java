package com.bravolin.internalcall;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bravolin.businesslib.model.InnerCallLog;
import com.bravolin.internalcall.manager.InnerCallLogDaoManager;
import com.bravolin.internalcall.view.CheckNetworkTipActivity;
import com.bravolin.internalcall.view.InnerCallLogActivity;
import com.bravolin.internalcall.view.InnerUsersFragment;
import com.bravolin.internalcall.view.InternalDelCallLogActivity;
import com.bravolin.internalcall.view.UserAndHandsetInfoActivity;
import com.privelor.go7.host.AppHost;
import com.privelor.go7.ui.activity.HomeActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.Accounts;

import static com.bravolin.internalcall.IntercomTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The member's info, the call log with a member and deleting from it; the network tip. */
@RunWith(RobolectricTestRunner.class)
public class IntercomScreensTest {
    @After
    public void leave() {
        signOut();
    }

    /**
     * Stores one call log entry locally for the pair, stamped with the current time; hangUpType
     * picks the hint the log screen shows, e.g. 5 with duration 65 appears as Duration 01:05.
     */
    private static void log(int from, int to, int hangUpType, int duration) {
        InnerCallLog log = new InnerCallLog();
        log.setFromUuid(from);
        log.setToUuid(to);
        log.setType(2);
        log.setHangUpType(hangUpType);
        log.setDuration(duration);
        log.setStartTime(System.currentTimeMillis());
        InnerCallLogDaoManager.getInstance().addCallLog(log);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void memberInfoCallLogAndDeletingEntries() {
        fresh();
        Accounts.User me = member("Ann");
        Accounts.User bob = member("Bob");
        // Three entries with Bob: two that Ann placed (answered for 65 seconds, then cancelled)
        // and one that Bob placed and Ann declined, matching the three hints checked below.
        log(me.userId, bob.userId, 5, 65);
        log(me.userId, bob.userId, 3, 0);
        log(bob.userId, me.userId, 2, 0);
        HomeActivity home = signIn(me);
        InnerUsersFragment list = intercomTab(home);
        ((TextView) list.getView().findViewById(R.id.edit_search)).setText(bob.username);
        // The search narrows the list to Bob, so his row is among the list's children before it is
        // tapped.
        waitUntil(() -> rows(list).contains(bob.username));

        click(row(list, bob.username).findViewById(R.id.iv_right));
        UserAndHandsetInfoActivity info = (UserAndHandsetInfoActivity) next(home);
        assertEquals(bob.username, text(info, R.id.tv_head_name));
        assertEquals(bob.phone, text(info, R.id.tv_account_val));
        assertEquals("Male", text(info, R.id.tv_sex_val));
        assertEquals("Bound device ID: " + bob.relationProId, text(info, R.id.tv_head_id));

        click(info, R.id.but_call_log);
        InnerCallLogActivity callLog = (InnerCallLogActivity) next(info);
        RecyclerView rows = callLog.findViewById(R.id.recy_view_inner_user);
        // Rows load asynchronously, so the count is awaited; a count of 3 shows that calls in both
        // directions are listed.
        waitUntil(() -> rows.getChildCount() == 3);
        String shown = AppHost.texts(callLog).toString();
        assertTrue(shown, shown.contains("Duration 01:05") && shown.contains("Canceled") && shown.contains("Declined"));

        click(callLog, R.id.iv_inner_del_callLog);
        InternalDelCallLogActivity delete = (InternalDelCallLogActivity) next(callLog);
        RecyclerView selectable = delete.findViewById(R.id.recy_view_inner_user);
        waitUntil(() -> selectable.getChildCount() == 3);
        // Selecting only the first row and deleting leaves 2 of 3, so getCallLogs counts Bob's
        // call to Ann as well.
        click(selectable.getChildAt(0).findViewById(R.id.iv_select));
        click(delete, R.id.tv_del);
        assertEquals(2, InnerCallLogDaoManager.getInstance().getCallLogs(me.userId, bob.userId).size());
        // Select all flips its label to Deselect all; deleting then empties the log, and the
        // delete screen finishes itself.
        click(delete, R.id.ll_selectAll);
        assertEquals("Deselect all", text(delete, R.id.tv_selectAll));
        click(delete, R.id.tv_del);
        assertEquals(0, InnerCallLogDaoManager.getInstance().getCallLogs(me.userId, bob.userId).size());
        assertTrue(delete.isFinishing());
    }

    @Test
    public void networkTipWhenOffline() {
        fresh();
        Accounts.User me = member("Ann");
        HomeActivity home = signIn(me);
        InnerUsersFragment list = intercomTab(home);
        // Posting the string event 20022 on the default EventBus shows the no-network hint, and
        // 20023 later hides it again.
        EventBus.getDefault().post("20022");
        View hint = list.getView().findViewById(R.id.ll_no_network_hint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        click(hint);
        CheckNetworkTipActivity tip = (CheckNetworkTipActivity) next(home);
        assertEquals(tip.getString(R.string.internal_checknetwork_phone_tip_content), text(tip, R.id.tv_inner_checkNetWork_tip_content));
        EventBus.getDefault().post("20023");
        // The hide is checked only after AppHost.pass(200), which gives the list time to react to
        // the event.
        AppHost.pass(200);
        assertEquals(View.GONE, hint.getVisibility());
    }
}
