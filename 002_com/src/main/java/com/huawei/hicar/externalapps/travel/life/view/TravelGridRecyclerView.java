/*
 * A grid recycler view that extends the base grid's knob and key focus moves at the ends of the
 * list. Left and right moves first go to the base class. Only when it declines, and focus is on
 * the first or last item, does this class move to the last tab of a sub tab bar found by id in the
 * root view. If that fails, focus goes to whatever focusSearch finds in the same direction.
 * setCardSize and setChildBtnViewId write base class fields and ignore values that fail their
 * checks.
 */
package com.huawei.hicar.externalapps.travel.life.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hicar.R;
import com.huawei.draleria.common.carfocus.baseview.BaseGridRecyclerView;
import com.huawei.uikit.car.hwsubtab.widget.HwSubTabWidget;

public class TravelGridRecyclerView extends BaseGridRecyclerView {

    public TravelGridRecyclerView(@NonNull Context context) {
        super(context);
    }

    public TravelGridRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TravelGridRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean focusLeftInGrid(RecyclerView.LayoutManager layoutManager, View currentFocus,
            int currentPosition, int columnCount) {
        // True from the base means it already moved focus inside the grid, so no further handling
        // is needed.
        if (super.focusLeftInGrid(layoutManager, currentFocus, currentPosition, columnCount)) {
            return true;
        }

        // On the first item, move the focus to the last sub tab or to the view on the left.
        if (currentPosition == 0) {
            // Looked up from the window's root view because the tab bar sits outside this list.
            // With no such view, or a view of another type, the code falls through to focusSearch.
            View rightTab = getRootView().findViewById(R.id.travel_top_reason_bar);
            if (rightTab instanceof HwSubTabWidget) {
                com.huawei.uikit.hwsubtab.widget.HwSubTabWidget tabBar = (HwSubTabWidget) rightTab;
                // Count minus 1 is the last tab; for example, 3 tabs give index 2. A null view
                // falls through to focusSearch.
                TextView lastTab = tabBar.getSubTabViewAt(tabBar.getSubTabCount() - 1);
                if (lastTab != null) {
                    lastTab.requestFocus();
                    return true;
                }
            }

            // Fallback that moves focus to the nearest focusable view on the left. False is
            // returned only when there is none.
            View nextView = focusSearch(View.FOCUS_LEFT);
            if (nextView != null) {
                nextView.requestFocus();
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean focusRightInGrid(RecyclerView.LayoutManager layoutManager, View view, int currentPosition,
            int columnCount) {
        if (super.focusRightInGrid(layoutManager, view, currentPosition, columnCount)) {
            return true;
        }

        // On the last item, select and focus the last sub tab or move to the view on the right.
        if (currentPosition == layoutManager.getItemCount() - 1) {
            View rightTab = getRootView().findViewById(R.id.travel_top_reason_bar);
            if (rightTab instanceof HwSubTabWidget) {
                com.huawei.uikit.hwsubtab.widget.HwSubTabWidget tabBar = (HwSubTabWidget) rightTab;
                TextView lastTab = tabBar.getSubTabViewAt(tabBar.getSubTabCount() - 1);

                if (lastTab != null) {
                    tabBar.selectSubTab(tabBar.getSubTabAt(tabBar.getSubTabCount() - 1));
                    lastTab.requestFocus();
                    return true;
                }
            }

            View nextView = focusSearch(View.FOCUS_RIGHT);
            if (nextView != null) {
                nextView.requestFocus();
                return true;
            }
        }
        return false;
    }

    public void setCardSize(int cardWidth, int cardHeight) {
        // Non-positive sizes are ignored and the previous itemHeight stays. cardWidth is only
        // checked, never stored.
        if (cardWidth <= 0 || cardHeight <= 0) {
            return;
        }
        // The base class scrolls one row by the item height when the focus leaves a row.
        this.itemHeight = cardHeight;
    }

    public void setChildBtnViewId(int viewId) {
        // Ids 0 and -1 are rejected, leaving the previous childButtonViewId in place.
        if (viewId == 0 || viewId == -1) {
            return;
        }
        this.childButtonViewId = viewId;
    }
}
