package com.privelor.sign.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.privelor.sign.conntant.SignConstant;
import com.bravolin.base.library.util.storage.PreferencesUtils;

import java.util.UUID;

/**
 * Device identity (a UUID made once per install, kept in the preferences) and the Wi-Fi the phone
 * is on. Never returns null: the values go into request forms.
 */
public class DeviceUtils {

    public static String getUUID() {
        String uuid = PreferencesUtils.getString(SignConstant.SPKey.PHONE_UUID, "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            PreferencesUtils.putString(SignConstant.SPKey.PHONE_UUID, uuid);
        }
        return uuid;
    }

    public static String getSSID(Context context) {
        WifiInfo info = getWifiInfo(context);
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        // the system puts a UTF-8 SSID in double quotes
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static String getWifiBSSID(Context context) {
        WifiInfo info = getWifiInfo(context);
        String bssid = info == null ? null : info.getBSSID();
        return bssid == null ? "" : bssid;
    }

    private static WifiInfo getWifiInfo(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifiManager == null ? null : wifiManager.getConnectionInfo();
        } catch (Exception e) {
            return null;
        }
    }
}
