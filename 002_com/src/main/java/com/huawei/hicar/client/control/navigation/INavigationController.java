/*
 * Contract for a navigation controller: setup and teardown, one client listener for card state,
 * going home or to the company with a trigger mode, keyword search, switching the client by
 * package and rebuilding the phone's navigation app list.
 */
package com.huawei.hicar.client.control.navigation;

import com.huawei.draleria.base.entity.TriggerMode;
import com.huawei.draleria.client.bean.SpinnerAdapterData;

import java.util.List;

public interface INavigationController {
    void destroy();

    void goHomeOrCompany(String content, String action, TriggerMode triggerMode);

    void goSearch(String searchKeyword);

    void initial();

    void registerClientListener(INavigationClientChangeListener iNavigationClientChangeListener);

    void unregisterClientListener();

    List<SpinnerAdapterData> updateMobileNavigationAppList();

    void updateNavigationClientController(String packageName);
}
