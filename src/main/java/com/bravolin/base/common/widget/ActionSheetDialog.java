/*
 * A bottom action sheet built in code. builder() must be called first, because it creates the
 * dialog, the item column and the Cancel row that every other method uses. Each addSheetItem call
 * appends a row, with a divider before every row except the first, and ties the row to a listener
 * and its number. show() then displays the dialog. Choices and Cancel sit on separate rounded
 * white cards.
 */
package com.bravolin.base.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list of choices that rises from the bottom of the screen, with a Cancel row under it.
 * Builder style: new ActionSheetDialog(context).builder().addSheetItem(..)...show(). Tapping a
 * choice closes the sheet and reports the choice's number (from 1, in the order added).
 */
public class ActionSheetDialog {

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private final Context mContext;
    private Dialog mDialog;
    private LinearLayout mItems;
    private TextView mCancel;

    public ActionSheetDialog(Context context) {
        mContext = context;
    }

    /**
     * Calling this again replaces the dialog and drops all items added so far.
     */
    public ActionSheetDialog builder() {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(8), 0, dp(8), dp(8));

        mItems = new LinearLayout(mContext);
        mItems.setOrientation(LinearLayout.VERTICAL);
        mItems.setBackgroundDrawable(roundedWhite());
        root.addView(mItems, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Cancel gets its own card, placed 8 dp below the choices.
        mCancel = newRow(mContext.getString(android.R.string.cancel), Color.parseColor("#1E88E5"));
        mCancel.setBackgroundDrawable(roundedWhite());
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the sheet and tells no listener.
                mDialog.dismiss();
            }
        });
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(52));
        cancelParams.topMargin = dp(8);
        root.addView(mCancel, cancelParams);

        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        // A tap outside the sheet also closes it without reporting a choice.
        mDialog.setCanceledOnTouchOutside(true);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Bottom-left gravity with zero offsets and the full screen width keep the sheet flush
            // with the bottom edge, with the root's 8 dp side padding as margins.
            window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.x = 0;
            lp.y = 0;
            window.setAttributes(lp);
            window.setLayout(mContext.getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return this;
    }

    public ActionSheetDialog setCancelTextColor(int color) {
        mCancel.setTextColor(color);
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, int color, final OnSheetItemClickListener listener) {
        // A divider is placed only between rows, so the first item gets none.
        if (mItems.getChildCount() > 0) {
            View line = new View(mContext);
            line.setBackgroundColor(Color.parseColor("#DDDDDD"));
            mItems.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        // The column holds items and dividers in turn, so the child count maps to the item number.
        // The first item sees 0 children, giving (0+1)/2+1 = 1. The second sees 2 (one item and
        // its divider), giving 3/2+1 = 2. The third sees 4, giving 5/2+1 = 3.
        final int which = (mItems.getChildCount() + 1) / 2 + 1;
        TextView item = newRow(text, color);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is closed before the listener runs, so the listener can open another
                // dialog without this one over it.
                mDialog.dismiss();
                // A null listener is allowed; the row then only closes the sheet.
                if (listener != null) {
                    listener.onClick(which);
                }
            }
        });
        mItems.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(52)));
        return this;
    }

    public void show() {
        mDialog.show();
    }

    private TextView newRow(String text, int color) {
        TextView row = new TextView(mContext);
        row.setText(text);
        row.setTextColor(color);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        row.setGravity(Gravity.CENTER);
        return row;
    }

    private GradientDrawable roundedWhite() {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(10));
        return bg;
    }

    private int dp(float dp) {
        // Converts dp to pixels, rounding to the nearest pixel. For example, at density 3, dp(52)
        // = 156.
        return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }
}
