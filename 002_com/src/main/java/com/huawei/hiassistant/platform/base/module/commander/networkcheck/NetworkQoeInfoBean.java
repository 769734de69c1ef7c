package com.huawei.hiassistant.platform.base.module.commander.networkcheck;

import android.os.Bundle;

/**
 * The network quality (QoE) that the system last reported, with the time it arrived.
 */
public class NetworkQoeInfoBean {
    private final Bundle qoeData;

    private final long time;

    /**
     * Keeps the reported data, stamped with the current time.
     *
     * @param qoeData the reported data
     */
    public NetworkQoeInfoBean(Bundle qoeData) {
        this.qoeData = qoeData;
        this.time = System.currentTimeMillis();
    }

    public Bundle getQoeData() {
        return qoeData;
    }

    public long getTime() {
        return time;
    }
}
