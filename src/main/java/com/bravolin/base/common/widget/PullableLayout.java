package com.bravolin.base.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Pull-to-refresh around one scrolling child. Pulled down while the child is at its top (and
 * down-pulling is enabled) it reports onPullDown; pulled up while the child is at its bottom it
 * reports onPullUp. The child then stays moved by the pull until stopPullBehavior().
 */
public class PullableLayout extends FrameLayout {

    public interface OnPullListener {
        void onPullDown();

        void onPullUp();
    }

    /** A pull must reach this many dp to trigger; the child rests this far out while loading. */
    private static final int TRIGGER_DP = 60;

    private final int mTouchSlop;
    private final int mTrigger;
    private OnPullListener mOnPullListener;
    private boolean mDownEnabled = true;
    private boolean mPulling;
    private boolean mLoading;
    /** Direction of the current pull: true down, false up. */
    private boolean mPullDown;
    private float mDownY;

    private final Runnable mStopRunnable = new Runnable() {
        @Override
        public void run() {
            stopPullBehavior();
        }
    };

    public PullableLayout(Context context) {
        this(context, null);
    }

    public PullableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTrigger = (int) (TRIGGER_DP * getResources().getDisplayMetrics().density);
    }

    public void setOnPullListener(OnPullListener listener) {
        mOnPullListener = listener;
    }

    public void setDownEnabled(boolean downEnabled) {
        mDownEnabled = downEnabled;
    }

    /**
     * Ends a refresh or load at once: the child goes back into place.
     */
    public void stopPullBehavior() {
        removeCallbacks(mStopRunnable);
        mLoading = false;
        mPulling = false;
        View child = getContent();
        if (child != null) {
            child.setTranslationY(0);
        }
    }

    public void stopPullBehavior(long delayed) {
        removeCallbacks(mStopRunnable);
        if (delayed <= 0) {
            stopPullBehavior();
        } else {
            postDelayed(mStopRunnable, delayed);
        }
    }

    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean canPull(float dy) {
        View child = getContent();
        if (child == null || mLoading || Math.abs(dy) <= mTouchSlop) {
            return false;
        }
        return dy > 0 ? mDownEnabled && !child.canScrollVertically(-1) : !child.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPulling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mPulling && canPull(ev.getY() - mDownY)) {
            mPulling = true;
            mPullDown = ev.getY() > mDownY;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View child = getContent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (!mPulling && canPull(dy)) {
                    mPulling = true;
                    mPullDown = dy > 0;
                }
                if (mPulling && child != null) {
                    // The child follows the finger at half its speed, only in the pull's direction.
                    child.setTranslationY(mPullDown ? Math.max(0, dy / 2) : Math.min(0, dy / 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling && child != null) {
                    float offset = child.getTranslationY();
                    mPulling = false;
                    if (offset >= mTrigger) {
                        mLoading = true;
                        child.setTranslationY(mTrigger);
                        if (mOnPullListener != null) {
                            mOnPullListener.onPullDown();
                        }
                    } else if (offset <= -mTrigger) {
                        mLoading = true;
                        child.setTranslationY(-mTrigger);
                        if (mOnPullListener != null) {
                            mOnPullListener.onPullUp();
                        }
                    } else {
                        child.setTranslationY(0);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
