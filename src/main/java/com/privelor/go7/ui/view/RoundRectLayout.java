/*
 * Builds a rounded-rectangle path each time the size changes and clips the canvas to it only
 * around child drawing, so the layout's own background is drawn unclipped.
 */
package com.privelor.go7.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose children are clipped to a rectangle with rounded corners (8 dp).
 */
public class RoundRectLayout extends FrameLayout {

    private final Path path = new Path();
    private final float radius;

    public RoundRectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 8 dp to pixels; at density 3 the radius is 24 px.
        radius = 8 * context.getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // reset drops the old outline so that repeated resizes do not stack rectangles in one
        // path.
        path.reset();
        path.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Keeping the save count lets restoreToCount undo the clip even if a child leaves extra
        // saves on the canvas.
        int save = canvas.save();
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
