/*
 * Wraps a non-cancelable styled Dialog that shows a message beside a CircularView spinner. The
 * constructor inflates the view and builds the dialog. show starts the spinner after showing the
 * dialog, and dismiss stops it before closing, so the spinner runs only while the dialog is
 * visible.
 */
package com.pridatra.gamebooster.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridatra.gamebooster.R;

public class LoadingDialog {

    Dialog dialog;
    CircularView progressView;

    public LoadingDialog(Context context,String str) {
        // Inflated without a parent; only the dialog_view layout inside it becomes the dialog
        // content.
        View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog_view, null);
        LinearLayout layout = view.findViewById(R.id.dialog_view); //得到加载view
        progressView = view.findViewById(R.id.circularring);
        TextView tipTextView = view.findViewById(R.id.loading_text);
        tipTextView.setText(str);
        // 创建自定义样式 dialog
        dialog = new Dialog(context, R.style.loading_app_dialog);
        dialog.setCancelable(false);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public void setCancelable(boolean flag){
        dialog.setCancelable(flag);
    }

    public void show(){
        dialog.show();
        progressView.start();
    }

    public void dismiss(){
        // Calling this while the dialog is not showing does nothing, and any exception thrown
        // while stopping or dismissing is caught and ignored.
        try {
            if(dialog != null && dialog.isShowing()){
                progressView.stop();
                dialog.dismiss();
            }
        }catch (Exception ignored){
        }

    }

}
