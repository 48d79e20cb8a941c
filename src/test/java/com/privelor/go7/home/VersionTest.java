/*
 * Checks the version prompt by writing a Version record into the stub backend's store, then
 * opening the home and About screens and reading the dialog and markers they show. Version code 71
 * is the installed build, shown as V2.2.0, and 72 is newer. The tests treat mandatoryUpString 0 as
 * must-have, which prompts on home with the close button hidden. They treat 1 as optional, which
 * About marks as new without a prompt. After each test the offer is set back to the current
 * version.
 */
package com.privelor.go7.home;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.privelor.go7.R;
import com.privelor.go7.ui.activity.AboutActivity;
import com.privelor.go7.ui.activity.HomeActivity;
import com.privelor.go7.ui.fragment.SettingFragment;
import com.privelor.go7.ui.view.VersionUpdateDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.Go7Endpoints;

import static com.privelor.go7.home.HomeTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Version check: the home screen prompts for a newer must-have version; About tells of any newer version. */
@RunWith(RobolectricTestRunner.class)
public class VersionTest {

    /**
     * Each call replaces the record stored under the package name, so only the last offer counts.
     * For example, offer(72, 0) stores code 72, name 2.3.0, must-have.
     */
    private static void offer(int version, int mandatory) {
        Go7Endpoints.Version v = new Go7Endpoints.Version();
        v.version = version;
        v.mandatoryUpString = mandatory;
        v.versionName = version == 71 ? "2.2.0" : "2.3.0";
        // The '~' in describe becomes a line break in the dialog, as the assertion expecting
        // "Faster calls\nFixes" shows.
        v.describe = "Faster calls~Fixes";
        v.apkAddress = "http://127.0.0.1/go7.apk";
        Go7Endpoints.versions(server().store()).put("com.privelor.go7", v);
    }

    @After
    public void current() {
        offer(71, 1);
    }

    private static AboutActivity about(HomeActivity home) {
        tapTab(home, "Settings");
        click(tab(home, SettingFragment.class), R.id.tv_setting_about);
        Activity about = next(home);
        assertEquals(AboutActivity.class, about.getClass());
        assertEquals("V2.2.0", text(about.getWindow().getDecorView(), R.id.tv_about_version_code));
        return (AboutActivity) about;
    }

    @Test
    public void newerMandatoryVersionPromptsOnHomeAndInAbout() {
        offer(72, 0);
        signIn(false);
        HomeActivity home = home();
        waitUntil(() -> dialog() instanceof VersionUpdateDialog && dialog().isShowing());
        Dialog prompt = dialog();
        assertEquals("2.3.0", text(prompt.getWindow().getDecorView(), R.id.tv_version_update_code));
        assertEquals("Faster calls\nFixes", text(prompt.getWindow().getDecorView(), R.id.tv_version_update_content));
        assertEquals(View.GONE, prompt.findViewById(R.id.iv_version_update_close).getVisibility());
        prompt.dismiss();

        AboutActivity about = about(home);
        // The new-version marker is set only after the About screen's own check, so the test waits
        // for it instead of reading it at once.
        waitUntil(() -> about.findViewById(R.id.tv_about_new_version).getVisibility() == View.VISIBLE);
        click(about, R.id.ll_version_update);
        assertTrue(dialog() instanceof VersionUpdateDialog && dialog().isShowing());
    }

    /** Only a higher version code is new; only a must-have one prompts on the home screen. */
    @Test
    public void sameVersionIsNotNewAndOptionalOneDoesNotPrompt() {
        offer(72, 1);
        signIn(false);
        HomeActivity home = home();
        AboutActivity about = about(home);
        waitUntil(() -> about.findViewById(R.id.tv_about_new_version).getVisibility() == View.VISIBLE);
        assertFalse(dialog() instanceof VersionUpdateDialog);

        // This offers code 71, the installed one, as must-have: About shows the update row but no
        // new-version marker, and tapping the row opens no dialog.
        offer(71, 0);
        AboutActivity again = about(home);
        waitUntil(() -> again.findViewById(R.id.tv_about_version_update).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, again.findViewById(R.id.tv_about_new_version).getVisibility());
        click(again, R.id.ll_version_update);
        assertFalse(dialog() instanceof VersionUpdateDialog);
    }
}
