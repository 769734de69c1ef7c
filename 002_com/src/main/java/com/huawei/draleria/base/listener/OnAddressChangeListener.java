/*
 * Callback delivering a changed address as a string.
 */
package com.huawei.draleria.base.listener;

public interface OnAddressChangeListener {
    void onAddressChange(String address);
}
