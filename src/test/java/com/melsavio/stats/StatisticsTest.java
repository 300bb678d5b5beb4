package com.melsavio.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.melsavio.provider.statistics.CZStatisticsProvider;
import com.melsavio.util.FileUtils;
import com.pridatra.gamebooster.TestApps;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private File server;
    private HttpServer httpServer;

    // The manager and its sinks are one a process: each test gets new ones.
    @Before
    public void setUp() throws Exception {
        for (String name : new String[]{"instance", "fileSink", "systemSink"}) {
            Field field = StatisticsManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        server = folder.newFolder("server");
        httpServer = TestApps.startServer(server);
    }

    @After
    public void tearDown() {
        httpServer.stop(0);
    }

    private StatsSink recordTwo() {
        StatsSink sink = StatisticsManager.getSink(app, StatisticsManager.MODE_FILE_ONLY);
        sink.recordEvent("game", "start");
        sink.recordValue("game", "boost", "ram", 1.5f);
        sink.flush();
        return sink;
    }

    @Test
    public void uploadSendsTheEventsAndClearsTheSink() {
        StatsSink sink = recordTwo();
        StatisticsManager.getInstance(app).uploadNow();
        TestApps.syncSdkThread();
        String track = FileUtils.readFileToString(new File(server, "track.log"));
        assertTrue(track, track.matches("\\[\\{\"ts\":\"\\d+\",\"e_c\":\"game\",\"e_a\":\"start\"},"
                + "\\{\"ts\":\"\\d+\",\"e_c\":\"game\",\"e_a\":\"boost\",\"e_n\":\"ram\",\"e_v\":1.5}]\n"));
        assertEquals("", sink.readAll());
        assertTrue(sink.getLastUploadTime() > 0);
    }

    @Test
    public void androidPackageWithoutTheProviderUploadsFromTheFile() {
        StatsSink sink = recordTwo();
        Context androidPackage = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "android";
            }
        };
        StatisticsManager.getInstance(androidPackage).uploadIfDue();
        TestApps.syncSdkThread();
        assertTrue(new File(server, "track.log").exists());
        assertEquals("", sink.readAll());
    }

    @Test
    public void failedUploadKeepsTheEvents() {
        new File(server, "track.log").mkdir();
        StatsSink sink = recordTwo();
        StatisticsManager.getInstance(app).uploadNow();
        TestApps.syncSdkThread();
        assertEquals(2, sink.readAll().split("\\},").length);
        assertEquals(-1, sink.getLastUploadTime());
    }

    @Test
    public void systemSinkRecordsIntoTheProvider() {
        ProviderInfo provider = new ProviderInfo();
        provider.authority = CZStatisticsProvider.AUTHORITY;
        provider.packageName = CZStatisticsProvider.AUTHORITY;
        provider.name = CZStatisticsProvider.class.getName();
        PackageInfo info = new PackageInfo();
        info.packageName = CZStatisticsProvider.AUTHORITY;
        info.providers = new ProviderInfo[]{provider};
        shadowOf(app.getPackageManager()).installPackage(info);
        Robolectric.setupContentProvider(CZStatisticsProvider.class, CZStatisticsProvider.AUTHORITY);

        StatsSink sink = StatisticsManager.getSink(app, StatisticsManager.MODE_AUTO);
        assertTrue(sink instanceof ProviderStatsSink);
        sink.recordEvent("game", "start");
        sink.flush();
        Cursor cursor = app.getContentResolver().query(Uri.parse("content://" + CZStatisticsProvider.AUTHORITY + "/read_all"), null, null, null, null);
        cursor.moveToFirst();
        assertTrue(cursor.getString(0).contains("\"e_a\":\"start\""));
    }

    @Test
    public void bufferedSinkWritesAtOneHundredItemsOrAfterItsDelay() {
        StatsSink sink = StatisticsManager.getSink(app, StatisticsManager.MODE_FILE_ONLY);
        for (int i = 0; i < 99; i++) {
            sink.recordEvent("game", "start");
        }
        TestApps.syncSdkThread();
        assertEquals("", sink.readAll());
        sink.recordEvent("game", "start");
        TestApps.syncSdkThread();
        assertEquals(100, sink.readAll().split("\\},").length);

        sink.recordEvent("game", "stop");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        TestApps.syncSdkThread();
        assertEquals(100, sink.readAll().split("\\},").length);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestApps.syncSdkThread();
        assertEquals(101, sink.readAll().split("\\},").length);
    }

    @Test
    public void fileStoreStartsAgainWithAnOverflowRecordPast16Kb() throws Exception {
        StatsFileStore store = new StatsFileStore(folder.newFile().getPath());
        char[] big = new char[16 * 1024];
        java.util.Arrays.fill(big, 'x');
        store.append(new String(big));
        store.append("{\"e_c\":\"next\"},");
        assertTrue(store.read().matches("\\{\"e_c\":\"next\"},\\{\"ts\":\"\\d+\",\"e_c\":\"max_size_16_mb\",\"e_a\":\"throw\",\"e_v\":0},"));
    }

    @Test
    public void recordWithMoreThanFiveExtrasFails() {
        Map<String, String> extras = new HashMap<>();
        for (int i = 0; i < 6; i++) {
            extras.put("k" + i, "v");
        }
        assertThrows(RuntimeException.class, () -> new StatsRecord("c", "s", "sid", "a", "n", "l", 1f, extras));
        extras.remove("k0");
        assertTrue(new StatsRecord("c", "s", "sid", "a", "n", "l", 1f, extras).optJSONObject("extra").has("k5"));
    }
}
