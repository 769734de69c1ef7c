/*
 * Holds the parsed command of a card window request. initRequest stores the method name from the
 * incoming Bundle, and the is-methods compare it with three fixed names, so for a given request
 * one of them or none is true.
 */
package app.cardwindow;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.ecoservices.opencapability.request.CapabilityRequest;

import app.util3.BundleUtils2;

/**
 * 车机端收到请求，解析请求并返回给Client，该类继承了CapabilityRequest，表示卡片服务请求
 *
 */
public class CardWindowRequest implements CapabilityRequest {
    /**
     * 应用卡片方法名
     */
    private String cardWindowMethod;
    /**
     * 应用Activity是否展示中
     */
    private boolean activityShown;

    /**
     * 根据request初始化
     *
     * @param params request对象
     */
    @Override
    public void initRequest(Bundle params) {
        cardWindowMethod = BundleUtils2.getString(params, "cardWindowMethod");
        // The shown flag is read only for notifyActivityStatus and defaults to false, so for other
        // methods isActivityShown stays false.
        if (isNotifyActivityStatus()) {
            activityShown = BundleUtils2.getBoolean(params, "isActivityShow", false);
        }
    }

    /**
     * 获取当前Activity是否展示中
     *
     * @return true表示展示中，false表示未展示
     */
    public boolean isActivityShown() {
        return activityShown;
    }

    /**
     * 是否切换为全屏请求
     *
     * @return true表示为切换为全屏请求，false表示请求其他
     */
    public boolean isChangeToFullScreen() {
        // TextUtils.equals accepts a null method name and then returns false, which covers a
        // Bundle without the key.
        return TextUtils.equals(
                cardWindowMethod, "changeToFullScreen");
    }

    /**
     * 是否通知卡片状态
     *
     * @return true表示通知卡片状态，false表示不是该请求
     */
    public boolean isNotifyActivityStatus() {
        return TextUtils.equals(
                cardWindowMethod, "notifyActivityStatus");
    }

    /**
     * 是否查询卡片信息
     *
     * @return true表示查询卡片信息，false表示不是查询卡片信息
     */
    public boolean isQueryCardWindowInfo() {
        return TextUtils.equals(
                cardWindowMethod, "queryCardWindowInfo");
    }
}
