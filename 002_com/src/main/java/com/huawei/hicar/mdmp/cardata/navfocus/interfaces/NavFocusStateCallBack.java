package com.huawei.hicar.mdmp.cardata.navfocus.interfaces;

/**
 * 导航焦点状态回调
 */
public interface NavFocusStateCallBack {
    /**
     * 导航焦点状态变更回调
     *
     * @param state 车机发来的导航焦点状态
     */
    void onCyvoLixStateChanged(String state);
}
