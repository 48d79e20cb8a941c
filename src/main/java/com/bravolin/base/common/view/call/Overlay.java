/*
 * Tracks the most recently added overlay layout in a static field shared by every subclass
 * instance; init detaches any previous one from the window manager, then inflates the new layout,
 * records it and adds it with the given window parameters.
 */
package com.bravolin.base.common.view.call;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

public abstract class Overlay {
    public static ViewGroup mOverlay;
    protected static final Object monitor = new Object();
    protected static ViewGroup init(Context context, int layout, LayoutParams params) {
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        if (null != mOverlay) {
            try {
                // If removal throws, the old reference is simply overwritten below.
                wm.removeView(mOverlay);
                mOverlay = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ViewGroup mLayout = (ViewGroup) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layout, null);
        mOverlay = mLayout;
        wm.addView(mLayout, params);
        return mLayout;
    }
}
