package com.privelor.go7.calls;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.privelor.go7.host.AppHost;
import com.privelor.go7.ui.activity.HomeActivity;
import com.privelor.sign.init.UserInit;
import com.privelor.sign.manager.UserManager;
import com.privelor.sign.util.MD5Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubs.StandIns;
import stubs.backend.Accounts;
import stubs.backend.BackendServer;
import stubs.backend.DeviceEndpoints;
import stubs.device.DeviceProtocol;
import stubs.device.HomeDevice;
import stubs.im.ImStandIns;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the call tests share: a signed-in phone user with the home screen (IM connected), the device stand-in. */
final class CallsTests {
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 100000));
    static ActivityController<HomeActivity> homeController;

    private CallsTests() {
    }

    static BackendServer server() {
        return StandIns.start();
    }

    static HomeDevice device() {
        server();
        return ImStandIns.device();
    }

    static DeviceProtocol.Line line() {
        return DeviceProtocol.line(device());
    }

    /** A new phone account (bound to the home device when asked), not signed in. */
    static Accounts.User account(boolean bound) {
        Accounts accounts = Accounts.of(server());
        Accounts.User u = accounts.add(server(), 0, "1", String.valueOf(15600000000L + PHONES.incrementAndGet()),
                MD5Utils.md5Encode("secret123"));
        if (bound) accounts.bind(u, accounts.byMac(DeviceEndpoints.MAC));
        return u;
    }

    /** Unbinds the phones other tests left bound to the home device: a family of this test's own. */
    static void newFamily() {
        Accounts accounts = Accounts.of(server());
        synchronized (accounts) {
            for (Accounts.User x : accounts.users.values()) if (x.accType == 0) accounts.unbind(x);
        }
    }

    /** Signs the account in through the app's own login and opens the home screen, IM connected to the relay. */
    static HomeActivity signIn(Accounts.User u) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA);
        // a new start of the app: nothing bound yet, no device prefs, the device idle
        UserManager.getInstance().setBind(false);
        line().reset();
        UserInit.handleLogin(u.countryCode, u.phone, MD5Utils.md5Encode("secret123"), "", "");
        waitUntil(() -> UserManager.getUser().getUserId() == u.userId);
        homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        AppHost.topActivity(HomeActivity.class.getName());
        waitUntil(() -> ImStandIns.imRelay().isOnline(u.imConnect));
        // the device sees the phone come online and tells the bound phones it is online (2050)
        if (u.relationProId != null && u.relationProId != 0) {
            line().report(2050, HomeDevice.UID);
            com.bravolin.businesslib.interfere.IInnerCallARouterService family = com.alibaba.android.arouter.launcher.ARouter
                    .getInstance().navigation(com.bravolin.businesslib.interfere.IInnerCallARouterService.class);
            waitUntil(() -> family.findUser(u.userId) != null && family.findUser(u.userId).getLogStatus() == 1);
        }
        AppHost.pass(1000);
        return homeController.get();
    }

    /** Leaves the home screen (it disconnects IM), as the app does on exit. */
    static void signOut() {
        AppHost.endScreens();
        for (String key : new String[]{"handsfree_switch", "pad_im_user", "pad_mac", "pad_name", "pad_model", "call_stauts"})
            com.bravolin.base.library.util.storage.PreferencesUtils.remove(key);
        // signed out, as the settings' log out leaves it: the next start opens sign-in
        com.bravolin.base.library.util.storage.PreferencesUtils.putBoolean("isExit", true);
        com.bravolin.base.library.util.storage.PreferencesUtils.remove("user_id");
        AppHost.end(homeController);
        homeController = null;
        try {
            AppHost.pass(300);
            // the process ends: the IM and voice clients go with it
            com.bravolin.sdk.AIMManager.getInstance().releaseSDK();
            AppHost.pass(300);
        } catch (RuntimeException ignored) {
            // late callbacks into screens already gone
        }
    }

    /** The screen the app starts next, opened as the system would. */
    static Activity next(Activity from) {
        return AppHost.openOnTop(AppHost.nextStarted(from));
    }

    /** Opens the screen an intent names on top; its controller is kept to end it as the system would. */
    static Activity open(Intent intent) {
        return AppHost.openOnTop(intent);
    }

    static ActivityController<? extends Activity> controller(Activity a) {
        return AppHost.controller(a);
    }

    /** Lets a screen that finished itself go (onDestroy), and puts the home screen back on top. */
    static void gone(Activity a) {
        AppHost.gone(a, HomeActivity.class.getName());
    }

    static void waitUntil(BooleanSupplier condition) {
        AppHost.until(condition);
    }

    static void click(View v) {
        assertTrue("not tappable", v.isEnabled());
        AppHost.tap(v);
    }

    static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    /** The home screen's dialpad (or handsfree) tab. */
    static <T extends android.support.v4.app.Fragment> T tab(HomeActivity home, Class<T> type) {
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Types the digits on a keypad under root, key by key. */
    static void type(View root, String digits) {
        for (char c : digits.toCharArray()) click(root.findViewWithTag(String.valueOf(c)));
    }

    /** Dials the number on the home screen's dialpad and waits until the device put the call through. */
    static com.privelor.go7.ui.activity.CallOutgoingActivity dial(HomeActivity home, String number) {
        View dialpad = tab(home, com.privelor.go7.ui.fragment.DialpadFragment.class).getView();
        type(dialpad.findViewById(com.privelor.go7.R.id.fl_dialpad_keyboard), number);
        View call = dialpad.findViewById(com.privelor.go7.R.id.iv_dialpad_btn_call);
        waitUntil(call::isEnabled);
        click(call);
        com.privelor.go7.ui.activity.CallOutgoingActivity screen = (com.privelor.go7.ui.activity.CallOutgoingActivity) next(home);
        waitUntil(() -> shown(screen, com.privelor.go7.R.id.cmt_call_outgoing_timer));
        return screen;
    }

    /** The last message of this type the device (or a member's phone) got, waiting for it while the app runs. */
    static HomeDevice.Msg got(HomeDevice d, int type) {
        HomeDevice.Msg[] m = new HomeDevice.Msg[1];
        waitUntil(() -> {
            for (HomeDevice.Msg x : d.received) if (x.type == type) m[0] = x;
            return m[0] != null;
        });
        return m[0];
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
