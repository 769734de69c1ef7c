/*
 * Registered as the navigation router service, it lets other modules query addresses and
 * positions, start navigation and searches, and measure distances without depending on the
 * navigation code. Each method is a direct forward to the location address query singleton,
 * NavigationCenter or MapUtil, and adds no checks or state of its own.
 */
package app.router2;

import android.content.Context;

import com.didi.drouter.annotation.Service;
import com.huawei.draleria.base.entity.LocationBean;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.listener.ILocationCallback;
import com.huawei.draleria.base.listener.QueryAddressCallback;
import com.huawei.draleria.base.navigation.NavigationListener;
import com.huawei.draleria.base.router.INavigationRouterProvider;
import com.huawei.draleria.base.router.INoProguard;

import app.navigation2.NavigationCenter;
import com.huawei.hicar.coreplatform.navigation.LocationAddressQuery;
import mapnav.MapUtil;
import model.command.CommandInfo;

/**
 * 平台服务提供接口
 *
 */
@Service(function = INavigationRouterProvider.class)
public class NavigationRouterProvider implements INavigationRouterProvider, INoProguard {

    /**
     * Registered with FentaVia for INavigationRouterProvider. Latitude and longitude are passed on
     * as the strings given, with no parsing or range check here.
     */
    @Override
    public void queryAddress(String latitude, String longitude,
        QueryAddressCallback queryAddressCallback) {
        LocationAddressQuery.INSTANCE.requestLocationAddress(latitude, longitude,
            queryAddressCallback);
    }

    @Override
    public void queryAddressListWithLocation(LocationBean locationBean, String query, String region,
        QueryAddressCallback queryAddressCallback) {
        // query and region are passed through unchecked, and results reach the caller only through
        // the callback.
        LocationAddressQuery.INSTANCE.queryAddressFromLocation(locationBean, query, region,
            queryAddressCallback);
    }

    @Override
    public void getPosition(ILocationCallback callback) {
        // Nothing is returned here: the callback is added to the query's callback list, and
        // positions reach the caller only through it.
        LocationAddressQuery.INSTANCE.addLocationCallback(callback);
    }

    @Override
    public void goHomeOrCompany(CommandInfo command, Context context, boolean isGoHome,
        NavigationListener result) {
        // This overload passes the caller's explicit isGoHome choice to navigateTo.
        NavigationCenter.navigateTo(command, context, isGoHome, result);
    }

    @Override
    public void goHomeOrCompany(CommandInfo command, Context context,
        NavigationListener result) {
        // This overload carries no home or company flag and goes to navigateAuto instead.
        NavigationCenter.navigateAuto(command, context, result);
    }

    @Override
    public void startSearch(String key, Context context, NavigationListener result) {
        NavigationCenter.searchPlace(key, context, result);
    }

    @Override
    public void handleNavDirective(CommandInfo command, Context context, NavigationListener result) {
        NavigationCenter.dispatchAction(command, context, result);
    }

    @Override
    public boolean isInNavigatingOnPhone() {
        // The answer comes from whether NavigationCenter supports the PHONE_ALONE mode.
        return NavigationCenter.isModeSupported(ModeName.PHONE_ALONE);
    }

    @Override
    public float calculateLineDistance(double[] point1, double[] point2) {
        // The two arrays go to MapUtil as given, with no length check here.
        return MapUtil.calculateDistance(point1, point2);
    }

}
