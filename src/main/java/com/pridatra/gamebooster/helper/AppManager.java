/*
 * Keeps a singleton list of chosen package names as one comma-joined string in SharedPreferences
 * and builds app entries from it through the package manager. loadApps lists the launcher apps
 * except this one and marks the chosen ones, while getChosenApps returns only the chosen packages
 * still installed. addApp and removeApp each read the list, change it, and write it back only when
 * it changed. Every method reaches the context through XApp.getInstance(), so it needs the
 * application's onCreate to have run.
 */
package com.pridatra.gamebooster.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.pridatra.gamebooster.XApp;
import com.pridatra.gamebooster.model.AppInfo;
import com.pridatra.gamebooster.model.SelectableApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The games the player has chosen, kept as package names in SharedPreferences.
 */
public class AppManager {

    private static final String PREFS_NAME = "chosen_apps";
    private static final String KEY_PACKAGES = "packages";

    private static final AppManager instance = new AppManager();

    public static AppManager getInstance() {
        return instance;
    }

    /**
     * The launchable apps of the device, this app left out, each marked when it is chosen.
     */
    public List<SelectableApp> loadApps() {
        Context context = XApp.getInstance();
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<String> chosen = getChosenPackages();
        Set<String> seen = new HashSet<>();
        List<SelectableApp> apps = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            String packageName = info.activityInfo.packageName;
            // An app with several launcher activities appears once, because seen.add returns false
            // for a repeated package; this app's own package is skipped as well.
            if (packageName.equals(context.getPackageName()) || !seen.add(packageName)) {
                continue;
            }
            SelectableApp app = new SelectableApp();
            app.appInfo = new AppInfo();
            app.appInfo.packageName = packageName;
            app.appInfo.name = info.loadLabel(pm);
            app.appInfo.icon = info.loadIcon(pm);
            app.checked = chosen.contains(packageName);
            apps.add(app);
        }
        return apps;
    }

    /**
     * The chosen apps that are still installed, in the order they were added.
     */
    public List<AppInfo> getChosenApps() {
        PackageManager pm = XApp.getInstance().getPackageManager();
        List<AppInfo> apps = new ArrayList<>();
        for (String packageName : getChosenPackages()) {
            try {
                // A package uninstalled since it was chosen throws here and is left out of the
                // result, though its name stays in the stored list.
                ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                AppInfo app = new AppInfo();
                app.packageName = packageName;
                app.name = info.loadLabel(pm);
                app.icon = info.loadIcon(pm);
                apps.add(app);
            } catch (PackageManager.NameNotFoundException e) {
                // uninstalled since it was chosen
            }
        }
        return apps;
    }

    public void addApp(String packageName) {
        List<String> chosen = getChosenPackages();
        // This check keeps the stored list free of duplicates, so adding a package twice writes
        // nothing.
        if (!chosen.contains(packageName)) {
            chosen.add(packageName);
            saveChosenPackages(chosen);
        }
    }

    public void removeApp(String packageName) {
        List<String> chosen = getChosenPackages();
        // remove(Object) drops the first match and returns false when the package was absent, in
        // which case nothing is written.
        if (chosen.remove(packageName)) {
            saveChosenPackages(chosen);
        }
    }

    private List<String> getChosenPackages() {
        String packages = getPrefs().getString(KEY_PACKAGES, "");
        List<String> list = new ArrayList<>();
        // Without this check an empty string would split into one empty package name: "" gives an
        // empty list, while "a,b" gives [a, b].
        if (!TextUtils.isEmpty(packages)) {
            list.addAll(Arrays.asList(packages.split(",")));
        }
        return list;
    }

    private void saveChosenPackages(List<String> packages) {
        // Commas work as separators because Android package names cannot contain them; apply
        // updates memory at once and writes to disk in the background.
        getPrefs().edit().putString(KEY_PACKAGES, TextUtils.join(",", packages)).apply();
    }

    private SharedPreferences getPrefs() {
        return XApp.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
