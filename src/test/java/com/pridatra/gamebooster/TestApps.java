package com.pridatra.gamebooster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.melsavio.server.SdkServer;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Test helpers: starts the SDK server, waits for work done off the main thread. */
public class TestApps {

    /** Starts the SDK server stand-in on a free port and points the app's MELSAVIO_SERVER at it. */
    public static HttpServer startServer(File dataDir) throws IOException {
        HttpServer server = SdkServer.start(0, dataDir);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo
                .metaData.putString("MELSAVIO_SERVER", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    /** Waits until the work posted so far to the SDK's background thread has run. */
    public static void syncSdkThread() {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        com.melsavio.core.ExecutorHolder.getHandler().post(done::countDown);
        waitFor(() -> done.getCount() == 0);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
