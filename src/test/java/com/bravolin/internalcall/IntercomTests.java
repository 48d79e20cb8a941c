package com.bravolin.internalcall;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravolin.base.library.util.AppStackUtils;
import com.bravolin.internalcall.view.InnerUsersFragment;
import com.privelor.go7.host.AppHost;
import com.privelor.go7.ui.activity.HomeActivity;
import com.privelor.sign.init.UserInit;
import com.privelor.sign.manager.UserManager;
import com.privelor.sign.util.MD5Utils;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubs.StandIns;
import stubs.backend.Accounts;
import stubs.backend.BackendServer;
import stubs.backend.DeviceEndpoints;
import stubs.device.HomeDevice;
import stubs.im.ImStandIns;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the intercom tests share: family members of the home device stand-in, one signed in on the app (home screen,
 * IM connected), others on stand-in phones (IM and voice clients of the relays), and screens opened as the system would.
 */
final class IntercomTests {
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 100000));
    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new HashMap<>();
    private static final List<HomeDevice> PHONE_CLIENTS = new ArrayList<>();
    static ActivityController<HomeActivity> homeController;

    private IntercomTests() {
    }

    static BackendServer server() {
        return StandIns.start();
    }

    /** A new phone account bound to the home device; its name is made unique (members of earlier tests stay). */
    static Accounts.User member(String name) {
        Accounts accounts = Accounts.of(server());
        Accounts.User u = accounts.add(server(), 0, "1", String.valueOf(15700000000L + PHONES.incrementAndGet()),
                MD5Utils.md5Encode("secret123"));
        u.relationProId = accounts.byMac(DeviceEndpoints.MAC).userId;
        u.username = name + " " + (u.userId % 1000);
        u.phoneModel = "Pixel";
        u.logStatus = 1;
        return u;
    }

    /** The member's phone: a stand-in client logged in to the IM and voice relays as the member. */
    static HomeDevice phone(Accounts.User u) throws IOException {
        HomeDevice phone = new HomeDevice(u.imConnect, u.token, ImStandIns.imRelay().port(), ImStandIns.voiceRelay().port());
        phone.start();
        PHONE_CLIENTS.add(phone);
        waitUntil(phone::isOnline);
        return phone;
    }

    /** Signs the account in through the app's own login and opens the home screen, IM connected. */
    static HomeActivity signIn(Accounts.User u) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        UserManager.getInstance().setBind(false);
        UserInit.handleLogin(u.countryCode, u.phone, MD5Utils.md5Encode("secret123"), "", "");
        waitUntil(() -> UserManager.getUser().getUserId() == u.userId);
        homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        topActivity(HomeActivity.class.getName());
        waitUntil(() -> ImStandIns.imRelay().isOnline(u.imConnect));
        AppHost.pass(1000);
        return homeController.get();
    }

    /** The intercom tab of the home screen, tapped as a finger would, its list loaded. */
    static InnerUsersFragment intercomTab(HomeActivity home) {
        View tab = find(home.findViewById(com.privelor.go7.R.id.tabLayout_commonFastLib), "Intercom");
        while (tab != null && !tab.hasOnClickListeners()) tab = (View) tab.getParent();
        click(tab);
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof InnerUsersFragment) {
                InnerUsersFragment list = (InnerUsersFragment) f;
                waitUntil(() -> rows(list).size() > 1);
                return list;
            }
        throw new AssertionError("no intercom tab");
    }

    /** The names shown in the intercom list, in order. */
    static List<String> rows(InnerUsersFragment list) {
        List<String> out = new ArrayList<>();
        RecyclerView view = list.getView().findViewById(R.id.recy_view_inner_user);
        for (int i = 0; i < view.getChildCount(); i++) {
            TextView name = view.getChildAt(i).findViewById(R.id.tv_inner_user_name);
            if (name != null) out.add(name.getText().toString());
        }
        return out;
    }

    /** The row of the intercom list showing this name. */
    static View row(InnerUsersFragment list, String name) {
        View row = find(list.getView().findViewById(R.id.recy_view_inner_user), name);
        while (row != null && row.getId() != R.id.rl_inner_user_item) row = (View) row.getParent();
        assertTrue("no row " + name, row != null);
        return row;
    }

    /** The status shown on the row of this name (Online, Offline ...). */
    static String status(InnerUsersFragment list, String name) {
        View row = find(list.getView().findViewById(R.id.recy_view_inner_user), name);
        while (row != null && row.getId() != R.id.rl_inner_user_item) row = (View) row.getParent();
        return row == null ? null : ((TextView) row.findViewById(R.id.tv_inner_user_status)).getText().toString();
    }

    /** Leaves the screens (the home screen disconnects IM) and takes the stand-in phones offline; after each test. */
    static void signOut() {
        for (HomeDevice p : PHONE_CLIENTS) p.stop();
        PHONE_CLIENTS.clear();
        List<ActivityController<? extends Activity>> screens = new ArrayList<>(CONTROLLERS.values());
        if (homeController != null) screens.add(homeController);
        CONTROLLERS.clear();
        homeController = null;
        for (ActivityController<? extends Activity> c : screens) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
        try {
            AppHost.pass(300);
        } catch (RuntimeException ignored) {
            // late callbacks into screens already gone
        }
    }

    /** A fresh start: screens and bus subscribers of earlier tests in this JVM are dropped. */
    @SuppressWarnings("unchecked")
    static void fresh() {
        try {
            java.lang.reflect.Field f = EventBus.class.getDeclaredField("typesBySubscriber");
            f.setAccessible(true);
            for (Object subscriber : new ArrayList<>(((Map<Object, ?>) f.get(EventBus.getDefault())).keySet()))
                if (subscriber instanceof Activity || subscriber instanceof Fragment) EventBus.getDefault().unregister(subscriber);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        EventBus.getDefault().removeAllStickyEvents();
        AppStackUtils.getInstance().getStack().clear();
    }

    /** What the system reports as the top activity (the app asks before it shows a call). */
    static void topActivity(String className) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), className);
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    /** The next screen the app starts, opened as the system would. */
    static Activity next(Activity from) {
        Intent[] next = new Intent[1];
        waitUntil(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                    || (from != null && (i = shadowOf(from).getNextStartedActivity()) != null))
                if (i.getComponent() != null) {
                    next[0] = i;
                    return true;
                }
            return false;
        });
        return open(next[0]);
    }

    static Activity open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            CONTROLLERS.put(c.get(), c);
            topActivity(cls.getName());
            AppHost.pass(200);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets a screen that finished itself go (onDestroy). */
    static void gone(Activity a) {
        waitUntil(a::isFinishing);
        ActivityController<? extends Activity> c = CONTROLLERS.remove(a);
        if (c != null) c.pause().stop().destroy();
        topActivity(HomeActivity.class.getName());
        AppHost.pass(200);
    }

    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppHost.pass(50);
        }
    }

    private static long lastClick;

    /** A tap; taps are 0.6 s apart, as the app takes one tap per view each 0.5 s. */
    static void click(View v) {
        long wait = lastClick + 600 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException ignored) {
            }
        }
        lastClick = System.currentTimeMillis();
        v.performClick();
        AppHost.pass(100);
    }

    static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    /** The visible view showing this text under root, or null. */
    static View find(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
