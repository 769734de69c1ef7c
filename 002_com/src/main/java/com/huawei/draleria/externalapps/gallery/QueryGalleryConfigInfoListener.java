package com.huawei.draleria.externalapps.gallery;

import java.io.File;

/**
 * 查询gallery配置文件监听器
 *
 */
public interface QueryGalleryConfigInfoListener {
    /**
     * 接收到结果
     *
     * @param configFilePath 配置文件
     */
    void onSuccess(File configFilePath);

    /**
     * 出现错误
     *
     * @param errorMessage 错误信息
     */
    void onFail(String errorMessage);
}
