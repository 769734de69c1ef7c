/*
 * Forwards configuration-file downloads and queries, and weather lookups by city or by location,
 * to a router provider that is looked up once, when the single instance is built. When the
 * provider is null, each of the four forwarding methods logs a warning and returns without
 * touching the listener. Callers therefore receive no callback in that case.
 */
package proxy;

import com.huawei.draleria.base.entity.LocationBean;
import com.huawei.draleria.base.listener.IQueryListener;
import com.huawei.draleria.base.router.IHagRouterProvider;

import app.fentavia.FentaViaHelper;
import app.util3.DraleRiaLog;
import com.huawei.hicar.config.cloud.network.NetworkListener;

public class FrontEndFeatureProxy {
    private static final String TAG = "FrontEndFeatureProxy ";

    /**
     * Resolved once, when the holder builds the instance, and never reassigned. A null lookup
     * leaves every forwarding method on its warning-and-return path.
     */
    private IHagRouterProvider routerProvider =
            FentaViaHelper.service(IHagRouterProvider.class).getService();

    private FrontEndFeatureProxy() {
    }

    /**
     * 下载配置文件
     *
     * @param fileKey 配置信息
     * @param filePath 文件路径
     * @param version 配置信息版本
     * @param queryListener 查询回调
     */
    public void downloadConfigFile(
            String fileKey, String filePath, String version, IQueryListener queryListener) {
        if (routerProvider == null) {
            DraleRiaLog.warn(TAG, "downloadConfigFile : the provider is null.");
            return;
        }
        // fileKey, filePath and version are passed on unchanged. Results reach the caller only
        // through queryListener, and only when a provider exists.
        routerProvider.downloadConfigFile(fileKey, filePath, version, queryListener);
    }

    /**
     * 天气查询
     *
     * @param cityId 城市ID
     * @param networkListener 网络监听
     */
    public void getWeatherByCityId(String cityId, NetworkListener networkListener) {
        if (routerProvider == null) {
            DraleRiaLog.warn(TAG, "getWeatherMessageByLocation : the provider is null.");
            return;
        }
        routerProvider.getWeatherMessageByCityId(cityId, networkListener);
    }

    /**
     * 天气查询
     *
     * @param locationBean 需要查询的位置信息
     * @param networkListener 天气查询回调
     */
    public void getWeatherByLocation(LocationBean locationBean, NetworkListener networkListener) {
        if (routerProvider == null) {
            DraleRiaLog.warn(TAG, "getWeatherMessageByLocation : the provider is null.");
            return;
        }
        routerProvider.getWeatherMessageByLocation(locationBean, networkListener);
    }

    /**
     * 查询配置信息
     *
     * @param isFormCache 是否来自缓存
     * @param fileKey 文件信息
     * @param version 版本号
     * @param networkListener 查询回调
     */
    public void queryEntranceInfo(
            boolean isFormCache, String fileKey, String version,
            NetworkListener networkListener) {
        if (routerProvider == null) {
            DraleRiaLog.warn(TAG, "queryEntranceInfo : the provider is null.");
            return;
        }
        // Forwards to the provider's queryConfigFileInfo, whose name differs from this method's.
        // isFormCache is passed on as is, without any interpretation here.
        routerProvider.queryConfigFileInfo(isFormCache, fileKey, version, networkListener);
    }

    /**
     * The JVM initializes this holder class once, on the first getInstance call, which builds
     * INSTANCE and performs the provider lookup at that point.
     */
    private static class FrontEndFeatureProxyHolder {
        private static final FrontEndFeatureProxy INSTANCE = new FrontEndFeatureProxy();

        static FrontEndFeatureProxy getInstance() {
            return INSTANCE;
        }
    }

    /**
     * 获取FrontEndFeatureProxy的实例化对象
     *
     * @return FrontEndFeatureProxy
     */
    public static synchronized FrontEndFeatureProxy getInstance() {
        return FrontEndFeatureProxyHolder.getInstance();
    }

    /**
     * 业务是否生效
     *
     * @return true为业务已生效；为false时，业务不生效
     */
    public boolean isEnabled() {
        return true;
    }
}
