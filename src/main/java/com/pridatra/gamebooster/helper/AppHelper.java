/*
 * Static helpers for an Android app: switch an activity between fullscreen landscape and windowed
 * portrait, read a whole file as bytes or text, and open the app's own store page. The methods
 * share no state. readFileText builds on readFileBytes, and readFileBytesAt repeats the same read
 * for a path string. Failures come back as null or a printed stack trace instead of being thrown.
 */
package com.pridatra.gamebooster.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class  AppHelper {

    /**
     * ORed into one bitmask so a single value hides the status and navigation bars and lays
     * content out behind them; the sticky immersive flag lets a swipe show the bars briefly before
     * they hide again.
     */
    public static int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_FULLSCREEN;

    public static void setFullscreen(Activity activity, boolean fullscreenOn) {
        if (fullscreenOn) {
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Turning fullscreen on also locks landscape, and turning it off locks portrait
            // instead of restoring the earlier orientation.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static String readFileText(File file) {
        byte[] bytes = readFileBytes(file);
        if (bytes != null) {
            // Decodes with the platform default charset; a null result from the read is passed on
            // unchanged.
            return new String(bytes);
        } else {
            return null;
        }
    }
    public static byte[] readFileBytes(File file) {
        byte[] buf = null;
        FileInputStream is = null;
        FileChannel bc = null;
        try {
            is = new FileInputStream(file);
            bc = is.getChannel();
            // The buffer is sized from the channel's reported file size and filled by one read.
            // Any exception, such as a missing file, is swallowed, so the method returns null if
            // the buffer was never allocated.
            buf = new byte[(int) bc.size()];
            bc.read(ByteBuffer.wrap(buf));
        } catch (Exception e) {

        } finally {
            if (bc != null) {
                try {
                    bc.close();
                } catch (IOException e) {

                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return buf;
    }



    public static byte[] readFileBytesAt(String path) {
        File file = new File(path);
        byte[] buf = null;
        FileInputStream is = null;
        FileChannel bc = null;
        try {
            is = new FileInputStream(file);
            bc = is.getChannel();
            buf = new byte[(int) bc.size()];
            bc.read(ByteBuffer.wrap(buf));
        } catch (Exception e) {

        } finally {
            if (bc != null) {
                try {
                    bc.close();
                } catch (IOException e) {

                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return buf;
    }

    public static void openMarketPage(Context context) {
        try {
            String url = "market://details?id="+context.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            if (!(context instanceof Activity)) {
                // Starting an activity from a context that is not an Activity needs a new task, or
                // startActivity fails.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // If no installed app handles the market scheme, the exception is caught and only
            // printed.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
