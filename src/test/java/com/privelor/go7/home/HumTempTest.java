package com.privelor.go7.home;

import android.app.Activity;
import android.view.View;

import com.bravolin.base.library.util.storage.PreferencesUtils;
import com.privelor.go7.R;
import com.privelor.go7.ui.activity.HomeActivity;
import com.privelor.go7.ui.activity.HumAndTempActivity;
import com.privelor.go7.ui.fragment.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.ChatEndpoints;
import stubs.backend.DeviceEndpoints;
import stubs.device.DeviceProtocol;
import stubs.device.HomeDevice;
import stubs.im.ImStandIns;
import stubs.backend.Go7Endpoints;

import static com.privelor.go7.home.HomeTests.*;
import static org.junit.Assert.assertEquals;

/** Temperature and humidity of an AC5 home device: readings against their bounds, and an administrator setting a bound. */
@RunWith(RobolectricTestRunner.class)
public class HumTempTest {
    private static final String AC5 = "AC:5F:00:00:00:02";

    private static HomeDevice ac5;

    /** A second home device stand-in, the AC5, online on the IM relay. */
    private static synchronized void online() {
        if (ac5 != null) return;
        try {
            ChatEndpoints.addUser(server(), "900002", "pad-900002");
            ac5 = new HomeDevice("900002", "pad-900002", ImStandIns.imRelay().port(), ImStandIns.voiceRelay().port());
            DeviceProtocol.install(ac5);
            ac5.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        waitUntil(ac5::isOnline);
    }

    @Test
    public void readingsAgainstBoundsAndAdministratorSetsABound() {
        DeviceEndpoints.register(server(), AC5, "Kitchen AC5", "AC5", "900002");
        online();
        Go7Endpoints.HumTemp h = Go7Endpoints.humTemp(server().store(), AC5);
        h.temperature = 22.5f;
        h.humidity = 15;
        signIn(AC5, 1);
        HomeActivity home = home();
        waitUntil(() -> "AC5".equals(PreferencesUtils.getString("pad_model", null)));
        homeController.pause().resume(); // the entry shows for an AC5 device from the next time settings show
        tapTab(home, "Settings");
        View settings = tab(home, SettingFragment.class).getView();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.rrl_setting_humtemp).getVisibility());
        click(settings.findViewById(R.id.tv_setting_humtemp));
        Activity a = next(home);
        assertEquals(HumAndTempActivity.class, a.getClass());
        HumAndTempActivity screen = (HumAndTempActivity) a;
        View root = screen.getWindow().getDecorView();
        waitUntil(() -> "Low humidity".equals(text(root, R.id.tv_humtem_humstatus0)));
        assertEquals("22.5", text(root, R.id.tv_humtem_tempContent0));
        assertEquals("Normal", text(root, R.id.tv_humtem_tempstatus0));
        assertEquals("35.0℃", text(root, R.id.tv_humtem_hightemp_value));

        click(screen, R.id.iv_humtem_alarmsetting);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_humtem1).getVisibility());
        // a high bound at the low bound is refused on the phone
        click(screen, R.id.rl_humtem_hightemp);
        screen.onOptionsSelect(105, 0, 0, null); // "5.0"
        assertEquals("High temperature must be higher than low temperature.", toast());
        assertEquals(35f, h.temperatureMax, 0f);
        // 20.0 is taken: the back end keeps it and the reading now counts as high
        screen.onOptionsSelect(120, 0, 0, null);
        waitUntil(() -> h.temperatureMax == 20f);
        assertEquals(5f, h.temperatureMin, 0f);
        click(screen, R.id.iv_humtem_refresh);
        waitUntil(() -> "High temp".equals(text(root, R.id.tv_humtem_tempstatus0)));
    }
}
