/*
 * Keeps statistics in a content provider rather than in local storage. Writes insert the buffered
 * text as a "data" value, readAll takes the first column of the first row, clearAll deletes
 * everything, and the last upload time is read and stored through their own URIs. Events built
 * through newEvent and newFloatEvent also get a "sid" entry when the session property is set.
 * Reads and deletes log their failures and report null, false or -1, while write and
 * setLastUploadTime pass resolver exceptions on to the caller.
 */
package com.melsavio.stats;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.melsavio.util.ReflectionUtils;

public class ProviderStatsSink extends BufferedStatsSink {
    /**
     * Class name passed to the reflective call that reads the session id property.
     */
    public static final String SYSTEM_PROPERTIES_CLASS = "android.os.SystemProperties";

    public ProviderStatsSink(Context context) {
        super(context);
    }

    @Override
    protected StatsEvent newEvent(String eventAction, String eventName) {
        StatsEvent event = super.newEvent(eventAction, eventName);
        addSessionId(event);
        return event;
    }

    @Override
    protected FloatStatsEvent newFloatEvent(String eventAction, String eventName, String eventLabel,
            float value) {
        FloatStatsEvent event = super.newFloatEvent(eventAction, eventName, eventLabel, value);
        addSessionId(event);
        return event;
    }

    /**
     * Any exception is caught, including a ClassCastException if the reflective result is not a
     * String, so the event is still returned but has no "sid".
     */
    private void addSessionId(StatsPayload payload) {
        try {
            String sessionId =
                    (String) ReflectionUtils.invokeStaticMethod(SYSTEM_PROPERTIES_CLASS, "get",
                            new Object[]{"persist.sys.phoenix.sid"});
            // A null or empty property value leaves the payload unchanged.
            if (!TextUtils.isEmpty(sessionId)) {
                payload.put("sid", sessionId);
            }
        } catch (Exception e) {
            // The session id is optional.
        }
    }

    @Override
    void write(String stats) {
        // Null or empty text skips the insert, so the provider never receives an empty "data" row.
        if (!TextUtils.isEmpty(stats)) {
            ContentResolver resolver = appContext.getContentResolver();
            Uri uri =
                    Uri.parse("content://com.melsavio.provider.statistics/add_stats");
            ContentValues values = new ContentValues();
            values.put("data", stats);
            // The returned Uri is ignored, and a resolver exception reaches the caller because
            // this method has no catch.
            resolver.insert(uri, values);
        }
    }

    @Override
    public String readAll() {
        String stats = null;
        try {
            Uri uri =
                    Uri.parse("content://com.melsavio.provider.statistics/read_all");
            Cursor cursor = appContext.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    // The moveToFirst result is not checked, so an empty cursor makes getString
                    // throw, and the catch below turns that into null.
                    cursor.moveToFirst();
                    stats = cursor.getString(0);
                } finally {
                    // Runs even when getString throws, so the cursor is closed on every path.
                    cursor.close();
                }
            }
        } catch (Exception e) {
            stats = null;
            Log.e("CZStatisticsManager", "Error reading stats for system provider", e);
        }
        return stats;
    }

    @Override
    public boolean clearAll() {
        boolean success = false;
        try {
            Uri uri =
                    Uri.parse("content://com.melsavio.provider.statistics/delete_all");
            int count = appContext.getContentResolver().delete(uri, null, null);
            // Zero deleted rows counts as failure, so clearing a store that is already empty
            // returns false.
            success = count != 0;
        } catch (Exception e) {
            Log.e("CZStatisticsManager", "Error deleting stats for system provider", e);

        }
        return success;
    }

    @Override
    public long getLastUploadTime() {
        // -1 means unknown, and StatisticsManager treats a negative time as meaning an upload is
        // due.
        long time = -1;
        try {
            Uri uri =
                    Uri.parse("content://com.melsavio.provider.statistics/read_time");
            Cursor cursor = appContext.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    time = cursor.getLong(0);
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            time = -1;
            Log.e("CZStatisticsManager",
                    "Error reading last upload time for system provider", e);
        }
        return time;
    }

    @Override
    public void setLastUploadTime(long time) {
        // Zero and negative times are dropped, so the -1 "unknown" value never overwrites a stored
        // time.
        if (time > 0) {
            ContentResolver resolver = appContext.getContentResolver();
            Uri uri =
                    Uri.parse("content://com.melsavio.provider.statistics/store_time");
            ContentValues values = new ContentValues();
            values.put("time", time);
            // Stored with update rather than insert, and resolver exceptions propagate.
            resolver.update(uri, values, null, null);
        }
    }

}
