/*
 * Passes each touch event that the RecyclerView offers during interception to a gesture detector,
 * without claiming the gesture for itself.
 */
package com.huawei.hicar.launcher.card.listener;

import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

public class CardItemTouchEventListener implements RecyclerView.OnItemTouchListener {
    private GestureDetectorCompat gestureDetector;

    /**
     * Left empty because the listener keeps no state that a child's disallow request would need to
     * reset.
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent motionEvent) {
        // Returning false means the detector only observes, so the list's children and the list's
        // own scrolling still get the events.
        this.gestureDetector.onTouchEvent(motionEvent);
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent motionEvent) {
        this.gestureDetector.onTouchEvent(motionEvent);
    }
}
