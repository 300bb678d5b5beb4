package com.melsavio.appupdate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A delta package: applies to the installed apk whose MD5 is {@link #baseApkMd5}.
 */
public class PatchInfo extends DownloadInfo {
    public final String baseApkMd5;

    public static PatchInfo fromJson(JSONObject json) throws JSONException {
        return new PatchInfo(json.getString("md5"), json.getLong("size"), json.getString("url"),
                json.getString("baseApkMd5"));
    }

    public PatchInfo(String md5, long size, String url, String baseApkMd5) {
        super(md5, size, url);
        this.baseApkMd5 = baseApkMd5;
    }
}
