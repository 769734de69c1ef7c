/*
 * Lists fifteen media entries and playback controls, each carrying a distinct int code from 0 to
 * 14 in declaration order, returned by getValue.
 */
package com.huawei.draleria.base.constant;

/**
 * 相关组件
 *
 */
public enum BdMediaConstant$ViewType {
    HOME_QUICK_ENTRY(0),
    DETAIL_QUICK_ENTRY(1),
    ALBUM_PLAY(2),
    ALBUM_PAUSE(3),
    DETAIL_PLAY(4),
    DETAIL_PAUSE(5),
    PLAYING_LIST(6),
    SKIP_PREV(7),
    PLAY(8),
    PAUSE(9),
    SKIP_NEXT(10),
    PLAY_MODE(11),
    PLAY_RATE(12),
    FAVORITE(13),
    PLAYING_LIST_ITEM(14);

    private int mValue;

    BdMediaConstant$ViewType(int mValue) {
        this.mValue = mValue;
    }

    public int getValue() {
        return mValue;
    }
}
