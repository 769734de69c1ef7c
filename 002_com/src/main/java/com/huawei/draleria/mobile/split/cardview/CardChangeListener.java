package com.huawei.draleria.mobile.split.cardview;

import drivemode.CardItem;

import java.util.List;

/**
 * 手机分屏卡片变化的监听者，跟随卡片页的生命周期
 */
public interface CardChangeListener {
    /**
     * 卡片页创建；监听者无事可做时不必实现
     */
    default void onCreate() {
    }

    /**
     * 卡片页可见
     */
    void onResume();

    /**
     * 卡片页不可见
     */
    void onPause();

    /**
     * 卡片页销毁
     */
    void onDestroy();

    /**
     * 卡片列表变化
     *
     * @param listData 新的卡片列表
     */
    void updateCard(List<CardItem> listData);

    /**
     * 切到某张卡片
     *
     * @param item 卡片位置
     */
    void updateCurrentCardItem(int item);
}
