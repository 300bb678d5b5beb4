package com.pridatra.gamebooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridatra.gamebooster.helper.AppManager;
import com.pridatra.gamebooster.helper.PrefKeys;

import device.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApps.waitFor(() -> true);
        return activity;
    }

    @Test
    public void unlicensedDialogShowsAndQuitFinishes() {
        MainActivity activity = start();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.licensed);
        assertEquals(activity.getString(R.string.unlicensed_dialog_title), shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApps.waitFor(activity::isFinishing);
    }

    @Test
    public void homeScreenShowsStartsAndRemovesGames() {
        AppLauncher.install("com.example.racer", "Racer");
        AppLauncher.install("com.example.puzzle", "Puzzle");
        AppManager.getInstance().addApp("com.example.racer");
        AppManager.getInstance().addApp("com.example.puzzle");
        MainActivity activity = start();
        ViewGroup grid = (ViewGroup) activity.findViewById(R.id.game_launcher);
        assertEquals("Racer", tileName(grid, 0));
        assertEquals("Puzzle", tileName(grid, 1));
        assertEquals(activity.getString(R.string.add_app), tileName(grid, 2));
        // the grid stands inside its parent's padding: its first tile starts at its own left edge
        assertEquals(0, grid.getChildAt(0).getLeft());

        grid.getChildAt(2).findViewById(R.id.layout_app).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddAppActivity.class.getName(), add.getComponent().getClassName());

        grid.getChildAt(0).findViewById(R.id.layout_app).performClick();
        assertEquals("com.example.racer", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        grid.getChildAt(0).findViewById(R.id.layout_app).performLongClick();
        assertEquals(2, grid.getChildCount());
        assertEquals("Puzzle", tileName(grid, 0));
        assertEquals(1, AppManager.getInstance().getChosenApps().size());

        // a game chosen in AddAppActivity shows once it returns RESULT_OK
        AppManager.getInstance().addApp("com.example.racer");
        shadowOf(activity).receiveResult(add, android.app.Activity.RESULT_OK, null);
        assertEquals("Racer", tileName(grid, 1));
    }

    private static String tileName(ViewGroup grid, int index) {
        return ((TextView) grid.getChildAt(index).findViewById(R.id.text_app_name)).getText().toString();
    }

    @Test
    public void ratingPromptFollowsItsRule() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        start();
        start();
        assertNull(ratingDialog());
        start();
        Dialog rating = ratingDialog();
        rating.findViewById(R.id.notnow_btn).performClick();
        assertEquals(1, prefs.getInt(PrefKeys.praiseGuideCancelCount, 0));

        prefs.edit().putInt(PrefKeys.praiseGuideCancelCount, 3).apply();
        ShadowDialog.reset();
        start();
        assertNull(ratingDialog());

        prefs.edit().putInt(PrefKeys.praiseGuideCancelCount, 2).apply();
        MainActivity activity = start();
        ratingDialog().findViewById(R.id.star5).performClick();
        assertTrue(prefs.getBoolean(PrefKeys.praiseGuideOk, false));
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        ShadowDialog.reset();
        start();
        assertNull(ratingDialog());
        assertEquals(6, prefs.getInt(PrefKeys.praiseCreateCount, 0));
    }

    private static Dialog ratingDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.star5) != null) {
                return dialog;
            }
        }
        return null;
    }
}
