/*
 * Wraps the GRS library's country-code and URL lookups so that failures end in a logged empty
 * string rather than an exception. A null Context, a null CountryCodeBean, or a
 * NoClassDefFoundError, which is raised when the library's classes are absent at run time, each
 * take that path.
 */
package com.huawei.hiai.pdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.framework.network.grs.GrsApi;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.hms.framework.network.grs.GrsClient;
import com.huawei.hms.framework.network.grs.local.model.CountryCodeBean;

/**
 * Grs操作工具类
 *
 */
public class GrsUtil {
    private static final String TAG = "GrsUtil";

    private GrsUtil() {
    }

    /**
     * 获取国家码
     *
     * @param context       上下文
     * @param isStrictCheck 传给GrsApi的校验标志
     * @return "" 失败返回空 "CN" 中国
     */
    public static String getCountryCode(Context context, boolean isStrictCheck) {
        String countryCode = "";
        try {
            if (context == null) {
                HiAILog.e(TAG, "context is null when getCountryCode was invoked");
                return "";
            }
            // isStrictCheck is passed through unchanged. The country source is logged beside the
            // code so that the origin of a returned country can be traced.
            CountryCodeBean countryCodeBean = GrsApi.getCountryCode(context, isStrictCheck);
            if (countryCodeBean == null) {
                HiAILog.e(TAG, "countryCodeBean is null");
                return "";
            }
            countryCode = countryCodeBean.getCountryCode();
            HiAILog.i(TAG,
                    "countrySource is:" + countryCodeBean.getCountrySource() + ", countryCode is:" + countryCode);
        } catch (NoClassDefFoundError e) {
            HiAILog.e(TAG, "NoClassDefFoundError when getCountryCode was invoked");
        }
        return countryCode;
    }

    /**
     * 按服务国家查询grs地址
     *
     * @param country 服务国家，为空时不设置
     * @return String 失败返回空
     */
    public static String grsQueryBySerCountry(Context context, String country, String serviceName, String resourceId) {
        HiAILog.i(TAG, "grsQueryBySerCountry");
        String url = "";
        try {
            if (context == null) {
                HiAILog.e(TAG, "context is null when grsQueryBySerCountry was invoked");
                return "";
            }
            GrsBaseInfo info = new GrsBaseInfo();
            // A null or empty country leaves the GrsBaseInfo service country unset rather than
            // setting it to an empty value.
            if (!TextUtils.isEmpty(country)) {
                info.setSerCountry(country);
            }
            GrsClient grsClient = new GrsClient(context, info);
            // The result is whatever GrsClient.synGetGrsUrl returns for serviceName and
            // resourceId. If the library's classes are missing, url keeps its initial empty value.
            url = grsClient.synGetGrsUrl(serviceName, resourceId);
        } catch (NoClassDefFoundError e) {
            HiAILog.e(TAG, "NoClassDefFoundError");
        }
        return url;
    }
}
