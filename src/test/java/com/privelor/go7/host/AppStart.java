package com.privelor.go7.host;

import android.app.Activity;

import com.privelor.go7.ui.activity.MyLauncherActivity;
import com.privelor.sign.activity.SignActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The app's start under Robolectric: the manifest's Application, then the launcher, each screen reached printed
 * with its visible texts (README: the start command).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void launcherLeadsToSignInWithoutStoredUser() {
        Activity reached = AppHost.launch(MyLauncherActivity.class, 1500);
        assertEquals(SignActivity.class, reached.getClass());
    }
}
