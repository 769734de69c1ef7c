/*
 * Callbacks telling a navigation client its card was enabled or disabled.
 */
package com.huawei.hicar.client.control.navigation;

public interface INavigationClientChangeListener {
    void onDisableCard();

    void onEnableCard();
}
