/*
 * Asks the server for newer versions of the given configuration keys and stores whatever comes
 * back. fetch sends each key with the highest version known, either from the stored file or from
 * the manager, and parseResponse writes each returned item through ConfigEntry.writeContent and
 * returns the written entries. A null key list, a null HTTP result or malformed JSON gives null
 * instead of an array.
 */
package com.melsavio.onlineconfiguration;

import android.content.Context;
import android.text.TextUtils;

import com.melsavio.core.HttpClient;
import com.melsavio.core.PayloadBuilder;
import com.melsavio.core.UploadRequest;
import com.melsavio.core.UploadResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigUpdater {

    private static final String TAG = "CZOnlineConfigUpdater";
    private static final String CONFIG_PATH = "/v1/app/config";
    static final boolean debug = CZOnlineConfigConstants.DEBUG;

    /**
     * The request body is an object whose "keys" member maps each key to a version; for a stored
     * file at version 3 and a manager version of 5, the key is sent with 5.
     */
    public static ConfigEntry[] fetch(final Context context, final List<String> keys) {
        if (keys != null) {
            PayloadBuilder builder = new PayloadBuilder() {
                @Override
                protected void fill(JSONObject root) {
                    try {
                        JSONObject query = new JSONObject();
                        for (String k : keys) {
                            ConfigEntry entry = ConfigEntry.findLatest(k, false);
                            int version = OnlineConfigManager.getInstance().getVersion(k);
                            if (entry != null) {
                                version = Math.max(entry.version, version);
                            }
                            query.put(k, version);
                        }
                        root.put("keys", query);
                    } catch (JSONException ex) {
                    }
                }
            };
            UploadRequest request = new UploadRequest();
            request.requestUrl = CONFIG_PATH;
            String json = builder.build(context);
            request.payload = json.getBytes();
            UploadResult result = HttpClient.execute(request);
            return parseResponse(context, result);
        }
        return null;
    }

    /**
     * Expects a JSON array of objects with "name", "value" and "version". Items written before a
     * later JSON error stay on disk even though the method then returns null.
     */
    private static ConfigEntry[] parseResponse(Context context, UploadResult result) {
        if (result != null) {
            try {
                List<ConfigEntry> entryList = new ArrayList<ConfigEntry>();
                JSONArray array = new JSONArray(new String(result.body));
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject item = array.getJSONObject(i);
                    final String name = item.getString("name");
                    String content = item.optString("value");
                    // An item with a missing or empty value is skipped, so its stored file is
                    // kept.
                    if (TextUtils.isEmpty(content)) {
                        continue;
                    }
                    if (!isDirectlyInDataDir(name)) {
                        continue;
                    }
                    ConfigEntry entry = new ConfigEntry(name);
                    entry.version = Integer.valueOf(item.getString("version"));
                    entry.writeContent(content.getBytes());
                    entryList.add(entry);
                }
                ConfigEntry[] entries = new ConfigEntry[entryList.size()];
                entryList.toArray(entries);
                return entries;
            } catch (JSONException ex) {
            }
        }
        return null;
    }

    /**
     * Canonicalizes the would-be file path and accepts the name only if its parent is the data
     * directory itself; "sub/cfg" resolves under dataDir/sub and ".." segments resolve above it,
     * so both are rejected. An I/O error while resolving also rejects.
     */
    private static boolean isDirectlyInDataDir(String name) {
        try {
            File base = new File(OnlineConfigManager.dataDir).getCanonicalFile();
            File target = new File(OnlineConfigManager.dataDir + name + ConfigEntry.SEPARATOR).getCanonicalFile();
            return base.equals(target.getParentFile());
        } catch (IOException e) {
            return false;
        }
    }
}
