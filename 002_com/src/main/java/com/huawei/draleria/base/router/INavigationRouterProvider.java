package com.huawei.draleria.base.router;

import android.content.Context;

import com.huawei.draleria.base.listener.ILocationCallback;
import com.huawei.draleria.base.listener.QueryAddressCallback;
import com.huawei.draleria.base.entity.LocationBean;
import com.huawei.draleria.base.navigation.NavigationListener;
import model.command.CommandInfo;

/**
 * INavigationRouterProvider: what the router hands out for this feature; NavigationRouterProvider implements it.
 *
 */
public interface INavigationRouterProvider {
    void queryAddress(String latitude, String longitude, QueryAddressCallback queryAddressCallback);

    void queryAddressListWithLocation(LocationBean locationBean, String query, String region, QueryAddressCallback queryAddressCallback);

    void getPosition(ILocationCallback callback);

    void goHomeOrCompany(CommandInfo command, Context context, boolean isGoHome, NavigationListener result);

    void goHomeOrCompany(CommandInfo command, Context context, NavigationListener result);

    void startSearch(String key, Context context, NavigationListener result);

    void handleNavDirective(CommandInfo command, Context context, NavigationListener result);

    boolean isInNavigatingOnPhone();

    float calculateLineDistance(double[] point1, double[] point2);
}
