/*
 * A timestamped statistics item that carries the action as e_c and the name as e_a; a failed put
 * is only logged, leaving the item partly filled.
 */
package com.melsavio.stats;

import android.util.Log;

import org.json.JSONException;

public class StatsEvent extends StatsPayload {

    public StatsEvent(String eventAction, String eventName) {
        super();
        try {
            put("e_c", eventAction);
            put("e_a", eventName);
        } catch (JSONException e) {
            Log.e("CZStatisticsManager", "Error filling data to stats data item:", e);
        }
    }
}
