/*
 * Robolectric tests for Patcher and for the install path that follows an agreed update, run
 * against a local HTTP server serving generated files. makeFiles writes a random base apk, a newer
 * apk derived from it, and a bsdiff patch between them. installAt points the shadow package
 * manager's sourceDir at a file, which decides whether UpdateResultSender can use the delta. The
 * end-to-end test drives the real dialog and checks the installer intent and the bytes it can
 * read.
 */
package com.melsavio.appupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.StrictMode;

import com.melsavio.util.Md5Utils;
import com.pridatra.gamebooster.TestApps;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class InstallUpdateTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    // A base apk, a newer one made from it, and the bsdiff patch between them.
    private File base, newer, patch;

    private void makeFiles(File dir) throws Exception {
        byte[] bytes = new byte[40000];
        // The fixed seed 7 makes the base bytes the same on every run.
        new Random(7).nextBytes(bytes);
        base = write(new File(dir, "base.apk"), bytes);
        System.arraycopy("a newer version".getBytes(), 0, bytes, 1000, 15);
        // The newer file differs from the base in 15 bytes at offset 1000, and copyOf pads it with
        // 2000 zero bytes to reach 42000.
        newer = write(new File(dir, "app-2.apk"), java.util.Arrays.copyOf(bytes, 42000));
        patch = new File(dir, "app-2.patch");
        // A bsdiff executable must be on the PATH; an exit status of 0 is required.
        assertEquals(0, new ProcessBuilder("bsdiff", base.getPath(), newer.getPath(), patch.getPath())
                .inheritIO().start().waitFor());
    }

    private static File write(File file, byte[] bytes) throws IOException {
        Files.write(file.toPath(), bytes);
        return file;
    }

    private void installAt(File apk) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.sourceDir = apk.getPath();
    }

    @Test
    public void patchApkRebuildsTheNewFileAndRefusesWrongMd5() throws Exception {
        makeFiles(folder.getRoot());
        installAt(base);
        String md5 = Md5Utils.md5(patch);
        File result = Patcher.patchApk(app, new PatchInfo(md5, patch.length(), "", Md5Utils.md5(base)), patch);
        assertArrayEquals(Files.readAllBytes(newer.toPath()), Files.readAllBytes(result.toPath()));
        // A wrong patch MD5 gives null, and so does a baseApkMd5 that does not match the installed
        // apk.
        assertNull(Patcher.patchApk(app, new PatchInfo("0", patch.length(), "", Md5Utils.md5(base)), patch));
        assertNull(Patcher.patchApk(app, new PatchInfo(md5, patch.length(), "", Md5Utils.md5(newer)), patch));
    }

    @Test
    public void agreedUpdateDownloadsAndHandsTheApkToTheInstaller() throws Exception {
        File data = folder.newFolder("server");
        makeFiles(data);
        HttpServer server = TestApps.startServer(data);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        String full = ",\"fullPackage\":{\"md5\":\"" + Md5Utils.md5(newer) + "\",\"size\":42000,\"url\":\"" + url + "app-2.apk\"}";
        String delta = ",\"deltaPackage\":{\"md5\":\"" + Md5Utils.md5(patch) + "\",\"size\":" + patch.length()
                + ",\"url\":\"" + url + "app-2.patch\",\"baseApkMd5\":\"" + Md5Utils.md5(base) + "\"}";
        // Version 2 is offered with both packages, and their URLs point at the local server.
        UpdateCheckTest.offer(data, 2, full + delta);
        // as Android 7 and later do for the apps that target them
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure()
                .penaltyDeathOnFileUriExposure().build());
        try {
            // the installed apk is not the delta's base: the full package
            agreeAndExpectInstalled();
            // the installed apk is the base, and the full package is gone: the delta
            installAt(base);
            Files.delete(newer.toPath());
            agreeAndExpectInstalled();
        } finally {
            // The policy is restored and the server stopped even when an assertion fails.
            StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
            server.stop(0);
        }
    }

    private void agreeAndExpectInstalled() throws IOException {
        // Earlier downloads are cleared so that each run fetches its package from the server.
        for (File old : app.getExternalFilesDir("app_update").listFiles()) {
            old.delete();
        }
        // Without a listener, check starts NewUpdateDetectedActivity itself.
        UpdateResultSender.getInstance(app).setListener(null);
        // A manual check is used, so a version declined in an earlier run is still offered.
        UpdateResultSender.getInstance(app).checkForUpdate(true);
        // Polling is needed because check and install run on the SDK handler thread.
        TestApps.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        NewUpdateDetectedActivity dialog = Robolectric.buildActivity(NewUpdateDetectedActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        dialog.findViewById(R.id.app_update_dlg_btn_update_now).performClick();
        TestApps.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The expected apk is rebuilt here from the base bytes, the 15-byte edit and the zero
        // padding, independently of the newer file, which may have been deleted.
        byte[] expected = new byte[42000];
        System.arraycopy(Files.readAllBytes(base.toPath()), 0, expected, 0, 40000);
        System.arraycopy("a newer version".getBytes(), 0, expected, 1000, 15);
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the content resolver works for the FileProvider Uri that the installer
        // receives.
        try (InputStream apk = app.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(expected, apk.readAllBytes());
        }
    }
}
