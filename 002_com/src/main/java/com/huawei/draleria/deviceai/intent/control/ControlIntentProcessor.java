/*
 * Handles the on-device "Action" and "OpenApp" structured intents. The incoming bean is turned
 * into a ControlBean through a Gson round trip. When its intent type is "OpenApp", an
 * AppLaunchBean is built and passed to ControlProcessHelper.handleOpenAppEvent. The helper's
 * result code is returned unchanged, and every rejected input yields 2.
 */
package com.huawei.draleria.deviceai.intent.control;

import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.draleria.deviceai.bean.AppLaunchBean;
import com.huawei.draleria.deviceai.bean.ControlBean;
import com.huawei.draleria.pluginsdk.Bean;

import app.util3.DraleRiaLog;

/**
 * 意图识别
 * 传入domain和type,根据解析结果判断用户意图
 */
public class ControlIntentProcessor {
    private static ControlIntentProcessor sInstance;

    private static final String TAG = "OnDeviceAi_ControlIntentProcessor ";

    /**
     * getInstance
     *
     * @return ControlIntentProcessor 意图处理类
     */
    public static synchronized ControlIntentProcessor getInstance() {
        if (sInstance == null) {
            sInstance = new ControlIntentProcessor();
        }
        return sInstance;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private ControlIntentProcessor() {
        // do nothing
    }

    /**
     * 端侧意图处理
     *
     * @param type 端侧结构化协议type
     * @param bean 端侧结构化协议对应的bean结构
     * @return 结果
     */
    public int execute(String type, Bean bean) {
        if (TextUtils.isEmpty(type) || bean == null) {
            DraleRiaLog.debug(TAG, "eventCase or bean is null");
            return 2;
        }

        int intentRes;
        switch (type) {
            case "Action":
            case "OpenApp":
                // Serialising the generic Bean to JSON and parsing it back as ControlBean lets any
                // Bean subtype be read through ControlBean's getters. Gson leaves fields absent
                // from the JSON unset, which is why domain and intent type are null-checked next.
                ControlBean recognizeBean = GsonUtils.toBean(GsonUtils.toJson(bean), ControlBean.class);
                if (recognizeBean == null || recognizeBean.getDomain() == null
                        || recognizeBean.getIntentType() == null) {
                    intentRes = 2;
                    DraleRiaLog.debug(TAG, "bean invalid");
                } else {
                    intentRes = handleVehicleControl(recognizeBean);
                }
                break;
            default:
                intentRes = 2;
        }
        return intentRes;
    }

    private int handleVehicleControl(ControlBean bean) {
        String nameSpace = bean.getDomain();
        String intentName = bean.getIntentType();
        DraleRiaLog.debug(TAG, "NameSpace-" + nameSpace + " Name-" + intentName);
        int intentRes = 2;
        // Both accepted types reach this method, but only an intent type of "OpenApp" launches
        // anything. Any other intent type keeps the default 2.
        if ("OpenApp".equals(intentName)) {
            AppLaunchBean appLaunchBean = new AppLaunchBean.Builder()
                    .appName(bean.getAppName())
                    .packageName(bean.getPackageName())
                    .nlpBean(bean)
                    .create();
            if (appLaunchBean != null) {
                intentRes = ControlProcessHelper.handleOpenAppEvent(appLaunchBean);
            }
        }
        return intentRes;
    }
}
