/*
 * Enumerates the media screens a scroll can happen on, each carrying a fixed integer code from 0
 * to 2.
 */
package com.huawei.draleria.common.constant;

/**
 * 媒体滑动类型
 *
 */
public enum BdMediaConstant$ScrollPageType 
{
    /**
     * 媒体首页界面
     */
    MEDIA_HOME_PAGE(0),
    /**
     * 媒体详情页界面
     */
    MEDIA_DETAILS_PAGE(1),
    /**
     * 媒体播放列表界面
     */
    MEDIA_PLAYING_LIST_PAGE(2);
    
    /**
     * Code passed in by each constant's constructor and read back through getValue.
     */
    private int mValue;
    
    private BdMediaConstant$ScrollPageType(int value)
    {
        this.mValue = value;
    }
    
    public int getValue()
    {
        return this.mValue;
    }
}
