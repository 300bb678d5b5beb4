/*
 * Sets left and right insets for items in a GridLayoutManager so the spare width of each grid row
 * is shared evenly. A fixed slack per column, worked out once from the screen width, is split
 * across up to four columns. Each item's left inset grows in thirds of the slack by column, and
 * its right inset takes the remainder.
 */
package com.pridatra.gamebooster.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pridatra.gamebooster.helper.DisplayUtil;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private static final String TAG = "SpacesItemDecoration";

    /**
     * 1 when a header sits at adapter position 0; it is subtracted so the first data item lands in
     * column 0.
     */
    private int headerOffset;
    private int columnWidth = 0;

    public SpacesItemDecoration(Context context, boolean showHeader) {
        this.headerOffset = showHeader ? 1 : 0;
        // Screen width minus 20dp side margins, split four ways, minus a 60dp item width. Example:
        // if 20dp is 60px and 60dp is 180px on a 1080px screen, (1080 - 120) / 4 - 180 = 60.
        columnWidth = (DisplayUtil.getScreenWidth(context) - DisplayUtil.dpToPx(context, 20.0F) * 2) / 4 - DisplayUtil.dpToPx(context, 60.0F);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getLayoutManager() instanceof GridLayoutManager) {

            int columnCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            int itemPosition = ((parent.getChildAdapterPosition(view)) - headerOffset);

            // skip invalid item.
            if (itemPosition < 0) {
                return;
            }
            // skip the last item.
            if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                // This check uses the raw adapter position, so it matches the adapter's final item
                // whether or not a header is present.
                return;
            }


            // Example with 4 spans and one header: adapter position 6 becomes item 5, which is
            // column 1.
            int column = itemPosition % columnCount;

            // With a slack of 60 the left insets run 0, 20, 40, 60 and the right insets 60, 40,
            // 20, 0, so every item gets 60 in total.
            if (column == 0) {
                //左边没有间隙
                outRect.left = 0;
            } else if (column == 1) {
                // 偏移 1/3
                outRect.left = columnWidth / 3;
            } else if (column == 2) {
                // 偏移 2/3
                outRect.left = columnWidth * 2 / 3;
            } else if (column == 3) {
                // 偏移 1 一格
                outRect.left = columnWidth;
            }

            //差值设置为右边的
            outRect.right = columnWidth - outRect.left;
        }
    }

}
