package com.huawei.draleria.base.router;

import com.huawei.draleria.base.entity.ModeName;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音桌面接口类
 *
 */
public interface ISuperAppRouterProvider {
    /**
     * 获取拨号界面当前页面数据条数
     *
     * @return Item count
     */
    default int getItemCountInDialPage() {
        // With zero items the dial page is empty by default, so callers paging through it never
        // see a positive count.
        return 0;
    }

    /**
     * 获取导航列表界面当前页面数据条数
     *
     * @return Item count
     */
    default int getItemCountInNavPage() {
        return 0;
    }

    /**
     * 获取导航界面当前页面所有数据索引值最小值
     *
     * @return Item index
     */
    default int getNavPageItemFirstIdx() {
        // Zero is also a real first index, so callers cannot tell this default apart from an
        // actual first page.
        return 0;
    }

    /**
     * 下翻导航界面当前页码
     */
    default void turnToNextNavPage() {
    }

    /**
     * 上翻导航界面当前页码
     */
    default void turnToPreviousNavPage() {
    }

    /**
     * 获取导航界面当前页面数据源
     */
    default <T> List<T> getViewPlaces() {
        // Returns a new empty list on every call, never null. T is chosen by the caller and
        // nothing here checks it.
        return new ArrayList<>(0);
    }

    /**
     * 获取默认导航应用包名
     *
     * @return String
     */
    default String getNaviCardPkg() {
        // Returns an empty string rather than null when no default navigation package is known.
        return "";
    }

    /**
     * 获取拨号界面当前页面数据源
     */
    default <T> List<T> getViewContacts() {
        return new ArrayList<>(0);
    }

    /**
     * 获取当前模式
     *
     * @return 当前模式
     */
    default ModeName getCurrentModeName() {
        // Callers see IDLE as the mode whenever no provider overrides this.
        return ModeName.IDLE;
    }

    /**
     * 获取拨号界面当前页面所有数据索引值最小值
     *
     * @return Item index
     */
    default int getDialPageItemFirstIdx() {
        return 0;
    }

    /**
     * 下翻拨号界面当前页码
     */
    default void turnToNextDialPage() {
    }

    /**
     * 上翻拨号界面当前页码
     */
    default void turnToPreviousDialPage() {
    }

    /**
     * 透传语音文本
     *
     * @param recognizeResult 语音识别结果
     */
    default void handleTextRecognize(String recognizeResult) {
    }

    /**
     * 清楚列表页data数据
     */
    default void recycleNavDataList() {
    }

    /**
     * 清除拨号页data数据
     */
    default void recycleDialDataList() {
    }

    /**
     * 清除语音残留的数据
     */
    default void resetVoiceState() {
    }

    /**
     * 初始化语音浮窗资源
     */
    default void initPhoneFloatWindowResource() {
    }

    /**
     * 销毁语音浮窗
     */
    default void destroyPhoneFloatWindow() {
    }

    /**
     * 展示滚动list
     * @param getListName 需要展示的列表
     */
    default void showMultipleRoundLists(List<?> getListName) {
    }

    /**
     * 显示识别的语音信息
     * @param asrInfo asrInfo
     */
    default void showAsrInfo(String asrInfo) {
    }

    /**
     * initQuameZoAnimation
     */
    default void initQuameZoAnimation() {
    }

    /**
     * 销毁Voice Ball动画
     */
    default void destroyQuameZoAnimation() {
    }

    /**
     * 判断底板导航信息列表view是否已被展示
     *
     * @return 底板导航信息列表是否展示了，true 已展示， false 未展示
     */
    default boolean isNavInfoViewShow() {
        // Both view-shown checks default to false, so nothing counts as displayed unless
        // overridden.
        return false;
    }

    /**
     * 判断底板拨号信息列表view是否已被展示
     *
     * @return 底板拨号信息列表是否展示了，true 已展示， false 未展示
     */
    default boolean isDialInfoViewShow() {
        return false;
    }
}
