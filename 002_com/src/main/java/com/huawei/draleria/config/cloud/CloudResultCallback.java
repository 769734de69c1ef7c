package com.huawei.draleria.config.cloud;

import com.huawei.draleria.config.cloud.policy.UrlProvider;

/**
 * One implementation per downloaded config. getUrlType ties it to a UrlProvider.UrlType.
 */
public interface CloudResultCallback {
    /**
     * 通知是否更新文件成功
     *
     * @param isUpdate 是否更新的标志，true:更新;false:不更新
     */
    void notifyResultResponse(boolean isUpdate);

    /**
     * 获取本地文件名称
     *
     * @return 文件名称
     */
    String getLocalFileName();

    /**
     * 获取url类型
     *
     * @return url类型
     */
    UrlProvider.UrlType getUrlType();

    /**
     * 获取压缩包名称
     *
     * @return 压缩包名称
     */
    String getZipFileName();
}
