/*
 * Reads Android system properties by reflection on the platform SystemProperties class, returning
 * an empty string for a null value or any exception.
 */
package com.melsavio.common.device;

import com.melsavio.util.ReflectionUtils;

public class SystemProperties {
    private static final String SYSTEM_PROPERTIES_CLASS = "android.os.SystemProperties";

    /**
     * @return the system property, "" when it cannot be read.
     */
    public static String get(String key) {
        try {
            String value = (String) ReflectionUtils.invokeStaticMethod(SYSTEM_PROPERTIES_CLASS, "get", new Object[]{key});
            return value != null ? value : "";
        } catch (Exception e) {
            return "";
        }
    }
}
