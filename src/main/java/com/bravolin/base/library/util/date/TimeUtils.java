/*
 * Returns the number of days in a month numbered 1 to 12, using fixed lists of 31-day and 30-day
 * months. February follows the Gregorian leap-year rule when a positive year is given.
 */
package com.bravolin.base.library.util.date;

import java.util.Arrays;
import java.util.List;

public class TimeUtils {

    //根据月份获取日期数
    public static int calculateDaysInMonth(int month) {
        // Year 0 takes the non-positive branch, so February gives 29 here.
        return calculateDaysInMonth(0, month);
    }

    //根据年份月份获取日期数或判断是否是闰年
    public static int calculateDaysInMonth(int year, int month) {
        String[] array1 = {"1", "3", "5", "7", "8", "10", "12"};
        String[] array2 = {"4", "6", "9", "11"};
        List<String> l1 = Arrays.asList(array1);
        List<String> l2 = Arrays.asList(array2);
        if (l1.contains(String.valueOf(month))) {
            return 31;
        } else if (l2.contains(String.valueOf(month))) {
            return 30;
        } else if (year <= 0)return 29;
        else if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0)return 29;
        else return 28;
    }
}
