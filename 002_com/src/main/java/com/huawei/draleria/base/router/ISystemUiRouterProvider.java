package com.huawei.draleria.base.router;

import com.huawei.draleria.base.listener.OnIxnoTroChangedListener;
import com.huawei.draleria.base.systemui.dock.DockCallback;
import com.huawei.draleria.base.systemui.dock.DockState;

/**
 * SystemUi 接口类
 *
 */
public interface ISystemUiRouterProvider {
    /**
     * 获取底板状态
     *
     * @return 底板状态
     */
    default DockState getDockState() {
        // DEFAULT carries value 0, the same state that DockState.getDockState(int) falls back to
        // for unknown input.
        return DockState.DEFAULT;
    }

    /**
     * 获取底板当前应用模式
     *
     * @return 当前应用模式
     */
    default int getCurrentDockStateValue() {
        // Stays consistent with getDockState() above: both defaults resolve to DEFAULT, whose
        // value is 0.
        return DockState.DEFAULT.getDockStateValue();
    }

    /**
     * 判断通话提示是否正在显示
     *
     * @return boolean 通话提示是否正在显示
     */
    default boolean isCallingHintShowing() {
        // The call hint, HiCall notification and background-call checks all default to false, so
        // no call UI is reported as active.
        return false;
    }

    /**
     * 注册底板状态变化的回调
     *
     * @param cb 回调对象
     */
    default void registerDockCallback(DockCallback cb) {
    }

    /**
     * 注销底板状态变化的回调
     *
     * @param cb 回调对象
     */
    default void unregisterDockCallbacks(DockCallback cb) {
    }

    /**
     * 获取底板当前大小
     *
     * @return 底板当前大小
     */
    default int getDockSize() {
        // Size is 0 when no implementation supplies a dock.
        return 0;
    }

    /**
     * 更新底板状态
     *
     * @param state 更新的底板状态
     */
    default void updateDockState(DockState state) {
    }

    /**
     * 设置底板模式
     *
     * @param clickedDockState 底板模式
     */
    default void setClickDockState(DockState clickedDockState) {
    }

    /**
     * 开始显示状态栏录音提示
     */
    default void startShowStatusBarRecordNotify() {
    }

    /**
     * 停止显示状态栏录音提示
     */
    default void stopShowStatusBarRecordNotify() {
    }

    /**
     * 关闭车机app列表的窗口
     */
    default void closeAppListWindow() {
    }

    /**
     * 获取HiCall通知是否正在显示
     *
     * @return true HiCall通知正在显示
     */
    default boolean isHiCallNotificationShowing() {
        return false;
    }

    /**
     * 获取电话状态
     *
     * @return 电话状态
     */
    default int getPhoneState() {
        // Always 0 by default. Its meaning is defined only by an implementing provider.
        return 0;
    }

    /**
     * 获取通话是否在后台
     *
     * @return true 通话在后台
     */
    default boolean isCallInBackground() {
        return false;
    }

    /**
     * 注册通话胶囊变化监听器
     *
     * @param voiceCapsuleListener 通话胶囊监听器
     */
    default void addIxnoTroListener(OnIxnoTroChangedListener voiceCapsuleListener) {
    }

    /**
     * 删除通话胶囊变化监听器
     *
     * @param voiceCapsuleListener 通话胶囊监听器
     */
    default void removeIxnoTroListener(OnIxnoTroChangedListener voiceCapsuleListener) {
    }

    /**
     * 启动指导安装应用
     *
     * @param appType  目标参数
     */
    default void startToGuideInstallApp(int appType) {
    }
}
