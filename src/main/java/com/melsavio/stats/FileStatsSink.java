/*
 * Stores buffered stats by appending each batch's text to a StatsFileStore built from the same
 * context, skipping empty strings, and hands reading, clearing and last-upload-time handling to
 * that store.
 */
package com.melsavio.stats;

import android.content.Context;
import android.text.TextUtils;

public class FileStatsSink extends BufferedStatsSink {

    private final StatsFileStore store;

    public FileStatsSink(Context context) {
        super(context);
        store = new StatsFileStore(context);
    }


    @Override
    void write(String stats) {
        if (!TextUtils.isEmpty(stats)) {
            store.append(stats);
        }
    }

    @Override
    public String readAll() {
        return store.read();
    }

    @Override
    public boolean clearAll() {
        return store.delete();
    }

    @Override
    public long getLastUploadTime() {
        return store.getLastUpdateTime(appContext);
    }

    @Override
    public void setLastUploadTime(long time) {
        store.setLastUpdateTime(appContext, time);
    }

}
