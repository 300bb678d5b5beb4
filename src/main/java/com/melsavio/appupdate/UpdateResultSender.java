/*
 * Checks a server for a newer app version, reports the outcome to a listener on the main thread or
 * opens NewUpdateDetectedActivity, and acts on the user's answer. checkForUpdate rejects the call
 * when there is no network or when a check is already running, and otherwise posts check to the
 * ExecutorHolder handler. check sends the installed versionCode, parses the UpdateInfo, filters
 * out versions that are not newer or were declined, and stores the result in updateInfo. send
 * reads that stored result, so an answer has an effect only after a check has found an update;
 * agreeing runs install, which downloads, verifies, patches when needed and opens the installer.
 */
package com.melsavio.appupdate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.melsavio.core.ExecutorHolder;
import com.melsavio.core.HttpClient;
import com.melsavio.core.PayloadBuilder;
import com.melsavio.core.SdkStore;
import com.melsavio.core.UploadRequest;
import com.melsavio.core.UploadResult;
import com.melsavio.util.FileUtils;
import com.melsavio.util.net.ConnectivityUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The update module: asks the server for a newer version, tells the listener or shows
 * {@link NewUpdateDetectedActivity}, and takes the user's answer.
 */
public class UpdateResultSender {
    public static final String TAG = "CZAppUpdate";

    // the user's answer: 1 agreed to update, 2 did not update
    public static final int RESULT_AGREED = 1;
    public static final int RESULT_DECLINED = 2;

    /**
     * Codes passed to Listener.onCheckFailed, each with a message resolved from a string resource.
     */
    public static final int ERROR_NO_NETWORK = 1;
    public static final int ERROR_ALREADY_IN_PROCESS = 2;
    public static final int ERROR_LOAD_FAILED = 3;
    public static final int ERROR_BAD_DATA = 4;
    public static final int ERROR_VERSION_IGNORED = 5;

    private static final String UPDATE_PATH = "/v1/app/update";
    /**
     * SdkStore key holding the versionCode, as a decimal string, of the last non-forced update the
     * user declined.
     */
    private static final String KEY_IGNORED_VERSION = "app_update_ignored_version";
    /**
     * Packages are saved in this subdirectory of the app's external files dir, under names built
     * by getDownloadFile.
     */
    private static final String DOWNLOAD_DIR = "app_update";
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /**
     * Every callback is delivered on the main thread through runOnMainThread.
     */
    public interface Listener {
        void onCheckFailed(int errorCode, String msg);

        void onNoUpdate(String msg);

        // true: showUpdateDialog is called instead of starting NewUpdateDetectedActivity
        boolean showsOwnDialog();

        void onUpdateFound(UpdateInfo updateInfo);

        void showUpdateDialog(UpdateInfo updateInfo);
    }

    private static UpdateResultSender instance;

    private Context context;
    /**
     * These are volatile because they are written on one thread and read on another: the listener
     * is read in main-thread runnables, and updateInfo is written on the handler thread and read
     * by send.
     */
    private volatile Listener listener;
    private volatile UpdateInfo updateInfo;
    /**
     * Set by the compareAndSet in checkForUpdate and cleared in the finally of the posted task, so
     * only one check runs at a time.
     */
    private final AtomicBoolean checking = new AtomicBoolean(false);

    /**
     * Synchronized so that only one instance is ever created; each call replaces the context with
     * the application context, which keeps a passed Activity from being held.
     */
    public static synchronized UpdateResultSender getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateResultSender();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Asks the server for an update off the main thread; the listener is called on the main thread.
     *
     * @param manual the user asked: a version declined before is offered again.
     */
    public void checkForUpdate(final boolean manual) {
        // Rejections here leave the checking flag untouched, because it has not been set yet.
        if (!ConnectivityUtil.isNetworkAvailable(context)) {
            fail(ERROR_NO_NETWORK, R.string.app_update_tip_error_no_network);
        } else if (!checking.compareAndSet(false, true)) {
            fail(ERROR_ALREADY_IN_PROCESS, R.string.app_update_tip_error_update_already_in_process);
        } else {
            ExecutorHolder.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        check(manual);
                    } finally {
                        // The flag is reset in a finally block so that an exception thrown by
                        // check does not block later checks.
                        checking.set(false);
                    }
                }
            });
        }
    }

    private void check(boolean manual) {
        // This is 0 when the package is not found, so any version the server reports above 0
        // counts as newer.
        final int installedVersion = getInstalledVersionCode();
        UploadRequest request = new UploadRequest();
        request.requestUrl = UPDATE_PATH;
        // Only versionCode is added here; the rest of the payload comes from PayloadBuilder.build.
        request.payload = new PayloadBuilder() {
            @Override
            protected void fill(JSONObject root) {
                try {
                    root.put("versionCode", installedVersion);
                } catch (JSONException e) {
                    Log.e(TAG, "Error composing update request:", e);
                }
            }
        }.build(context).getBytes();
        UploadResult result = HttpClient.execute(request);
        // A null result and any status other than 200 are both reported as ERROR_LOAD_FAILED.
        if (result == null || result.statusCode != 200) {
            fail(ERROR_LOAD_FAILED, R.string.app_update_tip_failed_to_load_check_for_update_file);
            return;
        }
        final UpdateInfo info;
        try {
            // The body is decoded with the platform's default charset. A malformed body, or
            // missing fields, raises JSONException, which is reported as ERROR_BAD_DATA.
            info = UpdateInfo.fromJson(new JSONObject(new String(result.body)));
        } catch (JSONException e) {
            Log.e(TAG, "Error handling update data:", e);
            fail(ERROR_BAD_DATA, R.string.app_update_tip_error_handling_ret_data);
            return;
        }
        // An equal version counts as no update: with the server at 5 and the installed version at
        // 5, the listener's onNoUpdate is called.
        if (info.versionCode <= installedVersion) {
            final String msg = context.getString(R.string.app_update_tip_already_up_to_date);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Listener l = listener;
                    if (l != null) {
                        l.onNoUpdate(msg);
                    }
                }
            });
            return;
        }
        // Only automatic checks skip a declined version. If 7 was declined, "7" is stored and an
        // automatic check offering 7 fails here; a manual check, or an offer of 8, gets past.
        if (!manual && String.valueOf(info.versionCode).equals(
                SdkStore.getString(context, KEY_IGNORED_VERSION, null))) {
            fail(ERROR_VERSION_IGNORED, R.string.app_update_tip_error_version_ignored);
            return;
        }
        // The info is stored before the dialog is shown, so send, which the dialog reaches, finds
        // it.
        updateInfo = info;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Listener l = listener;
                // With no listener, or with one that has no dialog of its own, the activity is
                // started first and onUpdateFound is called after it.
                if (l != null && l.showsOwnDialog()) {
                    l.showUpdateDialog(info);
                } else {
                    context.startActivity(buildUpdateIntent(info));
                    if (l != null) {
                        l.onUpdateFound(info);
                    }
                }
            }
        });
    }

    private Intent buildUpdateIntent(UpdateInfo info) {
        // The delta is chosen here and again in install, since the installed apk is hashed at each
        // step.
        boolean delta = canUseDelta(info);
        Intent intent = new Intent(context, NewUpdateDetectedActivity.class);
        intent.putExtra(NewUpdateDetectedActivity.EXTRA_VERSION_NAME, info.versionName);
        intent.putExtra(NewUpdateDetectedActivity.EXTRA_DOWNLOAD_SIZE,
                delta ? info.deltaPackage.size : info.fullPackage.size);
        intent.putExtra(NewUpdateDetectedActivity.EXTRA_FILE_ALREADY_DOWNLOADED,
                isDownloaded(info, delta, getDownloadFile(context, info, delta)));
        intent.putExtra(NewUpdateDetectedActivity.EXTRA_UPDATE_DESCRIPTION, info.updateContent);
        intent.putExtra(NewUpdateDetectedActivity.EXTRA_IS_DELTA_UPDATE, delta);
        // An updateType of 1 marks a forced update; send also refuses to record such a version as
        // ignored.
        intent.putExtra(NewUpdateDetectedActivity.EXTRA_FORCE_TO_UPDATE, info.updateType == 1);
        intent.putExtra(NewUpdateDetectedActivity.EXTRA_GOOGLE_PLAY_URL, info.downloadUrl);
        // NEW_TASK is needed because the activity is started from the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * A delta applies only to the installed apk it was made from.
     */
    public boolean canUseDelta(UpdateInfo info) {
        if (info.deltaPackage == null) {
            return false;
        }
        String apkPath = AppUpdateUtils.getInstalledApkPath(context, context.getPackageName());
        return apkPath != null && AppUpdateUtils.checkMd5(new File(apkPath), info.deltaPackage.baseApkMd5);
    }

    /**
     * For versionCode 2 this gives update_2.patch for a delta and update_2.apk for a full package.
     */
    public File getDownloadFile(Context context, UpdateInfo info, boolean delta) {
        return new File(context.getExternalFilesDir(DOWNLOAD_DIR),
                "update_" + info.versionCode + (delta ? ".patch" : ".apk"));
    }

    /**
     * A file counts as downloaded only if it exists and its MD5 matches the chosen package's md5,
     * so a partial or stale file is fetched again.
     */
    public boolean isDownloaded(UpdateInfo info, boolean delta, File file) {
        DownloadInfo pkg = delta ? info.deltaPackage : info.fullPackage;
        return file.exists() && AppUpdateUtils.checkMd5(file, pkg.md5);
    }

    /**
     * Takes the user's answer to the update found last.
     */
    public void send(int result, Bundle extras) {
        // The info is copied to a local variable, so a later check that replaces updateInfo cannot
        // change what this answer installs. A result other than the two known values does nothing.
        final UpdateInfo info = updateInfo;
        if (info == null) {
            return;
        }
        if (result == RESULT_DECLINED) {
            if (info.updateType != 1) {
                SdkStore.putString(context, KEY_IGNORED_VERSION, String.valueOf(info.versionCode));
            }
        } else if (result == RESULT_AGREED) {
            ExecutorHolder.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    install(info);
                }
            });
        }
    }

    // Downloads the package unless it is there, patches a delta, and hands the apk to the installer.
    private void install(UpdateInfo info) {
        boolean delta = canUseDelta(info);
        DownloadInfo pkg = delta ? info.deltaPackage : info.fullPackage;
        File file = getDownloadFile(context, info, delta);
        // A verified earlier download is reused. A fresh download that fails its MD5 check is
        // deleted, so the next attempt fetches it again.
        if (!isDownloaded(info, delta, file)) {
            if (!download(pkg.url, file)) {
                Log.e(TAG, "Failed to download " + pkg.url);
                return;
            }
            if (!AppUpdateUtils.checkMd5(file, pkg.md5)) {
                Log.e(TAG, "MD5 mismatch for downloaded file " + file);
                file.delete();
                return;
            }
        }
        // A null return from Patcher is treated as a failure and nothing is installed.
        File apk = delta ? Patcher.patchApk(context, info.deltaPackage, file) : file;
        if (apk == null) {
            Log.e(TAG, "Failed to patch " + file);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From Android 7 on, the installer gets the apk through the FileProvider, not a file:// Uri
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk)
                : Uri.fromFile(apk);
        intent.setDataAndType(uri, APK_MIME_TYPE);
        // The read grant lets the installer open the content Uri; NEW_TASK is needed because the
        // application context starts the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Only an HTTP 200 response is accepted. The parent directory is created first, the result of
     * writeStream is returned, any IOException yields false, and the connection is disconnected in
     * every case.
     */
    private static boolean download(String url, File file) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            file.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            try {
                return FileUtils.writeStream(in, file);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Error downloading " + url, e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private int getInstalledVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The message is resolved on the calling thread and delivered on the main thread.
     */
    private void fail(final int errorCode, int msgResId) {
        final String msg = context.getString(msgResId);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Listener l = listener;
                if (l != null) {
                    l.onCheckFailed(errorCode, msg);
                }
            }
        });
    }

    private static void runOnMainThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
