package com.pridatra.gamebooster;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.pridatra.gamebooster.helper.AnalyticsEvents;

public class LicenseCheckerActivity extends AppCompatActivity
{
	private static final String TAG = "LicenseCheckerActivity";
	private LicenseCheckerCallback callback;
	public boolean licensed;
	private LicenseChecker checker;
	/**
	 * This Handler is created with the activity on the main thread, so postDialog can run
	 * showDialog there whatever thread the callback arrives on.
	 */
	private Handler handler = new Handler();
	private static final String PUBLIC_KEY = "YOUR_BASE64_LICENSE_PUBLIC_KEY";
	private static final byte[] SALT =
	{
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		this.callback = new LicenseCallback();
		this.checker = new LicenseChecker(this, new ServerManagedPolicy(this, new AESObfuscator(SALT, getPackageName(), deviceId)), PUBLIC_KEY);
		checkLicense();
	}

	private void checkLicense()
	{
		checker.checkAccess(this.callback);
	}

	protected Dialog onCreateDialog(int id)
	{
		final boolean retry = id == 1;
		// The dialog is not cancelable, so the only way to close it is one of its two buttons.
		return new AlertDialog.Builder(this).setTitle(R.string.unlicensed_dialog_title).setMessage(retry ? R.string.unlicensed_dialog_retry_body : R.string.unlicensed_dialog_body).setPositiveButton(retry ? R.string.retry_button : R.string.restore_access_button, new DialogInterface.OnClickListener()
		{
			// The flag is copied into the listener so the click handler knows which variant of the
			// dialog it belongs to.
			boolean retryMode = retry;

			public void onClick(DialogInterface dialog, int which)
			{
				if(this.retryMode)
				{
					checkLicense();
				}
				else
				{
					checker.followLastLicensingUrl(LicenseCheckerActivity.this);
					finish();
				}

			}
		}).setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				finish();
			}
		}).setCancelable(false).create();
	}

	protected void onDestroy()
	{
		super.onDestroy();
		// The checker is released here, after the activity's own teardown.
		checker.onDestroy();
	}

	private void postDialog(boolean retry)
	{
		this.handler.post(new Runnable()
		{
			public void run()
			{
				showDialog(retry ? 1 : 0);
			}
		});
	}

	private class LicenseCallback implements LicenseCheckerCallback
	{
		private LicenseCallback()
		{
		}

		@Override
		public void allow(int reason)
		{
			licensed = true;
			// The analytics event is skipped when the activity is already finishing.
			if(!isFinishing())
			{
				AnalyticsEvents.reportLicenseOk();
			}
		}

		@Override
		public void dontAllow(int reason)
		{
			licensed = false;
			if(!isFinishing())
			{
				// A denial with reason 256 shows no dialog. Reason 291 shows the retry variant,
				// and any other reason shows the restore-access variant.
				if(reason != 256)
				{
					postDialog(reason == 291);
				}
			}
		}

		@Override
		public void applicationError(int errorCode)
		{
			licensed = false;
			if(!isFinishing())
			{
				// An application error always shows the restore-access variant, never the retry
				// one.
				postDialog(false);
			}
		}
	}
}
