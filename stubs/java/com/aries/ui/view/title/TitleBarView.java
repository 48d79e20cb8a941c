// Stand-in for com.aries.ui.view.title.TitleBarView (AriesHoo UIWidget, not served by Maven Central):
// a plain title bar (status area, left / centre / right texts, divider) with the members the app calls.
package com.aries.ui.view.title;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleBarView extends LinearLayout {

    private final View mStatusView;
    private final TextView mLeftTv;
    private final TextView mTitleMainTv;
    private final TextView mRightTv;
    private final View mDividerView;

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float dp = getResources().getDisplayMetrics().density;
        mStatusView = new View(context);
        mStatusView.setBackgroundColor(Color.BLACK);
        // This status area gets height 0 and nothing here changes it, so setStatusAlpha never
        // shows. AriesHoo's TitleBarView sizes this area to the status bar when it is immersive.
        addView(mStatusView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        FrameLayout main = new FrameLayout(context);
        addView(main, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (48 * dp)));
        mLeftTv = newText(context, 15);
        mLeftTv.setPadding((int) (12 * dp), 0, (int) (12 * dp), 0);
        main.addView(mLeftTv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        mTitleMainTv = newText(context, 18);
        mTitleMainTv.setSingleLine(true);
        mTitleMainTv.setEllipsize(TextUtils.TruncateAt.END);
        main.addView(mTitleMainTv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mRightTv = newText(context, 15);
        mRightTv.setPadding((int) (12 * dp), 0, (int) (12 * dp), 0);
        main.addView(mRightTv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        mDividerView = new View(context);
        mDividerView.setBackgroundColor(Color.LTGRAY);
        addView(mDividerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        setLeftVisible(false);
        setRightVisible(false);
    }

    private static TextView newText(Context context, float sp) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(Color.BLACK);
        return tv;
    }

    /** Gravity.LEFT -> left text, Gravity.CENTER -> main title, Gravity.RIGHT -> right text. */
    public TextView getTextView(int gravity) {
        if (gravity == Gravity.LEFT || gravity == Gravity.START) return mLeftTv;
        if (gravity == Gravity.RIGHT || gravity == Gravity.END) return mRightTv;
        return mTitleMainTv;
    }

    /** Dark status bar icons on a light title bar (API 23+), on the activity holding this view. */
    public TitleBarView setStatusBarLightMode(boolean isLightMode) {
        Context context = getContext();
        if (context instanceof Activity && Build.VERSION.SDK_INT >= 23) {
            View decor = ((Activity) context).getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            flags = isLightMode ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
        return this;
    }

    public TitleBarView setStatusAlpha(int alpha) {
        mStatusView.getBackground().mutate().setAlpha(Math.max(0, Math.min(255, alpha)));
        return this;
    }

    public TitleBarView setDividerHeight(int height) {
        mDividerView.getLayoutParams().height = height;
        mDividerView.requestLayout();
        return this;
    }

    public TitleBarView setBgColor(int color) {
        setBackgroundColor(color);
        return this;
    }

    /** Colour of the left, title and right texts. */
    public TitleBarView setTextColor(int color) {
        mLeftTv.setTextColor(color);
        mTitleMainTv.setTextColor(color);
        mRightTv.setTextColor(color);
        return this;
    }

    public TitleBarView setLeftText(CharSequence text) {
        mLeftTv.setText(text);
        return updateVisible(mLeftTv);
    }

    public TitleBarView setLeftTextDrawable(Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        mLeftTv.setCompoundDrawables(drawable, null, null, null);
        return updateVisible(mLeftTv);
    }

    public TitleBarView setLeftTextDrawable(int resId) {
        return setLeftTextDrawable(resId == 0 ? null : ContextCompat.getDrawable(getContext(), resId));
    }

    public TitleBarView setLeftVisible(boolean visible) {
        mLeftTv.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public TitleBarView setOnLeftTextClickListener(OnClickListener listener) {
        mLeftTv.setOnClickListener(listener);
        return this;
    }

    public TitleBarView setTitleMainText(CharSequence text) {
        mTitleMainTv.setText(text);
        return this;
    }

    public TitleBarView setTitleMainText(int resId) {
        return setTitleMainText(getContext().getText(resId));
    }

    public TitleBarView setTitleMainTextColor(int color) {
        mTitleMainTv.setTextColor(color);
        return this;
    }

    /** Size in sp. */
    public TitleBarView setTitleMainTextSize(float size) {
        mTitleMainTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return this;
    }

    public TitleBarView setOnCenterClickListener(OnClickListener listener) {
        mTitleMainTv.setOnClickListener(listener);
        return this;
    }

    public TitleBarView setRightText(CharSequence text) {
        mRightTv.setText(text);
        return updateVisible(mRightTv);
    }

    public TitleBarView setRightTextColor(int color) {
        mRightTv.setTextColor(color);
        return this;
    }

    /** Size in sp. */
    public TitleBarView setRightTextSize(float size) {
        mRightTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return this;
    }

    public TitleBarView setRightTextDrawable(Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        mRightTv.setCompoundDrawables(null, null, drawable, null);
        return updateVisible(mRightTv);
    }

    public TitleBarView setRightTextDrawable(int resId) {
        return setRightTextDrawable(resId == 0 ? null : ContextCompat.getDrawable(getContext(), resId));
    }

    public TitleBarView setRightVisible(boolean visible) {
        mRightTv.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public TitleBarView setOnRightTextClickListener(OnClickListener listener) {
        mRightTv.setOnClickListener(listener);
        return this;
    }

    /** A side text shows when it has a text or a drawable. */
    private TitleBarView updateVisible(TextView tv) {
        Drawable[] d = tv.getCompoundDrawables();
        boolean has = !TextUtils.isEmpty(tv.getText()) || d[0] != null || d[2] != null;
        tv.setVisibility(has ? VISIBLE : GONE);
        return this;
    }
}
