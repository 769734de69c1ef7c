/*
 * Contract for the contacts card's controller: setting up and tearing down its handler, running
 * contacts work through asyncDoContactsTask, tracking the selected contacts app and listing
 * contact apps as spinner entries.
 */
package com.huawei.draleria.client.control.phone;

import com.huawei.draleria.client.bean.SpinnerAdapterData;

import java.util.List;

public interface IContactsController {
    void asyncDoContactsTask(Runnable runnable);

    void destoryContactsHandler();

    void destroy();

    String getSelectedContactsApp();

    void initContactsHandler();

    void initial();

    void registerClientListener(IContactsClientChangeListener iContactsClientChangeListener);

    void unregisterClientListener();

    List<SpinnerAdapterData> updateMobileContactAppList();

    void updateSelectedContactsApp(String packageName);
}
