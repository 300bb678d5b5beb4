/*
 * Returns the current process's name by reading /proc/self/cmdline, whose first NUL-terminated
 * entry is that name, or null when the file cannot be read or is empty.
 */
package com.melsavio.shell;

import java.io.FileInputStream;

public class ProcessName {
    private static final boolean debug = false;
    private static final String TAG = "Utils";

    public static String getProcessName() {
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/self/cmdline");
            byte[] buffer = new byte[256];
            int len = 0;
            int b;
            // Stops at the first zero byte, at end of file (-1), or after 256 bytes. For example,
            // "com.example:sync\0..." yields "com.example:sync".
            while ((b = in.read()) > 0 && len < buffer.length) {
                buffer[len++] = (byte) b;
            }
            if (len > 0) {
                return new String(buffer, 0, len, "UTF-8");
            }
        } catch (Throwable e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable e) {
                }
            }
        }
        return null;
    }
}
