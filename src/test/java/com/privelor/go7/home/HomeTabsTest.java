/*
 * Checks the home screen's page switching and the lifetime of its periodic link check. The first
 * test taps each tab title. Through assertShown, it requires exactly one added, visible fragment
 * in the main container, of the expected type. The second test destroys the home activity and then
 * listens on the default EventBus for 6 s. Any RespSelectTableStatusByMac event posted from a
 * thread named Timer in that time fails it.
 */
package com.privelor.go7.home;

import android.support.v4.app.Fragment;

import com.bravolin.internalcall.view.InnerUsersFragment;
import com.privelor.go7.entity.RespSelectTableStatusByMac;
import com.privelor.go7.ui.activity.HomeActivity;
import com.privelor.go7.ui.fragment.CallRecordFragment;
import com.privelor.go7.ui.fragment.ContactsFragment;
import com.privelor.go7.ui.fragment.DialpadFragment;
import com.privelor.go7.ui.fragment.SettingFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.privelor.go7.home.HomeTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The home screen after sign-in: it opens on the dialpad and its five tabs switch the page shown. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    @Test
    public void homeOpensOnDialpadAndTabsSwitch() {
        signIn(false);
        HomeActivity home = home();
        assertShown(home, DialpadFragment.class);

        // Dialpad comes last, so the loop also checks returning to the page the screen opened on.
        Object[][] tabs = {{"Intercom", InnerUsersFragment.class}, {"Recents", CallRecordFragment.class},
                {"Contacts", ContactsFragment.class}, {"Settings", SettingFragment.class}, {"Dialpad", DialpadFragment.class}};
        for (Object[] t : tabs) {
            tapTab(home, (String) t[0]);
            @SuppressWarnings("unchecked") Class<? extends Fragment> type = (Class<? extends Fragment>) t[1];
            assertShown(home, type);
        }
    }

    /** The 5 s link check runs on a Timer thread; a closed home screen must stop it. */
    @Test
    public void closingHomeStopsItsLinkCheck() throws InterruptedException {
        signIn(false);
        home();
        // The controller kept by home() takes the activity through pause, stop and destroy before
        // the listener registers, so only events after onDestroy are seen.
        homeController.pause().stop().destroy();
        LinkChecks checks = new LinkChecks();
        EventBus.getDefault().register(checks);
        // 6000 ms is longer than the 5 s interval, so at least one more run would fall in this
        // window if the timer were still alive.
        Thread.sleep(6000);
        EventBus.getDefault().unregister(checks);
        assertFalse("the check still runs after onDestroy", checks.seen);
    }

    public static class LinkChecks {
        /**
         * volatile because EventBus delivers to this default-mode subscriber on the posting
         * thread, not on the test thread that reads the flag.
         */
        volatile boolean seen;

        @Subscribe
        public void on(RespSelectTableStatusByMac status) {
            // Only posts from a thread whose name starts with Timer count, the naming
            // java.util.Timer gives its thread; posts from other threads are ignored.
            if (Thread.currentThread().getName().startsWith("Timer")) seen = true;
        }
    }

    private static void assertShown(HomeActivity home, Class<? extends Fragment> type) {
        // Counts fragments in the main container that are added and not hidden; any count but 1
        // fails, and each counted one must be of the expected type.
        int shown = 0;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.getId() == com.privelor.go7.R.id.fLayout_containerFastMain && f.isAdded() && !f.isHidden()) {
                shown++;
                assertTrue(type.getSimpleName() + " expected, " + f.getClass().getSimpleName() + " shown", type.isInstance(f));
            }
        }
        assertEquals(1, shown);
    }
}
