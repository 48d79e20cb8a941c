package com.privelor.go7.home;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.privelor.go7.host.AppHost;
import com.privelor.go7.ui.activity.HomeActivity;
import com.privelor.sign.init.UserInit;
import com.privelor.sign.manager.UserManager;
import com.privelor.sign.util.MD5Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubs.StandIns;
import stubs.backend.Accounts;
import stubs.backend.BackendServer;
import stubs.backend.DeviceEndpoints;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the home tests share: a signed-in user on the back end stand-in (bound to the home device or not), screens. */
final class HomeTests {
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 100000));

    private HomeTests() {
    }

    static BackendServer server() {
        return StandIns.start();
    }

    /** A new account, bound to the home device stand-in when asked, signed in through the app's own login. */
    static Accounts.User signIn(boolean bound) {
        return signIn(bound ? DeviceEndpoints.MAC : null, 0);
    }

    /** A new account bound to the device with this MAC (or none), admin 1 or 0, signed in. */
    static Accounts.User signIn(String mac, int admin) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AppHost.forgetEarlierScreens();
        Accounts accounts = Accounts.of(server());
        Accounts.User u = accounts.add(server(), 0, "1", String.valueOf(15500000000L + PHONES.incrementAndGet()),
                MD5Utils.md5Encode("secret123"));
        if (mac != null) accounts.bind(u, accounts.byMac(mac));
        u.admin = admin;
        UserManager.getInstance().setBind(false);
        UserInit.handleLogin(u.countryCode, u.phone, MD5Utils.md5Encode("secret123"), "", "");
        waitUntil(() -> UserManager.getUser().getUserId() == u.userId);
        return u;
    }

    static org.robolectric.android.controller.ActivityController<HomeActivity> homeController;

    /** The home screen as the app opens it after sign-in. */
    static HomeActivity home() {
        homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeController.get();
        AppHost.pass(300);
        return home;
    }

    static <T extends Activity> T open(Class<T> screen, Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (extras != null) intent.putExtras(extras);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        AppHost.pass(200);
        return activity;
    }

    /** The screen the app starts next (from the application or the given activity), opened. */
    static Activity next(Activity from) {
        return AppHost.open(AppHost.nextStarted(from));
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

    static void click(Fragment f, int id) {
        click(f.getView().findViewById(id));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the home tab with this title, as a finger would. */
    static void tapTab(HomeActivity home, String title) {
        View view = find(home.findViewById(com.privelor.go7.R.id.tabLayout_commonFastLib), title);
        while (view != null && !view.hasOnClickListeners()) view = (View) view.getParent();
        assertTrue(title, view != null);
        click(view);
    }

    static View find(View view, String text) {
        return AppHost.find(view, text);
    }

    /** The fragment shown on the home screen's tab. */
    static Fragment tab(HomeActivity home, Class<? extends Fragment> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f;
        throw new AssertionError("no " + type.getSimpleName());
    }
}
