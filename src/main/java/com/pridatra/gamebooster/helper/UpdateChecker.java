package com.pridatra.gamebooster.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import com.melsavio.appupdate.c;
import com.melsavio.appupdate.d;
import com.pridatra.gamebooster.widget.DialogFactory;

public class UpdateChecker {

    public static final String TAG = "com.pridatra.gamebooster.a.f";
    private Dialog progressDialog;

    public void checkUpdate(final Context context, final boolean showProgress) {

        final c instance = c.a(context);
        instance.a(new c.a() {
            @Override
            public void a(int errorCode, String msg) {
                instance.a((c.a) null);
                if (UpdateChecker.this.progressDialog != null && UpdateChecker.this.progressDialog.isShowing()) {
                    UpdateChecker.this.progressDialog.dismiss();
                }
                if (showProgress) {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void a(String msg) {
                instance.a((c.a) null);
                if (UpdateChecker.this.progressDialog != null && UpdateChecker.this.progressDialog.isShowing()) {
                    UpdateChecker.this.progressDialog.dismiss();
                }
                if (showProgress) {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public boolean a() {
                return true;
            }

            @Override
            public void a(d updateInfo) {
            }

            @Override
            public void b(d updateInfo) {
                instance.a((c.a) null);
                if (UpdateChecker.this.progressDialog != null && UpdateChecker.this.progressDialog.isShowing()) {
                    UpdateChecker.this.progressDialog.dismiss();
                }
                if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                    DialogFactory.showUpdateFoundDialog(context, updateInfo);
                }
            }
        });
        instance.a(showProgress);
        if(showProgress) {
            this.progressDialog = DialogFactory.showCheckUpdateDialog(context);
        }
    }
}
