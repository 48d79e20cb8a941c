package com.privelor.go7.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.aries.ui.view.title.TitleBarView;
import com.privelor.go7.R;
import com.privelor.go7.ui.activity.FeedBackActivity;
import com.privelor.go7.ui.activity.HelpAndFeedbackActivity;
import com.privelor.go7.ui.activity.HomeActivity;
import com.privelor.go7.ui.fragment.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import stubs.backend.Go7Endpoints;

import static com.privelor.go7.home.HomeTests.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Help: the user manual page the back end names is shown; feedback with text and two picked images reaches it. */
@RunWith(RobolectricTestRunner.class)
public class HelpFeedbackTest {

    @Test
    public void helpPageThenFeedbackWithImages() throws IOException {
        signIn(false);
        HomeActivity home = home();
        tapTab(home, "Settings");
        click(tab(home, SettingFragment.class), R.id.tv_setting_help);
        Activity help = next(home);
        assertEquals(HelpAndFeedbackActivity.class, help.getClass());
        WebView page = help.findViewById(R.id.wv_webView);
        // Polls until the shadow WebView has recorded a loaded URL, then reads that same URL.
        waitUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.contains("appType=3")); // not bound: the getting-started manual
        // The URL is really opened; the "\\A" delimiter makes Scanner return the whole stream as
        // one token, so contains checks the full page.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("FamCall user manual"));
        }

        TitleBarView title = help.findViewById(R.id.titleBar_headFastLib);
        click(title.getTextView(Gravity.RIGHT));
        Intent toFeedback = com.privelor.go7.host.AppHost.nextStarted(help);
        // Masking with FLAG_ACTIVITY_CLEAR_TASK must give 0: feedback is started without clearing
        // the task, so help remains underneath.
        assertEquals("help stays below", 0, toFeedback.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        FeedBackActivity feedback = (FeedBackActivity) com.privelor.go7.host.AppHost.open(toFeedback);
        ((TextView) feedback.findViewById(R.id.et_question)).setText("The ring is too quiet");
        ((TextView) feedback.findViewById(R.id.et_phone)).setText("5550100");
        ((TextView) feedback.findViewById(R.id.et_email)).setText("ann@example.com");
        // The counter shows typed characters over a 200 limit: "The ring is too quiet" is 21
        // characters, giving "21/200".
        assertEquals("21/200", text(feedback.findViewById(android.R.id.content), R.id.tv_num));

        // the add tile, then "Select a photo" in the sheet; the picker hands back two photos
        RecyclerView grid = feedback.findViewById(R.id.rc_photo);
        // The RecyclerView is measured and laid out by hand so its children exist; child 0 is the
        // add tile.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 400);
        click(grid.getChildAt(0));
        click(find(dialog().getWindow().getDecorView(), "Select a photo"));
        // The picker launch is captured from the activity shadow so its result can be delivered
        // back to that same request.
        Intent picker = shadowOf(feedback).getNextStartedActivityForResult().intent;
        ArrayList<String> photos = new ArrayList<>();
        List<byte[]> bytes = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Each file gets distinct bytes ("jpeg bytes 0", "jpeg bytes 1") so each uploaded
            // image can be matched to the file it came from.
            File f = new File(feedback.getCacheDir(), "photo" + i + ".jpg");
            byte[] b = ("jpeg bytes " + i).getBytes(StandardCharsets.UTF_8);
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(b);
            }
            photos.add(f.getPath());
            bytes.add(b);
        }
        // The result carries the file paths under SELECTED_PHOTOS; afterwards the counter reads 2
        // of a 4-photo limit.
        shadowOf(feedback).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", photos));
        assertEquals("2/4", text(feedback.findViewById(android.R.id.content), R.id.tv_photo_num));

        // Counting first means get(before) is the entry this send adds, even if earlier tests left
        // entries in the shared store.
        int before = Go7Endpoints.feedbacks(server().store()).size();
        TitleBarView fTitle = feedback.findViewById(R.id.titleBar_headFastLib);
        click(fTitle.getTextView(Gravity.RIGHT));
        waitUntil(feedback::isFinishing);
        Go7Endpoints.Feedback got = Go7Endpoints.feedbacks(server().store()).get(before);
        assertEquals("The ring is too quiet", got.fields.get("feedbackMsg"));
        assertEquals("ann@example.com", got.fields.get("email"));
        assertEquals(2, got.images.size());
        // Images arrive keyed imgfile0 and imgfile1 in picking order, and each is compared with
        // the bytes written to disk.
        assertArrayEquals(bytes.get(0), got.images.get("imgfile0"));
        assertArrayEquals(bytes.get(1), got.images.get("imgfile1"));
    }

    /** A malformed email address keeps the feedback on the phone. */
    @Test
    public void badEmailIsNotSent() {
        signIn(false);
        // Opened directly with no extras, without going through the settings tab.
        FeedBackActivity feedback = open(FeedBackActivity.class, null);
        ((TextView) feedback.findViewById(R.id.et_question)).setText("Hello");
        ((TextView) feedback.findViewById(R.id.et_email)).setText("ann.example.com");
        int before = Go7Endpoints.feedbacks(server().store()).size();
        TitleBarView fTitle = feedback.findViewById(R.id.titleBar_headFastLib);
        click(fTitle.getTextView(Gravity.RIGHT));
        // A refused send gives nothing to wait for, so AppHost.pass(500) lets the app run a fixed
        // span before the count is compared.
        com.privelor.go7.host.AppHost.pass(500);
        assertEquals(before, Go7Endpoints.feedbacks(server().store()).size());
        assertTrue(!feedback.isFinishing());
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.et_email).getVisibility());
    }
}
