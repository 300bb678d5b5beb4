package com.melsavio.appupdate;

import android.content.Context;
import android.content.pm.PackageManager;

import com.melsavio.util.Md5Utils;

import java.io.File;

public class AppUpdateUtils {

    public static boolean checkMd5(File file, String md5) {
        String fileMd5 = Md5Utils.md5(file);
        return fileMd5 != null && fileMd5.equalsIgnoreCase(md5);
    }

    /**
     * @return the path of the package's installed apk, null when it is not installed.
     */
    public static String getInstalledApkPath(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
