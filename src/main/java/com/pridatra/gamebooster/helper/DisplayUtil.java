/*
 * Converts dp values to pixels and reads the screen size, with getScreenWidth built on
 * getScreenRect and both built on getRealDisplayMetrics, which measures the whole physical
 * display.
 */
package com.pridatra.gamebooster.helper;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUtil {


    public static int getScreenWidth(Context context) {
        return getScreenRect(context).width();
    }

    public static int dpToPx(Context context, float value) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel, so 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28 px.
        return (int) (value * scale + 0.5f);
    }

    public static Rect getScreenRect(Context context) {
        final DisplayMetrics dm = getRealDisplayMetrics(context);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // The rectangle is anchored at the origin, so its width and height equal the real pixel
        // size.
        return new Rect(0, 0, screenWidth, screenHeight);
    }

    public static DisplayMetrics getRealDisplayMetrics(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics realMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(realMetrics);
        return realMetrics;
    }
}
