// Stand-in for the Play licensing library (not served here). The stand-in keeps no licence
// response, so there is nothing to obfuscate: it only holds what the app hands it.
package com.google.android.vending.licensing;

public class AESObfuscator {
    final byte[] salt;
    final String applicationId;
    final String deviceId;

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        this.salt = salt;
        this.applicationId = applicationId;
        this.deviceId = deviceId;
    }
}
