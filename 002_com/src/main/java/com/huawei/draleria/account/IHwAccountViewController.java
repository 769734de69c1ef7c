package com.huawei.draleria.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * 华为帐号视图控制器：登录帐号并在帐号视图上展示
 */
public interface IHwAccountViewController {
    /**
     * 创建帐号控制器
     *
     * @param context 页面上下文，须为Activity
     * @param view 包含帐号视图的根视图
     * @return 帐号控制器，上下文不是Activity或视图为空时为null
     */
    static IHwAccountViewController create(Context context, View view) {
        if (!(context instanceof Activity) || view == null) {
            return null;
        }
        return new HwAccountViewController((Activity) context, view);
    }

    /**
     * 静默登录帐号
     */
    void silentLoginAccount();

    /**
     * 注册帐号变化广播
     */
    void registerAccountChangeReciver();

    /**
     * 注销帐号变化广播
     */
    void unRegisterAccountChangeReceiver();

    /**
     * 检查登录页面返回的结果
     *
     * @param requestCode 请求码
     * @param data 返回数据
     */
    void checkIsLoginSuccess(int requestCode, Intent data);
}
