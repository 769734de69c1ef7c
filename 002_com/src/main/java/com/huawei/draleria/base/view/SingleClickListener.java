package com.huawei.draleria.base.view;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that passes on one click of a quick series: a click within the interval after the
 * last one passed on is dropped.
 */
public abstract class SingleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL_MS = 500L;

    private long lastClickTime = -MIN_CLICK_INTERVAL_MS;

    @Override
    public final void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onSingleClick(view);
    }

    /**
     * Handles a click that is passed on.
     *
     * @param view the clicked view
     */
    protected abstract void onSingleClick(View view);
}
