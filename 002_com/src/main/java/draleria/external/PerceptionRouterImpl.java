/*
 * Registers, through DRouter's `@Service`, the implementation of `IPerceptionRouterProvider` that
 * other modules resolve by interface. Address recognition calls go to `DirectAddressManager`, and
 * every navigation hopping call is forwarded to `NavigationHoppingStateManager`. The class keeps
 * no state of its own; it only routes to those two singletons and `PerceptionManager`.
 */
package draleria.external;

import com.didi.drouter.annotation.Service;
import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.listener.IRecognitionCallback;
import com.huawei.draleria.base.listener.NavigationHoppingListener;
import com.huawei.draleria.base.router.INoProguard;
import com.huawei.draleria.base.router.IPerceptionRouterProvider;
import com.huawei.perception.sdk.PerceptionManager;

import java.util.List;

import app.directaddress.DirectAddressManager;
import brameria.NavigationHoppingStateManager;

/**
 * 感知能力路由服务实现类
 *
 */
@Service(function = IPerceptionRouterProvider.class)
public class PerceptionRouterImpl implements IPerceptionRouterProvider, INoProguard {

    @Override
    public void startRecognitionAddress(IRecognitionCallback callBack) {
        // `init3` receives the callback before `startQueryAddress` runs, so the query starts with
        // the callback already handed over.
        DirectAddressManager.getInstance().init3(callBack);
        DirectAddressManager.getInstance().startQueryAddress();
    }

    @Override
    public void endRecognitionAddress() {
        // Ends recognition by releasing the address manager, the counterpart of the start call
        // above.
        DirectAddressManager.getInstance().release();
    }

    @Override
    public List<String> getSupportAppList() {
        // Each request for the app list also triggers `downloadConfig`. The returned list itself
        // comes from `PerceptionManager`.
        DirectAddressManager.getInstance().downloadConfig();
        return PerceptionManager.getInstance().getSupportApps(AppContext.getAppContext());
    }

    @Override
    public void closeNavigationHopping(NavigationHoppingListener listener) {
        NavigationHoppingStateManager.getInstance().disableHopping(listener);
    }

    @Override
    public boolean isAgreeNavigationHopping(NavigationHoppingListener listener) {
        // The listener is passed along with the query; the answer comes from the state manager.
        return NavigationHoppingStateManager.getInstance().isHoppingEnabled(listener);
    }

    @Override
    public boolean isAllowNavigationHopping(String brand) {
        // The brand string is passed as-is to the car model support check.
        return NavigationHoppingStateManager.getInstance().isCarModelSupported(brand);
    }

    @Override
    public void openNavigationHopping(NavigationHoppingListener listener) {
        NavigationHoppingStateManager.getInstance().enableHopping(listener);
    }

    @Override
    public void registerListener(NavigationHoppingListener listener, String channel) {
        // The channel is forwarded with the listener to the state manager's registration.
        NavigationHoppingStateManager.getInstance().registerListener(listener, channel);
    }

    @Override
    public void unregisterListener(NavigationHoppingListener listener) {
        NavigationHoppingStateManager.getInstance().unregisterListener(listener);
    }

}
