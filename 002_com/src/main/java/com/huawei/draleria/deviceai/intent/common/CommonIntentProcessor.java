/*
 * Routes an on-device structured intent to a handler by its type string. Only the "ExeNativeSkill"
 * type is handled: its CommonBean action picks one of four dock broadcasts in CommonProcessHelper.
 * Callers get the shared instance through getInstance. They get back 0 when a known action was
 * dispatched, and 2 for any empty, unknown or mismatched input.
 */
package com.huawei.draleria.deviceai.intent.common;

import android.text.TextUtils;

import com.huawei.draleria.deviceai.bean.CommonBean;
import com.huawei.draleria.pluginsdk.Bean;

import app.util3.DraleRiaLog;

/**
 * 通用意图处理器：处理多领域共有意图
 *
 */
public class CommonIntentProcessor {
    private static CommonIntentProcessor sInstance;

    private static final String TAG = "OnDeviceAi_CommonIntentProcessor ";

    /**
     * 获取类的实例
     *
     * @return {@link CommonIntentProcessor}
     */
    public static synchronized CommonIntentProcessor getInstance() {
        // Lazy creation sits inside the synchronized method, so concurrent first calls still build
        // a single instance.
        if (sInstance == null) {
            sInstance = new CommonIntentProcessor();
        }
        return sInstance;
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
            DraleRiaLog.error(TAG, "intentType invalid");
            return 2;
        }

        int intentRes;
        if ("ExeNativeSkill".equals(type)) {
            intentRes = execNativeSkill(bean);
        } else {
            intentRes = 2;
        }
        return intentRes;
    }

    /**
     * Returns 2 for a bean that is not a CommonBean, a null action or an unrecognised action. A
     * result of 0 only reports that the matching helper method was called, since the broadcast it
     * sends returns nothing to check.
     */
    private int execNativeSkill(Bean bean) {
        if (bean instanceof CommonBean) {
            CommonBean commonBean = (CommonBean) bean;
            String commond = commonBean.getAction();
            if (commond == null) {
                return 2;
            }
            DraleRiaLog.debug(TAG, "execNativeSkill:" + commond);
            switch (commond) {
                case "backHomeScreen":
                    CommonProcessHelper.backHome();
                    break;
                case "backToTel":
                    CommonProcessHelper.backToTel();
                    break;
                case "backToNav":
                    CommonProcessHelper.backToNavi();
                    break;
                case "backToMedia":
                    CommonProcessHelper.backToMedia();
                    break;
                default:
                    return 2;
            }
            return 0;
        }
        return 2;
    }
}
