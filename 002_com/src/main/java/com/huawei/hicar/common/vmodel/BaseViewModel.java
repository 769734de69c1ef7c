/*
 * Declares the one cleanup hook that view models implement to release their binding.
 */
package com.huawei.hicar.common.vmodel;

public interface BaseViewModel {

    /**
     * cleared data-binding
     */
    void onCleared();
}
