package com.huawei.deviceai.module.ability;

import android.os.Bundle;

import com.huawei.deviceai.IBaseDataServiceListener;

import java.util.Map;
import java.util.Optional;

/**
 * Data ids ability interface class.
 */
public interface DeviceIdsAbilityInterface {
    /**
     * Delete data
     */
    void deleteData(String content, Bundle extraParam, IBaseDataServiceListener listener);

    /**
     * Sync data
     */
    void syncData(Bundle details, IBaseDataServiceListener listener);

    /**
     * Update data
     */
    void updateData(String content, Bundle extraParam, IBaseDataServiceListener listener);

    /**
     * Initialize data service engine
     */
    void initDataServiceEngine();

    /**
     * Query data
     */
    Optional<Bundle> queryData(String content, Bundle extraParam);

    /**
     * Set sync property
     *
     * @param properties sync properties
     */
    void setSyncProperty(Map<String, Object> properties);
}
