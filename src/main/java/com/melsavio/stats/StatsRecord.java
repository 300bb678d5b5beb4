/*
 * Builds one payload from a full record call, storing each argument under a fixed key and the
 * extras map in converted form. If a put throws JSONException, the error is logged, fields set
 * before it stay in the payload, and the later ones are skipped.
 */
package com.melsavio.stats;

import android.util.Log;

import com.melsavio.core.JsonUtils;

import java.util.Map;

import org.json.JSONException;

public class StatsRecord extends StatsPayload {

    public StatsRecord(String catalog, String subCatalog, String sid, String eventAction,
            String eventName, String eventLabel, float value, Map<String, String> extras) {
        super();
        try {
            put("action", catalog);
            put("name", subCatalog);
            put("sid", sid);
            put("e_c", eventAction);
            put("e_a", eventName);
            put("e_n", eventLabel);
            put("e_v", value);
            put("extra", JsonUtils.toJson(extras));

        } catch (JSONException e) {
            Log.e("CZStatisticsManager", "Error filling data to stats data item:", e);
        }

    }
}
