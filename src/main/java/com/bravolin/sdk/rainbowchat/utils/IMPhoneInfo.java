/*
 * Reads the app's own versionCode from the package manager once, at construction; a null
 * application or a missing package leaves it at 0, because the int field starts at 0 and the catch
 * also sets 0.
 */
package com.bravolin.sdk.rainbowchat.utils;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The phone's information sent with the chat server login.
 */
public class IMPhoneInfo {
    private int appVersionCode;

    public IMPhoneInfo(Application application) {
        if (application != null) {
            try {
                PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
                appVersionCode = info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                appVersionCode = 0;
            }
        }
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }
}
