/*
 * Stand-in for com.daimajia.swipe.SwipeLayout (AndroidSwipeLayout, not served by Maven Central):
 * a row whose last child (the surface) slides left under the finger to show the first child (the
 * bottom view, e.g. a delete button) on its right; released past half the bottom's width it stays
 * open, otherwise it closes.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {
    public enum ShowMode { LayDown, PullOut }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private ShowMode showMode = ShowMode.PullOut;
    private final int touchSlop;
    private float downX, downY;
    private boolean dragging;
    private int offset; // how far the surface is moved left, 0..bottom width
    private boolean open;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        requestLayout();
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public boolean isOpen() {
        return open;
    }

    public void open() {
        if (!open) {
            for (SwipeListener l : new ArrayList<>(listeners)) l.onStartOpen(this);
        }
        moveTo(bottomWidth());
        if (!open) {
            open = true;
            for (SwipeListener l : new ArrayList<>(listeners)) l.onOpen(this);
        }
    }

    public void close() {
        if (open) {
            for (SwipeListener l : new ArrayList<>(listeners)) l.onStartClose(this);
        }
        moveTo(0);
        if (open) {
            open = false;
            for (SwipeListener l : new ArrayList<>(listeners)) l.onClose(this);
        }
    }

    private View surface() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private View bottom() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private int bottomWidth() {
        return bottom() == null ? 0 : bottom().getMeasuredWidth();
    }

    private void moveTo(int x) {
        offset = Math.max(0, Math.min(bottomWidth(), x));
        requestLayout();
        layoutChildren();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutChildren();
    }

    private void layoutChildren() {
        View surface = surface();
        if (surface == null) return;
        int w = getWidth(), h = getHeight();
        surface.layout(-offset, 0, w - offset, h);
        View bottom = bottom();
        if (bottom != null) {
            int bw = bottom.getMeasuredWidth();
            int bl = showMode == ShowMode.PullOut ? w - offset : w - bw;
            bottom.layout(bl, 0, bl + bw, h);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    for (SwipeListener l : new ArrayList<>(listeners)) {
                        if (dx < 0) l.onStartOpen(this); else l.onStartClose(this);
                    }
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                int start = open ? bottomWidth() : 0;
                offset = Math.max(0, Math.min(bottomWidth(), start + (int) (downX - ev.getX())));
                layoutChildren();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (offset > bottomWidth() / 2) open(); else close();
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
