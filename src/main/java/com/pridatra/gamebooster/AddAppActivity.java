/*
 * Shows installed apps in a list where the user can switch each one on or off in AppManager's
 * selection. LoadAppsTask fetches the apps off the main thread behind a loading dialog and then
 * refills appList. A tap on an item's add area flips that item's checked flag, swaps its switch
 * icon and adds or removes its package name with AppManager. Each toggle sets RESULT_OK so the
 * caller can see that the selection may have changed.
 */
package com.pridatra.gamebooster;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pridatra.gamebooster.adapter.ListAppAdapter;
import com.pridatra.gamebooster.helper.AppManager;
import com.pridatra.gamebooster.model.SelectableApp;
import com.pridatra.gamebooster.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class AddAppActivity extends Activity
{
	private static final String         TAG = "AddAppActivity";
	private              RecyclerView   recyclerView;
	private              ListAppAdapter adapter;
	private              LoadingDialog  loadingDialog;
	/**
	 * The same list object is passed to the adapter and later cleared and refilled in place, never
	 * reassigned.
	 */
	private              List<SelectableApp> appList = new ArrayList<>();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_app_activity);
		setupViews();
	}

	private void setupViews()
	{
		recyclerView = findViewById(R.id.recycler_view);
		adapter = new ListAppAdapter(appList);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(adapter);
		// The header is a blank View used only as a spacer, full width and header_view_height
		// tall.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.header_view_height));
		View headerView = new View(this);
		headerView.setLayoutParams(params);
		adapter.setHeaderView(headerView);
		adapter.setOnItemChildClickListener((adapter1, view, position) ->
		{
			if(view.getId() == R.id.layout_add_root)
			{
				ImageView imageViewAdd = view.findViewById(R.id.img_add);
				SelectableApp appItem = appList.get(position);
				appItem.checked = !appItem.checked;
				if(appItem.checked)
				{
					imageViewAdd.setImageResource(R.mipmap.switch_on);
					AppManager.getInstance().addApp(appItem.appInfo.packageName);
				}
				else
				{
					imageViewAdd.setImageResource(R.mipmap.switch_off);
					AppManager.getInstance().removeApp(appItem.appInfo.packageName);
				}
				// This is set on every toggle, even when a second tap undoes the first.
				setResult(RESULT_OK);
			}
		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		// The dialog must exist before the task starts, because onPreExecute shows it.
		loadingDialog = new LoadingDialog(this, getString(R.string.loading1));
		new LoadAppsTask().execute();
	}


	class LoadAppsTask extends AsyncTask<Void, Void, List<SelectableApp>>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			loadingDialog.show();
		}

		@Nullable
		@Override
		protected List<SelectableApp> doInBackground(Void... voids)
		{
			try
			{
				return AppManager.getInstance().loadApps();
			}
			catch(Exception e)
			{
				// Any failure while loading becomes null, which onPostExecute treats as nothing to
				// show.
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<SelectableApp> appInfoList)
		{
			super.onPostExecute(appInfoList);
			// On null the list keeps its current contents, which start empty, while the dialog is
			// still dismissed below.
			if(appInfoList != null)
			{
				appList.clear();
				appList.addAll(appInfoList);
				adapter.setNewData(appList);
			}
			loadingDialog.dismiss();
		}
	}
}
