/*
 * Tracks a start time on the elapsed-realtime clock and an active flag; the record counts as
 * active only within 2000 ms of a positive start time.
 */
package com.huawei.hiassistant.platform.base.bean;

import android.os.SystemClock;

import com.huawei.hiassistant.platform.base.util.KitLog;

public class OmtInfo {
    private static final String TAG = "OmtInfo";
    private static final int TIME_OUT = 2000;
    private long startTime;
    private volatile int status;

    public static final class Status {
        public static final int STATUS_ACTIVE = 0;
        public static final int STATUS_INACTIVE = 1;
    }

    /**
     * A start time of zero or less leaves startTime at 0, which makes isActive always false.
     */
    public OmtInfo(long startTime) {
        if (startTime > 0) {
            this.startTime = startTime;
        }
    }

    public boolean isActive() {
        return this.status == 0 && this.startTime > 0 &&
                (SystemClock.elapsedRealtime() - this.startTime) <= 2000;
    }

    public void setStatus(int status) {
        KitLog.debug(TAG, "setStatus:{}", status == 0 ? "active" : "no active");
        this.status = status;
    }

    /**
     * Goes negative once the window has passed, e.g. started at 10000 and read at 12500 gives 2000
     * - 2500 = -500.
     */
    public long getLeaveTime() {
        return TIME_OUT - (SystemClock.elapsedRealtime() - this.startTime);
    }

    public long getStartTime() {
        return this.startTime;
    }
}
