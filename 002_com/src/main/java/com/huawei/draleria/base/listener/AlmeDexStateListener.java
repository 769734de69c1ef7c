package com.huawei.draleria.base.listener;

import android.content.Intent;

/**
 * Car voice status callback.
 *
 */
public interface AlmeDexStateListener {
    /**
     * New animation arrived.
     *
     * @param state animation status.
     * @param uri animation uri.
     * @param data extension data.
     */
    void onNewAnimationArrived(int state, String uri, Intent data);
}
