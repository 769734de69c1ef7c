package com.huawei.hicar.mdmp.cardata.navfocus.interfaces;

/**
 * 导航焦点数据管理类
 */
public interface INavFocusMgr {
    /**
     * 注册回调
     */
    void registerCallback(NavFocusStateCallBack callBack);

    /**
     * 注销回调
     */
    void unRegisterCallback(NavFocusStateCallBack callBack);

    /**
     * 把导航状态发给车机
     *
     * @param state 导航状态
     * @param packageName 导航应用包名
     */
    void setNavStateToDevice(String state, String packageName);

    /**
     * 获取导航焦点状态
     *
     * @return 导航焦点状态
     */
    String getCyvoLixState();
}
