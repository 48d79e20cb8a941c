package com.privelor.sign;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RadioButton;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bravolin.base.common.dialog.MiniLoadingDialog;
import com.privelor.go7.host.AppHost;
import com.privelor.sign.manager.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import stubs.backend.Accounts;

import static com.privelor.sign.SignTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Edit profile from the settings: name, gender and a photo from the album are saved on the server and kept by the app. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    @Test
    public void nameGenderAndPhotoAreSaved() throws Exception {
        Accounts.User u = account("secret123");
        signIn(u, "secret123");
        // The route starts the screen; nextScreen() waits for the started Intent and AppHost.open
        // turns it into a running activity.
        ARouter.getInstance().build("/Sign/com.privelor.sign.activity.UserInfoActivity").navigation();
        Activity info = AppHost.open(nextScreen());
        assertEquals(u.phone, ((android.widget.TextView) info.findViewById(R.id.tv_user_phone)).getText().toString());

        click(info, R.id.ll_user_portrait);
        // Tapping the portrait shows a dialog; its select-photo entry is found by its text and
        // must be tapped for the album to start.
        assertTrue(AssociatedAccountsTest.tapText(dialog().getWindow().getDecorView(), info.getString(R.string.select_photo)));
        ShadowActivity.IntentForResult picker = shadowOf(info).getNextStartedActivityForResult();
        // A real 32x32 PNG is written to the cache dir, so the app has a readable image file to
        // upload.
        File photo = new File(info.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result mimics the album picker: the chosen paths arrive as a string list under
        // SELECTED_PHOTOS.
        shadowOf(info).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Collections.singletonList(photo.getPath()))));
        // The upload is done once the latest dialog is the loading dialog and it has closed.
        waitUntil(() -> dialog() instanceof MiniLoadingDialog && !dialog().isShowing());

        type(info, R.id.et_user_name, "Grace Hopper");
        ((RadioButton) info.findViewById(R.id.rb_gender_female)).setChecked(true);
        click(info, R.id.tv_user_sure);

        waitUntil(() -> "Modified Successfully".equals(toast()));
        assertEquals("Grace Hopper", u.username);
        // Female is stored as sex 0; the birthday is only checked to be a millisecond time not in
        // the future.
        assertEquals(0, u.sex);
        assertTrue(Long.parseLong(u.birthday) <= System.currentTimeMillis());
        assertEquals("Grace Hopper", UserManager.getUser().getUsername());
        assertTrue(info.isFinishing());
        assertTrue(((Map<?, ?>) server().store().get("sign.photos", HashMap::new)).containsKey(u.userId));
        assertTrue(u.photo.endsWith(u.userId + ".jpg"));
    }
}
