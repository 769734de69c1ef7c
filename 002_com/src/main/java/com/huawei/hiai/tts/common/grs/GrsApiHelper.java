/*
 * Thin static wrappers over the GrsApi library. grsInit registers the given id as the app name,
 * grsSyncQueryUrl returns the library's address for a service name and key unchanged, and grsClear
 * forces the library's cached results to expire.
 */
package com.huawei.hiai.tts.common.grs;

import android.content.Context;

import com.huawei.hms.framework.network.grs.GrsApi;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;

/**
 * GrsApiHelper
 *
 */
public class GrsApiHelper {
    private static final String TAG = "GrsApiHelper";

    private GrsApiHelper() {
    }

    /**
     * 初始化grs服务
     *
     * @param context 上下文
     * @param id      应用标识
     */
    public static void grsInit(Context context, String id) {
        GrsBaseInfo grsBaseInfo = new GrsBaseInfo();
        grsBaseInfo.setAppName(id);

        GrsApi.grsSdkInit(context, grsBaseInfo);
    }

    /**
     * 同步查询url
     *
     * @param serviceName 服务名称
     * @param serviceKey  服务地址标识
     * @return url
     */
    public static String grsSyncQueryUrl(String serviceName, String serviceKey) {
        return GrsApi.synGetGrsUrl(serviceName, serviceKey);
    }

    /**
     * 清空grs缓存
     */
    public static void grsClear() {
        GrsApi.forceExpire();
    }

}
