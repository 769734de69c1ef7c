/*
 * Router service registered under IHagRouterProvider through the @Service annotation. It passes
 * three calls unchanged to the HagRequestMgr singleton, which checks the arguments and sends the
 * requests, and gives each download request to its own new ConfigFileDownLoader.
 */
package hag.service;

import com.didi.drouter.annotation.Service;
import com.huawei.draleria.base.entity.LocationBean;
import com.huawei.draleria.base.listener.IQueryListener;
import com.huawei.draleria.base.router.IHagRouterProvider;
import com.huawei.draleria.base.router.INoProguard;
import com.huawei.hicar.hag.common.ConfigFileDownLoader;
import com.huawei.hicar.config.cloud.network.NetworkListener;

/**
 * hag router provider
 */
@Service(function = IHagRouterProvider.class)
public class HagRouterProvider implements IHagRouterProvider, INoProguard {
    @Override
    public void getWeatherMessageByCityId(String cityId, NetworkListener networkListener) {
        HagRequestMgr.getInstance().getWeatherByCityId(cityId, networkListener);
    }

    @Override
    public void getWeatherMessageByLocation(LocationBean locationBean, NetworkListener networkListener) {
        HagRequestMgr.getInstance().getWeatherByLocation(locationBean, networkListener);
    }

    /**
     * needsAuth decides whether account headers are added to the static-resource query; an empty
     * resName or a null listener makes HagRequestMgr return without a callback.
     */
    @Override
    public void queryConfigFileInfo(boolean needsAuth, String resName, String resCategory, NetworkListener listener) {
        HagRequestMgr.getInstance().queryStaticResource(needsAuth, resName, resCategory, listener);
    }

    /**
     * Each call creates its own downloader, so separate downloads share no state here, and no
     * reference to it is kept after startDownload is called.
     */
    @Override
    public void downloadConfigFile(String downloadUrl, String downloadMd5, String dir, IQueryListener listener) {
        new ConfigFileDownLoader(downloadUrl, downloadMd5, dir, listener).startDownload();
    }
}
