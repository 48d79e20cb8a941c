package com.privelor.go7.host;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.StandIns;

import static android.os.Looper.getMainLooper;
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

    static void print(Activity activity) {
        System.out.println("SCREEN " + activity.getClass().getName() + " " + texts(activity));
    }
}
