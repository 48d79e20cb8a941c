/*
 * Shows and hides a full-width overlay window pinned to the top of the screen, its height a
 * percentage of the larger display dimension. show inflates layout_callin through the base init
 * under the shared monitor, and hide removes whatever view the shared field holds.
 * setClickListenter works only after show, because the close view is looked up during inflation.
 */
package com.bravolin.base.common.view.call;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.bravolin.base.R;

public class OverlayView extends Overlay {
    /**
     * This flag is set outside the monitor, before the view is actually added or removed.
     */
    public boolean isShowing = false;
    private TextView txt_close_view;
    private Context mContext = null;

    public void show(Context context, int heightPercent) {
        isShowing = true;
        synchronized (monitor) {
            mContext = context;
            init(context, R.layout.layout_callin, heightPercent);
        }
    }

    public void hide(Context context) {
        mContext = context;
        isShowing = false;
        synchronized (monitor) {
            if (null != mOverlay) {
                try {
                    // This uses the window service of the passed context, while the base init uses
                    // the application context.
                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    wm.removeView(mOverlay);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The field is cleared even if removal failed, so a later show will not try to
                // remove that view again.
                mOverlay = null;
            }
        }
    }

    private ViewGroup init(Context context, int layout, int heightPercent) {
        LayoutParams params = getShowingParams();
        params.height = getHeight(context, heightPercent);

        // This call resolves to the static base init because its third argument is LayoutParams,
        // not int.
        ViewGroup group = init(context, layout, params);
        initView(group, heightPercent);
        return group;
    }

    private void initView(View view, int heightPercent) {
        txt_close_view = view.findViewById(R.id.txt_close_view);
    }

    public void setClickListenter(View.OnClickListener listenter) {
        // This throws NullPointerException if show has not run yet, or if the inflated layout has
        // no txt_close_view.
        txt_close_view.setOnClickListener(listenter);
    }

    private LayoutParams getShowingParams() {
        WindowManager.LayoutParams wParams = new WindowManager.LayoutParams();
        // Android O and later require TYPE_APPLICATION_OVERLAY for app overlay windows; older
        // versions use the system error type.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            wParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            wParams.type = LayoutParams.TYPE_SYSTEM_ERROR;
        }
        wParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wParams.x = 0;
        wParams.y = 0;
        wParams.format = 1;
        wParams.gravity = Gravity.TOP;
        // These flags let touches outside the window reach the windows behind it, and they show
        // the window over the lock screen and turn the screen on.
        wParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_NOT_TOUCH_MODAL
                | LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | LayoutParams.FLAG_TURN_SCREEN_ON
                | LayoutParams.FLAG_DISMISS_KEYGUARD;
        return wParams;
    }

    // Overlay height as a percentage of the larger screen dimension, plus a small margin
    private int getHeight(Context context, int heightPercent) {
        int height = getLarger(context);
        // For example, 50 percent of a 1920 px display gives 960 + 5 = 965 px; the integer
        // division truncates.
        return (heightPercent * height) / 100 + 5;
    }

    private int getLarger(Context context) {
        WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = window.getDefaultDisplay();
        int size;
        // Display.getSize exists from API 13; older versions fall back to the deprecated getHeight
        // and getWidth.
        if (hasHoneycombMR2()) {
            size = getLarger(display);
        } else {
            if (display.getHeight() > display.getWidth()) {
                size = display.getHeight();
            } else {
                size = display.getWidth();
            }
        }
        System.out.println("getLarger: " + size);
        return size;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private int getLarger(Display display) {
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        return height > width ? height : width;
    }

    public static boolean hasHoneycombMR2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
    }
}
