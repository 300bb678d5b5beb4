/*
 * Chooses where statistics are buffered and uploads them. getSink picks a provider-backed sink or
 * a file sink, and each is created once under the shared lock, like the process-wide manager
 * itself. uploadIfDue and uploadNow start an upload, and the atomic flag keeps to one at a time.
 * The task posted to the handler reads the buffered entries, wraps them in a JSON array and sends
 * them to the track path. Only when the response says "success": true does it record the upload
 * time and clear the sink. The last upload time is cached in memory and backed by the current
 * sink.
 */
package com.melsavio.stats;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.melsavio.core.ExecutorHolder;
import com.melsavio.core.HttpClient;
import com.melsavio.core.PayloadBuilder;
import com.melsavio.core.UploadRequest;
import com.melsavio.core.UploadResult;
import com.melsavio.util.net.ConnectivityUtil;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatisticsManager {
    static final boolean DEBUG = false;
    static final String TRACK_PATH = "/v1/track";

    public static final int MODE_AUTO = 1;
    public static final int MODE_SYSTEM_ONLY = 2;
    public static final int MODE_FILE_ONLY = 3;

    /**
     * 8 * 60 * 60 * 1000 = 28,800,000 ms, which is eight hours and fits in an int.
     */
    public static final int UPLOAD_INTERVAL_MS = 8 * 60 * 60 * 1000;

    private static final String TAG = "StatisticsManager";

    /**
     * One lock guards the lazy creation of the manager and of both sinks.
     */
    private static Object lock = new Object();

    private static volatile StatisticsManager instance;
    private static volatile FileStatsSink fileSink;
    private static volatile ProviderStatsSink systemSink;


    /**
     * Double-checked locking, where volatile makes a fully built instance visible to other
     * threads; only the first caller's context is kept.
     */
    public static StatisticsManager getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new StatisticsManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns -1 when the query throws and 0 when there is no cursor or the value is not positive.
     * For example, 3 stays 3, while -2 becomes 0.
     */
    private static int getProviderVersion(Context context) {
        int version = -1;
        try {
            Uri uri =
                    Uri.parse("content://com.melsavio.provider.statistics/get_version");
            Cursor cursor =
                    context.getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                version = 0;
            } else {
                try {
                    // An empty cursor makes getInt throw, and the catch turns that into -1.
                    cursor.moveToFirst();
                    version = cursor.getInt(0);
                } finally {
                    cursor.close();
                }
                if (version <= 0) {
                    version = 0;
                }
            }

        } catch (Exception e) {
            version = -1;
        }
        return version;
    }

    private static boolean isProviderInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        ComponentName comp = new ComponentName("com.melsavio.provider.statistics",
                "com.melsavio.provider.statistics.CZStatisticsProvider");

        ProviderInfo providerInfo = null;
        try {
            // Only NameNotFoundException is caught, and it leaves providerInfo null, so the result
            // is false.
            providerInfo = pm.getProviderInfo(comp, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return (providerInfo != null);

    }

    public static StatsSink getSink(Context context, int mode) {
        // Out-of-range modes fall back to auto, so mode 7 behaves like MODE_AUTO.
        if (mode < MODE_AUTO || mode > MODE_FILE_ONLY) {
            mode = MODE_AUTO;
        }
        switch (mode) {
            case MODE_AUTO:
                // Auto needs the provider both registered and reporting a positive version,
                // otherwise it uses the file sink. System-only checks only registration and
                // returns null when it is missing, so callers must handle null.
                if (isProviderInstalled(context) && getProviderVersion(context) > 0) {
                    return getSystemSink(context);
                } else {
                    return getFileSink(context);
                }
            case MODE_SYSTEM_ONLY:
                if (isProviderInstalled(context)) {
                    return getSystemSink(context);
                } else {
                    return null;
                }
            case MODE_FILE_ONLY:
                return getFileSink(context);
            default:
                return null;
        }
    }

    private static StatsSink getFileSink(Context context) {
        if (fileSink == null) {
            synchronized (lock) {
                if (fileSink == null) {
                    fileSink = new FileStatsSink(context);
                }
            }
        }
        return fileSink;
    }

    private static StatsSink getSystemSink(Context context) {
        if (systemSink == null) {
            synchronized (lock) {
                if (systemSink == null) {
                    systemSink = new ProviderStatsSink(context);
                }
            }
        }
        return systemSink;
    }

    private final Context appContext;
    /**
     * True only for the "android" package, and currentSink uses it to try the provider.
     */
    private final boolean isAndroidPackage;

    private final AtomicBoolean uploading = new AtomicBoolean(false);

    /**
     * -1 until a positive time is loaded from the sink or set after an upload.
     */
    private long lastUploadTime = -1;

    private StatisticsManager(Context context) {
        appContext = context.getApplicationContext();
        isAndroidPackage = "android".equals(context.getPackageName());
    }

    public void uploadIfDue() {
        // A quick exit only; the compareAndSet in startUpload is what stops two uploads from
        // running together.
        if (uploading.get()) {
            return;
        }
        if (appContext == null) {
            return;
        }
        if (isUploadDue()) {
            startUpload();
        }
    }

    public void uploadNow() {
        if (uploading.get()) {
            return;
        }
        if (appContext == null) {
            return;
        }
        startUpload();
    }

    // Not due only while offline and within the upload interval.
    private boolean isUploadDue() {
        // With lastTime T, while offline and at T+3h the upload is not due. Once online, or past
        // T+8h, or with the clock before T, it is due.
        long lastTime = getLastUploadTime();
        if (lastTime < 0) {
            return true;
        } else {
            long now = System.currentTimeMillis();
            if (!ConnectivityUtil.isNetworkAvailable(appContext) && now >= lastTime
                    && now - lastTime <= UPLOAD_INTERVAL_MS) {
                return false;
            } else {
                return true;
            }
        }
    }

    private void startUpload() {
        // Only the caller that flips the flag from false to true posts a task, and any other
        // caller does nothing.
        boolean due = uploading.compareAndSet(false, true);
        if (due) {
            Runnable task = new Runnable() {

                @Override
                public void run() {
                    StatsSink sink = currentSink();
                    String stats = sink.readAll();
                    // The sink's text is expected to be comma-terminated JSON entries, so
                    // "{a},{b}," becomes "[{a},{b}]". Text without a trailing comma is not sent.
                    if (!TextUtils.isEmpty(stats) && stats.endsWith(",")) {
                        stats = "[" + stats.substring(0, stats.length() - 1) + "]";
                        final String actionsJson = stats;
                        PayloadBuilder builder = new PayloadBuilder() {

                            @Override
                            protected void fill(JSONObject data) {
                                try {
                                    data.put("actions", new JSONArray(actionsJson));
                                } catch (Exception e) {
                                    // A parse failure is only logged, and the payload is built
                                    // without "actions".
                                    Log.e(TAG, "Error conposing upload data!", e);
                                }
                            }
                        };
                        String payload = builder.build(appContext);

                        UploadRequest request = new UploadRequest();
                        request.requestUrl = TRACK_PATH;
                        // String.getBytes() uses the platform default charset, which is UTF-8 on
                        // Android.
                        request.payload = payload.getBytes();
                        UploadResult result = HttpClient.execute(request);

                        // The time is recorded and the sink cleared only after a successful
                        // response, so failed uploads keep their data for a later attempt.
                        if (isSuccess(result)) {
                            setLastUploadTime(System.currentTimeMillis());
                            sink.clearAll();
                        }

                    }
                    // Cleared when the task finishes, whether or not anything was sent, so later
                    // calls can start another upload.
                    uploading.set(false);
                }
            };
            // The work runs on the handler's thread, so the caller returns right away.
            ExecutorHolder.getHandler().post(task);
        }
    }

    /**
     * A null result, a body that is not JSON, or a missing "success" field all count as failure.
     */
    private boolean isSuccess(UploadResult result) {
        if (result != null) {
            String resp = new String(result.body);
            try {
                JSONObject responseObj = new JSONObject(resp);
                return responseObj.getBoolean("success");
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    private synchronized long getLastUploadTime() {
        // A value of zero or less is reloaded from the sink on every call, so a sink answering -1
        // is asked again next time.
        if (lastUploadTime <= 0) {
            lastUploadTime = currentSink().getLastUploadTime();
        }
        return lastUploadTime;

    }

    private synchronized void setLastUploadTime(long time) {
        lastUploadTime = time;
        // Updates the cache and the sink together, although the sink ignores times of zero or
        // less.
        currentSink().setLastUploadTime(time);
    }

    // The android package uses the system provider when it is installed, else the file.
    private StatsSink currentSink() {
        // getSink with MODE_SYSTEM_ONLY returns null when the provider is not registered, which
        // triggers the file fallback.
        StatsSink sink = isAndroidPackage ? getSink(appContext, MODE_SYSTEM_ONLY) : null;
        return sink != null ? sink : getSink(appContext, MODE_FILE_ONLY);

    }
}
