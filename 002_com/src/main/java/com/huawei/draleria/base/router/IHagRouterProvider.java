package com.huawei.draleria.base.router;

import com.huawei.draleria.base.listener.IQueryListener;
import com.huawei.draleria.base.entity.LocationBean;
import com.huawei.hicar.config.cloud.network.NetworkListener;

/**
 * IHagRouterProvider: what the router hands out for this feature; HagRouterProvider implements it.
 *
 */
public interface IHagRouterProvider {
    void getWeatherMessageByCityId(String cityId, NetworkListener networkListener);

    void getWeatherMessageByLocation(LocationBean locationBean, NetworkListener networkListener);

    void queryConfigFileInfo(boolean needsAuth, String resName, String resCategory, NetworkListener listener);

    void downloadConfigFile(String downloadUrl, String downloadMd5, String dir, IQueryListener listener);
}
