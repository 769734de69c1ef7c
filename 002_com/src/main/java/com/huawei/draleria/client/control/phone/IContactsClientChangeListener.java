/*
 * Callback for contacts controller clients, told of each app change and separately once the app
 * list has loaded.
 */
package com.huawei.draleria.client.control.phone;

import com.huawei.draleria.client.appschanged.IAppsChangedController;

public interface IContactsClientChangeListener {
    void onAppsChanged(IAppsChangedController.ChangeEventType changeEventType, String packageName);

    void onAppsLoaded();
}
