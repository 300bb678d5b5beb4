/*
 * Holds one update offer parsed from the server's JSON: the new version, its notes, its kind, and
 * the full and optional delta packages. fromJson throws JSONException without versionCode,
 * versionName or fullPackage. An absent updateContent or downloadUrl becomes an empty string, and
 * an absent updateType becomes 0, which is not a forced update.
 */
package com.melsavio.appupdate;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfo {
    public final int versionCode;
    public final String versionName;
    public final String updateContent;
    // 1 is a forced update
    public final int updateType;
    // the app's store page
    public final String downloadUrl;
    public final DownloadInfo fullPackage;
    // null when the server offers no delta
    public final PatchInfo deltaPackage;

    public static UpdateInfo fromJson(JSONObject json) throws JSONException {
        // optJSONObject gives null when deltaPackage is absent or not an object, so the offer gets
        // a null delta instead of failing.
        JSONObject delta = json.optJSONObject("deltaPackage");
        return new UpdateInfo(json.getInt("versionCode"), json.getString("versionName"),
                json.optString("updateContent"), json.optInt("updateType"),
                json.optString("downloadUrl"), DownloadInfo.fromJson(json.getJSONObject("fullPackage")),
                delta != null ? PatchInfo.fromJson(delta) : null);
    }

    public UpdateInfo(int versionCode, String versionName, String updateContent, int updateType,
                      String downloadUrl, DownloadInfo fullPackage, PatchInfo deltaPackage) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.updateContent = updateContent;
        this.updateType = updateType;
        this.downloadUrl = downloadUrl;
        this.fullPackage = fullPackage;
        this.deltaPackage = deltaPackage;
    }
}
