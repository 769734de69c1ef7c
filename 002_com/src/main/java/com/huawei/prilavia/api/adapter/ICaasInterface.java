/*
 * Declares what an adapter for a calling service must offer: opening its pages, starting or
 * binding its services, and reading its state flags, package name and content URIs. Pages take a
 * Context and an Intent. The enable page and the privacy check also have forms with a requestCode,
 * overloaded for a Context and for a Fragment.
 */
package com.huawei.prilavia.api.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;

import androidx.fragment.app.Fragment;

public interface ICaasInterface {
    /**
     * 跳转到开通页
     */
    void startCaasEnableActivity(Context context, Intent intent);

    /**
     * This is the result form of the enable page, and the Fragment overload below takes the same
     * Intent and requestCode.
     */
    void startCaasEnableActivityForResult(Context context, Intent intent, int requestCode);

    void startCaasEnableActivityForResult(Fragment fragment, Intent intent, int requestCode);

    void startBindPhoneNumberActivity(Context context, Intent intent);

    void startAutoBindPhoneNumberActivity(Context context, Intent intent);

    /**
     * 跳转到设置页
     */
    void startCaasSettingActivity(Context context, Intent intent);

    /**
     * 跳转到来电提醒页
     */
    void startCallReminderActivity(Context context, Intent intent);

    /**
     * 通话
     */
    void placeCall(Context context, Intent intent);

    /**
     * Enabled and logged-in states are separate queries, so one may be true while the other is
     * false.
     */
    boolean isCaasEnable();

    boolean isCaasLogin();

    Uri getCaasMissCallLogUri();

    Uri getCaasHiCallStatusUri();

    /**
     * 跳转meeTime相册设置
     */
    void startPhotoSettingActivity(Context context, Intent intent);

    /**
     * 跳转meeTime展示板通知页
     */
    void startBoardMessageActivity(Context context, Intent intent);

    /**
     * 跳转隐私设置页
     */
    void startPrivacyActivity(Context context, Intent intent);

    void startMainActivity(Context context, Intent intent);

    /**
     * Follows the same requestCode pattern as the enable page, with Context and Fragment
     * overloads.
     */
    void startCheckPrivacyActivityForResult(Context activityContext, Intent intent, int requestCode);

    void startCheckPrivacyActivityForResult(Fragment fragment, Intent intent, int requestCode);

    Uri getCaasPrivacyUri();

    String getCaasPackageName();

    Uri getCaasFeatureUri();

    Uri getCaasHiCallUri();

    /**
     * 启动自动注册服务
     */
    void startAutoRegisterService(Intent intent);

    /**
     * Like the other service starters, it takes only an Intent and no Context.
     */
    void startDeviceManagerService(Intent intent);

    /**
     * 启动CallManger服务
     */
    void startCallManagerService(Intent intent);

    /**
     * 绑定HiCall服务
     */
    boolean bindHiCallService(ServiceConnection serviceConnection);
}
