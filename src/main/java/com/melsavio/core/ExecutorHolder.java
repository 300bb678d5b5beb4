/*
 * Creates one started HandlerThread and a Handler on its looper the first time either is asked
 * for, then hands out the same pair. The getters are synchronized so two callers cannot start two
 * threads, and work posted to the handler runs in order on that thread.
 */
package com.melsavio.core;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The one background thread the SDK does its work on.
 */
public class ExecutorHolder {
    private static HandlerThread thread;
    private static Handler handler;

    public static synchronized HandlerThread getThread() {
        if (thread == null) {
            thread = new HandlerThread("melsavio-sdk");
            thread.start();
        }
        return thread;
    }

    public static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(getThread().getLooper());
        }
        return handler;
    }
}
