/*
 * Builds tinted drawables and colour state lists from plain colour ints. The four-colour
 * toColorStateList maps pressed, focused, enabled and other states to colours, and the two-colour
 * version fills it from a default and a pressed colour.
 */
package com.bravolin.base.library.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.drawable.DrawableCompat;

public class DrawableUtils {

    /**
     * 获取着色器Drawable
     * @param drawable
     * @param color
     * @return
     */
    public static Drawable getTintDrawable(Drawable drawable, @ColorInt int color) {
        if (drawable != null) {
            // Tints the given drawable in place and returns that same object; null is returned
            // unchanged.
            DrawableCompat.setTint(drawable, color);
        }
        return drawable;
    }

    /**
     * 动态生成stateList
     * 客户端可能收到以下几种状态：pressed、focused、normal
     * pressed：按下
     * focused：获取焦点
     * normal：常规状态
     *
     * @param normalStateColor
     * @param pressedStateColor
     * @param focusedStateColor
     * @param unableStateColor
     * @return
     */
    public static ColorStateList toColorStateList(@ColorInt final int normalStateColor, @ColorInt final int pressedStateColor,
                                                  @ColorInt final int focusedStateColor, @ColorInt final int unableStateColor) {
        int[] colors = new int[]{
                pressedStateColor,
                focusedStateColor,
                normalStateColor,
                focusedStateColor,
                unableStateColor,
                normalStateColor
        };
        int[][] states = new int[6][];
        states[0] = new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled};
        states[1] = new int[]{android.R.attr.state_enabled, android.R.attr.state_focused};
        states[2] = new int[]{android.R.attr.state_enabled};
        states[3] = new int[]{android.R.attr.state_focused};
        states[4] = new int[]{android.R.attr.state_window_focused};
        states[5] = new int[]{};
        // ColorStateList uses the first state set a view matches, so order matters and the empty
        // last set catches the rest. A disabled, unfocused view in a focused window skips the
        // first four sets and gets unableStateColor.
        return new ColorStateList(states, colors);
    }

    /**
     * 动态生成stateList
     *
     * @param defaultColor
     * @param pressedColor
     * @return
     */
    public static ColorStateList toColorStateList(@ColorInt final int defaultColor, @ColorInt final int pressedColor) {
        // Pressed and focused both use pressedColor, and the last slot reuses defaultColor.
        return toColorStateList(defaultColor, pressedColor, pressedColor, defaultColor);
    }

}
