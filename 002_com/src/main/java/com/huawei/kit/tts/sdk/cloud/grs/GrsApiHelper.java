/*
 * Thin static wrappers over the GRS library's GrsApi: grsInit passes the app name into the SDK's
 * initialisation, grsClear forces cached entries to expire, and grsSyncQueryUrl performs a
 * blocking lookup by service name and key.
 */
package com.huawei.kit.tts.sdk.cloud.grs;

import android.content.Context;

import com.huawei.hms.framework.network.grs.GrsApi;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;

/**
 * grs接口帮助类
 */
public class GrsApiHelper {

    private static final String TAG = "GrsApiHelper";

    private GrsApiHelper() {
    }

    /**
     * 初始化Grs
     *
     * @param context 上下文
     * @param appName 应用名称
     */
    public static void grsInit(Context context, String appName) {
        GrsBaseInfo baseInfo = new GrsBaseInfo();
        baseInfo.setAppName(appName);
        GrsApi.grsSdkInit(context, baseInfo);
    }

    /**
     * 清空Grs缓存
     */
    public static void grsClear() {
        GrsApi.forceExpire();
    }

    /**
     * 根据服务名和地址key，从Grs中获取对应的地址
     *
     * @param serviceName 服务名
     * @param serviceKey 地址key
     * @return 调用结果
     */
    public static String grsSyncQueryUrl(String serviceName, String serviceKey) {
        // Blocks the calling thread, which is why GrsManager runs it on its executor when a stored
        // URL already exists.
        return GrsApi.synGetGrsUrl(serviceName, serviceKey);
    }
}
