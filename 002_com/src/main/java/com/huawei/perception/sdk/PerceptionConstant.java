/*
 * Groups the SDK's constants: the supported app package list, result message keys, data zip file
 * names and several annotation types. The fields of those annotation types work as named int or
 * String values for task type, collection frequency, motion type, map type, invocation source,
 * package name and error code. Fields declared in an annotation type are implicitly public static
 * final, and SOURCE retention drops the annotations after compilation, so only the constant values
 * are used. SUPPORT_APPS is built from the PackageName values and holds DIANPING and then MEITUAN,
 * without WECHAT. Within each group the values differ; for example, ErrorCode uses 0 for success
 * and 1 and 2 for an unsupported app or page.
 */
package com.huawei.perception.sdk;

import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Perception业务相关常量
 */
public class PerceptionConstant {

    /**
     * 包名列表
     */
    public static final List<String> SUPPORT_APPS = new ArrayList<>(Arrays.asList(PackageName.DIANPING, PackageName.MEITUAN));

    /**
     * 结果回调的时候透出的是否获取完消息当前页面数据的消息
     */
    public static final String MSG_PAGE_GET_FINISHED = "msg_page_get_finished";

    /**
     * 结果回调的时候透出的包名的消息，用于判断是哪个App
     */
    public static final String MSG_PAGE_PACKAGE_NAME = "msg_page_package_name";

    /**
     * 通用 zip包名字
     */
    public static final String COMMON_ZIP_FILE_NAME = "common_data.zip";

    /**
     * 调试通用 zip包名字
     */
    public static final String DEBUG_COMMON_ZIP_FILE_NAME = "debug_common_data.zip";

    /**
     * 解密通用 zip包名字
     */
    public static final String DECRYPT_COMMON_ZIP_FILE_NAME = "decrypt_common.zip";

    /**
     * 整体Task Type
     */
    @Keep
    @Retention(RetentionPolicy.SOURCE)
    public @interface OverallTaskType {
        /**
         * 地址漫游任务
         */
        int ADDRESS_ROAM = 1;

        /**
         * 微信语音任务
         */
        int WECHAT_VOICE = 2;
    }

    /**
     * 采集频率
     */
    @Keep
    @Retention(RetentionPolicy.SOURCE)
    public @interface PerceptionFrequency {
        /**
         * 一次采集直到所有信息获取完成，默认
         */
        int ONCE_AND_FOR_ALL = 0;

        /**
         * 调一次采集一次
         */
        int ONCE_ONLY_ONCE = 1;
    }

    /**
     * 动作类型
     */
    @Keep
    @Retention(RetentionPolicy.SOURCE)
    public @interface MotionType {
        /**
         * 直接触发
         */
        int DIRECT = 2;

        /**
         * 晃动
         */
        int SHAKE_MOTION = 4;
    }

    /**
     * 地图类型
     */
    @Keep
    @Retention(RetentionPolicy.SOURCE)
    public @interface SearchMapType {
        /**
         * 高德
         */
        int AMAP = 0;

        /**
         * 花瓣
         */
        int PETAL = 1;
    }

    /**
     * 协议类
     */
    @Keep
    @Retention(RetentionPolicy.SOURCE)
    public @interface InvokeSourceType {
        /**
         * draleria 协议类
         */
        String DRALERIA = "draleria";

        /**
         * ondeviceai 协议类
         */
        String ONDEVICEAI = "ondeviceai";
    }

    /**
     * 包名类
     */
    @Keep
    @Retention(RetentionPolicy.SOURCE)
    public @interface PackageName {
        /**
         * 美团包名
         */
        String MEITUAN = "com.sankuai.meituan";

        /**
         * 点评包名
         */
        String DIANPING = "com.dianping.v1";

        /**
         * 微信包名
         */
        String WECHAT = "com.tencent.mm";
    }

    /**
     * 错误码
     */
    @Keep
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorCode {
        /**
         * success code
         */
        int SUCCESS = 0;

        /**
         * not support app error code
         */
        int NO_SUPPORT_APP = 1;

        /**
         * not support page error code
         */
        int NO_SUPPORT_PAGE = 2;
    }

    /**
     * The private constructor prevents instances, so the class is used only through its static
     * members.
     */
    private PerceptionConstant() {
    }
}
