/*
 * Shows a dialog-style screen announcing an app update, filled from the launching intent's extras,
 * and reports the user's choice through UpdateResultSender. bindViews fills the views and stores
 * forceUpdate and googlePlayUrl, which onClick reads later. Pressing update opens the store URL
 * when Google Play is available, records agreement when a network is present, or otherwise leaves
 * the screen open. Declining records refusal, or ends the process when the update is forced. The
 * overridden finish sends the result together with the downloaded and delta flags copied from the
 * intent.
 */
package com.melsavio.appupdate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.util.FormatUtils;
import com.melsavio.util.net.ConnectivityUtil;

public class NewUpdateDetectedActivity extends Activity implements View.OnClickListener {
    public static final boolean DEBUG = true;

    public static final String EXTRA_VERSION_NAME = "app_update_version_name";
    public static final String EXTRA_DOWNLOAD_SIZE = "app_update_download_size";
    public static final String EXTRA_FILE_ALREADY_DOWNLOADED = "app_update_file_already_downloaded";
    public static final String EXTRA_UPDATE_DESCRIPTION = "app_update_update_description";
    public static final String EXTRA_IS_DELTA_UPDATE = "app_update_is_delta_update";
    public static final String EXTRA_FORCE_TO_UPDATE = "app_update_force_user_update_to_new_version";
    public static final String EXTRA_GOOGLE_PLAY_URL = "app_update_google_play_url";

    private static final String DOWNLOADS_PROVIDER_PACKAGE = "com.android.providers.downloads";

    private boolean forceUpdate;
    // 1: user agreed to update, 2: user did not update
    private int resultCode = UpdateResultSender.RESULT_DECLINED;
    private String googlePlayUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_update_detected_activity);
        bindViews();
    }

    @Override
    public void finish() {
        // Copies two flags from the launching intent into the result, each defaulting to false
        // when absent, so the receiver gets them back with the user's choice.
        Intent intent = getIntent();
        Bundle extras = new Bundle();
        extras.putBoolean(EXTRA_FILE_ALREADY_DOWNLOADED, intent.getBooleanExtra(EXTRA_FILE_ALREADY_DOWNLOADED, false));
        extras.putBoolean(EXTRA_IS_DELTA_UPDATE, intent.getBooleanExtra(EXTRA_IS_DELTA_UPDATE, false));
        UpdateResultSender.getInstance(this).send(resultCode, extras);
        super.finish();
    }

    private void bindViews() {
        ResolveInfo launcherInfo = findLauncherActivity();
        // If no launcher entry resolves for this package, the icon view keeps whatever the layout
        // gives it.
        if (launcherInfo != null) {
            ImageView appIconIv = findViewById(R.id.app_update_dlg_app_icon);
            if (getResources().getBoolean(R.bool.app_update_dlg_show_app_icon)) {
                appIconIv.setImageResource(launcherInfo.activityInfo.getIconResource());
            } else {
                // When the resource flag hides the icon, only the icon's right margin is set to
                // zero here; the view itself is not removed.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) appIconIv.getLayoutParams();
                params.rightMargin = 0;
            }
        }
        Intent intent = getIntent();

        String versionName = intent.getStringExtra(EXTRA_VERSION_NAME);
        // A missing size extra defaults to 0 before formatting.
        String downloadSize = FormatUtils.formatSize(intent.getLongExtra(EXTRA_DOWNLOAD_SIZE, 0L));
        if (intent.getBooleanExtra(EXTRA_FILE_ALREADY_DOWNLOADED, false)) {
            // The already-downloaded tip is appended directly after the formatted size, so both
            // are shown on one line.
            downloadSize = downloadSize + getString(R.string.app_update_dlg_tip_file_already_downloaded);
        }

        forceUpdate = intent.getBooleanExtra(EXTRA_FORCE_TO_UPDATE, false);
        googlePlayUrl = intent.getStringExtra(EXTRA_GOOGLE_PLAY_URL);
        String updateDescription = intent.getStringExtra(EXTRA_UPDATE_DESCRIPTION);
        String versionAndSize = getString(R.string.app_update_dlg_version_and_size, versionName, downloadSize);
        ((TextView) findViewById(R.id.app_update_dlg_version_name_and_data_size)).setText(versionAndSize);
        // The description is parsed as HTML and then formatted into the string resource as its
        // argument.
        String updateDescriptionText = getString(R.string.app_update_dlg_update_description, Html.fromHtml(updateDescription));
        ((TextView) findViewById(R.id.app_update_dlg_update_msg)).setText(updateDescriptionText);
        ((TextView) findViewById(R.id.app_update_dlg_update_msg)).setMovementMethod(ScrollingMovementMethod.getInstance());

        // Handle buttons
        Button dntUpdateBtn = findViewById(R.id.app_update_dlg_btn_do_not_update);
        Button updateNowBtn = findViewById(R.id.app_update_dlg_btn_update_now);

        // The same availability check is repeated in onClick to choose what this button does.
        if (GooglePlayChecker.isGooglePlayAvailable(this)) {
            updateNowBtn.setText(R.string.google_play_update);
        }

        if (forceUpdate) {
            dntUpdateBtn.setText(R.string.dont_update_and_exit);
        }

        dntUpdateBtn.setOnClickListener(this);
        updateNowBtn.setOnClickListener(this);
        // Gives the update button initial focus, making it the default for key navigation.
        updateNowBtn.requestFocus();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.app_update_dlg_btn_update_now) {
            if (GooglePlayChecker.isGooglePlayAvailable(this)) {
                try {
                    // If no activity can handle the store URL, the exception is ignored and the
                    // screen still closes.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlayUrl)));
                } catch (ActivityNotFoundException e) {
                }
                // Calls super.finish() to skip the override, so no result is sent on the store
                // path.
                super.finish();
                return;
            } else if (ConnectivityUtil.isNetworkAvailable(this)) {
                resultCode = UpdateResultSender.RESULT_AGREED;
            } else {
                // With no network the click does nothing and the dialog stays open.
                return;
            }
        } else if (forceUpdate) {
            // A forced update that is declined ends the process without calling finish(), so no
            // result is sent.
            System.exit(0);
        } else {
            resultCode = UpdateResultSender.RESULT_DECLINED;
        }
        finish();
    }

    private ResolveInfo findLauncherActivity() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(getPackageName());
        // Returns null when this package declares no activity in the launcher category.
        return getPackageManager().resolveActivity(intent, 0);
    }
}
