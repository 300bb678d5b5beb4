// Stand-in for the Play licensing library and its licence server, which cannot be had here.
// It always refuses: every check ends in dontAllow(NOT_LICENSED). Nothing passes it.
package com.google.android.vending.licensing;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class LicenseChecker {
    // neither the allowed (256) nor the retry (291) reason the app tells apart
    public static final int NOT_LICENSED = 561;

    // No key is checked: no answer of the stand-in is ever signed.
    public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
    }

    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(NOT_LICENSED);
    }

    // Opens the app's store page, where the licence is bought.
    public void followLastLicensingUrl(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no store on this device
        }
    }

    // The stand-in holds no connection to a licensing service, so there is nothing to release.
    public synchronized void onDestroy() {
    }
}
