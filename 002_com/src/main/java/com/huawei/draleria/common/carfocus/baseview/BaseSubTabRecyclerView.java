/*
 * Extends the grid list's left and right key handling so that focus can leave the first and last
 * items. Each override first runs the grid logic; only when that moves no focus and the item is at
 * the matching end does it try the last tab of the HwSubTabWidget found under the root view. If
 * that tab is not found, it asks the parent chain for the next focusable view outside the list.
 * Setters let callers replace the column count, item height and child button id that the grid
 * logic reads.
 */
package com.huawei.draleria.common.carfocus.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.deviceai.R;
import com.huawei.uikit.car.hwsubtab.widget.HwSubTabWidget;

/**
 * The recyclerview with subtab above
 */
public class BaseSubTabRecyclerView extends BaseGridRecyclerView {
    public BaseSubTabRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public BaseSubTabRecyclerView(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public BaseSubTabRecyclerView(@NonNull Context context, @Nullable AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    protected boolean focusLeftInGrid(RecyclerView.LayoutManager layoutManager, View currentView, int position,
            int column) {
        // Example: position 0 with its button unfocused gives no previous item and no previous
        // row, so the grid logic returns false and the code falls through to the steps below.
        if (super.focusLeftInGrid(layoutManager, currentView, position, column)) {
            return true;
        }

        // First item
        if (position != 0) {
            // Any other item the grid logic did not move from keeps the key unhandled.
            return false;
        }

        // Focus to SubTabWidget
        View subTabView = getRootView().findViewById(R.id.media_subTab);
        if (subTabView instanceof HwSubTabWidget) {
            HwSubTabWidget hwSubTabWidget = (HwSubTabWidget) subTabView;
            TextView lastTabView = hwSubTabWidget.getSubTabViewAt(hwSubTabWidget.getSubTabCount() - 1);
            if (lastTabView != null) {
                lastTabView.requestFocus();
                return true;
            }
        }

        // Focus to near group
        View findNextFocusView = focusSearch(View.FOCUS_LEFT);
        if (findNextFocusView != null) {
            findNextFocusView.requestFocus();
            return true;
        }
        return false;
    }

    @Override
    protected boolean focusRightInGrid(RecyclerView.LayoutManager layoutManager, View currentView, int position,
            int column) {
        // Example: 7 items in 4 columns at position 6 with its button focused: position 7 has no
        // view, and (6+1)%4 is 3, so the grid logic returns false.
        if (super.focusRightInGrid(layoutManager, currentView, position, column)) {
            return true;
        }

        int itemCount = layoutManager.getItemCount();

        // Last item
        if (position != itemCount - 1) {
            return false;
        }

        // Focus to SubTabWidget
        View subTabView = getRootView().findViewById(R.id.media_subTab);
        if (subTabView instanceof HwSubTabWidget) {
            HwSubTabWidget hwSubTabWidget = (HwSubTabWidget) subTabView;
            TextView lastTabView = hwSubTabWidget.getSubTabViewAt(hwSubTabWidget.getSubTabCount() - 1);
            if (lastTabView != null) {
                // Unlike the left path, this also selects the last tab before it takes focus.
                hwSubTabWidget.selectSubTab(hwSubTabWidget.getSubTabAt(hwSubTabWidget.getSubTabCount() - 1));
                lastTabView.requestFocus();
                return true;
            }
        }

        // Focus to near group
        View findNextFocusView = focusSearch(View.FOCUS_RIGHT);
        if (findNextFocusView != null) {
            findNextFocusView.requestFocus();
            return true;
        }
        return false;
    }

    public void setGridSize(int column, int height) {
        // Both values must be positive; otherwise neither one is changed and the values from
        // inflation stay.
        if (column > 0 && height > 0) {
            columnCount = column;
            itemHeight = height;
        }
    }

    public void setChildBtnViewId(int layoutId) {
        // 0 and -1 are ignored, so the earlier id stays in use.
        if (layoutId != 0 && layoutId != -1) {
            childButtonViewId = layoutId;
        }
    }
}
