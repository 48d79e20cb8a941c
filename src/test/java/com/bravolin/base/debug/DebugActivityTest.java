/*
 * Robolectric test that starts DebugActivity and taps its iv_test image. It then checks that the
 * latest dialog is a showing TwoOptionDialog whose content text contains "Activate VIP".
 */
package com.bravolin.base.debug;

import android.app.Dialog;
import android.widget.TextView;

import com.bravolin.base.R;
import com.bravolin.base.common.dialog.TwoOptionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DebugActivity: tapping the image shows the two-option dialog. */
@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    @Test
    public void imageShowsTheDialog() {
        DebugActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
        activity.findViewById(R.id.iv_test).performClick();
        // Runs the main looper's queued tasks, so a dialog shown through a posted task exists
        // before ShadowDialog.getLatestDialog reads it.
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TwoOptionDialog);
        assertTrue(dialog.isShowing());
        TextView content = dialog.findViewById(R.id.tv_two_option_content);
        assertTrue(content.getText().toString().contains("Activate VIP"));
    }
}
