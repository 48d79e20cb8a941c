/*
 * A centred confirm dialog built in code. builder() must run first, because it creates every view
 * that the setters change, and it leaves the title, message and both buttons hidden. setTitle and
 * setMsg show their texts only when they are non-empty. setPositiveButton and setNegativeButton
 * make their buttons visible. show() adds a plain OK button when neither button was set, and shows
 * the divider between the buttons only when both are visible.
 */
package com.bravolin.base.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A centred confirm box: optional title, a message and up to two buttons. Builder style: new
 * AlertDialog(context).builder().setMsg(..).setPositiveButton(..).show(). Either button closes
 * the box after running its listener. Text sizes are in sp, paddings in dp.
 */
public class AlertDialog {

    private final Context mContext;
    private Dialog mDialog;
    private TextView mTitle;
    private TextView mMsg;
    private TextView mNegButton;
    private TextView mPosButton;
    private View mButtonGap;

    public AlertDialog(Context context) {
        mContext = context;
    }

    /**
     * Calling this again builds a new dialog, so settings made before it are lost.
     */
    public AlertDialog builder() {
        LinearLayout panel = new LinearLayout(mContext);
        panel.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        // The panel is a white card with 10 dp rounded corners. The window itself is transparent,
        // so only the card is visible.
        bg.setCornerRadius(dp(10));
        panel.setBackgroundDrawable(bg);

        mTitle = newText(18, Color.BLACK);
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
        mTitle.setPadding(dp(20), dp(20), dp(20), 0);
        mTitle.setVisibility(View.GONE);
        panel.addView(mTitle);

        mMsg = newText(16, Color.parseColor("#333333"));
        mMsg.setPadding(dp(20), dp(20), dp(20), dp(20));
        mMsg.setVisibility(View.GONE);
        panel.addView(mMsg);

        // This one-pixel line always separates the message from the button row.
        View line = new View(mContext);
        line.setBackgroundColor(Color.parseColor("#DDDDDD"));
        panel.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(mContext);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        mNegButton = newButton();
        buttons.addView(mNegButton, new LinearLayout.LayoutParams(0, dp(48), 1f));
        // The gap is a one-pixel divider between the two buttons. show() decides whether it is
        // visible.
        mButtonGap = new View(mContext);
        mButtonGap.setBackgroundColor(Color.parseColor("#DDDDDD"));
        mButtonGap.setVisibility(View.GONE);
        buttons.addView(mButtonGap, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        mPosButton = newButton();
        buttons.addView(mPosButton, new LinearLayout.LayoutParams(0, dp(48), 1f));
        panel.addView(buttons);

        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(panel);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The dialog is 80% of the screen width. For example, a 1080 px wide screen gives 864
            // px.
            window.setLayout((int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return this;
    }

    public AlertDialog setTitle(String title) {
        mTitle.setText(title);
        // A null or empty title hides the row, so calling setTitle again with an empty string
        // removes a title that was shown.
        mTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    public AlertDialog setTitleTextBold(boolean bold) {
        mTitle.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        return this;
    }

    public AlertDialog setTitleTextGravity(int gravity) {
        mTitle.setGravity(gravity);
        return this;
    }

    public AlertDialog setTitleTextSize(int size) {
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        mMsg.setText(msg);
        mMsg.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
        return this;
    }

    public AlertDialog setMsgTextSize(int size) {
        mMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return this;
    }

    public AlertDialog setMsgTextBold(boolean bold) {
        mMsg.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        return this;
    }

    public AlertDialog setMsgTextGravity(int gravity) {
        mMsg.setGravity(gravity);
        return this;
    }

    public AlertDialog setMsgTextColor(int color) {
        mMsg.setTextColor(color);
        return this;
    }

    /**
     * Padding in dp, added to the message's side margins.
     */
    public AlertDialog setMsgTextPadding(int left, int top, int right, int bottom) {
        // This replaces the builder's padding. Each side is 20 dp plus the given amount; for
        // example, left 4 gives dp(24).
        mMsg.setPadding(dp(20 + left), dp(20 + top), dp(20 + right), dp(20 + bottom));
        return this;
    }

    public AlertDialog setPosButtonColor(int color) {
        mPosButton.setTextColor(color);
        return this;
    }

    public AlertDialog setNegButtonColor(int color) {
        mNegButton.setTextColor(color);
        return this;
    }

    public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        setButton(mPosButton, text, listener);
        return this;
    }

    public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        setButton(mNegButton, text, listener);
        return this;
    }

    public void show() {
        // With no button set, one that only closes the box is shown.
        if (mPosButton.getVisibility() != View.VISIBLE && mNegButton.getVisibility() != View.VISIBLE) {
            // The fallback button has no listener, so tapping it only closes the dialog.
            setButton(mPosButton, mContext.getString(android.R.string.ok), null);
        }
        // Example: with only a positive button set, the gap stays hidden and the visible button
        // alone takes the row width.
        mButtonGap.setVisibility(mPosButton.getVisibility() == View.VISIBLE && mNegButton.getVisibility() == View.VISIBLE
                ? View.VISIBLE : View.GONE);
        mDialog.show();
    }

    public void dissmiss() {
        // The guard makes this a no-op before builder() or when the dialog is not showing.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Setting the same button again replaces both its text and its listener.
     */
    private void setButton(TextView button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // The dialog closes after the listener has run, whether or not a listener was
                // given.
                dissmiss();
            }
        });
    }

    private TextView newButton() {
        TextView button = newText(17, Color.parseColor("#1E88E5"));
        button.setGravity(Gravity.CENTER);
        // Buttons start hidden, so only the buttons a caller sets, or the OK fallback from show(),
        // appear.
        button.setVisibility(View.GONE);
        return button;
    }

    private TextView newText(int sp, int color) {
        TextView text = new TextView(mContext);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        text.setTextColor(color);
        // Every text starts centred; the title and message gravity setters can change this later.
        text.setGravity(Gravity.CENTER);
        return text;
    }

    private int dp(float dp) {
        // Converts dp to pixels, rounded. For example, at density 2.75, dp(48) = (int)(132 + 0.5)
        // = 132.
        return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }
}
