package com.melsavio.stats;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One statistics item, stamped with the time it was made, in seconds.
 */
public class StatsPayload extends JSONObject {

    public StatsPayload() {
        try {
            put("ts", String.valueOf(System.currentTimeMillis() / 1000));
        } catch (JSONException e) {
            Log.e("CZStatisticsManager", "Error stamping stats data item:", e);
        }
    }
}
