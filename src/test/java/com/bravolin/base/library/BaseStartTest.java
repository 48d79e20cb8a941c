/*
 * Robolectric test of the launcher's start-up. With record-audio and read-contacts denied, the
 * launcher must request permissions, and after a denying answer it must still lead to
 * SignActivity.
 */
package com.bravolin.base.library;

import android.app.Activity;
import android.content.Intent;

import com.privelor.go7.host.AppHost;
import com.privelor.go7.ui.activity.MyLauncherActivity;
import com.privelor.sign.activity.SignActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import stubs.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher asks for the runtime permissions it lacks (through RxPermissions); once the user answers, here denying
 * all, it goes on to sign-in all the same.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseStartTest {

    @Test
    public void launcherAsksPermissionsThenOpensSignIn() {
        StandIns.start();
        // These are denied up front, so the launcher finds them missing and must include
        // RECORD_AUDIO in its request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.RECORD_AUDIO",
                "android.permission.READ_CONTACTS");
        Activity launcher = Robolectric.buildActivity(MyLauncherActivity.class).setup().get();
        ShadowActivity sa = shadowOf(launcher);
        ShadowActivity.IntentForResult req = null;
        // Robolectric records a runtime permission request as an activity started for result. The
        // loop polls for it up to 40 times, calling AppHost.pass(50) between checks.
        for (int i = 0; i < 40 && req == null; i++) {
            AppHost.pass(50);
            req = sa.getNextStartedActivityForResult();
        }
        assertNotNull("no permission request", req);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", req.intent.getAction());
        String[] names = req.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertTrue(Arrays.asList(names).contains("android.permission.RECORD_AUDIO"));
        // -1 is PackageManager.PERMISSION_DENIED, so every requested permission is answered as
        // denied.
        int[] results = new int[names.length];
        Arrays.fill(results, -1);
        // receiveResult hands the answer back as the system's permission screen would, with the
        // names and results in the standard extras.
        sa.receiveResult(req.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        assertEquals(SignActivity.class, AppHost.follow(launcher, 1000).getClass());
    }
}
