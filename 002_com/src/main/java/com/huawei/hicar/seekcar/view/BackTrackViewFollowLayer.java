/*
 * Back-track layer for view-follow mode that pauses automatic updates for three seconds after each
 * consumed event reported in normal state. dispatchConsumeEvent stamps the time, and
 * isEnableUpdate compares against it.
 */
package com.huawei.hicar.seekcar.view;

import android.content.Context;
import android.util.AttributeSet;

public class BackTrackViewFollowLayer extends BackTrackLayer {
    /**
     * Wall-clock milliseconds of the last normal-state consumed event. Starting at 0 makes updates
     * allowed from the start.
     */
    private long mLasUpdateTime;

    public BackTrackViewFollowLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackTrackViewFollowLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BackTrackViewFollowLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mLasUpdateTime = 0;
    }

    @Override // com.huawei.hicar.seekcar.view.BaseTrackLayer
    protected void dispatchConsumeEvent(boolean stateNormal) {
        super.dispatchConsumeEvent(stateNormal);
        if (stateNormal) {
            // Only normal-state events restart the pause; others leave the last stamp as it was.
            this.mLasUpdateTime = System.currentTimeMillis();
        }
    }

    @Override // com.huawei.hicar.seekcar.view.BackTrackLayer, com.huawei.hicar.seekcar.view.BaseTrackLayer
    protected String getStrTag() {
        return "BackTrackViewFollowLayer ";
    }

    @Override // com.huawei.hicar.seekcar.view.BaseTrackLayer
    protected boolean isEnableUpdate() {
        // Strictly more than 3000 ms must pass: after an event at time t, updates resume only from
        // t + 3001.
        return System.currentTimeMillis() - this.mLasUpdateTime > 3000;
    }

    @Override // com.huawei.hicar.seekcar.view.BaseTrackLayer
    protected boolean isViewFollowMode() {
        return true;
    }
}
