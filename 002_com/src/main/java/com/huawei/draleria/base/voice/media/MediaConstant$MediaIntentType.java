package com.huawei.draleria.base.voice.media;

/**
 * 媒体相关的语义类型
 *
 */
public @interface MediaConstant$MediaIntentType {

    /**
     * 在线播放音乐
     */
    String PLAY_MUSIC = "PLAY_MUSIC";

    /**
     * 播放收藏的音乐
     */
    String PLAY_COLLECTION_MUSIC = "PLAY_COLLECTION_MUSIC";

    /**
     * 播放本地音乐
     */
    String PLAY_LOCAL_MUSIC = "PLAY_LOCAL_MUSIC";

    /**
     * 播放历史音乐
     */
    String PLAY_HISTORY_MUSIC = "PLAY_HISTORY_MUSIC";

    /**
     * 播放已下载音乐
     */
    String PLAY_DOWNLOAD_MUSIC = "PLAY_DOWNLOAD_MUSIC";
}
