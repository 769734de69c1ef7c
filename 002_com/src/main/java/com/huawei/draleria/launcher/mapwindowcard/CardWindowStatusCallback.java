package com.huawei.draleria.launcher.mapwindowcard;

/**
 * 卡片窗口显示状态监听器
 */
public interface CardWindowStatusCallback {
    /**
     * 卡片显示回调
     *
     * @param routePlanningStatus 路线规划状态
     */
    void onCardWindowShow(String routePlanningStatus);

    /**
     * 卡片隐藏回调
     */
    void onCardWindowHide();
}
