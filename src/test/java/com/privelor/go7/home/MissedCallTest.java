package com.privelor.go7.home;

import com.bravolin.businesslib.model.CallRecordEntity;
import com.bravolin.callrecord.manager.CallRecordDaoManager;
import com.privelor.go7.R;
import com.privelor.go7.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.Accounts;
import stubs.backend.Go7Endpoints;

import static com.privelor.go7.home.HomeTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Missed calls kept by the back end come into recents once, with a badge on the recents tab until it is opened. */
@RunWith(RobolectricTestRunner.class)
public class MissedCallTest {

    @Test
    public void missedCallsSyncIntoRecentsWithBadge() {
        Accounts.User u = signIn(true);
        String me = String.valueOf(u.userId);
        long now = System.currentTimeMillis();
        Go7Endpoints.addMissedCall(server().store(), me, 1, "5550142", now - 60000, "", 0);
        // The two seeded calls differ in their last two arguments; the test only requires that
        // together they come back as one type 3 and one type 5.
        Go7Endpoints.addMissedCall(server().store(), me, 2, "5550143", now - 30000, me, u.userId);
        HomeActivity home = home();
        waitUntil(() -> missed().size() == 2);
        List<Integer> types = new ArrayList<>();
        for (CallRecordEntity c : missed()) types.add(c.getCallType());
        assertEquals(2, types.size());
        assertEquals(true, types.contains(3) && types.contains(5)); // phone missed, forwarded missed
        // find looks for a view with text "2" under the tab bar, matching the two missed calls.
        assertNotNull("badge", find(home.findViewById(R.id.tabLayout_commonFastLib), "2"));

        // Pausing and resuming brings another sync; once the server list is empty and 500 more
        // pass, the local count must still be 2.
        homeController.pause().resume(); // handed out once: no copies on the next sync
        waitUntil(() -> Go7Endpoints.user(server().store(), me).missedCalls.isEmpty());
        com.privelor.go7.host.AppHost.pass(500);
        assertEquals(2, missed().size());

        tapTab(home, "Recents");
        assertNull("badge gone", find(home.findViewById(R.id.tabLayout_commonFastLib), "2"));
    }

    /**
     * Filters the whole call record list down to types 3 and 5, the two missed types this test
     * seeds.
     */
    private static List<CallRecordEntity> missed() {
        List<CallRecordEntity> out = new ArrayList<>();
        for (CallRecordEntity c : CallRecordDaoManager.getInstance().getCallRecordList())
            if (c.getCallType() == 3 || c.getCallType() == 5) out.add(c);
        return out;
    }
}
