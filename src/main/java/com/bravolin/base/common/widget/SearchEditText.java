/*
 * A single-line EditText that treats a lift inside the right compound drawable's horizontal band
 * as a tap on it. It clears the text and consumes the event. Any other touch goes to the normal
 * EditText handling.
 */
package com.bravolin.base.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The one-line search box of the lists. A drawable at its end (set in the layout) clears the text
 * when tapped.
 */
public class SearchEditText extends AppCompatEditText {

    public SearchEditText(Context context) {
        super(context);
        setSingleLine(true);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSingleLine(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 of getCompoundDrawables() is the right drawable. With none set, every touch is
        // handled normally.
        Drawable end = getCompoundDrawables()[2];
        // Example: width 300, right padding 10 and a 24 px drawable give a hit for any x from 266
        // up. Only ACTION_UP clears, so a press that starts there still reaches the parent until
        // the lift.
        if (end != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - end.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
