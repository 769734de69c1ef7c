/*
 * Grid RecyclerView for settings lists. It lets its owner set the column count and row height the
 * base grid uses for focus moves, and it extends left-key handling so that focus can leave the
 * grid for the action bar's back button or for the next view found to the left.
 */
package com.huawei.draleria.settings.carsetting.cardmanager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.common.carfocus.baseview.BaseGridRecyclerView;

public class BaseSettingsRecyclerView extends BaseGridRecyclerView {
    public BaseSettingsRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public BaseSettingsRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseSettingsRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A non-positive span or height is ignored, and the previous values stay in place.
     */
    public void setGridSize(int spanCount, int itemHeight) {
        if (spanCount <= 0 || itemHeight <= 0) {
            return;
        }
        this.columnCount = spanCount;
        this.itemHeight = itemHeight;
    }

    @Override
    protected boolean focusLeftInGrid(RecyclerView.LayoutManager layoutManager, View focusedView,
            int rightBorder, int leftBorder) {
        // The base grid's own move is tried first; leaving the list is attempted only when it
        // declines.
        if (super.focusLeftInGrid(layoutManager, focusedView, rightBorder, leftBorder)) {
            return true;
        }

        int firstRowEdge = 0;

        // 位于最左侧时，焦点移出列表
        if (rightBorder != firstRowEdge) {
            return false;
        }

        // Prefers the action bar back button. If it is missing or not an ImageButton, the view
        // found to the left takes focus, and false is returned only when there is none.
        View backBtn = this.getRootView().findViewById(R.id.view_action_bar_title_left_image_btn);
        if (backBtn instanceof ImageButton) {
            backBtn.requestFocus();
            return true;
        }
        View rootView = focusSearch(View.FOCUS_LEFT);
        if (rootView != null) {
            rootView.requestFocus();
            return true;
        }
        return false;
    }
}
