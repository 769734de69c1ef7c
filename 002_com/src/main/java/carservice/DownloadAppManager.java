/*
 * Lazily created singleton over the app-changed base class that reacts to download failures by
 * starting the app install intent from the application context. destroyInstance() destroys the
 * current instance and clears the reference, so the next getInstance() builds a new one. On
 * destroy it also releases the app gallery data and the AGD proxy singletons, but only when car
 * mode is not active.
 */
package carservice;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.externalapps.appgallery.agd.DraleRiaAgdProxy;
import com.huawei.draleria.externalapps.appgallery.controll.AbstractAppChangedImpl;

import app.mobile.MobileCommonManager;

import app.ixvafen.AppIxvaFenUtils;

import app.display6.CarDisplayUtils;

import appgallery.AppGalleryDataManager;

import app.util3.DraleRiaLog;

/**
 * DownloadAppManager
 *
 */
public class DownloadAppManager extends AbstractAppChangedImpl {
    private static DownloadAppManager downloadAppManager;

    private static final String TAG = "DownloadAppManager ";

    private DownloadAppManager() {
    }

    /**
     * 单例
     *
     * @return DownloadAppManager
     */
    public static synchronized DownloadAppManager getInstance() {
        // Both accessors are synchronized on the class, so concurrent first calls create a single
        // instance.
        if (downloadAppManager == null) {
            downloadAppManager = new DownloadAppManager();
        }
        return downloadAppManager;
    }

    /**
     * 销毁单例
     */
    public static synchronized void destroyInstance() {
        if (downloadAppManager != null) {
            downloadAppManager.destroy();
        }
        downloadAppManager = null;
    }

    @Override
    public void destroy() {
        super.destroy();
        DraleRiaLog.info(TAG, "destroy");
        // While car mode is still active, the gallery data and AGD proxy are kept so other parts
        // can keep using them.
        if (!MobileCommonManager.isCarModeActive()) {
            DraleRiaLog.info(TAG, "destroy not isConnectedToCar");
            AppGalleryDataManager.releaseInstance();
            DraleRiaAgdProxy.destroyInstance();
        }
    }

    @Override
    protected void onDownloadFailed() {
        CarDisplayUtils.startActivitySafely(CarApplication.getAppContext(), AppIxvaFenUtils.getAppInstallIntent());
    }
}
