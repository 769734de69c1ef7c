/*
 * Computes the scrollbar offset, range and extent for a layout manager from its first and last
 * laid-out children. Each method returns 0 when there are no children or no items, or when either
 * child is missing. With smooth scrolling off, the results are in item counts. With it on, they
 * are in pixels, and every item's size is estimated as the pixel span between the two children
 * divided by the number of items they cover.
 */
package com.huawei.uikit.hwrecyclerview.widget;

import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

class LayoutCalculator {
    private LayoutCalculator() {
    }

    /**
     * Calculates the scroll offset.
     *
     * @param state state
     * @param orientation orientation
     * @param firstChild firstChild
     * @param lastChild lastChild
     * @param layoutManager layoutManager
     * @param smoothScrollbarEnabled smoothScrollbarEnabled
     * @param reverseLayout reverseLayout
     * @return int
     */
    static int calculateScrollOffset(RecyclerView.State state, OrientationHelper orientation,
                                     View firstChild, View lastChild, RecyclerView.LayoutManager layoutManager,
                                     boolean smoothScrollbarEnabled, boolean reverseLayout) {
        if ((layoutManager.getChildCount() != 0) && (state.getItemCount() != 0)
                && (firstChild != null)) {
            if (lastChild == null) {
                return 0;
            }
            // Min and max make the result the same whether firstChild comes before or after
            // lastChild in adapter order.
            int minPosition = Math.min(layoutManager.getPosition(firstChild), layoutManager.getPosition(lastChild));
            int maxPosition = Math.max(layoutManager.getPosition(firstChild), layoutManager.getPosition(lastChild));
            int directSpan = smoothScrollbarEnabled ? Math.abs(orientation.getDecoratedEnd(lastChild)
                    - orientation.getDecoratedStart(firstChild)) : 0;
            int scrollOffset;
            if (reverseLayout) {
                // In reverse layout the offset counts the items after the highest visible
                // position. Example: 50 items with 10..19 visible gives 50 - 19 - 1 = 30.
                scrollOffset = Math.max(0, state.getItemCount() - maxPosition - 1);
            } else {
                scrollOffset = Math.max(0, minPosition);
            }
            if (!smoothScrollbarEnabled) {
                return scrollOffset;
            } else {
                int itemsBefore = Math.abs(layoutManager.getPosition(firstChild)
                        - layoutManager.getPosition(lastChild)) + 1;
                float itemSize = (float) directSpan / (float) itemsBefore;
                // The result is the items before times the estimated item size, plus how far the
                // first child has scrolled past the start padding. Example: a span of 600 px over
                // 10 items gives 60 px each, so an offset of 30 gives 1800. A first child starting
                // 20 px before the padding adds 20, for 1820.
                return Math.round((float) scrollOffset * itemSize + (orientation.getStartAfterPadding()
                        - orientation.getDecoratedStart(firstChild)));
            }
        } else {
            return 0;
        }
    }

    /**
     * Calculates the scroll range.
     *
     * @param state state
     * @param orientation orientation
     * @param firstChild firstChild
     * @param lastChild lastChild
     * @param layoutManager layoutManager
     * @param smoothScrollbarEnabled smoothScrollbarEnabled
     * @return int
     */
    static int calculateScrollRange(RecyclerView.State state, OrientationHelper orientation,
                                    View firstChild, View lastChild, RecyclerView.LayoutManager layoutManager, boolean smoothScrollbarEnabled) {
        if ((layoutManager.getChildCount() == 0) || (state.getItemCount() == 0) || (firstChild == null)) {
            return 0;
        } else {
            if (lastChild == null) {
                return 0;
            }
            if (!smoothScrollbarEnabled) {
                // Without smooth scrolling the range is the item count, in the same units as the
                // item-based offset and extent.
                return state.getItemCount();
            } else {
                int itemsBefore = Math.abs(layoutManager.getPosition(firstChild)
                        - layoutManager.getPosition(lastChild)) + 1;
                float itemSize = (float) (orientation.getDecoratedEnd(lastChild)
                        - orientation.getDecoratedStart(firstChild)) / (float) itemsBefore;
                // Example: 100 items, with 10 visible items spanning 600 px, give 60 px per item
                // and a range of 6000; the cast drops any fraction.
                return (int) ((float) state.getItemCount() * itemSize);
            }
        }
    }

    /**
     * Calculates the scroll extent.
     *
     * @param state state
     * @param orientation orientation
     * @param firstChild firstChild
     * @param lastChild lastChild
     * @param layoutManager layoutManager
     * @param smoothScrollbarEnabled smoothScrollbarEnabled
     * @return int
     */
    static int calculateScrollExtent(RecyclerView.State state, OrientationHelper orientation,
                                     View firstChild, View lastChild, RecyclerView.LayoutManager layoutManager, boolean smoothScrollbarEnabled) {
        if ((layoutManager.getChildCount() == 0) || (state.getItemCount() == 0) || (firstChild == null)) {
            return 0;
        } else if (lastChild != null) {
            if (!smoothScrollbarEnabled) {
                // Counts the visible items inclusively, so positions 10 and 19 give 10.
                return Math.abs(layoutManager.getPosition(firstChild) - layoutManager.getPosition(lastChild)) + 1;
            } else {
                int extend = orientation.getDecoratedEnd(lastChild) - orientation.getDecoratedStart(firstChild);
                // The result is capped at the total space, so children reaching past the padded
                // area never report more than the visible size.
                return Math.min(orientation.getTotalSpace(), extend);
            }
        } else {
            return 0;
        }
    }
}
