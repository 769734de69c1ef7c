package com.huawei.draleria.base.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.huawei.draleria.account.ICallLoginListener;
import com.huawei.draleria.base.entity.AuthAccountInfo;
import com.huawei.draleria.base.entity.NetworkRequestInfo;
import com.huawei.hicar.config.cloud.network.NetworkListener;

import java.io.File;

/**
 * 平台能力接口类: network, account and server address services that the platform offers
 * through the router.
 *
 */
public interface ICommonPlatformRouterProvider {
    /**
     * 判断网络是否可用
     *
     * @param context context
     * @return boolean
     */
    boolean isNetworkAvailable(Context context);

    /**
     * 判断是否连接wifi
     *
     * @param context context
     * @return boolean
     */
    boolean isWifiConnected(Context context);

    /**
     * 判断当前网络是否为移动网络
     *
     * @param context context
     * @return boolean
     */
    boolean isMobileNetWork(Context context);

    /**
     * 判断移动数据开关是否打开
     *
     * @param context context
     * @return boolean
     */
    boolean isMobileNetTurnOn(Context context);

    /**
     * 发送post请求，结果通过networkListener返回
     *
     * @param context context
     * @param requestInfo requestInfo
     * @param networkListener networkListener
     */
    void sendPostEnqueue(Context context, NetworkRequestInfo requestInfo, NetworkListener networkListener);

    /**
     * 下载文件，结果通过networkListener返回
     *
     * @param context context
     * @param url url
     * @param file file
     * @param networkListener networkListener
     */
    void startDownload(Context context, String url, File file, NetworkListener networkListener);

    /**
     * 检查登录结果
     *
     * @param data data
     * @param resultCode resultCode
     * @param loginListener loginListener
     */
    void checkIsLoginSuccess(Intent data, int resultCode, ICallLoginListener loginListener);

    /**
     * 跳转会员中心
     */
    void jumpToMemberCenter();

    /**
     * 获取国家码
     *
     * @return String
     */
    String getCountryCode();

    /**
     * 取消授权
     */
    void cancelAuthorization();

    /**
     * 登录帐号
     *
     * @param activity activity
     */
    void loginAccount(Activity activity);

    /**
     * 退出帐号
     */
    void signOut();

    /**
     * 获取帐号信息
     *
     * @return AuthAccountInfo
     */
    AuthAccountInfo getAccountInfo();

    /**
     * 静默登录帐号
     *
     * @param activity activity
     * @param callLoginListener callLoginListener
     */
    void silentLoginAccount(Activity activity, ICallLoginListener callLoginListener);

    /**
     * 获取grs地址对应的html
     *
     * @param category category
     * @return String
     */
    String getGrsHtml(String category);

    /**
     * 获取服务器地址
     *
     * @param countryCode countryCode
     * @param serviceName serviceName
     * @param key key
     * @return String
     */
    String getServerUrl(String countryCode, String serviceName, String key);
}
