// Stand-in for com.aries.ui.util.StatusBarUtil (AriesHoo UIWidget, not served by Maven Central):
// status bar font colour support check and light (dark icons) mode.
package com.aries.ui.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class StatusBarUtil {

    /** Dark status bar text is possible on MIUI 6+, Flyme 4+ and Android 6.0+. */
    public static boolean isSupportStatusBarFontChange() {
        return Build.VERSION.SDK_INT >= 23 || RomUtil.getMIUIVersionCode() >= 6 || RomUtil.getFlymeVersionCode() >= 4;
    }

    /** Sets dark status bar icons; false where the platform cannot. */
    public static boolean setStatusBarLightMode(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < 23) return false;
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        return true;
    }
}
