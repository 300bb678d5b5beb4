/*
 * Runs an update check through the shared UpdateResultSender and reacts to its callbacks. A
 * progress dialog, shown only when asked for, is kept in a field so the callback that ends the
 * check can dismiss it. The listener is set before the check starts and cleared when the check
 * fails, finds nothing, or asks for the update dialog.
 */
package com.pridatra.gamebooster.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import com.melsavio.appupdate.UpdateInfo;
import com.melsavio.appupdate.UpdateResultSender;
import com.pridatra.gamebooster.widget.DialogFactory;

public class UpdateChecker {

    public static final String TAG = "UpdateChecker";
    private Dialog progressDialog;

    public void checkUpdate(final Context context, final boolean showProgress) {

        final UpdateResultSender instance = UpdateResultSender.getInstance(context);
        instance.setListener(new UpdateResultSender.Listener() {
            @Override
            public void onCheckFailed(int errorCode, String msg) {
                // Drops this listener from the shared sender once the check has ended.
                instance.setListener(null);
                if (UpdateChecker.this.progressDialog != null && UpdateChecker.this.progressDialog.isShowing()) {
                    UpdateChecker.this.progressDialog.dismiss();
                }
                // Background checks, started without showProgress, stay silent on failure or when
                // there is no update.
                if (showProgress) {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNoUpdate(String msg) {
                instance.setListener(null);
                if (UpdateChecker.this.progressDialog != null && UpdateChecker.this.progressDialog.isShowing()) {
                    UpdateChecker.this.progressDialog.dismiss();
                }
                if (showProgress) {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public boolean showsOwnDialog() {
                return true;
            }

            @Override
            public void onUpdateFound(UpdateInfo updateInfo) {
            }

            @Override
            public void showUpdateDialog(UpdateInfo updateInfo) {
                instance.setListener(null);
                if (UpdateChecker.this.progressDialog != null && UpdateChecker.this.progressDialog.isShowing()) {
                    UpdateChecker.this.progressDialog.dismiss();
                }
                // Opens the update dialog only on an Activity that is not finishing, since the
                // reply can arrive after that screen has closed.
                if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                    DialogFactory.showUpdateFoundDialog(context, updateInfo);
                }
            }
        });
        instance.checkForUpdate(showProgress);
        if(showProgress) {
            this.progressDialog = DialogFactory.showCheckUpdateDialog(context);
        }
    }
}
