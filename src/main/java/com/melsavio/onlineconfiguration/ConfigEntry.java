/*
 * Stores each named online configuration as one file in the manager's data directory, named as
 * name, separator, version and extension, so the version can be read back from the file name.
 * findLatest lists files matching the name prefix and parses the version out of the first regular
 * file, optionally rejecting it if older than the manager's version. writeContent removes every
 * file already stored under the name before writing the new content, so normally only one file per
 * name remains.
 */
package com.melsavio.onlineconfiguration;

import android.text.TextUtils;

import com.melsavio.util.FileUtils;

import java.io.File;
import java.io.FilenameFilter;

/**
 * A stored online configuration item: its name, version and the file holding its content.
 *
 * @see OnlineConfigManager
 */
public class ConfigEntry {

    private static final String TAG = "CZOnlineConfigStorage";
    private static final boolean debug = CZOnlineConfigConstants.DEBUG;

    /**
     * Stays empty until set by findLatest or by writeContent, which builds the path from name and
     * version when it is empty.
     */
    public String filePath = "";

    int version = 0;

    final String name;

    public static final String SEPARATOR = "_#_";
    public static final String EXTENSION = ".config";

    /**
     * Returns null when the directory is missing, no regular file matches, the name lacks the
     * extension or the version text is not an integer. With consistentVersionOnly, a file whose
     * version is below the manager's version for the name is also rejected.
     */
    public static ConfigEntry findLatest(String name, boolean consistentVersionOnly) {
        File dir = new File(OnlineConfigManager.dataDir);
        File latest = null;
        if (dir.exists()) {
            String[] files = dir.list(new ConfigFilenameFilter(name));
            if (files != null) {
                // Takes the first regular file in the order the directory listing returns it.
                for (String fName : files) {
                    File file = new File(dir, fName);
                    if (file.exists() && file.isFile()) {
                        latest = file;
                        break;
                    }
                }
            }
        }
        if (latest != null) {
            String fn = latest.getName();
            if (fn.endsWith(EXTENSION)) {
                // For "theme_#_12.config" this leaves "theme_#_12"; splitting on the separator
                // gives "12" as the last part, so the version is 12.
                String ver = fn.substring(0, fn.length() - EXTENSION.length());
                String[] pair = ver.split(SEPARATOR);
                String versionString = (pair != null && pair.length > 0) ? pair[pair.length - 1] : null;
                if (!TextUtils.isEmpty(versionString)) {
                    try {
                        int version = Integer.valueOf(versionString);
                        if (!consistentVersionOnly || version >= OnlineConfigManager.getInstance().getVersion(name)) {
                            ConfigEntry entry = new ConfigEntry(name);
                            entry.filePath = latest.getAbsolutePath();
                            entry.version = version;
                            return entry;
                        }
                    } catch (Exception ex) {
                        // Cannot parse to int
                    }
                }
            }
        }
        return null;
    }

    private static void deleteByPrefix(String prefix) {
        File dir = new File(OnlineConfigManager.dataDir);
        if (!dir.exists()) {
            return;
        }
        String[] files = dir.list(new ConfigFilenameFilter(prefix));
        if (files != null) {
            for (String f : files) {
                new File(dir, f).delete();
            }
        }
    }

    /**
     * Appends the name directly to dataDir with no separator added, so dataDir must end with a
     * path separator.
     */
    private static String buildFilePath(ConfigEntry entry) {
        StringBuilder sb = new StringBuilder();
        sb.append(OnlineConfigManager.dataDir).append(entry.name).append(SEPARATOR).append(entry.version).append(EXTENSION);
        return sb.toString();
    }

    ConfigEntry(String name) {
        this.name = name;
    }

    void writeContent(byte[] content) {
        File dir = new File(OnlineConfigManager.dataDir);
        if (!dir.exists()) {
            dir.mkdirs();
        } else {
            // Clearing older files first keeps one stored file per name, since findLatest picks
            // whichever matching file it finds first.
            deleteByPrefix(name);
        }
        if (TextUtils.isEmpty(filePath)) {
            filePath = buildFilePath(this);
        }
        FileUtils.writeBytes(content, new File(filePath));
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + ": " + name + ", " + version + ", " + filePath;
    }

    static class ConfigFilenameFilter implements FilenameFilter {

        final String prefix;

        public ConfigFilenameFilter(String prefix) {
            this.prefix = prefix;
        }

        /**
         * Requiring the separator after the prefix keeps "app" from matching files of a config
         * named "apps".
         */
        public boolean accept(File dir, String filename) {
            String fp = prefix + SEPARATOR;
            return filename.startsWith(fp);
        }
    }
}
