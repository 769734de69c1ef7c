/*
 * Resolves and caches the base URL for cloud TTS requests, with separate slots for big-screen
 * devices (deviceType 4) and all other devices. getTtsUrlV1 checks the static field first, then
 * SharedPreferences, then GrsManager. Each successful load also fills the matching host-only
 * domain field, which getBigScreenDomain and getNormalDomain expose. Values fetched from
 * GrsManager are written back to SharedPreferences, so later runs can skip the remote query.
 * clearUrls wipes both the stored and the in-memory values.
 */
package com.huawei.hiai.tts.network.asrequest;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hiai.tts.common.grs.GrsManager;
import com.huawei.hiai.tts.utils.SpUtil;
import com.huawei.hiai.tts.utils.TLog;

/**
 * 智慧播报网络相关数据配置
 */

public class HttpConfig {
    private static final String TAG = "HwTtsHttpConfig";
    private static final String URL_PRE_FIX = "https://";
    /**
     * Cached full URLs, empty until loaded; an empty value is what makes getTtsUrlV1 fall through
     * to the next source.
     */
    private static String sNormalLink = "";
    private static String sBigScreenLink = "";
    private static String sNormalDomain = "";
    private static String sBigScreenDomain = "";
    // GRS相关配置
    // AI语音服务在GRS服务器上的服务名，用于查询AI语音服务的域名地址
    private static final String GRS_SERVICE_NAME = "aiengineTtsServices";
    // 普通手机的域名地址标识
    private static final String GRS_SRVICE_CHINA_NORMAL_KEY = "ChinaNormal";
    // 大屏设备的域名地址标识
    private static final String GRS_SRVICE_CHINA_BIG_SCREEN_KEY = "ChinaBS";
    /**
     * Appended only to the big-screen link at return time; the cached and stored value never
     * carries it, so the big-screen domain has no port.
     */
    private static final String BIG_SCREEN_PORT = ":6443";

    /**
     * 清除域名
     *
     * @param context 上下文
     */
    public static void clearUrls(Context context) {
        TLog.i(TAG, "clearUrls");
        if (context != null) {
            // Removing both stored URLs makes the next getTtsUrlV1 call go to GrsManager instead
            // of reloading them; with a null context, only the in-memory values are reset.
            SpUtil.remove(context, SpUtil.getDefaultSharedPreferencesName(context), "prefs_hw_login_normal_url");
            SpUtil.remove(context, SpUtil.getDefaultSharedPreferencesName(context),
                "prefs_hw_login_big_screen_url");
        }
        sNormalLink = "";
        sBigScreenLink = "";
        sNormalDomain = "";
        sBigScreenDomain = "";
    }

    /**
     * 获取请求域名
     *
     * @param context 上下文
     * @param deviceType 设备类型
     * @return 请求域名
     */
    public static String getTtsUrlV1(Context context, int deviceType) {
        TLog.i(TAG, "getTtsUrlV1");
        if (deviceType == 4) {
            if (TextUtils.isEmpty(sBigScreenLink)) {
                getUrlFromSp(context, deviceType);
            }

            if (TextUtils.isEmpty(sBigScreenLink)) {
                // Reached when SharedPreferences had nothing either; an empty answer is not
                // remembered, so each later call repeats the remote query until one succeeds.
                getUrlFromGrsServer(context, deviceType);
            }

            // 若请求URL仍是空，表明GRS服务器也没获取到，返回空的链接
            if (TextUtils.isEmpty(sBigScreenLink)) {
                return "";
            } else {
                return sBigScreenLink + BIG_SCREEN_PORT;
            }
        } else {
            if (TextUtils.isEmpty(sNormalLink)) {
                getUrlFromSp(context, deviceType);
            }

            if (TextUtils.isEmpty(sNormalLink)) {
                getUrlFromGrsServer(context, deviceType);
            }

            // 若请求URL仍是空，表明GRS服务器也没获取到，返回空的链接
            if (TextUtils.isEmpty(sNormalLink)) {
                return "";
            } else {
                return sNormalLink;
            }
        }
    }

    // 从GRS服务器获取域名地址并存入SP
    private static void getUrlFromGrsServer(Context mContext, int deviceType) {
        TLog.i(TAG, "getUrlFromGrsServer begin");
        // Init runs on every query, before the singleton is asked for a URL.
        GrsManager.getInstance().init(mContext);

        if (deviceType == 4) {
            sBigScreenLink = GrsManager.getInstance().grsSyncQueryUrl(mContext, GRS_SERVICE_NAME,
                GRS_SRVICE_CHINA_BIG_SCREEN_KEY);
            // Only a non-empty answer is persisted and turned into a domain; a null or empty
            // answer leaves the domain untouched and getTtsUrlV1 returning "".
            if (!TextUtils.isEmpty(sBigScreenLink)) {
                SpUtil.putString(mContext, SpUtil.getDefaultSharedPreferencesName(mContext),
                    "prefs_hw_login_big_screen_url", sBigScreenLink);
                sBigScreenDomain = sBigScreenLink.replaceFirst(URL_PRE_FIX, "");
            }
        } else {
            sNormalLink = GrsManager.getInstance().grsSyncQueryUrl(mContext, GRS_SERVICE_NAME,
                GRS_SRVICE_CHINA_NORMAL_KEY);
            if (!TextUtils.isEmpty(sNormalLink)) {
                SpUtil.putString(mContext, SpUtil.getDefaultSharedPreferencesName(mContext),
                    "prefs_hw_login_normal_url", sNormalLink);
                sNormalDomain = sNormalLink.replaceFirst(URL_PRE_FIX, "");
            }
        }

        TLog.i(TAG, "getUrlFromGrsServer end");
    }

    // 从SP里拿域名地址
    private static void getUrlFromSp(Context mContext, int deviceType) {
        TLog.i(TAG, "getUrlFromSp");
        if (deviceType == 4) {
            sBigScreenLink = SpUtil.getString(mContext, SpUtil.getDefaultSharedPreferencesName(mContext),
                "prefs_hw_login_big_screen_url", "");
            if (!TextUtils.isEmpty(sBigScreenLink)) {
                sBigScreenDomain = sBigScreenLink.replaceFirst(URL_PRE_FIX, "");
            }
        } else {
            sNormalLink = SpUtil.getString(mContext, SpUtil.getDefaultSharedPreferencesName(mContext),
                "prefs_hw_login_normal_url", "");
            if (!TextUtils.isEmpty(sNormalLink)) {
                sNormalDomain = sNormalLink.replaceFirst(URL_PRE_FIX, "");
            }
        }
    }

    /**
     * 获取大屏域名
     *
     * @return 大屏域名
     */
    public static String getBigScreenDomain() {
        return sBigScreenDomain;
    }

    /**
     * 获取手机域名
     *
     * @return 手机域名
     */
    public static String getNormalDomain() {
        return sNormalDomain;
    }
}
