/*
 * The application class keeps itself in a static field for code that has no context. It then
 * configures the SDK with the package name as product, the channel from UpdateUtils and the
 * installed version name.
 */
package com.pridatra.gamebooster;

import android.app.Application;
import android.content.pm.PackageManager;

import com.melsavio.core.SdkConfig;
import com.melsavio.core.UpdateUtils;

public class XApp extends Application
{
	private static XApp instance;

	public static XApp getInstance()
	{
		return instance;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
		String versionName = null;
		try
		{
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			// the running package is always installed
		}
		SdkConfig.builder(this)
				.setProductId(getPackageName())
				.setChannelId(UpdateUtils.getChannel(this))
				.setVersionName(versionName)
				.build();
	}
}
