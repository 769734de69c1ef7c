package com.huawei.hicar.seekcar.manager;

import com.huawei.hicar.seekcar.trackdata.TrackDataHolder;

/**
 * 寻车回调
 *
 */
public interface SeekCarListener {
    /**
     * PDR状态变化
     * @param pdrStatus pdr状态
     */
    default void onPrdStatusChanged(TrackDataHolder.PdrStatus pdrStatus) {
    }

    /**
     * 上车回调
     */
    void onGetInCar();
}
