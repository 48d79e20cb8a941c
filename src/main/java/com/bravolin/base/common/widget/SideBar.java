/*
 * Splits its height into equal rows, one per entry of LETTERS, and draws each entry centred in its
 * row. The highlighted row gets its own colour and bold text. A touch maps its y position to a
 * row. Each time the row changes, it highlights it, shows the letter in the optional TextView and
 * tells the listener. Lifting or cancelling clears the highlight and hides the TextView.
 */
package com.bravolin.base.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The letter index beside a list (A to Z, then #). Touching or sliding over a letter reports it
 * to the listener and shows it in the TextView given to setTextView until the finger lifts.
 */
public class SideBar extends View {

    /**
     * 27 entries; the row count and every index check below follow this length.
     */
    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener mListener;
    private TextView mTextDialog;
    /** Index of the highlighted letter, -1 for none. */
    private int mChoose = -1;
    /** Index of the letter last reported during the current touch, -1 for none. */
    private int mTouchIndex = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    public void setTextView(TextView textDialog) {
        mTextDialog = textDialog;
    }

    /**
     * Highlights the letter at this index; an index outside the letters clears the highlight.
     */
    public void setSelectPos(int position) {
        // Example: 26 highlights "#", while 27 or -1 clears the highlight.
        mChoose = position >= 0 && position < LETTERS.length ? position : -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero height would make every row zero high, so nothing is drawn.
        if (getHeight() == 0) {
            return;
        }
        // Example: a height of 540 gives rows of 20 px.
        float itemHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? Color.parseColor("#1E88E5") : Color.parseColor("#666666"));
            mPaint.setFakeBoldText(i == mChoose);
            // The baseline sits three quarters down each row, e.g. at y = 115 for row 5 when rows
            // are 20 px.
            canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * i + itemHeight * 0.75f, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: with a height of 540, y=100 gives (int)(100/540*27) = 5, which is "F". A y past
        // the bottom gives 27 or more, which the range check below drops.
        int index = getHeight() == 0 ? -1 : (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting clears the highlight, including one set through setSelectPos.
                mChoose = -1;
                mTouchIndex = -1;
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                invalidate();
                break;
            default:
                // mTouchIndex keeps a finger resting in one row from reporting the same letter on
                // every move.
                if (index != mTouchIndex && index >= 0 && index < LETTERS.length) {
                    mTouchIndex = index;
                    mChoose = index;
                    if (mTextDialog != null) {
                        mTextDialog.setText(LETTERS[index]);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    if (mListener != null) {
                        mListener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    invalidate();
                }
                break;
        }
        // Returning true for every event keeps the whole gesture, including ACTION_UP, coming to
        // this view.
        return true;
    }
}
