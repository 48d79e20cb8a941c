package com.bravolin.internalcall;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bravolin.internalcall.view.InnerUsersFragment;
import com.privelor.go7.host.AppHost;
import com.privelor.go7.ui.activity.HomeActivity;
import com.privelor.sign.init.UserInit;
import com.privelor.sign.manager.UserManager;
import com.privelor.sign.util.MD5Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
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
        accounts.bind(u, accounts.byMac(DeviceEndpoints.MAC));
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
        AppHost.topActivity(HomeActivity.class.getName());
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
        AppHost.endScreens();
        AppHost.end(homeController);
        homeController = null;
        try {
            AppHost.pass(300);
        } catch (RuntimeException ignored) {
            // late callbacks into screens already gone
        }
    }

    /** A fresh start: screens and bus subscribers of earlier tests in this JVM are dropped. */
    static void fresh() {
        AppHost.forgetEarlierScreens();
    }

    /** The next screen the app starts, opened as the system would. */
    static Activity next(Activity from) {
        return AppHost.openOnTop(AppHost.nextStarted(from));
    }

    /** Lets a screen that finished itself go (onDestroy), and puts the home screen back on top. */
    static void gone(Activity a) {
        AppHost.gone(a, HomeActivity.class.getName());
    }

    static void waitUntil(BooleanSupplier condition) {
        AppHost.until(condition);
    }

    static void click(View v) {
        AppHost.tap(v);
    }

    static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    static View find(View view, String text) {
        return AppHost.find(view, text);
    }
}
