// Stand-in for the EVA framework's string helper (no registry serves it).
package com.eva.epc.common.util;

public class CommonUtils {
    public static boolean isStringEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
