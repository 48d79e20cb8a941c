/*
 * Holds the device power permission name as a nested string constant.
 */
package com.privelor.go7;

public final class Manifest {
    public static final class permission {
        public static final String DEVICE_POWER = "android.permission.DEVICE_POWER";
    }
}
