package com.privelor.go7.host;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravolin.base.library.core.BaseManager;
import com.bravolin.base.library.util.AppStackUtils;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;
import stubs.StandIns;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's side of Android: Robolectric records the screens the app starts; this opens each one in turn, as the
 * system would, from the launcher on, and lets time pass for the app's timers.
 */
public final class AppHost {
    private AppHost() {
    }

    /** Starts the stand-ins and the launcher, then follows the app until it settles; returns the screen reached. */
    public static Activity launch(Class<? extends Activity> launcher, long settleMillis) {
        StandIns.start();
        Activity first = Robolectric.buildActivity(launcher).setup().get();
        print(first);
        return follow(first, settleMillis);
    }

    /** Opens each screen the app starts until none is started for settleMillis; returns the last one. */
    public static Activity follow(Activity current, long settleMillis) {
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < settleMillis) {
            pass(50);
            answerPermissions(current);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) next = shadowOf(current).getNextStartedActivity();
            if (next != null && PERMISSIONS_DIALOG.equals(next.getAction())) {
                answerPermissionsDialog(current, next);
            } else if (next != null && next.getComponent() != null) {
                current = open(next);
                quietSince = System.currentTimeMillis();
            }
        }
        return current;
    }

    /** Opens the screen an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            Activity activity = controller.get();
            print(activity);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user answers the system's permission dialog: every permission asked for is granted. */
    public static void answerPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) return;
        answered = request;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static ShadowActivity.PermissionsRequest answered;

    private static final String PERMISSIONS_DIALOG = "android.content.pm.action.REQUEST_PERMISSIONS";

    /** The same for a request made from a fragment, which the system shows as a dialog screen. */
    private static void answerPermissionsDialog(Activity activity, Intent dialog) {
        String[] names = dialog.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        int[] results = new int[names.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, answer);
    }

    /** Lets time pass: the main looper runs what is due, background threads get real time. */
    public static void pass(long millis) {
        try {
            Thread.sleep(Math.min(millis, 20));
        } catch (InterruptedException ignored) {
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The texts a user sees on the screen. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) out.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Lets time pass until the condition holds (at most 20 s: a slow machine takes longer). */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            pass(50);
        }
    }

    /**
     * A test clock for the app's timers (RxJava's computation scheduler). The app starts a timer with
     * subscribeOn(io), which would put it on the clock only once an io thread gets to it; io work runs in
     * place instead, so each timer is on the clock when the call that starts it returns. RxJavaPlugins.reset() ends both.
     */
    public static TestScheduler clock() {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        return clock;
    }

    /** The next screen the app started (from the application or the given activity), waiting for it. */
    public static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        until(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                    || (from != null && (i = shadowOf(from).getNextStartedActivity()) != null))
                if (i.getComponent() != null) {
                    next[0] = i;
                    return true;
                }
            return false;
        });
        return next[0];
    }

    private static long lastTap;

    /** A tap; taps are 0.6 s apart, as the app takes one tap per view each 0.5 s. */
    public static void tap(View v) {
        long wait = lastTap + 600 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException ignored) {
            }
        }
        lastTap = System.currentTimeMillis();
        v.performClick();
        pass(100);
    }

    /** The visible view showing this text under root, or null. */
    public static View find(View view, String text) {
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

    private static final Map<Activity, ActivityController<? extends Activity>> SCREENS = new java.util.LinkedHashMap<>();

    /** Opens the screen an intent names on top, as the system would; its controller is kept to end it later. */
    public static Activity openOnTop(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            SCREENS.put(c.get(), c);
            topActivity(cls.getName());
            pass(200);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static ActivityController<? extends Activity> controller(Activity a) {
        return SCREENS.get(a);
    }

    /** Lets a screen that finished itself go (onDestroy), and puts the named screen back on top. */
    public static void gone(Activity a, String top) {
        until(a::isFinishing);
        ActivityController<? extends Activity> c = SCREENS.remove(a);
        if (c != null) c.pause().stop().destroy();
        topActivity(top);
        pass(200);
    }

    /** Ends the screens openOnTop opened that are still there. */
    public static void endScreens() {
        List<ActivityController<? extends Activity>> screens = new ArrayList<>(SCREENS.values());
        SCREENS.clear();
        for (ActivityController<? extends Activity> c : screens) end(c);
    }

    /** Ends a screen a test built itself (pause, stop, destroy); one already gone is left. */
    public static void end(ActivityController<? extends Activity> c) {
        if (c == null) return;
        try {
            c.pause().stop().destroy();
        } catch (RuntimeException ignored) {
            // already gone
        }
    }

    /** What the system reports as the top activity (the app asks before it shows a call). */
    public static void topActivity(String className) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), className);
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    /**
     * Screens of earlier tests in this JVM stay on the app's static stack and bus (Robolectric destroys none):
     * they are dropped, with the sticky events; BaseManager, set up once per JVM, is pointed at this application.
     */
    @SuppressWarnings("unchecked")
    public static void forgetEarlierScreens() {
        try {
            java.lang.reflect.Field f = EventBus.class.getDeclaredField("typesBySubscriber");
            f.setAccessible(true);
            for (Object subscriber : new ArrayList<>(((Map<Object, ?>) f.get(EventBus.getDefault())).keySet()))
                if (subscriber instanceof Activity || subscriber instanceof Fragment) EventBus.getDefault().unregister(subscriber);
            EventBus.getDefault().removeAllStickyEvents();
            AppStackUtils.getInstance().getStack().clear();
            java.lang.reflect.Field app = BaseManager.class.getDeclaredField("mApplication");
            app.setAccessible(true);
            if (app.get(null) != RuntimeEnvironment.getApplication()) {
                app.set(null, null);
                BaseManager.init(RuntimeEnvironment.getApplication());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** ARouter, set up once per JVM, starts the screens of context-less navigation() from this application. */
    public static void pointRouter() {
        try {
            java.lang.reflect.Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
            context.setAccessible(true);
            context.set(null, RuntimeEnvironment.getApplication());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void print(Activity activity) {
        System.out.println("SCREEN " + activity.getClass().getName() + " " + texts(activity));
    }
}
