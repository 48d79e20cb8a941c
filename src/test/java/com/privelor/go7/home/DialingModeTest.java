package com.privelor.go7.home;

import android.app.Activity;

import com.bravolin.base.library.util.storage.PreferencesUtils;
import com.privelor.go7.R;
import com.privelor.go7.ui.activity.DialingModeActivity;
import com.privelor.go7.ui.activity.HomeActivity;
import com.privelor.go7.ui.fragment.HandsfreeFragment;
import com.privelor.go7.ui.fragment.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.privelor.go7.home.HomeTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Dialing mode: choosing landline (handsfree) dialing keeps it, restarts the app, and the dialpad tab is the handsfree screen. */
@RunWith(RobolectricTestRunner.class)
public class DialingModeTest {

    @Test
    public void landlineModeRestartsIntoTheHandsfreeScreen() {
        signIn(true);
        HomeActivity home = home();
        tapTab(home, "Settings");
        click(tab(home, SettingFragment.class), R.id.tv_setting_dialong_mode);
        Activity mode = next(home);
        assertEquals(DialingModeActivity.class, mode.getClass());
        assertTrue(dialog().isShowing()); // the tip that the app restarts
        dialog().dismiss();

        click(mode, R.id.iv_dialing_mode_landline);
        assertTrue(PreferencesUtils.getBoolean("handsfree_switch", false));
        // the app restarts 2 s later (it ends the process, which the test's JVM must outlive): the new home screen

        HomeActivity again = home();
        tapTab(again, "Dialpad");
        assertTrue(tab(again, HandsfreeFragment.class).isVisible());
    }
}
