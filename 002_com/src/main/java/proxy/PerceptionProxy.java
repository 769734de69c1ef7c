/*
 * Forwards navigation-hopping switches, queries and listener registration, and address recognition
 * start and end, to a router provider that is looked up once, when the single instance is built.
 * Every forwarding method tests the provider for null. Without one, queries return false or an
 * empty list and commands silently do nothing, including never calling the listeners passed in.
 */
package proxy;

import com.huawei.draleria.base.listener.IRecognitionCallback;
import com.huawei.draleria.base.listener.NavigationHoppingListener;
import com.huawei.draleria.base.router.IPerceptionRouterProvider;

import app.fentavia.FentaViaHelper;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;

public class PerceptionProxy {
    private static final String TAG = "PerceptionProxy ";

    /**
     * Resolved before the constructor body runs and never reassigned. A null lookup holds for the
     * life of the instance.
     */
    private IPerceptionRouterProvider routerProvider =
            FentaViaHelper.service(IPerceptionRouterProvider.class).getService();

    /**
     * The lookup above has already run when this logs, so the message appears even if it returned
     * null.
     */
    private PerceptionProxy() {
        DraleRiaLog.info(TAG, "init perceptionService success");
    }

    /**
     * 关闭导航截断
     *
     * @param listener 监听器
     */
    public void closeNavigationHopping(NavigationHoppingListener listener) {
        if (routerProvider != null) {
            routerProvider.closeNavigationHopping(listener);
        }
    }

    /**
     * 结束识别地址
     */
    public void endRecognitionAddress() {
        if (routerProvider != null) {
            routerProvider.endRecognitionAddress();
        }
    }

    /**
     * 是否同意导航截断
     *
     * @param listener 监听器
     * @return true 表示同意
     */
    public boolean isAgreeNavigationHopping(NavigationHoppingListener listener) {
        if (routerProvider != null) {
            return routerProvider.isAgreeNavigationHopping(listener);
        }
        // false here means either a refusal from the provider or a missing provider. In the
        // missing-provider case, the listener is not called.
        return false;
    }

    /**
     * 判断当前应用是否允许截断
     *
     * @param pkgName 包名
     * @return true 表示允许
     */
    public boolean isAllowNavigationHopping(String pkgName) {
        if (routerProvider != null) {
            return routerProvider.isAllowNavigationHopping(pkgName);
        }
        return false;
    }

    /**
     * 开启导航截断
     *
     * @param listener 监听器
     */
    public void openNavigationHopping(NavigationHoppingListener listener) {
        if (routerProvider != null) {
            routerProvider.openNavigationHopping(listener);
        }
    }

    /**
     * 注册导航截断相关监听器
     *
     * @param listener 监听器
     * @param pkgName 包名
     */
    public void registerListener(NavigationHoppingListener listener, String pkgName) {
        // The listener and pkgName are passed together here, while unregisterListener passes only
        // the listener. Removal is therefore keyed by the listener alone.
        if (routerProvider != null) {
            routerProvider.registerListener(listener, pkgName);
        }
    }

    /**
     * 开始识别地址
     *
     * @param listener 监听器
     */
    public void startRecognitionAddress(IRecognitionCallback listener) {
        if (routerProvider != null) {
            routerProvider.startRecognitionAddress(listener);
        }
    }

    /**
     * 反注册导航截断相关监听器
     *
     * @param listener 监听器
     */
    public void unregisterListener(NavigationHoppingListener listener) {
        if (routerProvider != null) {
            routerProvider.unregisterListener(listener);
        }
    }

    /**
     * The JVM initializes this holder once, on the first getInstance call, building INSTANCE and
     * performing the provider lookup at that point.
     */
    private static class PerceptionProxyHolder {
        private static final PerceptionProxy INSTANCE = new PerceptionProxy();

        static PerceptionProxy getInstance() {
            return INSTANCE;
        }
    }

    /**
     * 单例
     *
     * @return 单例
     */
    public static synchronized PerceptionProxy getInstance() {
        return PerceptionProxyHolder.getInstance();
    }

    /**
     * 获取支持地址识别应用列表
     *
     * @return 应用列表
     */
    public List<String> getSupportAppList() {
        if (routerProvider == null) {
            // A new empty list is returned instead of null, so callers can iterate without a null
            // check. When a provider exists, its list is returned as is.
            return new ArrayList<>(0);
        }
        return routerProvider.getSupportAppList();
    }
}
