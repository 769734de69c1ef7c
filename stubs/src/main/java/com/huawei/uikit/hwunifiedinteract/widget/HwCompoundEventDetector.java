/*
 * Stand-in for the maker UI kit's compound event detector
 * (com.huawei.uikit.hwunifiedinteract.widget.HwCompoundEventDetector): the listener of multi-selection
 * gestures that the project's lists implement.
 */
package com.huawei.uikit.hwunifiedinteract.widget;

import android.view.MotionEvent;

public class HwCompoundEventDetector {
    /** Listener of multi-selection gestures. */
    public interface OnMultiSelectListener {
        /**
         * Called for a click that adds one item to the selection.
         *
         * @param event the event
         * @return whether it was handled
         */
        boolean onSelectDiscrete(MotionEvent event);

        /**
         * Called for a click that cancels the selection.
         *
         * @param event the event
         * @return whether it was handled
         */
        boolean onCancel(MotionEvent event);

        /**
         * Called for a click that selects a range.
         *
         * @param selected whether the range is selected
         * @param event the event
         * @return whether it was handled
         */
        boolean onSelectContinuous(boolean selected, MotionEvent event);
    }
}
