package com.pridatra.gamebooster.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.melsavio.appupdate.DownloadInfo;
import com.melsavio.appupdate.UpdateInfo;
import com.pridatra.gamebooster.AddAppActivity;
import com.pridatra.gamebooster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogFactoryTest {

    @Test
    public void ratingDialogCallsTheFiveStarListenerOnlyForFiveStars() {
        Activity activity = Robolectric.buildActivity(AddAppActivity.class).setup().get();
        int[] calls = new int[2];
        for (int button : new int[]{R.id.star4, R.id.star5, R.id.notnow_btn}) {
            DialogFactory.showRatingDialog(activity, v -> calls[0]++, v -> calls[1]++);
            ShadowDialog.getLatestDialog().findViewById(button).performClick();
        }
        assertEquals(2, calls[0]);
        assertEquals(1, calls[1]);
    }

    @Test
    public void forcedUpdateDialogShowsTheVersionAndOffersExit() {
        Activity activity = Robolectric.buildActivity(AddAppActivity.class).setup().get();
        UpdateInfo info = new UpdateInfo(2, "2.0", "<b>Faster</b> boost", 1, "market://details?id=x",
                new DownloadInfo("0", 2048, "http://127.0.0.1/app.apk"), null);
        DialogFactory.showUpdateFoundDialog(activity, info);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.latest_version, "2.0"), text(dialog, R.id.latest_version));
        assertEquals("Faster boost", text(dialog, R.id.update_content));
        assertEquals(activity.getString(R.string.exit), text(dialog, R.id.button_maybe_next_time));
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
