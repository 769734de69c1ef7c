package com.huawei.draleria.mobile.split.cardview.media;

/**
 * Media Msg change(包含 歌曲 专辑 APP ICON等)
 */
public interface IMediaMsgChangeListener {
    /**
     * Song change event
     */
    void onSongMsgChange();

    /**
     * Album change event
     */
    void onAlbumChange();

    /**
     * App icon change event
     */
    void onAppIConChange();

    /**
     * Play state change event
     */
    void onPlayStateChange();

    /**
     * Media destroy event
     */
    void onMediaDestroy();

    /**
     * update app arrow
     */
    void updateAppArrow();

    /**
     * Song progress change
     */
    void onSongProgressChange();
}
