package com.huawei.hiassistant.platform.base.northinterface.idsdata;

import android.os.Bundle;

import java.util.Optional;

/**
 * The data service part of the voice kit SDK.
 */
public interface DataServiceInterface {
    /**
     * Queries data.
     *
     * @param params the query
     * @return the result, empty if there is none
     */
    Optional<Bundle> queryData(Bundle params);

    /**
     * Updates data.
     *
     * @param params   the data
     * @param listener gets the result
     */
    void updateData(Bundle params, BaseDataServiceListener listener);

    /**
     * Deletes data.
     *
     * @param params   what to delete
     * @param listener gets the result
     */
    void deleteData(Bundle params, BaseDataServiceListener listener);
}
