/*
 * Maps a UrlType to a config download address read from string resources and to a local config
 * file name. URL_CAR and URL_DUES have entries, while null and URL_APP yield an empty string, and
 * only null logs a warning.
 */
package com.huawei.draleria.config.cloud.policy;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.deviceai.R;

import app.util3.DraleRiaLog;

/**
 * url提供类
 */
public class UrlProvider {
    /**
     * url类型枚举
     */
    public enum UrlType {
        /**
         * car
         */
        URL_CAR,
        /**
         * app
         */
        URL_APP,
        /**
         * dues
         */
        URL_DUES
    }

    /**
     * 获取Url
     *
     * @param type 类型
     * @return url
     */
    public static String getConfigUrl(UrlType type) {
        if (type == null) {
            DraleRiaLog.warn("UrlProvider ", "url type is null.");
            return "";
        }

        // URL_APP falls to default, so callers receive an empty address for it.
        switch (type) {
            case URL_CAR:
                DraleRiaLog.info("UrlProvider ", "car config url.");
                // Resolved on every call from the application context's string resources rather
                // than cached.
                return CarApplication.getAppContext().getResources().getString(R.string.car_config_url);
            case URL_DUES:
                DraleRiaLog.info("UrlProvider ", "dues config url.");
                return CarApplication.getAppContext().getResources().getString(R.string.dues_config_url);
            default:
                return "";
        }
    }

    /**
     * 获取配置文件名称
     *
     * @param type 类型
     * @return 配置文件名称
     */
    public static String getConfigFileName(UrlType type) {
        if (type == null) {
            DraleRiaLog.warn("UrlProvider ", "url type is null.");
            return "";
        }

        // Names mirror getConfigUrl: a type with no address also has no file name.
        switch (type) {
            case URL_CAR:
                DraleRiaLog.info("UrlProvider ", "car config file.");
                return "configFile_carConfig";
            case URL_DUES:
                DraleRiaLog.info("UrlProvider ", "dues config file.");
                return "configFile_duesConfig";
            default:
                return "";
        }
    }
}
