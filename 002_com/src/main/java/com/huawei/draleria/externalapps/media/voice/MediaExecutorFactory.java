/*
 * Chooses a voice executor from an exact package key.
 */
package com.huawei.draleria.externalapps.media.voice;

import android.text.TextUtils;

import app.util3.DraleRiaLog;

import java.util.Optional;

/**
 * 音乐语音功能工厂类
 */
public class MediaExecutorFactory {
    /**
     * Matching is exact and case-sensitive: "hwmusic" gives HwMusicExecutor, "mediaTemplate" gives
     * MediaTemplateExecutor, and an empty or other key gives an empty Optional. Each call returns
     * a new executor, so executors do not share their stored listener.
     */
    public static Optional<BaseMediaExecutor> create(String packageName) {
        DraleRiaLog.info("MediaExecutorFactory ", "create MediaExecutor： " + packageName);
        if (TextUtils.isEmpty(packageName)) {
            return Optional.empty();
        }
        BaseMediaExecutor mediaExecutor;
        switch (packageName) {
            case "hwmusic":
                mediaExecutor = new HwMusicExecutor();
                break;
            case "mediaTemplate":
                mediaExecutor = new MediaTemplateExecutor();
                break;
            default:
                return Optional.empty();
        }
        return Optional.of(mediaExecutor);
    }
}
