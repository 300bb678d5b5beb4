package com.melsavio.ui;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    private static Toast toast = null;
    private static String lastText = null;
    private static long lastShowTime = 0;
    private static long nowTime;

    public static void show(Context context, String str) {
        if (toast == null) {
            toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
            toast.show();
            lastShowTime = System.currentTimeMillis();
        } else {
            nowTime = System.currentTimeMillis();
            if (str.equals(lastText)) {
                if (nowTime - lastShowTime > 0) {
                    toast.show();
                }
            } else {
                lastText = str;
                toast.setText(str);
                toast.show();
            }
        }
        lastShowTime = nowTime;
    }

    public static void show(Context context, int resId) {

        String str = context.getResources().getString(resId);
        if (toast == null) {
            toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
            toast.show();
            lastShowTime = System.currentTimeMillis();
        } else {
            nowTime = System.currentTimeMillis();
            if (str.equals(lastText)) {
                if (nowTime - lastShowTime > 0) {
                    toast.show();
                }
            } else {
                lastText = str;
                toast.setText(str);
                toast.show();
            }
        }
        lastShowTime = nowTime;
    }

    public static void show(Context context, String str, int duration) {
        if (toast == null) {
            toast = Toast.makeText(context, str, duration);
            toast.show();
            lastShowTime = System.currentTimeMillis();
        } else {
            nowTime = System.currentTimeMillis();
            if (str.equals(lastText)) {
                if (nowTime - lastShowTime > duration) {
                    toast.show();
                }
            } else {
                lastText = str;
                toast.setText(str);
                toast.show();
            }
        }
        lastShowTime = nowTime;
    }


}
