/*
 * Draws the animated rings. start() posts the mFrame runnable, which steps mProgress, redraws, and
 * posts itself again until mIsDiffuse is cleared. onDraw turns mProgress into RING_COUNT rings
 * offset by a third each, where larger rings are fainter. Attaching and detaching the view pauses
 * the frame loop and picks it up again, and stop() ends it and clears the drawing.
 */
package com.bravolin.base.common.view.call;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rings that grow from the centre and fade out, shown around a caller's picture while a call
 * rings. start() sets them going, stop() clears them.
 */
public class DiffuseView extends View {

    private static final int RING_COUNT = 3;
    private static final long FRAME_DELAY = 40;
    /**
     * At STEP 0.02 every FRAME_DELAY of 40 ms, a ring takes 50 frames, about two seconds, to grow
     * from the centre to the edge.
     */
    private static final float STEP = 0.02f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mIsDiffuse;
    /** Growth of the first ring, 0..1; the others follow at even gaps. */
    private float mProgress;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            if (!mIsDiffuse) {
                return;
            }
            // The modulo wraps the progress back toward 0 when it reaches 1, so the loop runs
            // without end.
            mProgress = (mProgress + STEP) % 1f;
            invalidate();
            postDelayed(this, FRAME_DELAY);
        }
    };

    public DiffuseView(Context context) {
        this(context, null);
    }

    public DiffuseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiffuseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setColor(Color.parseColor("#1E88E5"));
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void start() {
        if (mIsDiffuse) {
            return;
        }
        mIsDiffuse = true;
        // Removing any pending frame before posting keeps a single frame chain running, so the
        // rings do not speed up.
        removeCallbacks(mFrame);
        post(mFrame);
    }

    public void stop() {
        mIsDiffuse = false;
        removeCallbacks(mFrame);
        // The progress is reset so that the next start() begins with rings at the centre, and
        // invalidate() redraws an empty view.
        mProgress = 0;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mIsDiffuse) {
            // The frames were removed on detach, so a view that is still marked running starts its
            // loop again once it is attached.
            removeCallbacks(mFrame);
            post(mFrame);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mFrame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mIsDiffuse) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The rings reach the shorter half-side at most, so they stay inside the view.
        float maxRadius = Math.min(cx, cy);
        for (int i = 0; i < RING_COUNT; i++) {
            // Example for ring i=1 with mProgress 0.8: p = (0.8 + 0.333) % 1 = 0.133. This gives a
            // small ring at alpha (int)(120 * 0.867) = 104.
            float p = (mProgress + (float) i / RING_COUNT) % 1f;
            // The alpha is set after setColor on every draw, so each ring fades from 120 at the
            // centre down to 0 at the edge.
            mPaint.setAlpha((int) (120 * (1f - p)));
            canvas.drawCircle(cx, cy, maxRadius * p, mPaint);
        }
    }
}
