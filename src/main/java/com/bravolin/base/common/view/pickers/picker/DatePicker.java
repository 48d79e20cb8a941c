/*
 * A bottom-sheet date picker built in code. The setters only store options, and show() turns them
 * into a dialog with Cancel/OK and three NumberPicker wheels. Any wheel change re-reads all three
 * wheels into mYear/mMonth/mDay and runs updateMonths. That method narrows the month wheel to the
 * range of the chosen year and the day wheel to the days of the chosen month, pulling the chosen
 * values inside those limits. OK hands the date to the onDismiss listener as strings.
 */
package com.bravolin.base.common.view.pickers.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * A year / month / day picker that rises from the bottom of the screen, limited to the range from
 * setRangeStart to setRangeEnd. OK hands the chosen date to the onDismiss listener.
 */
public class DatePicker extends DateTimePicker {

    private final Activity mActivity;
    /**
     * With no setRangeStart or setRangeEnd call, the range is 1900-01-01 to 2100-12-31.
     */
    private int mStartYear = 1900, mStartMonth = 1, mStartDay = 1;
    private int mEndYear = 2100, mEndMonth = 12, mEndDay = 31;
    /**
     * The selected date, with the month counted from 1. It starts as today and is pulled inside
     * the range when the picker is shown.
     */
    private int mYear, mMonth, mDay;
    private boolean mCanLoop = true;
    private boolean mWheelMode = true;
    private boolean mWeightEnable = true;
    private String mYearLabel = "", mMonthLabel = "", mDayLabel = "";
    private onDismiss mOnDismiss;

    private Dialog mDialog;
    private NumberPicker mYearPicker, mMonthPicker, mDayPicker;

    public DatePicker(Activity activity) {
        mActivity = activity;
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        // Calendar counts months from 0, so 1 is added to keep mMonth in the range 1..12.
        mMonth = c.get(Calendar.MONTH) + 1;
        mDay = c.get(Calendar.DAY_OF_MONTH);
    }

    /** Whether each wheel runs round from its last value to its first. */
    public void setCanLoop(boolean canLoop) {
        mCanLoop = canLoop;
    }

    /** Wheel mode: values are only turned, not typed. */
    public void setWheelModeEnable(boolean wheelMode) {
        mWheelMode = wheelMode;
    }

    /** Whether the three wheels share the width equally. */
    public void setWeightEnable(boolean weightEnable) {
        mWeightEnable = weightEnable;
    }

    public void setRangeStart(int year, int month, int day) {
        mStartYear = year;
        mStartMonth = month;
        mStartDay = day;
    }

    public void setRangeEnd(int year, int month, int day) {
        mEndYear = year;
        mEndMonth = month;
        mEndDay = day;
    }

    public void setSelectedItem(int year, int month, int day) {
        mYear = year;
        mMonth = month;
        mDay = day;
    }

    /** Texts shown after the year, month and day wheels; empty ones are left out. */
    public void setLabel(String yearLabel, String monthLabel, String dayLabel) {
        mYearLabel = yearLabel;
        mMonthLabel = monthLabel;
        mDayLabel = dayLabel;
    }

    public void setOnDismissListener(onDismiss listener) {
        mOnDismiss = listener;
    }

    /**
     * Each call builds new views and a new dialog, using the options set so far, so the setters
     * only take effect if called before show().
     */
    public void show() {
        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(mActivity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = newText(mActivity.getString(android.R.string.cancel));
        TextView ok = newText(mActivity.getString(android.R.string.ok));
        bar.addView(cancel);
        // This weighted empty view takes up the free width, so Cancel sits at the left and OK at
        // the right.
        bar.addView(new View(mActivity), new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(ok);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

        LinearLayout wheels = new LinearLayout(mActivity);
        wheels.setGravity(Gravity.CENTER);
        mYearPicker = addWheel(wheels, mYearLabel);
        mMonthPicker = addWheel(wheels, mMonthLabel);
        mDayPicker = addWheel(wheels, mDayLabel);
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The year is clamped into the range before the wheel is set. For example, with a range of
        // 1990–2000 and a stored year of 2024, the wheel opens on 2000.
        mYear = Math.max(mStartYear, Math.min(mEndYear, mYear));
        mYearPicker.setMinValue(mStartYear);
        mYearPicker.setMaxValue(mEndYear);
        mYearPicker.setValue(mYear);
        // This must run after all three wheels exist and the year is set, because it reads mYear
        // and sets bounds on the month and day wheels.
        updateMonths();
        // A single listener serves all three wheels. For example, with a range start of
        // 2000-03-15, turning the year to 2000 while the month is 1 moves the month up to 3 and
        // limits the days to 15 and later.
        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                mYear = mYearPicker.getValue();
                mMonth = mMonthPicker.getValue();
                mDay = mDayPicker.getValue();
                // The wheel values are written into the fields on every turn, so after Cancel the
                // next show() opens on the last turned date.
                updateMonths();
            }
        };
        mYearPicker.setOnValueChangedListener(onChange);
        mMonthPicker.setOnValueChangedListener(onChange);
        mDayPicker.setOnValueChangedListener(onChange);

        mDialog = new Dialog(mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            // The dialog fills the screen width and rests on the bottom edge.
            window.setLayout(mActivity.getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mYear = mYearPicker.getValue();
                mMonth = mMonthPicker.getValue();
                mDay = mDayPicker.getValue();
                mDialog.dismiss();
                if (mOnDismiss != null) {
                    // The month and day are zero-padded, so month 5 is passed as "05".
                    mOnDismiss.onDismissPicked(String.valueOf(mYear), String.format(Locale.US, "%02d", mMonth),
                            String.format(Locale.US, "%02d", mDay));
                }
            }
        });
        mDialog.show();
    }

    /**
     * Limits the month wheel to the range within the chosen year, and the day wheel to the days
     * of the chosen month within the range.
     */
    private void updateMonths() {
        // The months are limited only in the range's first and last years. For example, with a
        // range of 2000-03 to 2005-08, year 2000 gives 3..12, 2005 gives 1..8, and 2003 gives
        // 1..12.
        int minMonth = mYear == mStartYear ? mStartMonth : 1;
        int maxMonth = mYear == mEndYear ? mEndMonth : 12;
        mMonth = Math.max(minMonth, Math.min(maxMonth, mMonth));
        setRange(mMonthPicker, minMonth, maxMonth, mMonth);

        Calendar c = Calendar.getInstance();
        // clear() makes sure no time or other fields from the current moment affect the date that
        // is set next.
        c.clear();
        // Day 1 is always valid, so getActualMaximum then gives that month's length: 29 for
        // 2024-02 and 28 for 2023-02.
        c.set(mYear, mMonth - 1, 1);
        int minDay = mYear == mStartYear && mMonth == mStartMonth ? mStartDay : 1;
        int maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (mYear == mEndYear && mMonth == mEndMonth) {
            // The end day caps the month's length only in the range's last month. For example,
            // with an end of 2005-08-20, August 2005 offers days up to 20.
            maxDay = Math.min(maxDay, mEndDay);
        }
        mDay = Math.max(minDay, Math.min(maxDay, mDay));
        setRange(mDayPicker, minDay, maxDay, mDay);
    }

    private void setRange(NumberPicker picker, int min, int max, int value) {
        // The bounds are changed in an order that never puts min above max.
        if (min > picker.getMaxValue()) {
            // Example: the day wheel shows 1..15 and the new range is 16..31. Because 16 is above
            // the current max of 15, the max goes to 31 first, then the min to 16.
            picker.setMaxValue(max);
            picker.setMinValue(min);
        } else {
            picker.setMinValue(min);
            picker.setMaxValue(max);
        }
        // The value passed in has already been clamped by updateMonths, so it lies inside the new
        // bounds.
        picker.setValue(value);
        picker.setWrapSelectorWheel(mCanLoop);
    }

    private NumberPicker addWheel(LinearLayout wheels, String label) {
        NumberPicker picker = new NumberPicker(mActivity);
        // Blocking the descendants keeps the wheel's text field from taking focus, so values can
        // only be turned.
        picker.setDescendantFocusability(mWheelMode ? ViewGroup.FOCUS_BLOCK_DESCENDANTS : ViewGroup.FOCUS_AFTER_DESCENDANTS);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Values under 100 are shown with two digits (5 shows as "05"), and years appear
                // in full (1990).
                return value < 100 ? String.format(Locale.US, "%02d", value) : String.valueOf(value);
            }
        });
        // With a zero width and equal weights, the wheels split the row evenly; without weights,
        // each wheel takes only the width it needs.
        wheels.addView(picker, mWeightEnable
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The label is placed right after its wheel, and null or empty labels add no view.
        if (!TextUtils.isEmpty(label)) {
            TextView text = new TextView(mActivity);
            text.setText(label);
            wheels.addView(text);
        }
        return picker;
    }

    private TextView newText(String text) {
        TextView view = new TextView(mActivity);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setTextColor(Color.parseColor("#1E88E5"));
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(16), 0, dp(16), 0);
        return view;
    }

    private int dp(float dp) {
        // Converts dp to pixels with rounding. For example, at density 1.5, dp(7) = (int)(10.5 +
        // 0.5) = 11.
        return (int) (dp * mActivity.getResources().getDisplayMetrics().density + 0.5f);
    }
}
