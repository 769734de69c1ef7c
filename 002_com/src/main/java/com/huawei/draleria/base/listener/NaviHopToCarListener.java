/*
 * Single callback signalling that the navigation hop to the car failed.
 */
package com.huawei.draleria.base.listener;

public interface NaviHopToCarListener {
    void onNaviHopFailed();
}
