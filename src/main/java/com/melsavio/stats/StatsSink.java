/*
 * Contract for storing statistics events until upload. The record methods add events in growing
 * detail, flush, readAll and clearAll handle the stored events, and the last upload time has a
 * getter and a setter.
 */
package com.melsavio.stats;

import java.util.Map;

/**
 * Where statistics events are recorded until they are uploaded.
 */
public interface StatsSink {

    void recordEvent(String eventAction, String eventName);

    void recordValue(String eventAction, String eventName, String eventLabel, float value);

    void recordTimed(String eventAction, String eventName, String eventLabel, float value, long time);

    void recordFull(String catalog, String subCatalog, String sid, String eventAction,
            String eventName, String eventLabel, float value, Map<String, String> extras);

    void flush();

    String readAll();

    boolean clearAll();

    long getLastUploadTime();

    void setLastUploadTime(long time);
}
