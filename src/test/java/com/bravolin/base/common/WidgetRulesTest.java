package com.bravolin.base.common;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravolin.base.common.utils.BitmapUtil;
import com.bravolin.base.common.view.pickers.picker.DatePicker;
import com.bravolin.base.common.view.pickers.picker.DateTimePicker;
import com.bravolin.base.common.widget.AlertDialog;
import com.bravolin.base.common.widget.IOSStyleToggle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Rules of the shared widgets that screens rest on: the switch's refusal and silent setOn (device
 * lock, do-not-disturb), the confirm box closing itself, the birthday picker's range and format,
 * and the saved device pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void toggleAsksBeforeChangingAndReportsSetOnOnlyWhenDisturbed() {
        IOSStyleToggle toggle = new IOSStyleToggle(activity);
        final List<Boolean> reported = new ArrayList<>();
        final boolean[] allow = {false};
        toggle.setOnStateChangedListener(new IOSStyleToggle.OnStateChangedListener() {
            @Override
            public void onStateChanged(boolean on) {
                reported.add(on);
            }
        });
        toggle.setOnPreStateChangedListener(new IOSStyleToggle.OnPreStateChangedListener() {
            @Override
            public boolean beforeStateChanged(boolean state) {
                return allow[0];
            }
        });
        toggle.performClick();
        assertFalse(toggle.isOn());
        allow[0] = true;
        toggle.performClick();
        assertTrue(toggle.isOn());
        assertEquals(Arrays.asList(true), reported);

        toggle.setOn(false);
        assertEquals(Arrays.asList(true), reported);
        toggle.setDisturb(true);
        toggle.setOn(true);
        assertEquals(Arrays.asList(true, true), reported);
    }

    @Test
    public void confirmBoxRunsTheButtonThenCloses() {
        final boolean[] deleted = {false};
        AlertDialog box = new AlertDialog(activity).builder().setMsg("Delete all call logs?")
                .setPositiveButton("Delete", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleted[0] = true;
                    }
                }).setNegativeButton("Cancel", null);
        box.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        find(dialog.getWindow().getDecorView(), "Delete").performClick();
        assertTrue(deleted[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void birthdayPickerKeepsToItsRangeAndPadsMonthAndDay() {
        DatePicker picker = new DatePicker(activity);
        picker.setRangeStart(1900, 1, 1);
        picker.setRangeEnd(2026, 12, 31);
        picker.setSelectedItem(2031, 5, 7);
        final String[] picked = new String[1];
        picker.setOnDismissListener(new DateTimePicker.onDismiss() {
            @Override
            public void onDismissPicked(String year, String month, String day) {
                picked[0] = year + "-" + month + "-" + day;
            }
        });
        picker.show();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(android.R.string.ok)).performClick();
        assertEquals("2026-05-07", picked[0]);
    }

    @Test
    public void savedDevicePictureIsFoundByItsKey() {
        File dir = new File(activity.getCacheDir(), "famcall_img");
        assertNull(BitmapUtil.getBitmapByKey(activity, "intercall_list_head_icon.png"));
        BitmapUtil.saveBitmapByKey(activity, "intercall_list_head_icon.png", dir.getAbsolutePath(),
                Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888));
        Bitmap read = BitmapUtil.getBitmapByKey(activity, "intercall_list_head_icon.png");
        assertNotNull(read);
        assertEquals(6, read.getWidth());
        assertNull(BitmapUtil.getBitmapByKey(activity, "intercall_calling_avater_icon.png"));
    }

    private static View find(View root, String text) {
        View found = search(root, text);
        if (found == null) {
            throw new AssertionError("no view with text " + text);
        }
        return found;
    }

    private static View search(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = search(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
