/*
 * Keeps stats text in one file under the app's external files directory, and a last-upload
 * timestamp in a separate file in internal storage. Instance methods on the stats file are
 * synchronized, so reads, appends and deletes through one store don't interleave. The static
 * helpers do the file work and also accept any path directly. An append resets the file once it
 * has grown past a fixed size.
 */
package com.melsavio.stats;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melsavio.util.FileUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class StatsFileStore {

    final String path;

    public StatsFileStore(Context context) {
        this(getFilePath(context));
    }

    public StatsFileStore(String path) {
        this.path = path;
    }

    public synchronized String read() {
        return readFile(path);
    }

    public synchronized void append(String data) {
        appendTo(data, true);
    }

    public synchronized void appendTo(String data, boolean append) {
        writeWithSizeLimit(path, data, append);
    }

    public synchronized boolean delete() {
        return deleteFile(path);
    }

    public long getLastUpdateTime(Context context) {
        // Returns -1 when the file is missing or its content doesn't parse as a long, for example
        // an empty file.
        File file = new File(context.getFilesDir() + File.separator + "last_update_time.dat");
        if (file.exists()) {
            try {
                return Long.valueOf(FileUtils.readFileToString(file));
            } catch (Exception e) {
                return -1;
            }
        } else {
            return -1;
        }

    }

    public void setLastUpdateTime(Context context, long time) {
        FileUtils.writeString(String.valueOf(time),
                new File(context.getFilesDir() + File.separator + "last_update_time.dat"));
    }

    public static String getFilePath(Context context) {
        return context.getExternalFilesDir(null) + File.separator + "stats.dat";
    }

    public static String readFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                return FileUtils.readFileToString(file);
            }
        }
        // An empty path or a missing file yields an empty string rather than an error.
        return "";
    }

    public static void writeWithSizeLimit(String path, String data, boolean append) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            // An existing 16384-byte file is deleted, and the marker record is added to data, so
            // the write below creates a fresh file holding only this batch and the marker. The
            // marker's timestamp is in seconds, and it ends with a comma to match the batch
            // format.
            if (file.exists() && file.isFile() && file.length() >= (16 * 1024)) {
                file.delete();
                // Save a record that the file has been exceeded!
                data +=
                        "{\"ts\":\"" + (System.currentTimeMillis() / 1000)
                                + "\",\"e_c\":\"max_size_16_mb\",\"e_a\":\"throw\",\"e_v\":0},";
            }
            try {
                writeFile(path, data, append);
            } catch (IOException e) {
                // Write errors are only logged, so the batch text is dropped.
                Log.e("CZStatisticsManager", "Error writing file:", e);
            }
        }
    }

    static boolean deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            // Returns false when the file is absent or can't be deleted.
            return file.delete();
        }
        return false;
    }

    private static void writeFile(String path, String data, boolean append) throws IOException {
        FileWriter fileWriter = new FileWriter(path, append);
        try {
            fileWriter.write(data);
        } finally {
            // Closing in finally releases the file handle even when write throws.
            fileWriter.close();
        }
    }

}
