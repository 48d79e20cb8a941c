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
import stubs.backend.InnerCallEndpoints;
import stubs.device.HomeDevice;

import static com.bravolin.internalcall.IntercomTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The intercom tab: the home device, its handsets and the family members, search, refresh on a member's notice and on a pull. */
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
        String kitchen = "Kitchen " + me.userId;
        InnerCallEndpoints.addHandset(server().store(), me.boundDevice, 7, kitchen);
        HomeDevice bobsPhone = phone(bob);
        HomeActivity home = signIn(me);
        InnerUsersFragment list = intercomTab(home);
        // the device first, its handsets, then the members; a search keeps the matching ones
        assertEquals("FamCall Pro", rows(list).get(0));
        assertTrue(rows(list).contains(kitchen));
        EditText search = list.getView().findViewById(R.id.edit_search);
        search.setText(bob.username.toLowerCase());
        waitUntil(() -> rows(list).equals(Arrays.asList(bob.username)) && "Online".equals(status(list, bob.username)));
        search.setText(me.username);
        waitUntil(() -> rows(list).isEmpty());
        search.setText("");
        waitUntil(() -> rows(list).size() > 1);

        // a member's status notice (1088) refreshes the list
        Accounts.User cid = member("Cid");
        bobsPhone.send(me.imConnect, 1088, null);
        search.setText(cid.username);
        waitUntil(() -> rows(list).contains(cid.username));

        // a pull refreshes it
        SwipeRefreshLayout pull = list.getView().findViewById(R.id.swipe_refresh);
        Accounts.User dan = member("Dan");
        list.onRefresh();
        search.setText(dan.username);
        waitUntil(() -> rows(list).contains(dan.username));
        assertFalse(pull.isRefreshing());
    }
}
