package com.huawei.hiai.pdk.dataservice.dds;

/**
 * Told when data of a subscribed distributed store changes.
 */
public interface IDdsDataObserver {
    /**
     * 数据变化
     *
     * @param ddsChangedData 变化的数据
     */
    void onChange(DdsChangedData ddsChangedData);
}
