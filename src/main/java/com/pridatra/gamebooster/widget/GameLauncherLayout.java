/*
 * Lays out app shortcuts as a grid of equally sized tiles with a set column count, always ending
 * with an add tile. setNewAppList copies the given list, moves any AddAppInfo entries out and
 * appends a fresh one, then inflates one item view per entry and requests layout. onMeasure sizes
 * the grid from the first child's measured size. onLayout places each child by its index into rows
 * and columns, spreading the columns across the available width. Taps and long presses on a tile
 * go to a single OnItemActionListener together with the tile's AppInfo.
 */
package com.pridatra.gamebooster.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AndroidRuntimeException;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridatra.gamebooster.R;
import com.pridatra.gamebooster.model.AddAppInfo;
import com.pridatra.gamebooster.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 典型的游戏导航布局
 *
 */
public class GameLauncherLayout extends FrameLayout {

    private static final String TAG = "GameLauncherLayout";
    /**
     * 每一列的数量
     **/
    private int columnCount = 4;
    /**
     * With a wrap-content height, the grid reserves at least this many rows even when fewer items
     * exist.
     */
    private int minRows = 2; /**最小行数量**/
    /**
     * 上下间距 单位像素
     **/
    private int rowSpacePX = 10;
    /**
     * 左右间距 单位像素
     **/
    private int columnSpacePX = 10;
    /**
     * Item 的宽高
     **/
    private int childWidth;
    /**
     * Both are copied from the first child in onMeasure and stand for every tile; the shake
     * animation also pivots on their centre.
     */
    private int childHeight;

    /**
     * Private copy of the caller's list; after setNewAppList its last element is an AddAppInfo.
     */
    private List<AppInfo> appList = new ArrayList<>();

    /**
     * Callbacks receive the tile's layout_app view and the AppInfo bound to that tile.
     */
    public interface OnItemActionListener {
        void onItemClick(View v, AppInfo appInfo);

        void onItemLongClick(View view, AppInfo appInfo);

        void onItemMenuClick(View view, AppInfo appInfo);
    }

    private OnItemActionListener listener;

    public void setOnItemActionListener(OnItemActionListener l) {
        this.listener = l;
    }

    /**
     * A null list throws, while an empty list still yields a single add tile; all children are
     * rebuilt on every call.
     */
    public void setNewAppList(List<AppInfo> list) {
        if (list == null) {
            throw new AndroidRuntimeException("The data list is null");
        }
        appList.clear();
        appList.addAll(list);
        ensureAddButton();
        refreshViews();
    }

    private void refreshViews() {
        // The in-layout add and remove calls skip per-view layout requests, so the one
        // requestLayout at the end covers the whole rebuild.
        removeAllViewsInLayout();
        for (int i = 0; i < appList.size(); i++) {
            addAppView(appList.get(i));
        }
        requestLayout();
    }

    public void requestFirstFocus() {
        // 将焦点给第一个 item (如果存在)
        if (getChildAt(0) != null) {
            // Focus goes to the inner layout_app view because that is the view carrying the click
            // listeners.
            getChildAt(0).findViewById(R.id.layout_app).requestFocus();
        }
    }


    /**
     * Moves the add entry to the end, so [A, Add, B] becomes [A, B, Add]. Matches are collected
     * first so that the list is not changed while it is being iterated.
     */
    private void ensureAddButton(){
        List<AppInfo> list = new ArrayList<>(appList.size());
        for (int i = 0; i < appList.size(); i++) {
            if(appList.get(i) instanceof AddAppInfo){
                list.add(appList.get(i));
            }
        }
        appList.removeAll(list);
        appList.add(new AddAppInfo());
    }



    /**
     * A non-positive count throws, which also keeps the divisions by columnCount in measure and
     * layout from dividing by zero.
     */
    public void setColumnCount(int count) {
        if (count <= 0) {
            throw new RuntimeException("setColumnCount must be > 0");
        }
        if (count != columnCount) {
            columnCount = count;
            requestLayout();
        }
    }

    // 单位PX
    public void setRowSpacePX(int spacePX) {
        // The new spacing is used at the next measure and layout pass.
        rowSpacePX = spacePX;
    }

    /**
     * Rocks the view between -2 and 2 degrees around the tile centre, 110 ms each way, reversing
     * until called with doIt false; the flag sets which way the first swing goes.
     */
    private void startShakeAnimation(View view, boolean doIt, boolean isRotateLeftFirst) {
        if (doIt) {
            RotateAnimation animation;
            if (isRotateLeftFirst) {
                animation = new RotateAnimation(-2, 2, childWidth / 2, childHeight / 2);
            } else {
                animation = new RotateAnimation(2, -2, childWidth / 2, childHeight / 2); // 中心旋转
            }
            animation.setDuration(110);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setInterpolator(new LinearInterpolator());
            view.startAnimation(animation);
        } else {
            view.clearAnimation();
        }
    }

    /**
     * A null entry is logged and skipped, so the child count can be lower than the list size.
     */
    private void addAppView(final AppInfo appInfo) {
        if (appInfo == null) {
            Log.w(TAG, "We can not bind the null AppInfo to View!");
            return;
        }

        // The item is inflated with a null parent, so its root layout params are dropped and
        // replaced by the wrap-content params set below.
        View child = inflate(getContext(), R.layout.item_installed_app, null);
        View appLayout = child.findViewById(R.id.layout_app);
        appLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, appInfo);
                }
            }
        });
        appLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(v, appInfo);
                }
                // Returning true consumes the long press, so a normal click does not fire after
                // it.
                return true;
            }
        });
        ((TextView) child.findViewById(R.id.text_app_name)).setText(appInfo.name);
        ((ImageView) child.findViewById(R.id.image_icon)).setImageDrawable(appInfo.icon);
        // The tag holds the ad flag, not the AppInfo; the listeners reach the AppInfo through the
        // closure instead.
        child.setTag(appInfo.isAd);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Each child is appended at the end, so child index follows list order, which onLayout's
        // grid math depends on.
        addViewInLayout(child, getChildCount(), lp);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no children there is no tile to size from, so the default FrameLayout measure
        // applies.
        if (getChildCount() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Measuring the first child with zero specs, which are UNSPECIFIED, gives its natural
        // size; that size is then used for every tile.
        measureChild(getChildAt(0), 0, 0);
        childWidth = getChildAt(0).getMeasuredWidth();
        childHeight = getChildAt(0).getMeasuredHeight();

        if (heightMode == MeasureSpec.EXACTLY) {
            //Params height is MATCH_PARENT Or fill it.
            if (widthMode == MeasureSpec.EXACTLY) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                // Example: 4 columns of 150 px tiles with 10 px gaps give 150*4 + 10*3 = 630 px.
                int columnWidth = childWidth * columnCount + columnSpacePX * (columnCount - 1);
                super.onMeasure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
                        heightMeasureSpec);
            }
        } else {
            //Layout params height is WRAP_CONTENT
            int rowNum = Math.max((getChildCount() - 1) / columnCount + 1, minRows);
            // Rows are the rounded-up quotient of children by columns, floored at minRows: 9
            // children in 4 columns give (9-1)/4+1 = 3 rows, while 3 children give 1, raised to 2.
            // Three rows of 100 px tiles with 10 px spacing need 100*3 + 10*2 = 320 px.
            int specHeight = childHeight * rowNum + rowSpacePX * (rowNum - 1);

            if (widthMode == MeasureSpec.EXACTLY) {
                super.onMeasure(widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(specHeight, MeasureSpec.EXACTLY));
            } else {
                int columnWidth = childWidth * columnCount + columnSpacePX * (columnCount - 1);
                super.onMeasure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(specHeight, MeasureSpec.EXACTLY));
            }

        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Usable width excludes start and end padding, and every cell uses the first tile's
        // measured size.
        int widthSize = right - left - getPaddingStart() - getPaddingEnd();
        for (int i = 0; i < getChildCount(); i++) {
            int measuredItemWidth = getChildAt(0).getMeasuredWidth();
            int measuredHeight = getChildAt(0).getMeasuredHeight();
            View child = getChildAt(i);


            // Columns are spread so the first tile sits at the start padding and the last reaches
            // the end: 600 px of width, 150 px tiles and 4 columns give (600-150)/3 = 150 px
            // between column starts. A single column skips the division.
            int columnInterval = columnCount == 1 ? widthSize :
                    (widthSize - measuredItemWidth) / (columnCount - 1);
            int rowIndex = i / columnCount;
            int columnIndex = i % columnCount;
            // Row 0 sits at the top; each later row adds one rowSpacePX per row above it, so with
            // 100 px tiles and 10 px spacing row 2 starts at 2*100 + 2*10 = 220 px.
            if (rowIndex == 0) {
                int startX = getPaddingStart() + columnIndex * columnInterval;
                int startY = rowIndex * measuredHeight;
                child.layout(
                        startX,
                        startY,
                        startX + measuredItemWidth,
                        startY + measuredHeight
                );
            } else {
                int startX = getPaddingStart() + columnIndex * columnInterval;
                int startY = rowIndex * measuredHeight + rowIndex * rowSpacePX;
                child.layout(
                        startX,
                        startY,
                        startX + measuredItemWidth,
                        startY + measuredHeight
                );
            }
        }
    }

    /**
     * All three constructors call init, so views inflated from XML and views built in code are set
     * up the same way.
     */
    public GameLauncherLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public GameLauncherLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public GameLauncherLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }


    private void init() {
        //do nothing
    }

}
