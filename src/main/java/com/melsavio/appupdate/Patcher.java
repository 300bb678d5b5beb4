/*
 * Builds a new APK by applying a patch file to the installed APK through a native routine in the
 * "appupdate" library. patchApk checks the patch's MD5 and the installed APK's MD5 against
 * PatchInfo, then runs the native patch; each failed step returns null.
 */
package com.melsavio.appupdate;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class Patcher {

    static {
        // Runs on first use of Patcher, so the native method is bound before patchApk calls it.
        System.loadLibrary("appupdate");
    }

    public static File patchApk(Context context, PatchInfo patchInfo, File patchFile) {
        if (!AppUpdateUtils.checkMd5(patchFile, patchInfo.md5)) {
            Log.d(UpdateResultSender.TAG, "MD5 mismatch for patch file!!");
            return null;
        }
        String oldApkFilePath = AppUpdateUtils.getInstalledApkPath(context, context.getPackageName());
        if (TextUtils.isEmpty(oldApkFilePath)) {
            return null;
        }
        Log.d(UpdateResultSender.TAG, "Old Apk File Path: " + oldApkFilePath);
        // The patch only applies to the exact base APK it was made from.
        if (!AppUpdateUtils.checkMd5(new File(oldApkFilePath), patchInfo.baseApkMd5)) {
            Log.d(UpdateResultSender.TAG, "MD5 mismatch for base apk file!!");
            return null;
        }
        final String patchFilePath = patchFile.getAbsolutePath();
        // For example, "/cache/u.patch" becomes "/cache/u.apk"; replace changes every ".patch" in
        // the path.
        String newApkFilePath = patchFilePath.replace(".patch", ".apk");
        File newApkFile = new File(newApkFilePath);
        if (newApkFile.exists()) {
            // Clears output from an earlier run before the native call writes this path.
            newApkFile.delete();
        }
        int ret = patch(oldApkFilePath, newApkFilePath, patchFilePath);
        Log.d(UpdateResultSender.TAG, "Patching ret: " + ret);
        // Only return code 0 counts as success.
        return ret == 0 ? newApkFile : null;
    }

    public static native int patch(String oldFile, String newFile, String patchFile);
}
