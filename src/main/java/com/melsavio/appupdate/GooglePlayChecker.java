/*
 * Tells whether the Play Store package is installed by asking the package manager for its info; a
 * missing package gives false, not an exception.
 */
package com.melsavio.appupdate;

import android.content.Context;
import android.content.pm.PackageManager;

public class GooglePlayChecker {
    private static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";

    public static boolean isGooglePlayAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GOOGLE_PLAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
