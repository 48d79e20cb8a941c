// Stand-in for com.aries.ui.util.FindViewUtil (AriesHoo UIWidget, not served by Maven Central):
// finds the first view of a given class in a view tree.
package com.aries.ui.util;

import android.view.View;
import android.view.ViewGroup;

public class FindViewUtil {

    /** Depth-first search from rootView; null when no view of that class is in the tree. */
    public static View getTargetView(View rootView, Class<?> clazz) {
        if (rootView == null || clazz == null) return null;
        if (clazz.isInstance(rootView)) return rootView;
        if (rootView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) rootView;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = getTargetView(group.getChildAt(i), clazz);
                if (found != null) return found;
            }
        }
        return null;
    }
}
