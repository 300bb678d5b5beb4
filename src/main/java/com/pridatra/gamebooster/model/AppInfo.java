/*
 * Mutable holder for one app's display and launch details, with public fields that callers fill
 * in. Its only behaviour is toString, which prints every field.
 */
package com.pridatra.gamebooster.model;

import android.graphics.drawable.Drawable;

public class AppInfo {
    public String packageName;
    public String path;
    public String pathOutside;
    public boolean fastOpen;
    public Drawable icon;
    public CharSequence name;
    public int cloneCount;
    public String logoUrl;
    public String appUrl;
    /**
     * isAd is set to false explicitly; every other field keeps its Java default (null, false or 0)
     * until a caller assigns it.
     */
    public boolean isAd = false;


    @Override
    public String toString() {
        // icon prints through Drawable's own toString, not as the image.
        return "AppInfo{" +
                "packageName='" + packageName + '\'' +
                ", path='" + path + '\'' +
                ", pathOutside='" + pathOutside + '\'' +
                ", fastOpen=" + fastOpen +
                ", icon=" + icon +
                ", name=" + name +
                ", cloneCount=" + cloneCount +
                ", isAd= " + isAd +
                ", appUrl= " + appUrl +
                ", logoUrl= " + logoUrl +

                '}';
    }
}
