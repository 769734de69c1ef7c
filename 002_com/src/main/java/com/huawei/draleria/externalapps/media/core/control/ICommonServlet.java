package com.huawei.draleria.externalapps.media.core.control;

import android.graphics.Bitmap;

import app.mediadata.AppInfo;

import java.util.Optional;

/**
 * 索引中心
 *
 */
public interface ICommonServlet {
    /**
     * 根据包名获取appInfo
     *
     * @param pkgName 包名
     * @return AppInfo
     */
    AppInfo getMediaAppInfo(String pkgName);

    /**
     * 对封面进行模糊操作
     *
     * @param picBitmap 输入的图片
     * @param picVal 模糊值
     * @param type 模糊化类型
     * @return Optional<Bitmap> 模糊化后的封面
     */
    Optional<Bitmap> blur(Bitmap picBitmap, int picVal, int type);
}
