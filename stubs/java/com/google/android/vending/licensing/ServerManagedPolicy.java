// Stand-in for the Play licensing library (not served here). No licence server can be reached,
// so the policy has no response to keep; it only holds what the app hands it.
package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Unlike the library's class, this implements no Policy interface, so it decides no access.
 */
public class ServerManagedPolicy {
    final Context context;
    final AESObfuscator obfuscator;

    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
        this.context = context;
        this.obfuscator = obfuscator;
    }
}
