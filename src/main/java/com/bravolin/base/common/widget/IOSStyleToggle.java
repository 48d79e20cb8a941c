/*
 * A two-state switch that measures, draws and toggles itself. A click asks the pre-change
 * listener, if one is set, whether the flipped state may be taken. It then stores the state,
 * redraws, and tells the state listener. A change made through setOn redraws at once but reaches
 * the state listener only while mDisturb is true. onDraw paints the track colour from the enabled
 * flag and state, then places the white knob at the left or right end.
 */
package com.bravolin.base.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch drawn as a rounded track with a knob. A tap flips it: an
 * OnPreStateChangedListener may refuse the new state first (beforeStateChanged returning false),
 * then the OnStateChangedListener is told. setOn changes the state from code and tells the
 * listener only after setDisturb(true).
 */
public class IOSStyleToggle extends View {

    public interface OnStateChangedListener {
        void onStateChanged(boolean on);
    }

    public interface OnPreStateChangedListener {
        /**
         * @return true to let the toggle take the new state, false to keep the current one
         */
        boolean beforeStateChanged(boolean state);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mOn;
    /**
     * False by default, so changes made from code stay silent until setDisturb(true).
     */
    private boolean mDisturb;
    private OnStateChangedListener mOnStateChangedListener;
    private OnPreStateChangedListener mOnPreStateChangedListener;

    public IOSStyleToggle(Context context) {
        this(context, null);
    }

    public IOSStyleToggle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IOSStyleToggle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public boolean isOn() {
        return mOn;
    }

    public void setOn(boolean on) {
        // Setting the current value again does nothing: no redraw and no callback.
        if (mOn == on) {
            return;
        }
        mOn = on;
        invalidate();
        if (mDisturb && mOnStateChangedListener != null) {
            mOnStateChangedListener.onStateChanged(on);
        }
    }

    /**
     * Whether changes made through setOn are reported to the OnStateChangedListener too.
     */
    public void setDisturb(boolean disturb) {
        mDisturb = disturb;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mOnStateChangedListener = listener;
    }

    public void setOnPreStateChangedListener(OnPreStateChangedListener listener) {
        mOnPreStateChangedListener = listener;
    }

    @Override
    public boolean performClick() {
        // super.performClick runs any OnClickListener before the state flips, so that listener
        // still sees the old isOn().
        boolean handled = super.performClick();
        boolean state = !mOn;
        // When the pre-change listener refuses, mOn keeps its value and only super's result is
        // returned.
        if (mOnPreStateChangedListener != null && !mOnPreStateChangedListener.beforeStateChanged(state)) {
            return handled;
        }
        mOn = state;
        invalidate();
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onStateChanged(state);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The wanted size is 51x31 dp, e.g. 102x62 px at density 2. resolveSize lets an exact or
        // smaller parent constraint win.
        setMeasuredDimension(resolveSize((int) (51 * density), widthMeasureSpec), resolveSize((int) (31 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        // The track height is capped at width/1.6 to keep its shape. Example: with w=80 and 62 px
        // of height, h = min(62, 50) = 50.
        float h = Math.min(getHeight() - getPaddingTop() - getPaddingBottom(), w / 1.6f);
        float left = getPaddingLeft();
        // This centres the track vertically inside the padded height when h is smaller than that
        // height.
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - h) / 2f;
        float radius = h / 2f;
        mRect.set(left, top, left + w, top + h);
        // A disabled toggle gets the grey colour whatever its state. Otherwise the colour follows
        // mOn.
        mPaint.setColor(!isEnabled() ? Color.parseColor("#E0E0E0") : mOn ? Color.parseColor("#4CD964") : Color.parseColor("#D5D5D5"));
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        mPaint.setColor(Color.WHITE);
        float cx = mOn ? left + w - radius : left + radius;
        // The knob sits at the track's end and is 7% of h smaller than the track's radius. For
        // h=62 that is 31 - 4.34 = 26.66 px.
        canvas.drawCircle(cx, top + radius, radius - h * 0.07f, mPaint);
    }
}
