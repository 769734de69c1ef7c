/*
 * Enumerates the media UI controls, from quick entries and cover or detail play and pause buttons
 * to skip, play mode, rate, favorite and playing-list controls, each tagged with a distinct
 * integer code from 0 to 14 in declaration order.
 */
package com.huawei.draleria.common.constant;

/**
 * 媒体使用的UI类型
 *
 */
public enum BdMediaConstant$ViewType 
{
    /**
     * 首页快捷入口
     */
    HOME_QUICK_ENTRY(0),
    /**
     * 首页详情快捷入口
     */
    DETAIL_QUICK_ENTRY(1),
    /**
     * 封面播放按钮
     */
    ALBUM_PLAY(2),
    /**
     * 封面暂停按钮
     */
    ALBUM_PAUSE(3),
    /**
     * 媒体详情播放按钮
     */
    DETAIL_PLAY(4),
    /**
     * 媒体详情暂停按钮
     */
    DETAIL_PAUSE(5),
    /**
     * 播放列表
     */
    PLAYING_LIST(6),
    /**
     * 前一首
     */
    SKIP_PREV(7),
    /**
     * 播放
     */
    PLAY(8),
    /**
     * 暂停
     */
    PAUSE(9),
    /**
     * 后一首
     */
    SKIP_NEXT(10),
    /**
     * 播放模式
     */
    PLAY_MODE(11),
    /**
     * 播放倍速
     */
    PLAY_RATE(12),
    /**
     * 收藏
     */
    FAVORITE(13), 
    /**
     * 播放列表上的歌曲item
     */
    PLAYING_LIST_ITEM(14);
    
    private int mValue;
    
    private BdMediaConstant$ViewType(int value)
    {
        this.mValue = value;
    }
    
    /**
     * Returns the code given to the constant, which here always equals its ordinal because codes
     * run 0 to 14 in declaration order.
     */
    public int getValue()
    {
        return this.mValue;
    }
}
