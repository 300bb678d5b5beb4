package com.melsavio.appupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.pridatra.gamebooster.AddAppActivity;
import com.pridatra.gamebooster.TestApps;
import com.pridatra.gamebooster.helper.UpdateChecker;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File data;
    private HttpServer server;
    private Activity activity;

    @Before
    public void setUp() throws IOException {
        data = folder.newFolder("server");
        server = TestApps.startServer(data);
        // UpdateChecker needs an activity to show its toasts and dialogs.
        activity = Robolectric.buildActivity(AddAppActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    static void offer(File data, int versionCode, String extra) throws IOException {
        // Writes the update.json that the test server returns. The full package md5 "0" never
        // matches, and the version name is the code plus ".0", for example "2.0".
        Files.write(new File(data, "update.json").toPath(), ("{\"versionCode\":" + versionCode
                + ",\"versionName\":\"" + versionCode + ".0\",\"updateContent\":\"Faster boost\","
                + "\"downloadUrl\":\"market://details?id=com.pridatra.gamebooster\",\"fullPackage\":"
                + "{\"md5\":\"0\",\"size\":3145728,\"url\":\"http://127.0.0.1/none.apk\"}" + extra + "}").getBytes());
    }

    /**
     * Reset so the wait sees only this check's toast.
     */
    private String manualCheckToast() {
        ShadowToast.reset();
        new UpdateChecker().checkUpdate(activity, true);
        TestApps.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void manualCheckTellsEachOutcome() throws IOException {
        // There is no update.json yet, so loading fails.
        assertEquals(activity.getString(R.string.app_update_tip_failed_to_load_check_for_update_file), manualCheckToast());
        // Version 1 is not above the installed version code, so the result is up to date.
        offer(data, 1, "");
        assertEquals(activity.getString(R.string.app_update_tip_already_up_to_date), manualCheckToast());
        // Truncated JSON gives the bad data message.
        Files.write(new File(data, "update.json").toPath(), "{\"versionCode\":".getBytes());
        assertEquals(activity.getString(R.string.app_update_tip_error_handling_ret_data), manualCheckToast());
        // With no active network, the check fails before the server is asked.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(activity.getString(R.string.app_update_tip_error_no_network), manualCheckToast());
    }

    @Test
    public void declinedVersionIsRefusedAutomaticallyAndOfferedManually() throws IOException {
        offer(data, 2, "");
        new UpdateChecker().checkUpdate(activity, true);
        TestApps.waitFor(() -> updateDialog() != null);
        Dialog dialog = updateDialog();
        assertEquals("Faster boost", ((TextView) dialog.findViewById(com.pridatra.gamebooster.R.id.update_content)).getText().toString());
        // Declining stores version 2 as ignored.
        dialog.findViewById(com.pridatra.gamebooster.R.id.button_maybe_next_time).performClick();

        int[] failure = {0};
        UpdateInfo[] offered = {null};
        UpdateResultSender sender = UpdateResultSender.getInstance(activity);
        sender.setListener(new UpdateResultSender.Listener() {
            public void onCheckFailed(int errorCode, String msg) {
                failure[0] = errorCode;
            }

            public void onNoUpdate(String msg) {
            }

            public boolean showsOwnDialog() {
                return true;
            }

            public void onUpdateFound(UpdateInfo updateInfo) {
            }

            public void showUpdateDialog(UpdateInfo updateInfo) {
                offered[0] = updateInfo;
            }
        });
        // An automatic check refuses the ignored version.
        sender.checkForUpdate(false);
        TestApps.waitFor(() -> failure[0] != 0);
        assertEquals(UpdateResultSender.ERROR_VERSION_IGNORED, failure[0]);
        // A manual check offers it anyway.
        sender.checkForUpdate(true);
        TestApps.waitFor(() -> offered[0] != null);
        assertEquals(2, offered[0].versionCode);
    }

    private static Dialog updateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Among all shown dialogs, the update dialog is the one that has a latest_version
            // view.
            if (dialog.isShowing() && dialog.findViewById(com.pridatra.gamebooster.R.id.latest_version) != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void withoutListenerTheUpdateActivityShowsVersionAndSize() throws IOException {
        offer(data, 3, "");
        Application app = RuntimeEnvironment.getApplication();
        UpdateResultSender.getInstance(app).setListener(null);
        UpdateResultSender.getInstance(app).checkForUpdate(true);
        TestApps.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(NewUpdateDetectedActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("3.0", intent.getStringExtra(NewUpdateDetectedActivity.EXTRA_VERSION_NAME));

        Activity shown = Robolectric.buildActivity(NewUpdateDetectedActivity.class, intent).setup().get();
        TextView versionAndSize = shown.findViewById(R.id.app_update_dlg_version_name_and_data_size);
        // 3145728 bytes is 3 × 1024 × 1024, shown as "3.0MB".
        assertEquals(shown.getString(R.string.app_update_dlg_version_and_size, "3.0", "3.0MB"), versionAndSize.getText().toString());
        assertNotNull(shown.findViewById(R.id.app_update_dlg_btn_update_now));
        assertTrue(((TextView) shown.findViewById(R.id.app_update_dlg_update_msg)).getText().toString().contains("Faster boost"));
    }
}
