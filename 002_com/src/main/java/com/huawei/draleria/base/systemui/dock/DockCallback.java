package com.huawei.draleria.base.systemui.dock;

/**
 * 底板Dock控件相关的状态获取接口
 *
 */
public interface DockCallback {
    /**
     * 底板状态发生改变
     *
     * @param dockState 底板新状态
     */
    void onStateChanged(DockState dockState);

    /**
     * 底板背景色发生改变
     *
     * @param backgroundState 底板新状态
     */
    default void onBackgroundChanged(DockState backgroundState) {
    }

    /**
     * 导航应用安装状态发生变化回调
     */
    default void notifyMapAppInstall(boolean isInstalled, boolean isHiLinkNaviAppInstalled) {
    }

    /**
     * 音乐应用安装状态发生变化回调
     */
    default void notifyMusicAppInstall(boolean isInstalled, boolean isHiLinkMusicAppInstalled) {
    }

    /**
     * 应用列表发生变化回调
     */
    default void notifyAppListChanged() {
    }
}
