/*
 * Keeps a process-wide list of configuration names and asks ConfigUpdater.fetch for their latest
 * entries on a background handler, then passes each entry's name, version and file path to the
 * listeners registered for that name. Names go into the static registeredKeys list through
 * ConfigBuilder, and register() creates the singleton and starts a receiver that calls update() on
 * screen-on and connectivity broadcasts while a network is available. update() fetches only when
 * forced or when the persisted last-update time is more than eight hours old, and an atomic flag
 * lets only one fetch run at a time. Versions come lazily from a text file whose location depends
 * on whether the host package name contains "android".
 */
package com.melsavio.onlineconfiguration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.melsavio.core.ExecutorHolder;
import com.melsavio.core.SdkConfig;
import com.melsavio.util.FileUtils;
import com.melsavio.util.net.ConnectivityUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A configuration manager helps fetch, update, and store and retrieve the latest configuration items.
 *
 * <p>Usage:
 *
 * <pre>
 * public class MyConfigMgr {
 *
 *     private static MyConfigMgr me;
 *
 *     static {
 *         me = new MyConfigMgr();
 *     }
 *
 *     public static MyConfigMgr getInstance() {
 *         return me;
 *     }
 *
 *     private MyConfigMgr() {
 *         OnlineConfigManager.builder().addKey("my_config_name1").addKey("my_config_name2").register();
 *         registerListeners();
 *     }
 *
 *     private void registerListeners() {
 *
 *         // Register "my_config_name1" listener
 *         final String cfgName1 = "my_config_name1";
 *         UpdateListener listener1 = new UpdateListener() {
 *             @Override
 *             public void onConfigUpdated(String name, int version, String filePath) {
 *                 // If version is lower than the expected version:
 *                 int cv = OnlineConfigManager.getInstance().getVersion(name);
 *                 if(version < cv) {
 *                     return;
 *                 }
 *                 // Read config content from local file
 *                 //      by this.getClass().getResourceAsStream();
 *                 // or,  by java.io.FileInputStream(String filePath);
 *                 // or,  by some other kind of file reading solution ...
 *             }
 *         };
 *         OnlineConfigManager.getInstance().addListener(cfgName1, listener1);
 *
 *         // Register "my_config_name2" listener
 *         final String cfgName2 = "my_config_name2";
 *         UpdateListener listener2 = new UpdateListener() {
 *             @Override
 *             public void onConfigUpdated(String name, int version, String filePath) {
 *                 ...
 *             }
 *         };
 *         OnlineConfigManager.getInstance().addListener(cfgName2, listener2);
 *
 *     }
 * }
 * </pre>
 */
public class OnlineConfigManager {

    private static final String TAG = "CZOnlineConfigManager";
    private static final int VERSION = 1;
    static final boolean debug = CZOnlineConfigConstants.DEBUG;

    /**
     * Used as versionFile when the host package name contains "android".
     */
    private static final String BUILT_IN_VERSIONS_PATH;

    /**
     * Directory that holds the last-update timestamp file; chosen once in the static initializer.
     */
    public static String dataDir;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile OnlineConfigManager instance;

    /**
     * Shared by every ConfigBuilder and passed whole to each fetch; duplicates are kept because
     * addKey does not check for them. It is also the monitor getInstance locks on.
     */
    static final List<String> registeredKeys = new CopyOnWriteArrayList<String>();

    /**
     * Null until the first getVersion call, then a name-to-version map that is never reloaded.
     */
    private ConcurrentHashMap<String, Integer> versions;

    /**
     * Created on the first addListener call; maps a configuration name to its listeners.
     */
    private ConcurrentHashMap<String, CopyOnWriteArrayList<UpdateListener>> listeners;

    private Context context;

    private ScreenReceiver screenReceiver;

    private String versionFile;

    /**
     * True from the moment fetchConfigs claims a fetch until its posted task finishes.
     */
    private final AtomicBoolean updating = new AtomicBoolean(false);

    /**
     * Weak, so a callback nobody else holds can be collected before it runs and is then skipped;
     * each updateWithCallback call replaces the previous one.
     */
    private WeakReference<Runnable> pendingCallback;

    /**
     * Cache of the persisted timestamp; -1 means not yet read or written.
     */
    private long lastUpdateTime = -1;

    /**
     * 480 minutes, i.e. 8 hours or 28,800,000 ms.
     */
    public static final int UPDATE_INTERVAL_MS = 480 * 60 * 1000;

    private static String customPath;
    public static String storageDir = "/data/system/melsavio/online_config/";
    public static String lastUpdateFile;

    static {
        // Runs when the class is first used, so SdkConfig must already return a non-null context
        // by then.
        boolean isBox = SdkConfig.getInstance().getContext().getPackageName().contains("android");
        dataDir = isBox ? storageDir : SdkConfig.getInstance().getContext().getFilesDir().getAbsolutePath() + File.separator;
        lastUpdateFile = dataDir + "last_update_time.config";
        BUILT_IN_VERSIONS_PATH = "/system/etc/cz_built_in_config_versions.dat";
    }

    private OnlineConfigManager() {
        context = SdkConfig.getInstance().getContext();
        boolean box = SdkConfig.getInstance().getContext().getPackageName().contains("android");
        // Built-in path for an "android" package, otherwise customPath if set, otherwise
        // filesDir/version. customPath is read only here, so setCustomPath must be called before
        // the first getInstance, which register() triggers.
        versionFile = box ? BUILT_IN_VERSIONS_PATH : customPath == null ? (SdkConfig.getInstance().getContext().getFilesDir() + File.separator + "version") : customPath;
    }

    public static OnlineConfigManager getInstance() {
        if (instance == null) {
            synchronized (registeredKeys) {
                if (instance == null) {
                    instance = new OnlineConfigManager();
                }
            }
        }
        return instance;
    }

    public static ConfigBuilder builder() {
        return new ConfigBuilder();
    }

    /**
     * On the first call, reads versionFile line by line. Each trimmed line is split on single
     * spaces into name and version, so "hero_template 3" maps hero_template to 3. Blank lines and
     * lines with fewer than two tokens are skipped. Any exception, such as a non-numeric version,
     * ends reading and keeps the pairs parsed so far. Names not in the map give 0.
     */
    public int getVersion(String name) {
        if (versions == null) {
            ConcurrentHashMap<String, Integer> vs = new ConcurrentHashMap<String, Integer>();
            if (versionFile != null) {
                File f = new File(versionFile);
                if (f.exists()) {
                    BufferedReader br = null;
                    FileReader fr = null;
                    try {
                        fr = new FileReader(f);
                        br = new BufferedReader(fr);
                        for (String line = br.readLine(); line != null; line = br.readLine()) {
                            line = line.trim();
                            if (TextUtils.isEmpty(line)) {
                                continue;
                            }
                            String[] pair = line.split(" ");
                            if (pair != null && pair.length >= 2) {
                                vs.put(pair[0].trim(), Integer.valueOf(pair[1].trim()));
                            }
                        }
                    } catch (Exception ex) {
                    } finally {
                        try {
                            br.close();
                            fr.close();
                        } catch (Exception e) {
                        }
                    }
                }
                // Assigned even when the file is missing, which leaves an empty map; every name
                // then reads as 0 and the file is not checked again.
                versions = vs;
            } else {
                return 0;
            }
        }
        Integer version = versions.get(name);
        return version != null ? version : 0;
    }

    /**
     * Does nothing while a receiver is already registered, so repeated register() calls add only
     * one receiver.
     */
    public void registerReceiver() {
        if (null != screenReceiver) {
            return;
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        screenReceiver = new ScreenReceiver();
        context.registerReceiver(screenReceiver, filter);
    }

    /**
     * Ignores an empty name or a null listener, and adds a listener only once per name.
     */
    public void addListener(String name, UpdateListener listener) {
        if (!TextUtils.isEmpty(name) && null != listener) {
            CopyOnWriteArrayList<UpdateListener> list = null;
            if (listeners == null) {
                listeners = new ConcurrentHashMap<String, CopyOnWriteArrayList<UpdateListener>>();
            } else {
                list = listeners.get(name);
            }
            if (list == null) {
                list = new CopyOnWriteArrayList<UpdateListener>();
                list.add(listener);
                listeners.put(name, list);
            } else if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    /**
     * Does nothing if no listener was ever added or the name has no list.
     */
    public void removeListener(String name, UpdateListener listener) {
        if (null != listeners) {
            CopyOnWriteArrayList<UpdateListener> list = listeners.get(name);
            if (null != list) {
                list.remove(listener);
            }
        }
    }

    public void update() {
        update(false);
    }

    /**
     * Returns at once while a fetch is running. Otherwise it fetches only when forced or when
     * isUpdateDue says the interval has passed.
     */
    public void update(boolean force) {
        if (updating.get()) {
            return;
        }
        if (context != null && (force || isUpdateDue())) {
            fetchConfigs();
        }
    }

    /**
     * Does not check the updating flag. If a fetch is already running, fetchConfigs posts nothing,
     * and the running task runs this callback at its end because it reads pendingCallback then. If
     * no fetch is due, the callback runs right away on the caller's thread.
     */
    public void updateWithCallback(boolean force, Runnable callback) {
        pendingCallback = new WeakReference<Runnable>(callback);
        if (context != null && (force || isUpdateDue())) {
            fetchConfigs();
        } else {
            if (null != pendingCallback && null != pendingCallback.get()) {
                pendingCallback.get().run();
                pendingCallback = null;
            }
        }
    }

    /**
     * A missing or unreadable timestamp counts as due. Example: last update at T and now T+9h; 9h
     * is more than 8h, so a fetch is due. A clock set back before T also counts as due.
     */
    private boolean isUpdateDue() {
        long lastUpdate = readLastUpdateTime();
        if (lastUpdate < 0) {
            return true;
        }
        long now = System.currentTimeMillis();
        return now < lastUpdate || now - lastUpdate > UPDATE_INTERVAL_MS;
    }

    private void fetchConfigs() {
        // compareAndSet claims the flag atomically, so at most one task is posted at a time;
        // listeners are then called on ExecutorHolder's handler thread.
        if (updating.compareAndSet(false, true)) {
            Runnable task = new Runnable() {

                @Override
                public void run() {
                    final ConfigEntry[] entries = ConfigUpdater.fetch(context, registeredKeys);
                    // A null result writes no timestamp, so the next update() tries again. Entries
                    // whose name has no listeners are skipped.
                    if (null != entries) {
                        writeLastUpdateTime(System.currentTimeMillis());
                        for (ConfigEntry entry : entries) {
                            final String key = entry.name;
                            CopyOnWriteArrayList<UpdateListener> registered = listeners != null ? listeners.get(key) : null;
                            if (null != registered) {
                                for (UpdateListener listener : registered) {
                                    listener.onConfigUpdated(key, entry.version, entry.filePath);
                                }
                            }
                        }
                    }
                    // The flag is cleared before the callback runs, so the callback may start
                    // another update.
                    updating.set(false);
                    if (pendingCallback != null) {
                        if (null != pendingCallback.get()) {
                            pendingCallback.get().run();
                            pendingCallback = null;
                        }
                    }
                }
            };
            ExecutorHolder.getHandler().post(task);
        }
    }

    /**
     * Returns the cached value when positive. Otherwise it parses the file's contents as a long
     * and caches it. A missing file or a parse failure gives -1. It is synchronized with the
     * writer.
     */
    private synchronized long readLastUpdateTime() {
        if (lastUpdateTime > 0) {
            return lastUpdateTime;
        }
        File file = new File(lastUpdateFile);
        if (file.exists()) {
            try {
                String timeString = FileUtils.readFileToString(file);
                return lastUpdateTime = Long.valueOf(timeString);
            } catch (Exception ex) {
            }
        }
        return -1;
    }

    /**
     * Updates the cache first, then creates dataDir if needed and persists the time as decimal
     * text.
     */
    private synchronized void writeLastUpdateTime(long time) {
        lastUpdateTime = time;
        File dir = new File(dataDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileUtils.writeString(String.valueOf(time), new File(lastUpdateFile));
    }

    public void unregisterReceiver() {
        if (null != screenReceiver) {
            context.unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }

    /**
     * Calls the unforced update(), so broadcasts still respect the eight-hour interval and the
     * running-fetch check.
     */
    private class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean netOn = ConnectivityUtil.isNetworkAvailable(OnlineConfigManager.this.context);
            if (netOn) {
                update();
            }
        }
    }

    /**
     * Holds no state of its own: every method changes the static registeredKeys or customPath, so
     * any builder instance affects the same shared setup.
     */
    public static class ConfigBuilder {

        public ConfigBuilder addKey(String name) {
            registeredKeys.add(name);
            return this;
        }

        public ConfigBuilder addKeys(List<String> names) {
            registeredKeys.addAll(names);
            return this;
        }

        public ConfigBuilder addKeys(String[] names) {
            for (String key : names) {
                registeredKeys.add(key);
            }
            return this;
        }

        public ConfigBuilder removeKey(String name) {
            registeredKeys.remove(name);
            return this;
        }

        /**
         * Only takes effect if called before the singleton is created, since the constructor is
         * the only reader.
         */
        public ConfigBuilder setCustomPath(String newPath) {
            customPath = newPath;
            return this;
        }

        public void clearKeys() {
            registeredKeys.clear();
        }

        public void register() {
            OnlineConfigManager.getInstance().registerReceiver();
        }
    }

    public interface UpdateListener {
        void onConfigUpdated(String name, int version, String filePath);
    }

}
