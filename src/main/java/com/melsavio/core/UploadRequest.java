/*
 * Mutable holder for one upload: target URL, payload bytes, identity fields and extra parameters.
 * All of these are null until set, and enabled defaults to true.
 */
package com.melsavio.core;

import java.util.Map;

public class UploadRequest {
    public String requestUrl = null;
    public byte[] payload = null;
    public String deviceId = null;
    public String packageName = null;
    public String channel = null;
    public Map<String, String> extraParams = null;
    public boolean enabled = true;
    public void setIdentity(String deviceId, String packageName, String channel) {
        this.deviceId = deviceId;
        this.packageName = packageName;
        this.channel = channel;
    }
}
