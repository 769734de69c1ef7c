/*
 * Forwards multi-select gestures from HwCompoundEventDetector to MultiSelectHelper. Discrete and
 * continuous selection go to its handlers, and their result is returned.
 */
package com.huawei.uikit.hwrecyclerview.widget;

import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.huawei.uikit.hwunifiedinteract.widget.HwCompoundEventDetector;

class MultiSelectListener implements HwCompoundEventDetector.OnMultiSelectListener {
    final MultiSelectHelper owner;

    MultiSelectListener(MultiSelectHelper owner) {
        this.owner = owner;
    }

    @Override
    public boolean onSelectDiscrete(@NonNull MotionEvent event) {
        return owner.handleSelectDiscrete(event);
    }

    @Override
    public boolean onCancel(@NonNull MotionEvent event) {
        // Cancel is never consumed here; returning false leaves the event unhandled.
        return false;
    }

    @Override
    public boolean onSelectContinuous(boolean selected, @NonNull MotionEvent event) {
        return owner.handleSelectContinuous(event);
    }
}
