/*
 * Converts a string map to a JSONObject, returning null for an empty map and throwing for more
 * than five entries.
 */
package com.melsavio.core;

import java.util.Map;

import org.json.JSONObject;

public class JsonUtils {
    public static JSONObject toJson(Map<String, String> extraMap) {
        if (extraMap.isEmpty()) {
            return null;
        } else {
            if (extraMap.size() > 5)
                throw new RuntimeException("Extra map size larger than 5");
            return new JSONObject(extraMap);
        }
    }
}
