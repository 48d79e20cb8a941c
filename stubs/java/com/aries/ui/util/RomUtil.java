// Stand-in for com.aries.ui.util.RomUtil (AriesHoo UIWidget, not served by Maven Central):
// tells MIUI and Flyme ROMs and their versions from system properties and the build display id.
package com.aries.ui.util;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RomUtil {

    public static boolean isMIUI() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    /** MIUI version number ("V10" -> 10), -1 when not MIUI. */
    public static int getMIUIVersionCode() {
        return firstNumber(getSystemProperty("ro.miui.ui.version.name"));
    }

    public static boolean isFlyme() {
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }

    /** Flyme major version ("Flyme OS 4.5" -> 4), -1 when not Flyme. */
    public static int getFlymeVersionCode() {
        return isFlyme() ? firstNumber(Build.DISPLAY) : -1;
    }

    private static int firstNumber(String text) {
        if (TextUtils.isEmpty(text)) return -1;
        Matcher m = Pattern.compile("\\d+").matcher(text);
        return m.find() ? Integer.parseInt(m.group()) : -1;
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
