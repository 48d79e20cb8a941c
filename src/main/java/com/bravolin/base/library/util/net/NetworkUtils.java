/*
 * Reads the active network from ConnectivityManager and reports whether it is connected and what
 * kind it is. Both public methods share getActiveNetworkInfo. A missing active network, or one
 * that is not connected, yields false and NONE respectively.
 */
package com.bravolin.base.library.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
public class NetworkUtils {

    public enum NetType {
        WIFI, MOBILE, ETHERNET, OTHER, NONE
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static NetType getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return NetType.NONE;
        }
        // Any connected type other than wifi, mobile or ethernet maps to OTHER.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetType.MOBILE;
            case ConnectivityManager.TYPE_ETHERNET:
                return NetType.ETHERNET;
            default:
                return NetType.OTHER;
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        // The service is fetched through the application context. A null manager yields null,
        // which both callers treat as having no network.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
