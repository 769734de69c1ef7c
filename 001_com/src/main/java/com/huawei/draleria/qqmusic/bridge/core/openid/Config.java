/*
 * Supplies the app id, callback URL and RSA key strings used by the OpenID exchange, all read from
 * plugin resources through AppContextHolder. The app id and callback URL are cached in static
 * fields after the first successful read. Both keys are rebuilt on every call by joining resource
 * strings and constant fragments in a fixed order. When resources are unavailable, each getter
 * logs a warning and returns an empty string without caching it.
 */
package com.huawei.draleria.qqmusic.bridge.core.openid;

import draleria.plugin.resources.PluginResourceIds;

import android.content.res.Resources;

import com.huawei.draleria.qqmusic.common.AppContextHolder;
import com.huawei.draleria.qqmusic.common.utils.LogUtils;

/**
 * QQ音乐OpenId获取时使用的配置
 *
 **/
public class Config {
    public static final String TAG = " Config:";
    /**
     * One of the constant fragments that getPrivateKey places between resource strings; each
     * fragment's position in the join is part of the key text.
     */
    public static final String PLUGIN_AUTH_AK_CONTENT = "PRIVATE_KEY_PART_A_PLACEHOLDER";

    public static final String PLUGIN_AUTH_BK_CONTENT = "PRIVATE_KEY_PART_B_PLACEHOLDER";

    public static final String PLUGIN_AUTH_CK_CONTENT = "PRIVATE_KEY_PART_C_PLACEHOLDER";

    public static final String PLUGIN_AUTH_DK_CONTENT = "lw2Cimv+rZAQmR8V3EI+0PUK14pL8OcG7CY79li30IHwYG"
            + "WwUapADKA01nKgNeq7";

    /**
     * Null means not loaded yet. Once it is set, later resource changes are not picked up.
     */
    public static String sAppId = null;
    public static String sBackUrl = null;

    /**
     * 获取appId
     *
     * @return appId
     */
    public static String getAppId() {
        if (sAppId != null) {
            return sAppId;
        }
        Resources resources = AppContextHolder.getResources();
        if (resources == null) {
            LogUtils.warn(TAG, "getAppId resource is null");
            // The empty result is not stored, so a later call tries the resources again.
            return "";
        }
        sAppId = resources.getString(PluginResourceIds.plugin_appid);
        return sAppId;
    }

    /**
     * 获取回调路径.
     *
     * @return 回调路径
     */
    public static String getCallbackUrl() {
        if (sBackUrl != null) {
            return sBackUrl;
        }
        Resources resources = AppContextHolder.getResources();
        if (resources == null) {
            LogUtils.warn(TAG, "getCallbackUrl resource is null");
            return "";
        }
        sBackUrl = resources.getString(PluginResourceIds.plugin_back_url);
        return sBackUrl;
    }

    /**
     * 获取私钥。RSA私钥以Base64编码的方式分段存储，使用前需要拼接并进行Base64解码
     *
     * @return 私钥
     */
    public static String getPrivateKey() {
        Resources resources = AppContextHolder.getResources();
        if (resources == null) {
            LogUtils.warn(TAG, "getPrivateKey resource is null");
            return "";
        }
        // The Base64 private key is the concatenation ak, A, bk, B, ck, C, dk; any change in order
        // yields text that RSAUtils cannot decode into a PKCS8 key.
        return resources.getString(PluginResourceIds.plugin_auth_ak) + PLUGIN_AUTH_AK_CONTENT
                + resources.getString(PluginResourceIds.plugin_auth_bk) + PLUGIN_AUTH_BK_CONTENT
                + resources.getString(PluginResourceIds.plugin_auth_ck) + PLUGIN_AUTH_CK_CONTENT
                + resources.getString(PluginResourceIds.plugin_auth_dk);
    }

    /**
     * 获取公钥。RSA公钥以Base64编码的方式分段存储，使用前需要拼接并进行Base64解码
     *
     * @return 公钥
     */
    public static String getPublicKey() {
        Resources resources = AppContextHolder.getResources();
        if (resources == null) {
            LogUtils.warn(TAG, "getPublicKey resource is null");
            return "";
        }
        // The public key is built as ek, then the DK constant, then fk.
        return resources.getString(PluginResourceIds.plugin_auth_ek) + PLUGIN_AUTH_DK_CONTENT
                + resources.getString(PluginResourceIds.plugin_auth_fk);
    }
}
