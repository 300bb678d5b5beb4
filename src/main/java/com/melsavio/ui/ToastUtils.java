/*
 * Shows messages through one shared Toast that is created on first use and reused for every later
 * message. The three show methods share static state: the toast, the last text and its show time.
 * A new text replaces the shown one at once, while the same text is shown again only after a
 * toast's display time has passed since it was last shown.
 */
package com.melsavio.ui;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    /**
     * Built with the application context, so keeping it in a static field holds no activity.
     */
    private static Toast toast = null;
    private static String lastText = null;
    private static long lastShowTime = 0;
    private static long nowTime;
    // how long Toast.LENGTH_SHORT and Toast.LENGTH_LONG stay on screen
    private static final long SHORT_DURATION_MS = 2000;
    private static final long LONG_DURATION_MS = 3500;

    /**
     * Example: "A" at t=0 shows; "A" again at t=1500 is dropped since 1500 ≤ 2000; "A" at t=2500
     * shows again; "B" at any time shows immediately via setText.
     */
    public static void show(Context context, String str) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), str, Toast.LENGTH_SHORT);
            toast.show();
            lastText = str;
            lastShowTime = System.currentTimeMillis();
        } else {
            nowTime = System.currentTimeMillis();
            if (str.equals(lastText)) {
                if (nowTime - lastShowTime > SHORT_DURATION_MS) {
                    toast.show();
                    lastShowTime = nowTime;
                }
            } else {
                lastText = str;
                toast.setText(str);
                toast.show();
                lastShowTime = nowTime;
            }
        }
    }

    /**
     * Resolves the string first, then applies the same rules as show(Context, String).
     */
    public static void show(Context context, int resId) {

        String str = context.getResources().getString(resId);
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), str, Toast.LENGTH_SHORT);
            toast.show();
            lastText = str;
            lastShowTime = System.currentTimeMillis();
        } else {
            nowTime = System.currentTimeMillis();
            if (str.equals(lastText)) {
                if (nowTime - lastShowTime > SHORT_DURATION_MS) {
                    toast.show();
                    lastShowTime = nowTime;
                }
            } else {
                lastText = str;
                toast.setText(str);
                toast.show();
                lastShowTime = nowTime;
            }
        }
    }

    /**
     * duration is applied only when this call creates the toast; a reused toast keeps its
     * duration. duration still sets the repeat window: 3500 ms for LENGTH_LONG, 2000 ms otherwise.
     */
    public static void show(Context context, String str, int duration) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), str, duration);
            toast.show();
            lastText = str;
            lastShowTime = System.currentTimeMillis();
        } else {
            nowTime = System.currentTimeMillis();
            if (str.equals(lastText)) {
                if (nowTime - lastShowTime
                        > (duration == Toast.LENGTH_LONG ? LONG_DURATION_MS : SHORT_DURATION_MS)) {
                    toast.show();
                    lastShowTime = nowTime;
                }
            } else {
                lastText = str;
                toast.setText(str);
                toast.show();
                lastShowTime = nowTime;
            }
        }
    }


}
