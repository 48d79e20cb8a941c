package com.bravolin.internalcall;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;

import com.bravolin.internalcall.view.InnerUsersFragment;
import com.privelor.go7.ui.activity.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubs.backend.Accounts;
import stubs.device.HomeDevice;

import static com.bravolin.internalcall.IntercomTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The intercom tab: the home device and the family members, search, refresh on a member's notice and on a pull. */
@RunWith(RobolectricTestRunner.class)
public class IntercomListTest {
    @After
    public void leave() {
        signOut();
    }


    @Test
    public void listsFamilySearchesAndRefreshes() throws Exception {
        fresh();
        Accounts.User me = member("Ann");
        Accounts.User bob = member("Bob");
        HomeActivity home = signIn(me);
        HomeDevice bobsPhone = phone(bob);
        InnerUsersFragment list = intercomTab(home);
        waitUntil(() -> find(list.getView(), "Online") != null && rows(list).equals(Arrays.asList("FamCall Pro", "Bob")));
        assertTrue(find(list.getView(), "Family members (1)") != null);

        EditText search = list.getView().findViewById(R.id.edit_search);
        search.setText("bo");
        waitUntil(() -> rows(list).equals(Arrays.asList("Bob")));
        search.setText("");
        waitUntil(() -> rows(list).size() == 2);

        // a member's status notice (1088) refreshes the list
        member("Cid");
        bobsPhone.send(me.imConnect, 1088, null);
        waitUntil(() -> rows(list).contains("Cid"));

        // a pull refreshes it, but not twice within 10 s
        SwipeRefreshLayout pull = list.getView().findViewById(R.id.swipe_refresh);
        member("Dan");
        list.onRefresh();
        waitUntil(() -> rows(list).contains("Dan"));
        assertFalse(pull.isRefreshing());
        member("Eve");
        list.onRefresh();
        com.privelor.go7.host.AppHost.pass(1500);
        assertFalse(rows(list).contains("Eve"));
        assertEquals(4, rows(list).size());
    }
}
