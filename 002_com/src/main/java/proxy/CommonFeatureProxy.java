/*
 * Forwards account, network, country-code and server-URL requests to a router provider that is
 * looked up once, when the single instance is built. Callers reach that instance through
 * getInstance, which creates it lazily through a nested holder class. Each forwarding method first
 * checks the provider, and the login calls also check the activity or listener. When a check
 * fails, the method returns "" or false, or does nothing, instead of throwing. Every forwarding
 * method except sendPostEnqueue logs a warning in that case.
 */
package proxy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.huawei.draleria.base.entity.NetworkRequestInfo;
import com.huawei.draleria.account.ICallLoginListener;
import com.huawei.draleria.base.router.ICommonPlatformRouterProvider;

import app.fentavia.FentaViaHelper;
import app.util3.DraleRiaLog;
import com.huawei.hicar.config.cloud.network.NetworkListener;

public class CommonFeatureProxy {
    private static final String TAG = "CommonFeatureProxy ";

    /**
     * Resolved once per instance, when the holder builds it, and never reassigned. A null result
     * leaves every forwarding method on its fallback path for as long as the instance lives.
     */
    private ICommonPlatformRouterProvider routerProvider =
            FentaViaHelper.service(ICommonPlatformRouterProvider.class).getService();

    private CommonFeatureProxy() {}

    /**
     * 检查是否登陆成功
     *
     * @param data 登陆成功后，需要回调数据
     * @param requestCode 当前登录回调码
     * @param listener 登陆回调监听
     */
    public void checkLoginSuccess(Intent data, int requestCode, ICallLoginListener listener) {
        // A null listener stops the call here, so the provider only receives a non-null listener.
        // The data argument is not checked and is passed on as is.
        if (routerProvider == null || listener == null) {
            DraleRiaLog.warn(TAG, "checkIsLoginSuccess fail");
            return;
        }
        routerProvider.checkIsLoginSuccess(data, requestCode, listener);
    }

    /**
     * 获取国家码
     *
     * @return 国家码
     */
    public String getCountryCode() {
        if (routerProvider == null) {
            DraleRiaLog.warn(TAG, "getCountryCode : CommonRouterProvider is null");
            // Callers get "" rather than null when there is no provider, so string operations on
            // the result need no null check for this case.
            return "";
        }
        return routerProvider.getCountryCode();
    }


    /**
     * 返回Grs的服务接口
     *
     * @return Grs的服务接口
     */
    public String getGrsHtml(String country) {
        if (routerProvider == null) {
            DraleRiaLog.warn(TAG, "getGrsHtml : Network Provider is null");
            return "";
        }
        return routerProvider.getGrsHtml(country);
    }

    /**
     * 获取 ServerUrl
     *
     * @param url url
     * @param country country
     * @param urlType urlType
     * @return url
     */
    public String getServerUrl(String url, String country, String urlType) {
        if (routerProvider == null) {
            DraleRiaLog.warn(TAG, "getServerUrl : CommonRouterProvider is null");
            return "";
        }
        return routerProvider.getServerUrl(url, country, urlType);
    }

    /**
     * 查看移动网是否打开
     *
     * @param context 上下文
     * @return 移动网是否打开
     */
    public boolean isMobileNetTurnOn(Context context) {
        if (routerProvider == null) {
            DraleRiaLog.warn(TAG, "isMobileNetTurnOn, CommonRouterProvider is null");
            // All four network queries return false when there is no provider. The device is then
            // reported as having no mobile data, no available network and no Wi-Fi connection.
            return false;
        }
        return routerProvider.isMobileNetTurnOn(context);
    }

    /**
     * 是否有数据网络
     *
     * @param context 消息上下文
     * @return 网络可用true
     */
    public boolean isNetworkAvailable(Context context) {
        if (routerProvider == null) {
            DraleRiaLog.warn(TAG, "CommonRouterProvider is null");
            return false;
        }
        return routerProvider.isNetworkAvailable(context);
    }

    /**
     * 检查移动网是否有网络
     *
     * @param context 上下文
     * @return 移动网是否打开
     */
    public boolean isMobileNetworkConnected(Context context) {
        if (routerProvider == null) {
            DraleRiaLog.warn(TAG, "isWifiConnected, CommonRouterProvider is null");
            return false;
        }
        // This calls the provider's isMobileNetWork, not a method with this method's own name.
        // Look for that name when tracing the provider side.
        return routerProvider.isMobileNetWork(context);
    }

    /**
     * wifi是否联网
     *
     * @param context Context
     * @return true wlan连接
     */
    public boolean isWifiConnected(Context context) {
        if (routerProvider == null) {
            DraleRiaLog.warn(TAG, "isWifiConnected, CommonRouterProvider is null");
            return false;
        }
        return routerProvider.isWifiConnected(context);
    }

    /**
     * 跳转会员中心
     */
    public void jumpToMemberCenter() {
        if (routerProvider == null) {
            DraleRiaLog.warn(TAG, "jumpToMemberCenter fail");
            return;
        }
        routerProvider.jumpToMemberCenter();
    }

    /**
     * 登录
     *
     * @param activity 上下文
     */
    public void loginAccount(Activity activity) {
        if (routerProvider == null || activity == null) {
            DraleRiaLog.warn(TAG, "loginAccount fail");
            return;
        }
        routerProvider.loginAccount(activity);
    }

    /**
     * 发送Post请求
     *
     * @param context 上下文
     * @param requestInfo 请求信息
     * @param listener 监听器
     */
    public void sendPostEnqueue(Context context, NetworkRequestInfo requestInfo, NetworkListener listener) {
        // Unlike the other methods, a missing provider here is not logged and the listener is
        // never called. A caller waiting on the listener gets no callback at all.
        if (routerProvider != null) {
            routerProvider.sendPostEnqueue(context, requestInfo ,listener);
        }
    }

    /**
     * 静默登录
     *
     * @param activity 上下文
     * @param listener 回调
     */
    public void silentLoginAccount(Activity activity, ICallLoginListener listener) {
        // All three arguments must be non-null. Any null ends the call with a single warning, and
        // the listener is not notified.
        if (routerProvider == null || activity == null || listener == null) {
            DraleRiaLog.warn(TAG, "silentLoginAccount fail");
            return;
        }
        routerProvider.silentLoginAccount(activity, listener);
    }

    /**
     * The JVM initializes this holder class on the first getInstance call, and only then builds
     * INSTANCE and looks up its provider. This happens exactly once, even when several threads
     * make the first call at the same time.
     */
    private static class CommonFeatureProxyHolder {
        private static final CommonFeatureProxy INSTANCE = new CommonFeatureProxy();

        static CommonFeatureProxy getInstance() {
            return INSTANCE;
        }
    }

    /**
     * 获取CommonFeatureProxy的实例化对象
     *
     * @return CommonFeatureProxy
     */
    public static synchronized CommonFeatureProxy getInstance() {
        return CommonFeatureProxyHolder.getInstance();
    }

    /**
     * common业务是否生效
     *
     * @return true为common业务已生效；为false时，common业务不生效
     */
    public boolean isSupported() {
        return false;
    }
}
