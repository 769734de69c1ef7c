package com.huawei.draleria.settings.car.app.view;

import app.launcher.grid.DraggableIconAdapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Interface to report the status of drag-drop.
 * See {@link ItemDragHelper} for concrete usage.
 *
 */
public interface OnItemDragListener {
    /**
     * Called before start to drag and drop.
     *
     * @param vHolder Dragged item holder.
     */
    default void onDragStart(DraggableIconAdapter.IconViewHolder vHolder) {}

    /**
     * Called when drag-drop finished.
     *
     * @param recyclerView object in motion
     * @param recyclerIdx position of dragged view in recyclerViews
     * @param itemIdx position of dragged view in the recycler view
     * @param isDragGoingOn true if going on drag-drop
     */
    default void onDragFinish(RecyclerView recyclerView, int recyclerIdx, int itemIdx,
            boolean isDragGoingOn) {}

    /**
     * Called be able to drop over this item.
     *
     * @param recyclerIdx The position of recycler view.
     * @param itemPos The position of item.
     * @return If it is possible to be dropped at the corresponding position.*
     */
    default boolean canDropOver(int recyclerIdx, int itemPos) {
        // By default every drop target is refused.
        return false;
    }

    /**
     * Swap two items.
     *
     * @param recyclerIdx The position of the RecyclerView
     * @param fromIdx The position of the drag item.
     * @param toIdx The position of target location.
     *
     * @return If the two items swap success.
     */
    default boolean onMove(int recyclerIdx, int fromIdx, int toIdx) {
        // By default no move is performed, so items stay in place.
        return false;
    }

    /**
     * The drag view has crossed the page, and executes the processing of flipping to the previous page.
     *
     * @return the dragged icon has been successfully moved to previous page or not.
     */
    default boolean onJumpToPrePage() {
        // By default the page jump is refused and the item stays on its page.
        return false;
    }

    /**
     * The drag view has crossed the page, and executes the processing of flipping to the next page.
     *
     * @return the dragged icon has been successfully moved to next page or not.
     */
    default boolean onJumpToNextPage() {
        // By default the page jump is refused and the item stays on its page.
        return false;
    }

    /**
     * Called when drawing float view.
     * @param floatView The float view.
     */
    default void onDrawFloatView(View floatView) {}
}
