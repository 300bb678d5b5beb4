/*
 * Holds an MD5 checksum, a byte size and a URL for one download, and converts them to and from a
 * JSONObject under the keys "md5", "size" and "url".
 */
package com.melsavio.appupdate;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadInfo {
    public final String md5;
    public final long size;
    public final String url;

    /**
     * getString and getLong throw JSONException when a key is missing or its value cannot be
     * converted.
     */
    public static DownloadInfo fromJson(JSONObject json) throws JSONException {
        String md5 = json.getString("md5");
        long size = json.getLong("size");
        String url = json.getString("url");
        return new DownloadInfo(md5, size, url);
    }

    public DownloadInfo(String md5, long size, String url) {
        this.md5 = md5;
        this.size = size;
        this.url = url;
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("md5", md5);
            obj.put("size", size);
            obj.put("url", url);
        } catch (JSONException e) {
            Log.e(UpdateResultSender.TAG, "Error to Json Object:", e);
            // Returns null instead of throwing, so callers must check for null.
            return null;
        }
        return obj;
    }
}
