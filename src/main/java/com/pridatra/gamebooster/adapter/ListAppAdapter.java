/*
 * Shows selectable apps as toggle rows built from item_add_app: the wrapped app's icon and name,
 * plus a switch image that follows checked. convert passes each row to bindAddItem, which also
 * picks that row's divider lines from its adapter position.
 */
package com.pridatra.gamebooster.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pridatra.gamebooster.R;
import com.pridatra.gamebooster.model.SelectableApp;

import java.util.List;

public class ListAppAdapter extends BaseQuickAdapter<SelectableApp, BaseViewHolder> {

    public ListAppAdapter(@Nullable List<SelectableApp> data) {
        super(R.layout.item_add_app, data);
    }

    @Override
    protected View getItemView(int layoutResId, ViewGroup parent) {
        return super.getItemView(layoutResId, parent);
    }

    protected void bindAddItem(BaseViewHolder helper, SelectableApp item) {
        helper.setVisible(R.id.layout_content, true);
        helper.setImageDrawable(R.id.image_icon, item.appInfo.icon);
        helper.setText(R.id.text_app_name, item.appInfo.name);
        helper.addOnClickListener(R.id.layout_add_root);
        // The image is read from checked only when the row is bound, so a change to checked shows
        // only after the row is rebound.
        helper.setImageResource(R.id.img_add, item.checked ? R.mipmap.switch_on : R.mipmap.switch_off);

        // Adapter positions include header views, so the last data row is at mData.size() - 1 plus
        // the header count; for example, 5 apps and one header give position 5. With a single row
        // and no header this branch wins over the position-0 branch.
        if (helper.getAdapterPosition() == (mData.size() - 1 + getHeaderLayoutCount())) {
            helper.setVisible(R.id.view_line_full, true);
            helper.setVisible(R.id.view_line_short, false);
            helper.setVisible(R.id.top_view_line_full, false);
        } else if (helper.getAdapterPosition() == 0) {
            helper.setVisible(R.id.view_line_full, false);
            helper.setVisible(R.id.view_line_short, true);
            helper.setVisible(R.id.top_view_line_full, true);
        } else {
            helper.setVisible(R.id.view_line_full, false);
            helper.setVisible(R.id.view_line_short, true);
            helper.setVisible(R.id.top_view_line_full, false);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, SelectableApp item) {
        bindAddItem(helper, item);
    }

}
