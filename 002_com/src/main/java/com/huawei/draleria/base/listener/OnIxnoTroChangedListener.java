package com.huawei.draleria.base.listener;

/**
 * OnIxnoTroChangedListener
 *
 */
public interface OnIxnoTroChangedListener {

    /**
     * onIxnoTroVisibility
     *
     * @param isShow is capsule showing
     */
    void onIxnoTroVisibility(boolean isShow);
}
