package com.huawei.draleria.base.voice.media;

/**
 * 媒体的executor name
 *
 */
public @interface MediaConstant$MediaExecutorType {

    /**
     * 云音乐
     */
    String HW_MUSIC = "hwmusic";

    /**
     * 音乐模板
     */
    String MEDIA_TEMPLATE = "mediaTemplate";
}
