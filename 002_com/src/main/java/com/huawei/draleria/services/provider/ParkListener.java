package com.huawei.draleria.services.provider;

/**
 * park listener
 *
 */
public interface ParkListener {
    /**
     * onDataChanged
     */
    void onDataChanged();
}
