/*
 * Shows installed apps as grid cells built from item_installed_app, each with the app's icon and
 * name. BaseQuickAdapter calls convert once per row, and convert passes the work to bindAppItem.
 */
package com.pridatra.gamebooster.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pridatra.gamebooster.R;
import com.pridatra.gamebooster.model.AppInfo;

import java.util.List;

public class GridAppAdapter extends BaseQuickAdapter<AppInfo, BaseViewHolder> {

    public GridAppAdapter(@Nullable List<AppInfo> data) {
        super(R.layout.item_installed_app, data);
    }

    @Override
    protected View getItemView(int layoutResId, ViewGroup parent) {
        return super.getItemView(layoutResId, parent);
    }

    /**
     * The tap is registered as a child click on layout_root_app, so it reaches the adapter's
     * item-child-click listener rather than its plain item-click listener.
     */
    protected void bindAppItem(BaseViewHolder helper, AppInfo item) {
        helper.setImageDrawable(R.id.image_icon, item.icon);
        helper.setText(R.id.text_app_name, item.name);
        helper.addOnClickListener(R.id.layout_root_app);
    }


    @Override
    protected void convert(BaseViewHolder helper, AppInfo item) {
        bindAppItem(helper, item);
    }
}
