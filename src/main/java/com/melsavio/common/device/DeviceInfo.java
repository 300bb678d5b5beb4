/*
 * Reads device identifiers: the IMEI, the Wi-Fi and Ethernet MAC addresses and the Android ID.
 * Every getter except getAndroidId catches any exception and returns null, so a missing service,
 * interface or permission yields null rather than a crash.
 */
package com.melsavio.common.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.melsavio.util.FormatUtils;

import java.net.NetworkInterface;

public class DeviceInfo {

    /**
     * @return the IMEI, null when there is none or it is refused.
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getImei throws a SecurityException when the phone-state permission is refused, and
            // the catch below turns that into null.
            return tm != null ? tm.getImei() : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getWifiMacAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm != null ? wm.getConnectionInfo() : null;
            return info != null ? info.getMacAddress() : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getEthernetMacAddress(Context context) {
        try {
            NetworkInterface eth = NetworkInterface.getByName("eth0");
            byte[] mac = eth != null ? eth.getHardwareAddress() : null;
            if (mac == null) {
                return null;
            }
            // Puts a colon after every pair of hex digits except the last: a twelve-digit string
            // becomes six two-digit groups joined by five colons.
            return FormatUtils.bytesToHex(mac).replaceAll("(..)(?!$)", "$1:");
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
