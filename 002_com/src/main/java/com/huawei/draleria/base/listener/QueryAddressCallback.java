package com.huawei.draleria.base.listener;

import com.huawei.draleria.base.entity.NavigationFindResultPayload;

import java.util.List;

/**
 * Address query callback.
 *
 */
public interface QueryAddressCallback {

    /**
     * onQueryAddress callback.
     *
     * @param resultPayloads query response.
     * @param auxErrCode query error code.
     */
    void onQueryAddress(List<NavigationFindResultPayload> resultPayloads, int auxErrCode);
}
