/*
 * Shows the user's chosen apps as tiles in a GameLauncherLayout. Tapping a tile launches that app,
 * and tapping the add tile opens AddAppActivity for a result. A long press removes an app, and the
 * list is redrawn from AppManager after each change. onCreate also starts an automatic update
 * check and may show the rating prompt.
 */
package com.pridatra.gamebooster;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.View;

import com.pridatra.gamebooster.helper.AnalyticsEvents;
import com.pridatra.gamebooster.helper.AppHelper;
import com.pridatra.gamebooster.helper.AppManager;
import com.pridatra.gamebooster.helper.PrefKeys;
import com.pridatra.gamebooster.helper.UpdateChecker;
import com.pridatra.gamebooster.model.AddAppInfo;
import com.pridatra.gamebooster.model.AppInfo;
import com.pridatra.gamebooster.widget.DialogFactory;
import com.pridatra.gamebooster.widget.GameLauncherLayout;

public class MainActivity extends LicenseCheckerActivity
{
	private static final int REQUEST_ADD_APP = 1;
	/**
	 * The rating prompt first appears on the third onCreate and stops for good after three
	 * cancels.
	 */
	private static final int PRAISE_FIRST_START = 3;
	private static final int PRAISE_MAX_CANCEL = 3;
	private GameLauncherLayout launcherLayout;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		launcherLayout = (GameLauncherLayout) findViewById(R.id.game_launcher);
		launcherLayout.setOnItemActionListener(new GameLauncherLayout.OnItemActionListener()
		{
			@Override
			public void onItemClick(View v, AppInfo appInfo)
			{
				if(appInfo instanceof AddAppInfo)
				{
					startActivityForResult(new Intent(MainActivity.this, AddAppActivity.class), REQUEST_ADD_APP);
					return;
				}
				Intent launchIntent = getPackageManager().getLaunchIntentForPackage(appInfo.packageName);
				// Packages that have no launch intent are ignored without any notice.
				if(launchIntent != null)
				{
					startActivity(launchIntent);
				}
			}

			@Override
			public void onItemLongClick(View view, AppInfo appInfo)
			{
				// The add tile cannot be removed.
				if(!(appInfo instanceof AddAppInfo))
				{
					AppManager.getInstance().removeApp(appInfo.packageName);
					loadApps();
				}
			}

			@Override
			public void onItemMenuClick(View view, AppInfo appInfo)
			{
				// the home tiles have no menu
			}
		});
		loadApps();
		new UpdateChecker().checkUpdate(this, false);
		showPraiseDialogIfDue();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The list is reloaded only when AddAppActivity returns RESULT_OK.
		if(requestCode == REQUEST_ADD_APP && resultCode == RESULT_OK)
		{
			loadApps();
		}
	}

	private void loadApps()
	{
		launcherLayout.setNewAppList(AppManager.getInstance().getChosenApps());
	}

	// From the third start on, asks for a rating until it is given or refused three times.
	private void showPraiseDialogIfDue()
	{
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The count goes up on every onCreate, recreations included. On the third call the count
		// is 3, which is not below PRAISE_FIRST_START, so the prompt is shown unless it was
		// accepted earlier or cancelled three times.
		int createCount = prefs.getInt(PrefKeys.praiseCreateCount, 0) + 1;
		prefs.edit().putInt(PrefKeys.praiseCreateCount, createCount).apply();
		if(createCount < PRAISE_FIRST_START || prefs.getBoolean(PrefKeys.praiseGuideOk, false)
				|| prefs.getInt(PrefKeys.praiseGuideCancelCount, 0) >= PRAISE_MAX_CANCEL)
		{
			return;
		}
		AnalyticsEvents.reportShowPraise();
		DialogFactory.showRatingDialog(this, v ->
		{
			AnalyticsEvents.reportPraiseCancel();
			// The cancel count is read again at click time, so each cancel adds one to the stored
			// value.
			prefs.edit().putInt(PrefKeys.praiseGuideCancelCount, prefs.getInt(PrefKeys.praiseGuideCancelCount, 0) + 1).apply();
		}, v ->
		{
			AnalyticsEvents.reportPraiseOk();
			// Storing praiseGuideOk stops the prompt from ever appearing again.
			prefs.edit().putBoolean(PrefKeys.praiseGuideOk, true).apply();
			AppHelper.openMarketPage(MainActivity.this);
		});
	}
}
