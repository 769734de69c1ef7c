package com.huawei.draleria.common.carfocus.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.common.BaseRecyclerView;
import com.huawei.draleria.deviceai.R;

import app.util3.DraleRiaLog;

import java.util.Optional;

import app.layout.ScreenCalculators;

/**
 * The RecyclerView which support grid focus
 */
public class BaseGridRecyclerView extends BaseRecyclerView {
    private static final String TAG = ":Focus BaseGridRec ";

    /**
     * The column count
     */
    protected int columnCount;

    /**
     * The height of item view
     */
    protected int itemHeight;

    /**
     * The layout id of child item need focused
     */
    protected int childButtonViewId;

    public BaseGridRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public BaseGridRecyclerView(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public BaseGridRecyclerView(@NonNull Context context, @Nullable AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * Returns the item view that holds the current focus. It is empty when there is no layout
     * manager, no position, or focus is not inside an item.
     */
    private Optional<View> findFocusedItem(RecyclerView.LayoutManager layoutManager, int position) {
        if (layoutManager == null || position == RecyclerView.NO_POSITION) {
            return Optional.empty();
        }
        View focusedView = findFocus();

        // focusedView is current item or it's child view
        if (focusedView == null) {
            return Optional.empty();
        } else {
            return Optional.ofNullable(layoutManager.findContainingItemView(focusedView));
        }
    }

    /**
     * Position - 1 is the last item of the row above. Its child button is preferred, matching the
     * left order where a button comes before its item.
     */
    private void focusPreviousRow(RecyclerView.LayoutManager layoutManager, int position) {
        View findPrevView = layoutManager.findViewByPosition(position - 1);
        Optional<View> viewOptional = findChildButton(findPrevView);
        if (viewOptional.isPresent()) {
            viewOptional.get().requestFocus();
        } else if (findPrevView != null) {
            findPrevView.requestFocus();
        }
    }

    /**
     * Position + 1 is the first item of the next row, and the item itself takes focus, as in the
     * right order.
     */
    private static void focusNextRow(RecyclerView.LayoutManager layoutManager, int position) {
        View findNextView = layoutManager.findViewByPosition(position + 1);
        if (findNextView != null) {
            findNextView.requestFocus();
        }
    }

    /**
     * Grid focus to left item
     *
     * @param layoutManager layout manager
     * @param currentView current focused view
     * @param position position of focused view in recyclerview
     * @param column grid layout column count
     * @return boolean, true if focus to prev view in the grid
     */
    protected boolean focusLeftInGrid(RecyclerView.LayoutManager layoutManager, View currentView, int position,
            int column) {
        // Focus to the item itself or the child button of prev view.
        Optional<View> viewOptional = findNextFocusView(currentView, View.FOCUS_LEFT);
        if (viewOptional.isPresent()) {
            viewOptional.get().requestFocus();
            return true;
        }

        // Guards the modulo below and a zero-length scroll.
        if (column <= 0 || itemHeight <= 0) {
            DraleRiaLog.e(TAG, "column or mItemHeight invalid.");
            return false;
        }

        // The item at begin of a row, focus to up row
        if (position % column == 0 && position != 0) {
            // Reached only when the neighbour is not laid out. Example with 4 columns: position 8
            // starts a row, so the list scrolls one row up and position 7 takes focus. Position 0
            // has no row above.
            smoothScrollBy(0, -itemHeight);
            // The delay gives the scroll time to lay out the previous row. Before that,
            // findViewByPosition can return null and nothing gets focus.
            currentView.postDelayed(() -> focusPreviousRow(layoutManager, position), 200);
            return true;
        }
        return false;
    }

    /**
     * Grid focus to right item
     *
     * @param layoutManager layout manager
     * @param currentView current focused view
     * @param position position of focused view in recyclerview
     * @param column grid layout column count
     * @return boolean, true if focus to next view in the grid
     */
    protected boolean focusRightInGrid(RecyclerView.LayoutManager layoutManager, View currentView, int position,
            int column) {
        // Focus to the child button of the item or the next item.
        Optional<View> viewOptional = findNextFocusView(currentView, View.FOCUS_RIGHT);
        if (viewOptional.isPresent()) {
            viewOptional.get().requestFocus();
            return true;
        }

        if (column <= 0 || itemHeight <= 0) {
            DraleRiaLog.e(TAG, "column or mItemHeight invalid.");
            return false;
        }

        // Last item, not need focus to down row.
        // The item at end of a row, focus to next row
        if ((position + 1) % column == 0 && position < layoutManager.getItemCount() - 1) {
            // Example with 4 columns: position 7 ends a row, so the list scrolls one row down and
            // position 8 takes focus. With only 8 items, position 7 is last and nothing happens.
            smoothScrollBy(0, itemHeight);
            // Same delay as for left, so the next row is laid out before focus is requested.
            currentView.postDelayed(() -> focusNextRow(layoutManager, position), 200);
            return true;
        }
        return false;
    }

    /**
     * Returns the item's visible child button. Gone or invisible buttons count as absent, so focus
     * skips them.
     */
    protected Optional<View> findChildButton(View recyclerItem) {
        if (recyclerItem == null) {
            return Optional.empty();
        }
        View childBtnView = recyclerItem.findViewById(childButtonViewId);
        if (childBtnView == null || childBtnView.getVisibility() != VISIBLE) {
            return Optional.empty();
        }
        return Optional.ofNullable(childBtnView);
    }

    /**
     * Order for right: item, its child button, next item. Order for left: child button, item,
     * previous item's child button, previous item. Other directions give empty, as does a
     * neighbour that is not laid out.
     */
    protected Optional<View> findNextFocusView(View currentView, int direction) {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            DraleRiaLog.e(TAG, "findNextFocus, layoutManager is null");
            return Optional.empty();
        }
        View recyclerItem = (currentView == null) ? null : layoutManager.findContainingItemView(currentView);
        if (recyclerItem == null) {
            DraleRiaLog.e(TAG, "findNextFocus, recyclerItem is null");
            return Optional.empty();
        }
        int currentPosition = layoutManager.getPosition(recyclerItem);
        DraleRiaLog.d(TAG, "findNextFocus direction: " + direction + " current position: " + currentPosition);
        Optional<View> childBtn = findChildButton(recyclerItem);
        switch (direction) {
            case View.FOCUS_RIGHT:
                // Focus goto itself's child button first.
                if (!childBtn.isPresent() || childBtn.get().isFocused()) {
                    currentPosition = currentPosition + 1;
                } else {
                    return childBtn;
                }
                return Optional.ofNullable(layoutManager.findViewByPosition(currentPosition));
            case View.FOCUS_LEFT:
                // Focus goto itself first.
                if (childBtn.isPresent() && childBtn.get().isFocused()) {
                    return Optional.of(recyclerItem);
                }
                // Focus goto previous's child button.
                currentPosition = currentPosition - 1;
                View prevView = layoutManager.findViewByPosition(currentPosition);
                if (findChildButton(prevView).isPresent()) {
                    return Optional.of(findChildButton(prevView).get());
                }
                return Optional.ofNullable(prevView);
            default:
                break;
        }
        return Optional.empty();
    }

    @Override
    protected boolean doDpadUp(RecyclerView.LayoutManager layoutManager, int position) {
        // Up and down get no grid handling here.
        return false;
    }

    @Override
    protected boolean doDpadDown(RecyclerView.LayoutManager layoutManager, int position) {
        return false;
    }

    @Override
    protected boolean doDpadLeft(RecyclerView.LayoutManager layoutManager, int position) {
        Optional<View> viewOptional = findFocusedItem(layoutManager, position);
        if (!viewOptional.isPresent()) {
            return false;
        }
        return focusLeftInGrid(layoutManager, viewOptional.get(), position, columnCount);
    }

    @Override
    protected boolean doDpadRight(RecyclerView.LayoutManager layoutManager, int position) {
        Optional<View> viewOptional = findFocusedItem(layoutManager, position);
        if (!viewOptional.isPresent()) {
            return false;
        }
        return focusRightInGrid(layoutManager, viewOptional.get(), position, columnCount);
    }

    @Override
    public View focusSearch(View currentFocused, int direction) {
        Optional<View> viewOptional = findNextFocusView(currentFocused, direction);
        if (viewOptional.isPresent()) {
            return viewOptional.get();
        }
        // Handle L/R
        if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) {
            // Left and right never leave the grid through the default search. With no grid target,
            // focus stays where it is.
            return null;
        }
        return super.focusSearch(currentFocused, direction);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Grid size is read once here; setGridSize in a subclass can replace these values later.
        childButtonViewId = R.id.media_home_album_rec_item_play_button_layout;
        columnCount = ScreenCalculators.getInstance().getHomeCalculator().getColumnCount();
        itemHeight = ScreenCalculators.getInstance().getHomeCalculator().getCardHeight();
    }
}
