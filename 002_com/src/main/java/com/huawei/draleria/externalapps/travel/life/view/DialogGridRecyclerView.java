/*
 * Shows a grid of filter options where title entries span a full row and ordinary options take one
 * column each. showOptions copies the list into the options field and adds the bottom-spacing
 * decoration once. It then builds a GridLayoutManager whose span lookup reads options and whose
 * vertical scrolling reads the scrollable flag, and finally hands the list to the adapter. Start,
 * end and last-click positions live in the adapter; this view only range-checks them and forwards
 * them. Only showOptions installs the span-aware layout manager, so it must run before
 * updateOptions.
 */
package com.huawei.draleria.externalapps.travel.life.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.R;
import com.huawei.draleria.client.view.OnRecyclerViewItemClickListener;
import com.huawei.draleria.common.carfocus.baseview.BaseGridRecyclerView;
import com.huawei.draleria.externalapps.travel.life.model.bean.FilterOption;
import com.huawei.draleria.externalapps.travel.life.model.bean.FilterOptionTitle;
import com.huawei.draleria.externalapps.travel.life.view.adapter.DialogGridRecyclerAdapter;

import app.travel.TravelUtils;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 酒店筛选框
 *
 */
public class DialogGridRecyclerView extends BaseGridRecyclerView {
    /**
     * Minimum row spacing in pixels. It starts from the dimension resource and is overridden by
     * the styled attribute when attributes are given; setLineSpace never goes below it.
     */
    private int minLineSpace = 0;

    private int lineSpace = 0;

    private DialogGridRecyclerAdapter adapter;

    /**
     * Read by the layout manager's canScrollVertically each time, so setCanScroll takes effect
     * without rebuilding the layout.
     */
    private boolean scrollable = true;

    /**
     * The span lookup indexes into this list on every call, so its contents must match the
     * adapter's items position for position.
     */
    private ArrayList<FilterOption> options = new ArrayList<>(0);

    /**
     * Each addItemDecoration call adds another decoration, and RecyclerView sums their offsets.
     * Without this guard, each showOptions would stack extra bottom spacing.
     */
    private boolean spacingDecorationAdded = false;

    public DialogGridRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public DialogGridRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes are read before the adapter is created. No layout manager is set here; that waits
     * for showOptions.
     */
    public DialogGridRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        initAdapter();
    }

    /**
     * Adds bottom space only under single-span items. Ordinary options get the spacing dimension
     * below them, while full-width title rows get none. Items without grid layout params keep the
     * zero offsets from the base call.
     */
    private void addSpacingDecoration() {
        int horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.dialog_grid_recycler_view_horizontal_spacing);
        addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                    @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (!(view.getLayoutParams() instanceof GridLayoutManager.LayoutParams)) {
                    return;
                }
                outRect.bottom = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanSize() == 1
                        ? horizontalSpacing
                        : 0;
            }
        });
    }

    static boolean canScroll(DialogGridRecyclerView dialog) {
        return dialog.scrollable;
    }

    static ArrayList getOptions(DialogGridRecyclerView dialog) {
        return dialog.options;
    }

    private void initAdapter() {
        adapter = new DialogGridRecyclerAdapter(getContext());
        setAdapter(adapter);
    }

    private void readAttributes(Context context, AttributeSet attributes) {
        if (context == null) {
            DraleRiaLog.warn("DialogGridRecyclerView ", "context is null.");
            return;
        }
        minLineSpace = context.getResources().getDimensionPixelSize(R.dimen.dialog_grid_recycler_view_horizontal_spacing);
        if (attributes != null) {
            TypedArray array = context.obtainStyledAttributes(attributes, R.styleable.GridRecycler);
            // Index 1 of the GridRecycler styleable overrides the resource default; when it is
            // absent, the default is kept.
            minLineSpace = array.getDimensionPixelSize(1, minLineSpace);
            array.recycle();
        }
        lineSpace = minLineSpace;
    }

    /**
     * Builds a new grid manager for the given column count on each call. Example with colCount 4:
     * a FilterOptionTitle at position 0 gets span 4 and fills its row, and the three options after
     * it get span 1 each and share the next row.
     */
    private void setRecycleManager(int colCount) {
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(getContext(), colCount) {
            @Override
            public boolean canScrollVertically() {
                return canScroll(DialogGridRecyclerView.this);
            }
        };
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions outside the options list get span 0 instead of causing an index error.
                if (position < 0 || position >= getOptions(DialogGridRecyclerView.this).size()) {
                    return 0;
                }
                return ((FilterOption) getOptions(DialogGridRecyclerView.this).get(position) instanceof FilterOptionTitle)
                        ? colCount
                        : 1;
            }
        });
        setLayoutManager(mGridLayoutManager);
    }

    /**
     * 刷新界面
     *
     */
    public void refresh() {
        if (adapter == null) {
            DraleRiaLog.warn("DialogGridRecyclerView ", "adapter is null");
            return;
        }
        // Rebinds every item from the adapter's current data, for example after flags on the
        // options were changed.
        adapter.notifyDataSetChanged();
    }

    /**
     * 展示筛选项
     *
     * @param filterOptions 筛选项集合
     * @param context 上下文
     */
    public void showOptions(@NonNull List<FilterOption> filterOptions, Context context) {
        // Null or empty input leaves the previous options and layout untouched; the grid is not
        // cleared.
        if (filterOptions == null || filterOptions.size() == 0 || context == null) {
            DraleRiaLog.warn("DialogGridRecyclerView ", "Null or empty data list, not update recycler.");
            return;
        }
        // GridLayoutManager rejects a span count below 1, so the call stops before the list is
        // touched.
        int colCount = TravelUtils.getColumnCount(context);
        if (colCount <= 0) {
            DraleRiaLog.warn("DialogGridRecyclerView ", "invalid colCount.");
            return;
        }
        // The references are copied into the view's own list, so later changes to the caller's
        // list do not alter the grid.
        options.clear();
        options.addAll(filterOptions);
        if (!spacingDecorationAdded) {
            addSpacingDecoration();
            spacingDecorationAdded = true;
        }
        setRecycleManager(colCount);
        adapter.updateData(options);
    }

    /**
     * 更新筛选项
     *
     * @param filterOptions 筛选项集合
     */
    public void updateOptions(List<FilterOption> filterOptions) {
        // Unlike showOptions, this keeps the existing layout manager and column count. Use it for
        // data changes that keep the same column layout.
        if (filterOptions == null || filterOptions.isEmpty() || adapter == null) {
            DraleRiaLog.warn("DialogGridRecyclerView ", "Null or empty data list, not update recycler.");
            return;
        }
        options.clear();
        options.addAll(filterOptions);
        adapter.updateData(options);
    }

    public int getCurrentLineSpace() {
        return lineSpace;
    }

    /**
     * 获取结束点位的功能
     *
     * @return 结束位置，适配器为空时返回-1
     */
    public int getEndPosition() {
        // All position getters forward to the adapter and return -1 only when no adapter exists.
        if (adapter == null) {
            DraleRiaLog.warn("DialogGridRecyclerView ", "getEndPosition, mGridAdapter is null.");
            return -1;
        }
        return adapter.getSecondPosition();
    }

    /**
     * 获取上次点击坐标
     *
     * @return 上次点击的位置，适配器为空时返回-1
     */
    public int getLastClickPosition() {
        if (adapter == null) {
            DraleRiaLog.warn("DialogGridRecyclerView ", "getLastClickPosition, mGridAdapter is null.");
            return -1;
        }
        return adapter.getType23Position();
    }

    /**
     * 获取上次其他类型点击项的位置
     *
     * @return 其他类型上次点击的位置，适配器为空时返回-1
     */
    public int getLastOtherClickPosition() {
        if (adapter == null) {
            DraleRiaLog.warn("DialogGridRecyclerView ", "getLastOtherClickPosition, mGridAdapter is null.");
            return -1;
        }
        return adapter.getType4Position();
    }

    public int getMaxColCount() {
        if (adapter != null) {
            return adapter.getType4OptionType();
        }
        return 4;
    }

    public int getMinLineSpace() {
        return minLineSpace;
    }

    /**
     * 获取点击项
     *
     * @return 选中项列表
     */
    public List<FilterOption> getSelectedItemList() {
        if (adapter == null) {
            DraleRiaLog.warn("DialogGridRecyclerView ", "getSelectedItemList, mGridAdapter is null.");
            return new ArrayList<>(0);
        }
        return adapter.getActiveOptions();
    }

    /**
     * 获取首位置点位的功能
     *
     * @return 起始位置，适配器为空时返回-1
     */
    public int getStartPosition() {
        if (adapter == null) {
            DraleRiaLog.warn("DialogGridRecyclerView ", "getStartPosition, mGridAdapter is null.");
            return -1;
        }
        return adapter.getFirstPosition();
    }

    public void setCanScroll(boolean canScroll) {
        scrollable = canScroll;
    }

    /**
     * 设置结束点位置的功能
     *
     * @param secondPosition result end pos
     */
    public void setEndPosition(int secondPosition) {
        // The end position must lie in 1..itemCount-1, while setStartPosition accepts
        // 0..itemCount-2. For 10 items, start can be 0 to 8 and end can be 1 to 9. Out-of-range
        // values are ignored with a warning.
        if (adapter == null || secondPosition < 1 || secondPosition >= adapter.getItemCount()) {
            DraleRiaLog.warn("DialogGridRecyclerView ", "setEndPosition, invalid start position.");
            return;
        }
        adapter.setSecondPosition(secondPosition);
    }

    /**
     * 设置上次点击坐标
     *
     * @param type23Position 上次点击的位置
     */
    public void setLastClickPosition(int type23Position) {
        // The lower bound is -2, so -2 and -1 are accepted alongside positions 0..itemCount-1.
        // Anything else is ignored with a warning. setLastOtherClickPosition uses the same range.
        if (adapter == null || type23Position < -2 || type23Position >= adapter.getItemCount()) {
            DraleRiaLog.warn("DialogGridRecyclerView ", "setLastClickPosition, invalid last click position.");
            return;
        }
        adapter.setType23Position(type23Position);
    }

    /**
     * 设置其他上次点击坐标
     *
     * @param type4Position 其他类型上次点击的位置
     */
    public void setLastOtherClickPosition(int type4Position) {
        if (adapter == null || type4Position < -2 || type4Position >= adapter.getItemCount()) {
            DraleRiaLog.warn("DialogGridRecyclerView ", "setLastOtherClickPosition, invalid last click position.");
            return;
        }
        adapter.setType4Position(type4Position);
    }

    /**
     * 设置行间距的功能
     *
     * @param lineSpace 行间距
     */
    public void setLineSpace(int lineSpace) {
        // Values below the minimum are dropped without a warning, so lineSpace never falls under
        // minLineSpace.
        if (lineSpace < minLineSpace) {
            return;
        }
        if (lineSpace != this.lineSpace) {
            this.lineSpace = lineSpace;
        }
    }

    /**
     * 设置listData类型的参数
     *
     * @param context 上下文
     */
    public void setListDataType(Context context) {
        if (adapter == null || context == null) {
            return;
        }
        // The item width is derived from the current column count. A negative width leaves the
        // adapter's previous width in place.
        int mColCount = TravelUtils.getColumnCount(context);
        int mItemWidth = TravelUtils.getItemWidthByCount(mColCount, context);
        if (mItemWidth < 0) {
            DraleRiaLog.warn("DialogGridRecyclerView ", "invalid item width.");
            return;
        }
        adapter.setItemWidth(mItemWidth);
    }

    /**
     * 设置单击接口
     *
     * @param listener 单击接口对象
     */
    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        if (adapter != null) {
            adapter.setOnItemClickListener(listener);
        }
    }

    /**
     * 设置首位置点位的功能
     *
     * @param firstPosition result start pos
     */
    public void setStartPosition(int firstPosition) {
        // The upper bound is itemCount-2, one below the end position's limit, so a valid start
        // always has a later valid end position available.
        if (adapter == null || firstPosition < 0 || firstPosition >= adapter.getItemCount() - 1) {
            DraleRiaLog.warn("DialogGridRecyclerView ", "setStartPosition, invalid start position.");
            return;
        }
        adapter.setFirstPosition(firstPosition);
    }
}
