/*
 * Callback contract for hearing that an installed app changed, given the kind of change and that
 * app's package name.
 */
package com.huawei.draleria.client.control.payment;

import com.huawei.draleria.client.appschanged.IAppsChangedController;

public interface IPaymentClientChangeListener {
    void onAppsChanged(IAppsChangedController.ChangeEventType changeEventType, String packageName);
}
