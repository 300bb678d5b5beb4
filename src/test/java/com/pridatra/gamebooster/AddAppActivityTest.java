package com.pridatra.gamebooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pridatra.gamebooster.helper.AppManager;

import device.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AddAppActivityTest {

    @Test
    public void switchingRowsAddsAndRemovesGames() {
        AppLauncher.install("com.example.racer", "Racer");
        AppLauncher.install("com.example.puzzle", "Puzzle");
        AddAppActivity activity = Robolectric.buildActivity(AddAppActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        TestApps.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the header, then one row an app, this app left out
        TextView first = list.getChildAt(1).findViewById(R.id.text_app_name);
        assertEquals("Puzzle", first.getText().toString());
        list.getChildAt(1).findViewById(R.id.layout_add_root).performClick();
        assertEquals("com.example.puzzle", AppManager.getInstance().getChosenApps().get(0).packageName);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());

        list.getChildAt(1).findViewById(R.id.layout_add_root).performClick();
        assertTrue(AppManager.getInstance().getChosenApps().isEmpty());
    }
}
