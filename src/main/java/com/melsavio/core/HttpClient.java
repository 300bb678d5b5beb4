/*
 * Sends a JSON payload by HTTP POST to a server whose base URL comes from the app manifest's
 * meta-data, then reads the whole answer. execute joins that base with the request's path and
 * writes the payload bytes. It reads the body from the input stream for codes below 400 and from
 * the error stream otherwise. Any IOException, including a missing server key, is logged and
 * becomes a null result, so callers must tell null (no answer) from a result that carries an error
 * code.
 */
package com.melsavio.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClient {
    private static final String TAG = "CZHttpClient";
    private static final String SERVER_META_KEY = "MELSAVIO_SERVER";
    private static final int TIMEOUT_MS = 15000;

    /**
     * Posts the request's payload to the server's base URL plus its path.
     *
     * @return the status and body of the answer, null when the server cannot be reached.
     */
    public static UploadResult execute(UploadRequest request) {
        HttpURLConnection connection = null;
        try {
            // The base URL and the path are joined by plain concatenation, so the slash between
            // them must come from one of the two.
            URL url = new URL(getServerUrl(SdkConfig.getInstance().getContext()) + request.requestUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            try {
                out.write(request.payload);
            } finally {
                out.close();
            }
            int code = connection.getResponseCode();
            // getErrorStream can be null when the server sent no body, and the next line turns
            // that into an empty byte array.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new UploadResult(code, in != null ? readAll(in) : new byte[0]);
        } catch (IOException e) {
            Log.e(TAG, "Error posting to " + request.requestUrl, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 only at the end of the stream, so the loop copies every chunk,
            // including short ones, until then.
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    // The server's base URL, from the manifest meta-data, as the channel is read.
    private static String getServerUrl(Context context) throws IOException {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null && appInfo.metaData.getString(SERVER_META_KEY) != null) {
                return appInfo.metaData.getString(SERVER_META_KEY);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // reported below
        }
        // Reached both when the key is missing and when the package lookup fails, so execute's
        // catch logs the failure and returns null.
        throw new IOException("No " + SERVER_META_KEY + " in the manifest");
    }
}
