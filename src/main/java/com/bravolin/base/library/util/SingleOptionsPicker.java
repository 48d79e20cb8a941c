/*
 * Builds an AlertDialog that wraps a NumberPicker over a list of strings and shows it immediately.
 * Pressing OK reports the chosen list index to the listener. The constructor is private, so
 * openOptionsPicker is the way to get an instance, and that instance can later close the dialog
 * through dismiss.
 */
package com.bravolin.base.library.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.NumberPicker;

import java.util.List;

/**
 * 单列选项选择器: 标题 + 滚轮, 确定时回调所选位置
 */
public class SingleOptionsPicker {
    /**
     * Assigned once in the constructor; dismiss depends on it being non-null.
     */
    private final AlertDialog mDialog;

    public interface OnPickerOptionsClickListener {
        /**
         * Only options1 carries the selected index. options2 and options3 are always passed as 0,
         * and v is the NumberPicker itself.
         */
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private SingleOptionsPicker(Activity activity, final List<String> options, String title, String selected,
                                final OnPickerOptionsClickListener listener) {
        final NumberPicker picker = new NumberPicker(activity);
        // Blocking descendant focus keeps the picker's inner text field from taking focus and
        // opening the keyboard.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // With wrapping off, scrolling stops at the first and last entries instead of cycling
        // around.
        picker.setWrapSelectorWheel(false);
        // An empty list leaves the picker's range untouched, and the OK handler below then reports
        // nothing.
        if (!options.isEmpty()) {
            picker.setMinValue(0);
            // Values are indices into options, so the maximum is size minus one: three options
            // give the range 0 to 2.
            picker.setMaxValue(options.size() - 1);
            picker.setDisplayedValues(options.toArray(new String[0]));
            // indexOf compares with equals, so a selected value that is not in the list yields -1
            // and the first option is preselected.
            int index = options.indexOf(selected);
            picker.setValue(index < 0 ? 0 : index);
        }
        mDialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(picker)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener may be null. The empty-list check mirrors the setup above,
                        // so no index is ever reported for a picker that has no range. Cancel has
                        // a null listener and simply closes the dialog.
                        if (listener != null && !options.isEmpty()) {
                            listener.onOptionsSelect(picker.getValue(), 0, 0, picker);
                        }
                    }
                })
                .create();
    }

    /**
     * 打开选择器
     *
     * @param selected 当前值, 在 options 中时默认选中
     * @param type     调用方区分选择器的类型(调用方自己保存)
     */
    public static SingleOptionsPicker openOptionsPicker(Activity activity, List<String> options, String title,
                                                        String selected, OnPickerOptionsClickListener listener, int type) {
        SingleOptionsPicker picker = new SingleOptionsPicker(activity, options, title, selected, listener);
        picker.mDialog.show();
        return picker;
    }

    /**
     * Dismisses only while the dialog is showing, so calling this after the dialog has already
     * closed does nothing.
     */
    public void dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
