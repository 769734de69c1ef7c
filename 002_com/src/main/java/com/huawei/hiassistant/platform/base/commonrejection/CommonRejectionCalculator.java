/*
 * Keeps one process-wide front-time budget for voice activity detection, starting at 10000, plus
 * the start and end timestamps of the latest detected speech. Each calculation subtracts the
 * speech span from the budget, and a result at or below
 * CommonRejection.Constants.MIN_VAD_FRONT_TIME counts as timed out. The result is not stored, so
 * carrying the budget forward needs a setVadFrontTime call.
 */
package com.huawei.hiassistant.platform.base.commonrejection;

import com.huawei.hiassistant.platform.base.util.KitLog;

/**
 * CommonRejectionCalculator
 */
class CommonRejectionCalculator implements CommonRejectionCalculatorInterface {
    private static final String TAG = "CommonRejectionCalculator";

    private volatile long vadStartTimestamp = 0;
    private volatile long vadEndTimestamp = 0;
    private volatile int vadFrontTime = 10000;

    static CommonRejectionCalculator getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * VAD_END time
     *
     * @param vadEndTimestamp vadEndTimestamp
     */
    @Override
    public void setVadEndTimestamp(long vadEndTimestamp) {
        this.vadEndTimestamp = vadEndTimestamp;
    }

    @Override
    public long getVadEndTimestamp() {
        return this.vadEndTimestamp;
    }

    @Override
    public void setVadStartTimestamp(long vadStartTimestamp) {
        this.vadStartTimestamp = vadStartTimestamp;
    }

    @Override
    public boolean isTimeOut() {
        return calculateNextVadFrontTime() <= CommonRejection.Constants.MIN_VAD_FRONT_TIME;
    }

    @Override
    public long calculateNextVadFrontTime() {
        // Stays -1 when the end timestamp is earlier than the start, for example with start 5000
        // and end 4000.
        long nextTech = -1L;
        if (isValid()) {
            // Example: a budget of 10000 with start 1000 and end 4000 gives 10000 - 3000 = 7000.
            nextTech = vadFrontTime - (vadEndTimestamp - vadStartTimestamp);
        }
        KitLog.info(TAG, "calculateNextVadFrontTime =" + nextTech);
        return nextTech;
    }

    @Override
    public void reset() {
        this.vadStartTimestamp = 0;
        this.vadEndTimestamp = 0;
        // Restores the same default budget as the field initializer.
        this.vadFrontTime = 10000;
    }

    private boolean isValid() {
        return vadEndTimestamp >= vadStartTimestamp;
    }

    @Override
    public void setVadFrontTime(int vadFrontTime) {
        KitLog.info(TAG, "setVadFrontTime = " + vadFrontTime);
        this.vadFrontTime = vadFrontTime;
    }

    /**
     * SingletonHolder
     */
    private static class SingletonHolder {
        /**
         * Created lazily and thread-safely when getInstance first loads this holder class.
         */
        private static final CommonRejectionCalculator INSTANCE = new CommonRejectionCalculator();

        private SingletonHolder() {
        }
    }
}
