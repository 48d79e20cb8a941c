/*
 * A null-safe emptiness check for lists, in which null counts as empty.
 */
package com.bravolin.base.library.util.java;

import java.util.List;

public class CheckUtils {

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
