package com.bravolin.callrecord.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Keeps a layout above the soft keyboard where adjustResize does not apply (full-screen or
 * translucent status bar windows): the view's height follows the window's visible area.
 */
public class AWorkaround {
    private final View content;
    private final ViewGroup.LayoutParams params;
    private int usableHeightPrevious;

    public static void assistActivity(View content) {
        if (content != null) {
            new AWorkaround(content);
        }
    }

    private AWorkaround(View content) {
        this.content = content;
        this.params = content.getLayoutParams();
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resize();
            }
        });
    }

    private void resize() {
        Rect r = new Rect();
        content.getWindowVisibleDisplayFrame(r);
        int usableHeight = r.bottom - r.top;
        if (usableHeight <= 0 || usableHeight == usableHeightPrevious || params == null) {
            return;
        }
        int fullHeight = content.getRootView().getHeight();
        // More than a quarter of the screen hidden: the keyboard is up.
        params.height = fullHeight - usableHeight > fullHeight / 4 ? usableHeight : ViewGroup.LayoutParams.MATCH_PARENT;
        content.requestLayout();
        usableHeightPrevious = usableHeight;
    }
}
