// Stand-in for the system statistics provider that a system build of the device ships in
// another package (authority com.melsavio.provider.statistics), which cannot be had here.
// It keeps the recorded statistics and the last upload time in memory while it runs.
// A run or test that wants the system sink registers it in Robolectric, with its provider
// info in the package manager.
package com.melsavio.provider.statistics;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class CZStatisticsProvider extends ContentProvider {
    public static final String AUTHORITY = "com.melsavio.provider.statistics";
    private static final int VERSION = 1;

    private final StringBuilder stats = new StringBuilder();
    private long lastUploadTime = -1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Object value;
        switch (uri.getLastPathSegment()) {
            case "read_all":
                value = stats.toString();
                break;
            case "read_time":
                value = lastUploadTime;
                break;
            case "get_version":
                value = VERSION;
                break;
            default:
                return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{uri.getLastPathSegment()});
        cursor.addRow(new Object[]{value});
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        if (!"add_stats".equals(uri.getLastPathSegment())) {
            return null;
        }
        stats.append(values.getAsString("data"));
        return uri;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        if (!"delete_all".equals(uri.getLastPathSegment())) {
            return 0;
        }
        int count = stats.length() > 0 ? 1 : 0;
        stats.setLength(0);
        return count;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (!"store_time".equals(uri.getLastPathSegment())) {
            return 0;
        }
        lastUploadTime = values.getAsLong("time");
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
