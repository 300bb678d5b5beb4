/*
 * Supplies update-related device and install details: a version code read from a system property,
 * a device id ("mid") built from hardware identifiers and hashed with MD5, the install channel
 * from the app manifest's meta-data, and a check of an upload response. The mid is looked up first
 * in the system property named by MID_KEY and then in SdkStore. It is generated only when both are
 * empty, and then written back to both. The channel is cached in SdkStore under CHANNEL_CACHE_KEY
 * and compared with the manifest value, so a changed manifest channel replaces the cache.
 */
package com.melsavio.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.melsavio.common.device.DeviceInfo;
import com.melsavio.common.device.SystemProperties;
import com.melsavio.util.Md5Utils;
import com.melsavio.util.ReflectionUtils;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class UpdateUtils {
    private static final String TAG = "CZUpdateUtils";
    public static final String SYSTEM_PROPERTIES_CLASS = "android.os.SystemProperties";
    private static final boolean enabled = true;

    /**
     * Reads the property reflectively with "0" as the default, so an unset property gives "0",
     * while an exception from the reflective call gives null.
     */
    public static String getPhoenixVersionCode() {
        String versionCode = null;
        try {
            versionCode = (String) ReflectionUtils.invokeStaticMethod(
                    SYSTEM_PROPERTIES_CLASS, "get", new Object[]{ "ro.phoenix.version.code", "0"});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    private static final String MID_KEY = "persist.sys.phoenix.mid";
    /**
     * Matches only whole strings of six colon-separated hex pairs such as 0a:1B:2c:3d:4e:5f;
     * dash-separated, shortened or empty addresses count as invalid.
     */
    private static final String MAC_PATTERN =
            "[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}:[0-9a-fA-F]{2}";

    public static String getMid(Context context) {
        return generateMid(context);
    }

    // Builds the device id from manufacturer, model and hardware identifiers, hashes it and persists it.
    private synchronized static String generateMid(Context context) {
        final String storedMid = getStoredMid(context);
        if (!TextUtils.isEmpty(storedMid)) {
            Log.d(TAG, "Stored mid found: " + storedMid);
            return storedMid;
        }

        String serial;
        String wifiMacAddress;
        String ethernetMacAddress;
        boolean validSerial;
        boolean validWifiMacAddress;
        boolean validEthernetMacAddress;

        // The IMEI is checked only for emptiness; unlike the MAC addresses, no format is enforced.
        serial = DeviceInfo.getImei(context);
        if (!TextUtils.isEmpty(serial)) {
            validSerial = true;
        } else {
            validSerial = false;
        }
        Log.d(TAG, "Device imei: " + serial);
        wifiMacAddress = DeviceInfo.getWifiMacAddress(context);
        if (TextUtils.isEmpty(wifiMacAddress) || !Pattern.matches(MAC_PATTERN,
                wifiMacAddress)) {
            validWifiMacAddress = false;
        } else {
            validWifiMacAddress = true;
        }
        Log.d(TAG, "WiFi Mac Address: " + wifiMacAddress);
        ethernetMacAddress = DeviceInfo.getEthernetMacAddress(context);
        if (TextUtils.isEmpty(ethernetMacAddress) || !Pattern.matches(MAC_PATTERN,
                ethernetMacAddress)) {
            validEthernetMacAddress = false;
        } else {
            validEthernetMacAddress = true;
        }
        Log.d(TAG, "Ethernet Mac Address: " + ethernetMacAddress);

        final StringBuilder midBuilder = new StringBuilder();
        midBuilder.append(Build.MANUFACTURER).append('&')
                .append(Build.MODEL).append('&');
        if (validSerial) {
            midBuilder.append(serial);
        }
        // A valid Wi-Fi address wins, and the Ethernet address is used only when Wi-Fi is invalid,
        // so at most one MAC address is appended.
        if (validWifiMacAddress) {
            midBuilder.append(wifiMacAddress);
        } else if (validEthernetMacAddress) {
            midBuilder.append(ethernetMacAddress);
        }
        // The Android id is appended only when all three identifiers are invalid. Example: no IMEI
        // and Wi-Fi 02:00:00:00:00:00, which matches the pattern, give
        // MANUFACTURER&MODEL&02:00:00:00:00:00 with no Android id.
        if (!validSerial && !validWifiMacAddress && !validEthernetMacAddress) {
            Log.d(TAG,
                    "Use android Id instead since the IMEI or the WIFI or Ethernet mac address both invalid!");
            String androidId = DeviceInfo.getAndroidId(context);
            midBuilder.append(androidId);
        }
        Log.d(TAG, "Raw information for mid generation: " + midBuilder.toString());
        // The raw string is never stored, only its MD5 hash, so the same identifiers reproduce the
        // same mid.
        final String mid = Md5Utils.md5(midBuilder.toString());
        try {
            // If the reflective set throws, the exception is ignored, and the SdkStore copy
            // written next is what later lookups fall back to.
            ReflectionUtils.invokeStaticMethod(SYSTEM_PROPERTIES_CLASS, "set", new Object[]{MID_KEY, mid});
        } catch (Exception ignore) {/*ignore*/}
        SdkStore.putString(context, MID_KEY, mid);
        Log.d(TAG, "Final mid: " + mid);
        return mid;
    }

    public static String getStoredMid(Context context) {
        try {
            // Uses the one-argument get, which returns an empty string for an unset property.
            // SdkStore is therefore the fallback both for an unset property and for a failed call.
            final String mid = (String) ReflectionUtils.invokeStaticMethod(SYSTEM_PROPERTIES_CLASS, "get", new Object[]{MID_KEY});
            if (TextUtils.isEmpty(mid)) {
                return SdkStore.getString(context, MID_KEY, "");
            }
            return mid;
        } catch (Exception e) {
            //ignore
        }
        return SdkStore.getString(context, MID_KEY, "");
    }

    public static final String OFFICIAL_SITE_VALUE = "official_site";
    public static final String CHANNEL_CACHE_KEY = "application_channel_cache";

    /**
     * True only when the manifest channel equals "official_site"; a null manifest channel gives
     * false.
     */
    public static boolean isOfficialSite(Context context) {
        final String tmpChannel = readChannelFromManifest(context);
        return OFFICIAL_SITE_VALUE.equals(tmpChannel);
    }

    /**
     * The cached channel is empty only when the manifest value was also empty, because
     * getCachedChannel refills an empty cache. Otherwise the cache is compared with the current
     * manifest value, so a null manifest channel gives false.
     */
    public static boolean isChannelConsistent(Context context) {
        final String cachedChannel = getCachedChannel(context);
        if (!TextUtils.isEmpty(cachedChannel)) {
            final String tmpChannel = readChannelFromManifest(context);
            return cachedChannel.equals(tmpChannel);
        }
        return false;
    }

    /**
     * Official-site builds, and builds whose manifest still matches the cache, return the cached
     * value. Otherwise the manifest value overwrites the cache: with cache "a" and manifest "b",
     * "b" is stored and returned.
     */
    public static String getChannel(Context context) {
        if (isOfficialSite(context)) {
            return getCachedChannel(context);
        }
        if (isChannelConsistent(context)) {
            return getCachedChannel(context);
        }
        final String tmpChannel = readChannelFromManifest(context);
        SdkStore.putString(context, CHANNEL_CACHE_KEY, tmpChannel);
        return tmpChannel;
    }

    public static String getCachedChannel(Context context) {
        String channel = SdkStore.getString(context, CHANNEL_CACHE_KEY, "");
        // An empty cache is filled from the manifest, so the first call both reads and stores the
        // channel.
        if (TextUtils.isEmpty(channel)) {
            channel = readChannelFromManifest(context);
            SdkStore.putString(context, CHANNEL_CACHE_KEY, channel);
        }
        return channel;
    }

    public static String readChannelFromManifest(Context context) {
        ApplicationInfo appInfo;
        try {
            PackageManager packageManager = context.getPackageManager();
            appInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", "Error getting app channel", e);
            return null;
        }
        // With no meta-data bundle there is no channel to read, so null is returned.
        if (appInfo.metaData == null) return null;
        try {
            return appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (Exception e) {
            Log.d(TAG, "error get channel info for application", e);
            return null;
        }
    }

    public static boolean isUploadSuccessful(final UploadResult result) {
        if (result != null) {
            final String content = new String(result.body);
            // Only a 200 response whose JSON body has "success" set to true counts. Any other
            // status, an unparsable body, or a missing or non-boolean "success" key all end in
            // false.
            if (result.statusCode == 200) {
                Log.d(TAG, "Upload result: " + content);
                try {
                    final JSONObject json = new JSONObject(content);
                    return json.getBoolean("success");
                } catch (Exception e) {
                    Log.e(TAG, "Error handling upload result:", e);
                }
            }
        } else {
            Log.w(TAG, "Upload result is empty!!!");
        }
        return false;
    }

    public static String getSystemChannel() {
        // An unset or empty property maps to "official_0".
        final String pre = SystemProperties.get("persist.sys.phoenix.channel");
        if (TextUtils.isEmpty(pre)) {
            return "official_0";
        }
        return pre;
    }


}
