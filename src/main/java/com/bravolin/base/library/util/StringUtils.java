/*
 * Converts ASCII text between half-width and full-width forms by a fixed code offset, and pads or
 * strips a leading zero on numbers.
 */
package com.bravolin.base.library.util;

import android.support.annotation.NonNull;

import com.bravolin.base.library.manager.LoggerManager;

public class StringUtils {

    /**
     * 半角转化为全角
     *
     * @param input
     * @return
     */
    public static String DBCToSBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 32) {
                c[i] = (char) 12288;
                continue;
            }
            // 只有可见字符(33-126)才有对应的全角字符
            if (c[i] > 32 && c[i] < 127) {
                // Each visible ASCII character moves by 65248 into the full-width block, so 'A'
                // (65) becomes 65313.
                c[i] = (char) (c[i] + 65248);
            }
        }
        return new String(c);
    }

    /**
     * 全角转化为半角
     *
     * @param input
     * @return
     */
    public static String SBCToDBC(String input) {
        String newStr = "";
        // Null or empty input returns an empty string rather than failing.
        if (input == null || "".equals(input)) {
            return newStr;
        }
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // 全角空格为12288，半角空格为32
            if (c[i] == 12288) {
                c[i] = (char) 32;
                // 其他字符半角(33-126)与全角(65281-65374)的对应关系是：均相差65248
            } else if (c[i] > 65280 && c[i] < 65375) {
                c[i] = (char) (c[i] - 65248);
            }
        }
        newStr = new String(c);
        return newStr;
    }

    /**
     * 日期时间是一位则填充前面补零
     *
     * @param integer
     * @return
     */
    @NonNull
    public static String fillZero(int integer) {
        // 7 gives "07"; 12 gives "12".
        return integer < 10 ? "0" + integer : "" + integer;
    }

    /**
     * 去掉0前缀
     *
     * @param string 08,0
     * @return 8,0
     */
    public static int trimZero(@NonNull String string) {
        int number = 0;

        try {
            // Only one leading zero is removed, so "08" becomes 8. "0" becomes an empty string,
            // which fails to parse, is logged, and gives 0, as does any non-numeric text.
            number = Integer.parseInt(string.startsWith("0") ? string.substring(1, string.length()) : string);
        } catch (NumberFormatException e) {
            LoggerManager.w(e.toString());
        }

        return number;
    }




}
