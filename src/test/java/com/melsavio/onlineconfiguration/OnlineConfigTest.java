/*
 * Tests OnlineConfigManager against a local server whose files sit at config/<name>/<version>.
 * Each test points the manager's static data directory and last-update file into a temporary
 * folder, resets the singleton by reflection and clears the builder's keys. Registered listeners
 * append "key version path" to heard, which the tests compare. Downloaded configs are saved as
 * name_#_version.config.
 */
package com.melsavio.onlineconfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.melsavio.util.FileUtils;
import com.pridatra.gamebooster.TestApps;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class OnlineConfigTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File server;
    private HttpServer httpServer;
    private final List<String> heard = new CopyOnWriteArrayList<>();

    // The manager is one a process: each test gets a new one over its own folders.
    @Before
    public void setUp() throws Exception {
        server = folder.newFolder("server");
        httpServer = TestApps.startServer(server);
        // These static paths must be set before getInstance creates the new manager.
        OnlineConfigManager.dataDir = folder.newFolder("config").getPath() + File.separator;
        OnlineConfigManager.lastUpdateFile = OnlineConfigManager.dataDir + "last_update_time.config";
        Field instance = OnlineConfigManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulling the private static instance makes the next getInstance build a fresh manager
        // over the new folders.
        instance.set(null, null);
        OnlineConfigManager.builder().clearKeys();
    }

    @After
    public void tearDown() {
        httpServer.stop(0);
    }

    private void store(String name, int version, String value) {
        File dir = new File(server, "config/" + name);
        dir.mkdirs();
        FileUtils.writeString(value, new File(dir, String.valueOf(version)));
    }

    private void register(String name) {
        OnlineConfigManager.builder().addKey(name).register();
        OnlineConfigManager.getInstance().addListener(name, (key, version, path) -> heard.add(key + " " + version + " " + path));
    }

    @Test
    public void updateFetchesNewerConfigsOnlyWhenDue() {
        store("hero_template", 2, "{\"hero\":1}");
        register("hero_template");
        OnlineConfigManager.getInstance().update(true);
        // Waits for the SDK thread, where the update runs, before asserting.
        TestApps.syncSdkThread();
        ConfigEntry entry = ConfigEntry.findLatest("hero_template", true);
        assertEquals(List.of("hero_template 2 " + entry.filePath), heard);
        assertEquals("{\"hero\":1}", FileUtils.readFileToString(new File(entry.filePath)));

        // nothing newer: nothing written
        new File(entry.filePath).setLastModified(1000);
        OnlineConfigManager.getInstance().update(true);
        TestApps.syncSdkThread();
        assertEquals(1, heard.size());
        assertEquals(1000, new File(entry.filePath).lastModified());

        // within the interval the server is not asked; forced, it is
        store("hero_template", 3, "{\"hero\":3}");
        // A non-forced update inside the interval does not reach the server, so version 3 is not
        // heard; the forced call then fetches it.
        OnlineConfigManager.getInstance().update();
        TestApps.syncSdkThread();
        assertEquals(1, heard.size());
        OnlineConfigManager.getInstance().update(true);
        TestApps.syncSdkThread();
        assertEquals(3, ConfigEntry.findLatest("hero_template", true).version);
    }

    @Test
    public void findLatestHonoursTheBuiltInVersions() throws Exception {
        File versions = folder.newFile("versions");
        // Each line names a config and its built-in version. Older has 5 built in, above the
        // downloaded 4, so findLatest with true gives null and with false gives 4; newer has 3
        // built in, so the downloaded 4 wins.
        FileUtils.writeString("older 5\nnewer 3\n", versions);
        OnlineConfigManager.builder().setCustomPath(versions.getPath());
        FileUtils.writeString("x", new File(OnlineConfigManager.dataDir + "older_#_4.config"));
        FileUtils.writeString("y", new File(OnlineConfigManager.dataDir + "newer_#_4.config"));
        assertNull(ConfigEntry.findLatest("older", true));
        assertEquals(4, ConfigEntry.findLatest("older", false).version);
        assertEquals(4, ConfigEntry.findLatest("newer", true).version);
        // The custom path is reset so that later tests do not see it.
        OnlineConfigManager.builder().setCustomPath(null);
    }

    @Test
    public void updaterDropsEscapingNamesAndEmptyValues() {
        store("kept", 1, "in");
        store("empty", 1, "");
        store("../escape", 1, "out");
        register("../escape");
        register("empty");
        register("kept");
        OnlineConfigManager.getInstance().update(true);
        TestApps.syncSdkThread();
        assertEquals(1, heard.size());
        // Only kept's file and the timestamp file exist: the empty value is not written, and the
        // name with "../" does not produce a file inside or above the data directory.
        assertEquals(List.of("kept_#_1.config", "last_update_time.config"),
                List.of(new File(OnlineConfigManager.dataDir).list()).stream().sorted().toList());
        assertFalse(new File(folder.getRoot(), "escape_#_1.config").exists());
    }
}
