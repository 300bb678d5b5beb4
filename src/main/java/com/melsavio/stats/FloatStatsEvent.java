/*
 * Adds a label (e_n) and a float value (e_v) to a StatsEvent. A NaN or infinite value makes put
 * throw, so the event keeps only its label.
 */
package com.melsavio.stats;

import android.util.Log;

import org.json.JSONException;

public class FloatStatsEvent extends StatsEvent {

    public FloatStatsEvent(String eventAction, String eventName, String eventLabel, float value) {
        super(eventAction, eventName);
        try {
            put("e_n", eventLabel);
            put("e_v", value);
        } catch (JSONException e) {
            Log.e("CZStatisticsManager", "Error filling data to stats data item:", e);
        }
    }
}
