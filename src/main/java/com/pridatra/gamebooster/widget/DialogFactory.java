/*
 * Builds and shows the app's three modal dialogs: a title-less progress dialog while an update
 * check runs, a dialog describing an available update, and a five-star rating prompt. Each static
 * show method constructs its dialog and calls show(). Only the update-check method returns the
 * dialog, so the caller can close it when the check ends. None of the dialogs close on an outside
 * touch. The rating and update-found dialogs also ignore the back key, so they leave the screen
 * only through their own buttons. The update-found dialog reads package size and download state
 * from the UpdateResultSender singleton and reports a decline back through it.
 */
package com.pridatra.gamebooster.widget;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.melsavio.appupdate.NewUpdateDetectedActivity;
import com.melsavio.appupdate.UpdateInfo;
import com.melsavio.appupdate.UpdateResultSender;
import com.melsavio.util.FormatUtils;
import com.pridatra.gamebooster.R;

import java.io.File;

public class DialogFactory {

    /**
     * Returns the shown dialog because no code in CheckUpdateDialog dismisses it; the caller keeps
     * this reference to dismiss it once the check finishes, though the back key can still cancel
     * it.
     */
    public static Dialog showCheckUpdateDialog(Context context) {
        Dialog dialog = new CheckUpdateDialog(context);
        dialog.show();
        return dialog;
    }

    /**
     * Nothing is returned because the dialog reports the user's choice itself, either by sending a
     * decline through UpdateResultSender or by opening the update link.
     */
    public static void showUpdateFoundDialog(Context context, UpdateInfo updateInfo) {
        Dialog dialog = new UpdateFoundDialog(context, updateInfo);
        dialog.show();
    }

    /**
     * otherStarListener is called for one to four stars and for the not-now button,
     * fiveStarListener only for a five-star tap; either may be null.
     */
    public static void showRatingDialog(Context context, View.OnClickListener otherStarListener, View.OnClickListener fiveStarListener) {
        Dialog ratingDialog = new RatingDialog(context, otherStarListener, fiveStarListener);
        ratingDialog.show();
    }

    /**
     * Rating prompt where a tap on star N turns stars 1 to N yellow, calls exactly one listener
     * and closes the dialog 600 ms later.
     */
    static class RatingDialog extends Dialog{
        private View.OnClickListener otherStarListener;
        private View.OnClickListener fiveStarListener;
        private TextView star1;
        private TextView star2;
        private TextView star3;
        private TextView star4;
        private TextView star5;
        public RatingDialog(@NonNull Context context,View.OnClickListener otherStarListener,View.OnClickListener fiveStarListener) {
            super(context);
            this.otherStarListener = otherStarListener;
            this.fiveStarListener = fiveStarListener;
            // requestWindowFeature has to run before setContentView, because the framework throws
            // if a feature is requested after content is added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_evaluate_layout);
            setCanceledOnTouchOutside(false);
            // All five stars share onStarClick, which tells them apart by view id.
            star1 = findViewById(R.id.star1);
            star1.setOnClickListener((v) -> {
                onStarClick(v);
            });
            star2 = findViewById(R.id.star2);
            star2.setOnClickListener((v) -> {
                onStarClick(v);
            });
            star3 = findViewById(R.id.star3);
            star3.setOnClickListener((v) -> {
                onStarClick(v);
            });
            star4 = findViewById(R.id.star4);
            star4.setOnClickListener((v) -> {
                onStarClick(v);
            });
            star5 = findViewById(R.id.star5);
            star5.setOnClickListener((v) -> {
                onStarClick(v);
            });
            // Not now counts as a non-five-star answer: it passes the button view to
            // otherStarListener and closes at once, without the delay used for stars.
            findViewById(R.id.notnow_btn).setOnClickListener(v -> {
                if (otherStarListener != null)otherStarListener.onClick(v);
                dismiss();
            });
        }
        public void onStarClick(View view){
            boolean isFiveStars = false;
            // Stars are only ever set yellow here, never reset; for example, tapping star3 fills
            // star1 to star3 and leaves isFiveStars false.
            switch (view.getId()){
                case  R.id.star1:
                    star1.setBackgroundResource(R.drawable.ic_star_y);
                    break;
                case  R.id.star2:
                    star1.setBackgroundResource(R.drawable.ic_star_y);
                    star2.setBackgroundResource(R.drawable.ic_star_y);
                    break;
                case  R.id.star3:
                    star1.setBackgroundResource(R.drawable.ic_star_y);
                    star2.setBackgroundResource(R.drawable.ic_star_y);
                    star3.setBackgroundResource(R.drawable.ic_star_y);
                    break;
                case  R.id.star4:
                    star1.setBackgroundResource(R.drawable.ic_star_y);
                    star2.setBackgroundResource(R.drawable.ic_star_y);
                    star3.setBackgroundResource(R.drawable.ic_star_y);
                    star4.setBackgroundResource(R.drawable.ic_star_y);
                    break;
                case R.id.star5:
                    star1.setBackgroundResource(R.drawable.ic_star_y);
                    star2.setBackgroundResource(R.drawable.ic_star_y);
                    star3.setBackgroundResource(R.drawable.ic_star_y);
                    star4.setBackgroundResource(R.drawable.ic_star_y);
                    star5.setBackgroundResource(R.drawable.ic_star_y);
                    isFiveStars = true;
                    break;
                // An unknown id fills no star but still reaches otherStarListener below.
                default:
                    break;
            }
            if(isFiveStars){
                if(fiveStarListener != null){
                    fiveStarListener.onClick(view);
                }
            }else if(otherStarListener != null){
                otherStarListener.onClick(view);
            }
            // The listener has already run; dismissal is posted 600 ms later on the tapped view,
            // so the filled stars stay visible for a moment.
            view.postDelayed(()->{
                dismiss();
            },600);
        }
        /**
         * Swallowing the back key means the prompt closes only through a star or the not-now
         * button.
         */
        @Override
        public void onBackPressed() {
        }
    }

    /**
     * Title-less progress dialog with no buttons wired in code; outside touches do not close it
     * but back does.
     */
    static class CheckUpdateDialog extends Dialog {
        public CheckUpdateDialog(@NonNull Context context) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_check_update);
            setCanceledOnTouchOutside(false);
            getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
        }
    }


    /**
     * Shows the version, size and release notes of an available update. initViews runs before
     * showUpdateInfo because showUpdateInfo writes into the views that initViews looks up.
     */
    static class UpdateFoundDialog extends Dialog implements View.OnClickListener {

        /**
         * Modes chosen in initViews from updateInfo.updateType.
         */
        static final int TYPE_NORMAL = 1;
        static final int TYPE_DELTA = 2;
        static final int TYPE_FORCE = 3;
        private TextView latestVersionView;
        private TextView packageSizeView;
        private TextView updateContentView;
        /**
         * This is the code passed to UpdateResultSender.send when the user declines.
         */
        private int resultCode = UpdateResultSender.RESULT_DECLINED;
        /**
         * Both flags are set by showUpdateInfo and forwarded in the decline bundle, describing
         * which package was offered and whether its file is already on disk.
         */
        private boolean isDeltaUpdate = false;
        private boolean isFileDownloaded = false;

        public UpdateFoundDialog(@NonNull Context context, UpdateInfo updateInfo) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_update_found);
            setCanceledOnTouchOutside(false);
            getWindow().setBackgroundDrawableResource(R.drawable.dialog_new_bg);
            initViews(updateInfo);
            showUpdateInfo(context, updateInfo);
        }

        private void showUpdateInfo(Context context, UpdateInfo updateInfo) {
            latestVersionView.setText(context.getString(
                    R.string.latest_version, updateInfo.versionName));
            // canUseDelta decides both which size is shown and which file is checked; when it
            // returns true, deltaPackage.size is formatted instead of fullPackage.size.
            isDeltaUpdate = UpdateResultSender.getInstance(context).canUseDelta(updateInfo);
            long packageSize = isDeltaUpdate ?
                    updateInfo.deltaPackage.size : updateInfo.fullPackage.size;

            File file = UpdateResultSender.getInstance(context).getDownloadFile(
                    context, updateInfo, isDeltaUpdate);
            String sizeStr = FormatUtils.formatSize(packageSize);
            // Release notes are parsed as HTML, and the scrolling movement method lets long notes
            // scroll inside the TextView.
            updateContentView.setText(Html.fromHtml(updateInfo.updateContent));
            updateContentView.setMovementMethod(ScrollingMovementMethod.getInstance());
            // When the chosen file is already downloaded, a note is appended to the size text and
            // isFileDownloaded is set for the decline result.
            if (UpdateResultSender.getInstance(context).isDownloaded(
                    updateInfo, isDeltaUpdate, file)) {
                sizeStr = sizeStr + context.getString(
                        R.string.app_update_dlg_tip_file_already_downloaded);
                packageSizeView.setText(context.getString(R.string.package_size, sizeStr));
                isFileDownloaded = true;
            } else {
                packageSizeView.setText(context.getString(R.string.package_size, sizeStr));
            }
        }

        private void initViews(UpdateInfo updateInfo) {
            // Defaults to normal; forced mode renames the decline button to exit, and onClick then
            // ends the process instead of sending a result.
            int mode = TYPE_NORMAL;
            // update type 1 is a forced update
            if (updateInfo.updateType == 1) {
                mode = TYPE_FORCE;
            }
            latestVersionView = findViewById(R.id.latest_version);
            packageSizeView = findViewById(R.id.package_size);
            updateContentView = findViewById(R.id.update_content);
            TextView maybeNextTimeButton = findViewById(R.id.button_maybe_next_time);
            // Both buttons carry the UpdateInfo as their tag so onClick can read it back without a
            // field.
            maybeNextTimeButton.setTag(updateInfo);
            TextView updateNowButton = findViewById(R.id.update_right_now);
            updateNowButton.setTag(updateInfo);
            if (mode == TYPE_FORCE) {
                maybeNextTimeButton.setText(R.string.exit);
            }
            packageSizeView.setVisibility(View.GONE);
            updateNowButton.setText(R.string.google_play_update);

            // Both buttons route to this dialog's onClick, which tells them apart by view id.
            maybeNextTimeButton.setOnClickListener(this);
            updateNowButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A forced update ends the whole process with System.exit(0) and sends nothing; any
            // other update sends RESULT_DECLINED with the two flags and then closes the dialog.
            if (v.getId() == R.id.button_maybe_next_time) {
                UpdateInfo info = (UpdateInfo) v.getTag();
                if (info.updateType == 1) {
                    System.exit(0);
                } else {
                    resultCode = UpdateResultSender.RESULT_DECLINED;
                    Bundle dataBundle = new Bundle();
                    dataBundle.putBoolean(NewUpdateDetectedActivity.EXTRA_FILE_ALREADY_DOWNLOADED,
                            isFileDownloaded);
                    dataBundle.putBoolean(NewUpdateDetectedActivity.EXTRA_IS_DELTA_UPDATE,
                            isDeltaUpdate);
                    UpdateResultSender.getInstance(getContext())
                            .send(resultCode, dataBundle);
                    dismiss();
                }
            } else if (v.getId() == R.id.update_right_now) {
                UpdateInfo info = (UpdateInfo) v.getTag();
                // Opens downloadUrl with ACTION_VIEW in whatever app can handle it; if none can, a
                // toast appears and the dialog stays open. After a successful launch a forced
                // update also keeps the dialog open, so returning without updating lands back on
                // it.
                try {
                    v.getContext().startActivity(new Intent(
                            Intent.ACTION_VIEW, Uri.parse(info.downloadUrl)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), R.string.no_app_to_open_update_link, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (info.updateType != 1) {
                    dismiss();
                }
            }
        }

        /**
         * Back is ignored, so a forced update cannot be skipped and a normal one is declined only
         * through the button that sends the result.
         */
        @Override
        public void onBackPressed() {
        }
    }
}
