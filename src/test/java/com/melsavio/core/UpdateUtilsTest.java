/*
 * Robolectric tests for UpdateUtils: the device id (mid), channel caching, and the upload success
 * check. newMid sets a shadow IMEI, the phone-state permission and a Wi-Fi MAC, then clears both
 * stored copies of the mid, in the system property and in SdkStore, so that getMid must build it
 * anew. The expected mid is the MD5 of manufacturer, model and the chosen identifiers, joined as
 * shown in the test.
 */
package com.melsavio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.melsavio.common.device.DeviceInfo;
import com.melsavio.util.Md5Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class UpdateUtilsTest {
    private static final String MID_KEY = "persist.sys.phoenix.mid";
    private final Application app = RuntimeEnvironment.getApplication();

    private String newMid(String imei, String wifiMac) throws Exception {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setImei(imei);
        // The permission is granted only when an IMEI is given, so null stands for an unreadable
        // IMEI.
        shadowOf(tm).setReadPhoneStatePermission(imei != null);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress(wifiMac);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // The property is cleared by reflection on the platform class, since the test cannot reach
        // it otherwise.
        Class.forName("android.os.SystemProperties").getMethod("set", String.class, String.class).invoke(null, MID_KEY, "");
        SdkStore.putString(app, MID_KEY, "");
        return UpdateUtils.getMid(app);
    }

    @Test
    public void midIsBuiltOnceFromTheFirstValidIdentifiers() throws Exception {
        String prefix = Build.MANUFACTURER + "&" + Build.MODEL + "&";
        assertEquals(Md5Utils.md5(prefix + "355000111" + "aa:bb:cc:dd:ee:ff"), newMid("355000111", "aa:bb:cc:dd:ee:ff"));
        // read back, not built again
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("999");
        assertEquals(Md5Utils.md5(prefix + "355000111" + "aa:bb:cc:dd:ee:ff"), UpdateUtils.getMid(app));

        // no IMEI, no valid Wi-Fi address: the Ethernet address, else the Android id
        String ethernet = DeviceInfo.getEthernetMacAddress(app);
        // The test decides the expected fallback the same way: the Ethernet address if it is
        // MAC-shaped, else the Android id.
        String last = ethernet != null && ethernet.matches("([0-9a-fA-F]{2}:){5}[0-9a-fA-F]{2}") ? ethernet : DeviceInfo.getAndroidId(app);
        assertEquals(Md5Utils.md5(prefix + last), newMid(null, "not-a-mac"));
    }

    private void setManifestChannel(String channel) {
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.putString("UMENG_CHANNEL", channel);
    }

    @Test
    public void channelIsCachedAndReReadWhenTheManifestChanges() {
        // The first read gives google_play for the unchanged test manifest.
        assertEquals("google_play", UpdateUtils.getChannel(app));
        setManifestChannel("store_b");
        assertEquals("store_b", UpdateUtils.getChannel(app));
        // Once store_b is cached, changing the manifest to OFFICIAL_SITE_VALUE does not replace
        // it.
        setManifestChannel(UpdateUtils.OFFICIAL_SITE_VALUE);
        assertEquals("store_b", UpdateUtils.getChannel(app));
    }

    @Test
    public void uploadSucceedsOnlyOnStatus200WithSuccessTrue() {
        // Success needs both status 200 and a JSON body with success true; a 500 status, a
        // non-JSON body or a null result all fail.
        assertTrue(UpdateUtils.isUploadSuccessful(new UploadResult(200, "{\"success\":true}".getBytes())));
        assertFalse(UpdateUtils.isUploadSuccessful(new UploadResult(500, "{\"success\":true}".getBytes())));
        assertFalse(UpdateUtils.isUploadSuccessful(new UploadResult(200, "<html>".getBytes())));
        assertFalse(UpdateUtils.isUploadSuccessful(null));
    }
}
