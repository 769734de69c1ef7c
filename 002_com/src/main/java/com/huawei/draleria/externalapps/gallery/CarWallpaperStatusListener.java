package com.huawei.draleria.externalapps.gallery;

/**
 * 漫屏设置状态监听
 *
 */
public interface CarWallpaperStatusListener {
    /**
     * 漫屏设置状态监听回调
     *
     * @param isSet 设置结果
     */
    void onCarSetWallpaperStatus(boolean isSet);
    }
