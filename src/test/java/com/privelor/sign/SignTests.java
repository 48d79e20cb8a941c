package com.privelor.sign;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.privelor.go7.host.AppHost;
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

import static org.junit.Assert.assertTrue;

/** What the sign tests share: the back end stand-in, accounts on it, waiting for the app, and its screens. */
final class SignTests {
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 100000));

    private SignTests() {
    }

    /**
     * The stand-ins; and ARouter, initialised once per JVM, is pointed at this test's application (it starts the
     * screens of context-less navigation() from the application it first saw).
     */
    private static Object lastApplication;

    static BackendServer server() {
        if (lastApplication != RuntimeEnvironment.getApplication()) {
            lastApplication = RuntimeEnvironment.getApplication();
            AppHost.forgetEarlierScreens();
        }
        AppHost.pointRouter();
        return StandIns.start();
    }

    static Accounts accounts() {
        return Accounts.of(server());
    }

    /** A phone number no other test uses. */
    static String newPhone() {
        return String.valueOf(13800000000L + PHONES.incrementAndGet());
    }

    /** An account on the back end, with three security questions. */
    static Accounts.User account(String password) {
        Accounts.User u = accounts().add(server(), 0, "63", newPhone(), MD5Utils.md5Encode(password));
        u.problem = "What's your father's name?★What's your mother’s name?★What's your real name?";
        u.answer = "Bob★Tracy★Jim";
        return u;
    }

    /** Signs the account in through the app's own login, as the sign-in screen does. */
    static void signIn(Accounts.User u, String password) {
        UserInit.handleLogin(u.countryCode, u.phone, MD5Utils.md5Encode(password), "", "");
        waitUntil(() -> UserManager.getUser().getUserId() == u.userId);
    }

    static void waitUntil(BooleanSupplier condition) {
        AppHost.until(condition);
    }

    static <T extends Activity> T open(Class<T> screen, Bundle extras) {
        server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (extras != null) intent.putExtras(extras);
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        AppHost.pass(100);
        return controller.get();
    }

    private static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<?>> CONTROLLERS = new java.util.WeakHashMap<>();

    /** Leaves a screen opened by open(..): it is paused, stopped and destroyed. */
    static void close(Activity screen) {
        CONTROLLERS.remove(screen).pause().stop().destroy();
        AppHost.pass(50);
    }

    /** The next screen the app started, waiting for it. */
    static Intent nextScreen() {
        return AppHost.nextStarted(null);
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static final java.util.Map<View, Long> lastClick = new java.util.WeakHashMap<>();

    /** A tap; taps on one view are 1.2 s apart, as the app takes one tap per view each 0.5 s. */
    static void click(View v) {
        assertTrue("not enabled", v.isEnabled());
        Long last = lastClick.get(v);
        long wait = last == null ? 0 : last + 1200 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException ignored) {
            }
        }
        lastClick.put(v, System.currentTimeMillis());
        v.performClick();
        AppHost.pass(50);
    }

    static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }
}
