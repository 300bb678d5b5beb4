/*
 * Extends a float event with a long time under e_t, so the item carries ts, e_c, e_a, e_n, e_v and
 * e_t; failures are logged, not thrown.
 */
package com.melsavio.stats;

import android.util.Log;

import org.json.JSONException;

public class TimedStatsEvent extends FloatStatsEvent {

    public TimedStatsEvent(String eventAction, String eventName, String eventLabel, float value,
            long time) {
        super(eventAction, eventName, eventLabel, value);
        try {
            put("e_t", time);
        } catch (JSONException e) {
            Log.e("CZStatisticsManager", "Error filling data to stats data item:", e);
        }
    }
}
