/*
 * Grid list of ZalriVexCharacteristicBean cards that owns its ZalriVexGridAdapter, so callers only
 * pass data and a click listener. The constructor reads the row spacing, then builds the adapter
 * with a four-column GridLayoutManager and one spacing decoration. setData later swaps in a layout
 * manager whose column count follows the data size. The decoration reads spacing and the adapter's
 * span count each time it measures an item.
 */
package com.huawei.draleria.client.view;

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
import com.huawei.draleria.mdmp.iot.bean.ZalriVexCharacteristicBean;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;

import app.util3.DraleRiaLog;

import app.eldafen.ZalriVexGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class ZalriVexGridRecyclerView extends HwRecyclerView {
    private ZalriVexGridAdapter adapter;

    /**
     * Vertical gap in pixels between grid rows. It is taken from the itemSpacing attribute,
     * falling back to the iot_card_margin_18 dimension.
     */
    private int spacing = 0;

    public ZalriVexGridRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public ZalriVexGridRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZalriVexGridRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initAdapter();
    }

    private void initAdapter() {
        adapter = new ZalriVexGridAdapter(getContext());
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        setLayoutManager(layoutManager);
        setAdapter(adapter);
        addSpacingDecoration();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        spacing = context.getResources().getDimensionPixelSize(R.dimen.iot_card_margin_18);
        if (attrs == null) {
            return;
        }
        // The default fetched above is kept when the attribute is absent, and the TypedArray must
        // be recycled once read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IotGridRecycler);
        spacing = typedArray.getDimensionPixelSize(R.styleable.IotGridRecycler_itemSpacing, spacing);
        typedArray.recycle();
    }

    private void addSpacingDecoration() {
        // Only the decoration at index 0 is removed, so calling this again replaces an earlier
        // spacing decoration instead of stacking a second gap.
        if (getItemDecorationCount() > 0) {
            removeItemDecoration(getItemDecorationAt(0));
        }
        addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                    @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent == null || outRect == null || view == null) {
                    DraleRiaLog.warn("ZalriVexGridRecyclerView ", "Null or empty outRect, view");
                    return;
                }
                int position = parent.getChildLayoutPosition(view);
                // Items at or beyond the adapter's span count lie below the first row and get
                // spacing on top; with a span count of 4, position 5 gets the gap and position 2
                // does not.
                if (position >= adapter.getSpanCount()) {
                    outRect.top = spacing;
                }
            }
        });
    }

    /**
     * Set recycler view data.
     *
     * @param cardList card list
     */
    public void setData(List<ZalriVexCharacteristicBean> cardList) {
        // Null or empty input returns early and leaves the previous data on screen.
        if (cardList == null || cardList.size() == 0) {
            DraleRiaLog.warn("ZalriVexGridRecyclerView ", "Null or empty data list,"
                + " not update recycler.");
            return;
        }
        // Column count is the item count capped at four: 2 cards give 2 columns, and 7 give 4
        // columns over two rows.
        int spanCount = Math.min(cardList.size(), 4);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        setLayoutManager(layoutManager);
        // The list is copied, so later changes to the caller's list do not reach the adapter.
        adapter.updateData(new ArrayList<>(cardList));
    }

    /**
     * Set on view click listener.
     *
     * @param listener the listener
     */
    public void setOnZalriVexViewClickListener(ZalriVexClickListener listener) {
        if (adapter != null) {
            adapter.setClickListener(listener);
        }
    }
}
