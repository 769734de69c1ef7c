/*
 * Forwards navigation requests to a router provider that is looked up once, when the single
 * instance is built: straight-line distance, going home or to the company, address queries,
 * starting navigation and map search. The going-home, start and search calls also pass
 * AppControlUtil.getCurrentContext(), which is read on each call rather than stored. Without a
 * provider, calculateLineDistance returns 0.0f, startNavigation returns -1 and the other methods
 * return early. Every method except queryAddress logs a warning in that case.
 */
package proxy;

import com.huawei.draleria.base.entity.LocationBean;
import com.huawei.draleria.base.listener.QueryAddressCallback;
import com.huawei.draleria.base.navigation.NavigationListener;
import com.huawei.draleria.base.router.INavigationRouterProvider;
import com.huawei.hicar.common.AppControlUtil;

import app.fentavia.FentaViaHelper;
import app.util3.DraleRiaLog;
import model.command.CommandInfo;

public class NavigationFeatureProxy {
    private static final String TAG = "NavigationFeatureProxy ";

    /**
     * Resolved once, when the holder builds the instance, and never reassigned. A null lookup
     * sends every method to its fallback path.
     */
    private INavigationRouterProvider routerProvider =
            FentaViaHelper.service(INavigationRouterProvider.class).getService();

    private NavigationFeatureProxy() {}

    /**
     * 计算导航距离
     *
     * @param currentLoc 当前位置信息
     * @param destinationLoc 目的地位置信息
     * @return 获取的两点之间的距离，异常时返回0
     */
    public float calculateLineDistance(double[] currentLoc, double[] destinationLoc) {
        if (routerProvider == null) {
            DraleRiaLog.warn(TAG, "calculateLineDistance : the Voice Router Provider is null");
            return 0.0f;
        }
        // Both arrays go to the provider unchanged. The 0.0f fallback cannot be told apart from a
        // real zero distance, such as when both points are the same.
        return routerProvider.calculateLineDistance(currentLoc, destinationLoc);
    }

    /**
     * 导航回家或者公司
     *
     * @param commandInfo 命令集信息
     */
    public void goHomeOrCompanyDefault(CommandInfo commandInfo) {
        if (routerProvider == null) {
            DraleRiaLog.warn(TAG, "goHomeOrCompany fail");
            return;
        }
        // The provider's callback is supplied as a lambda that only logs errorCode. The bundle and
        // callback arguments are ignored, so the caller of this method learns nothing about the
        // outcome.
        routerProvider.goHomeOrCompany(
                commandInfo,
                AppControlUtil.getCurrentContext(),
                (errorCode, bundle, callback)
                        -> DraleRiaLog.info(TAG, "errorCode: " + errorCode));
    }

    /**
     * 导航回家或者公司
     *
     * @param commandInfo 命令集信息
     * @param isAbroad 是否在国外
     * @param navigationListener 结果回调监听
     */
    public void goHomeOrCompany(CommandInfo commandInfo, boolean isAbroad,
            NavigationListener navigationListener) {
        if (routerProvider == null) {
            DraleRiaLog.warn(TAG, "goHomeOrCompany fail");
            return;
        }
        // Unlike goHomeOrCompanyDefault, this passes isAbroad and hands the result to the caller's
        // navigationListener through the provider's four-argument overload.
        routerProvider.goHomeOrCompany(
                commandInfo, AppControlUtil.getCurrentContext(), isAbroad, navigationListener);
    }

    /**
     * 根据当前位置查询地址列表
     *
     * @param locationBean 当前位置
     * @param city 目的地所在城市
     * @param keyword 关键词
     * @param queryAddressCallback 查询结果回调
     */
    public void queryAddressListWithLocation(LocationBean locationBean, String city, String keyword,
            QueryAddressCallback queryAddressCallback) {
        if (routerProvider == null) {
            DraleRiaLog.warn(TAG, "queryAddressList fail");
            return;
        }
        routerProvider.queryAddressListWithLocation(
                locationBean, city, keyword, queryAddressCallback);
    }

    /**
     * 查询地址
     *
     * @param address 关键词
     * @param city 目的地所在城市
     * @param queryAddressCallback 查询结果回调
     */
    public void queryAddress(
            String address, String city, QueryAddressCallback queryAddressCallback) {
        // Unlike the other methods, this logs no warning when the provider is missing. The
        // callback is then never invoked.
        if (routerProvider != null) {
            routerProvider.queryAddress(address, city, queryAddressCallback);
        }
    }

    /**
     * 开始导航
     *
     * @param commandInfo 命令集数据
     * @param navigationListener 导航启动回调监听
     * @return 启动结果，0为已下发，-1为失败
     */
    public int startNavigation(CommandInfo commandInfo, NavigationListener navigationListener) {
        if (routerProvider == null) {
            DraleRiaLog.warn(TAG, "startNavigation fail");
            return -1;
        }
        // A return of 0 only means the directive reached the provider; the actual outcome arrives
        // through navigationListener. Example: with a provider, the method returns 0 once
        // handleNavDirective returns. With a null provider, it returns -1 and the listener is
        // never called.
        routerProvider.handleNavDirective(
                commandInfo, AppControlUtil.getCurrentContext(), navigationListener);
        return 0;
    }

    /**
     * 地图搜索内容
     *
     * @param keyword 关键词
     * @param navigationListener 结果回调监听
     */
    public void startSearch(String keyword, NavigationListener navigationListener) {
        if (routerProvider == null) {
            DraleRiaLog.warn(TAG, "startSearch fail.");
            return;
        }
        routerProvider.startSearch(keyword, AppControlUtil.getCurrentContext(), navigationListener);
    }

    /**
     * The JVM initializes this holder once, on the first getInstance call, which builds INSTANCE
     * and performs its provider lookup exactly once.
     */
    private static class NavigationFeatureProxyHolder {
        private static final NavigationFeatureProxy INSTANCE = new NavigationFeatureProxy();

        static NavigationFeatureProxy getInstance() {
            return INSTANCE;
        }
    }

    /**
     * 获取NavigationFeatureProxy的实例化对象
     *
     * @return NavigationFeatureProxy
     */
    public static synchronized NavigationFeatureProxy getInstance() {
        return NavigationFeatureProxyHolder.getInstance();
    }
}
