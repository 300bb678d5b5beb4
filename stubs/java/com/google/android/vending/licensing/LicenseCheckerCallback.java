// Stand-in for the Play licensing library (not served here): the callback the app implements.
package com.google.android.vending.licensing;

/**
 * Unlike the licensing library's interface, this stub declares no error-code constants.
 */
public interface LicenseCheckerCallback {

    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
