/*
 * Non-scrolling grid of bitmap items backed by CardGridAdapter. Two styled attributes are read at
 * construction: a minimum row spacing, which defaults to the card_grid_spacing dimension, and a
 * fixed-layout flag. Unless the layout is fixed, an item decoration adds the current spacing above
 * each item whose position is at least the adapter's fixed column count, and every spacing change
 * swaps in a new decoration. Each setData copies the list into the adapter and installs a new grid
 * layout manager whose span count is the adapter's displayed count.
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
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;

import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

import app.eldafen.CardGridAdapter;

import notification.data.BitmapItemData;

import java.util.ArrayList;
import java.util.List;

public class CardGridRecyclerView extends HwRecyclerView {
    private CardGridAdapter gridAdapter;
    /**
     * Read from attribute index 0; a fixed-layout grid gets no spacing decoration at construction.
     */
    private boolean isFixedLayout = false;
    /**
     * Lower bound for the row spacing; setLineSpace ignores smaller values and updateLineSpace
     * resets to it.
     */
    private int minLineSpace = 0;
    /**
     * Top offset the decoration applies; it starts equal to minLineSpace.
     */
    private int currentLineSpace = 0;

    public CardGridRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public CardGridRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardGridRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read first because the adapter and the choice to add a decoration both
        // depend on isFixedLayout.
        initAttributes(context, attrs);
        initAdapter();
    }

    private void initAdapter() {
        this.gridAdapter = new CardGridAdapter(getContext(), this.isFixedLayout);
        setAdapter(this.gridAdapter);
        if (!this.isFixedLayout) {
            updateItemDecoration();
        }
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        this.minLineSpace = context.getResources().getDimensionPixelSize(R.dimen.card_grid_spacing);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.GridRecycler);
            // The spacing comes from index 1 and the fixed flag from index 0 of the GridRecycler
            // styleable; the TypedArray must be recycled once read.
            this.minLineSpace = array.getDimensionPixelSize(1, this.minLineSpace);
            this.isFixedLayout = array.getBoolean(0, false);
            array.recycle();
        }
        this.currentLineSpace = this.minLineSpace;
    }

    private void updateItemDecoration() {
        // This class adds at most one decoration at a time, so removing the one at index 0 before
        // adding keeps offsets from stacking on repeated updates.
        if (getItemDecorationCount() > 0) {
            removeItemDecoration(getItemDecorationAt(0));
        }
        addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Example: with a fixed column count of 4, positions 0 to 3 get no top offset and
                // positions 4 onward get currentLineSpace.
                if (parent != null && outRect != null && view != null && parent.getChildLayoutPosition(view) >= CardGridRecyclerView.this.gridAdapter.getFixedColumnCount()) {
                    outRect.top = CardGridRecyclerView.this.currentLineSpace;
                }
            }
        });
    }

    public void clearCardData() {
        // Skipped when no children are laid out, so in that case the adapter keeps its data.
        if (getChildCount() > 0) {
            CardGridAdapter cardGridAdapter = this.gridAdapter;
            if (cardGridAdapter != null) {
                cardGridAdapter.clearData();
            }
        }
    }

    public void updateLineSpace() {
        // Resets to the minimum, and adds no new decoration if the spacing is already there.
        if (this.currentLineSpace != this.minLineSpace) {
            this.currentLineSpace = this.minLineSpace;
            updateItemDecoration();
        }
    }

    public int getMaxColCount() {
        CardGridAdapter cardGridAdapter = this.gridAdapter;
        if (cardGridAdapter == null) {
            // 4 is returned when there is no adapter.
            return 4;
        }
        return cardGridAdapter.getFixedColumnCount();
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        CardGridAdapter cardGridAdapter = this.gridAdapter;
        // A null listener is ignored and does not clear an existing one.
        if (cardGridAdapter != null && listener != null) {
            cardGridAdapter.setOnItemClickListener(listener);
        }
    }

    public void setData(@NonNull List<BitmapItemData> dataList) {
        if (this.gridAdapter == null) {
            DraleRiaLog.warn("CardGridRecyclerView ", "setData mGridAdapter is null.");
        } else if (CommonWrapperUtil.isListEmpty(dataList)) {
            DraleRiaLog.warn("CardGridRecyclerView ", "setData dataList is null.");
        } else {
            this.gridAdapter.updateData(new ArrayList<>(dataList));
            // A new layout manager is built on every call so the span count follows the newly
            // displayed count, and vertical scrolling is turned off.
            setLayoutManager(new GridLayoutManager(getContext(), this.gridAdapter.getDisplayedCount()) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
        }
    }

    public int getCurrentLineSpace() {
        return this.currentLineSpace;
    }

    public void setLineSpace(int lineSpace) {
        // Example: with minLineSpace 8, setLineSpace(4) is ignored, setLineSpace(12) applies and a
        // second setLineSpace(12) does nothing; this also runs for a fixed layout and adds the
        // decoration that construction skipped.
        int i = this.minLineSpace;
        if (lineSpace >= i && lineSpace != this.currentLineSpace) {
            this.currentLineSpace = lineSpace;
            updateItemDecoration();
        }
    }

    public int getMinLineSpace() {
        return this.minLineSpace;
    }
}
