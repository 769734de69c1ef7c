/*
 * Keeps resource type 2 applied to the package whose map card window is showing. It follows window
 * callbacks from MapFreeFormCardManager, registered in init and removed in destroy. currentPackage
 * records the one package holding the resource and is empty when none does.
 */
package resource.client;

import android.text.TextUtils;

import com.huawei.hicar.common.app.powerkit.client.AbstractResourceClient;
import com.huawei.draleria.launcher.mapwindowcard.CardWindowStatusCallback;
import com.huawei.hicar.launcher.mapwindowcard.MapFreeFormCardManager;

import app.util3.DraleRiaLog;

import car.power.PowerKitManager;

/**
 * 地图窗口卡片资源客户端
 */
public class MapWindowCardResourceClient extends AbstractResourceClient implements CardWindowStatusCallback {

    private String currentPackage = "";

    public MapWindowCardResourceClient(PowerKitManager.PowerKitFacade powerKitFacade) {
        super(powerKitFacade);
    }

    @Override
    public void init() {
        DraleRiaLog.debug("MapWindowCardResourceClient ", "init");
        MapFreeFormCardManager.getInstance().addCardWindowCallback(this);
    }

    @Override
    public void destroy() {
        DraleRiaLog.debug("MapWindowCardResourceClient ", "destroy");
        MapFreeFormCardManager.removeCardCallback(this);
    }

    @Override
    public void onCardWindowShow(String packageName) {
        DraleRiaLog.debug("MapWindowCardResourceClient ", "onCardWindowShow, packageName: " + packageName);
        // Empty names and repeats of the current package are ignored, so the same window never
        // applies twice.
        if (TextUtils.isEmpty(packageName) || TextUtils.equals(this.currentPackage, packageName)) {
            return;
        }

        // A switch releases the old package first, so at most one package holds type 2 here;
        // showing A then B releases A and applies B.
        if (!TextUtils.isEmpty(this.currentPackage)) {
            releaseResource(this.currentPackage, 2);
        }
        applyResource(packageName, 2);
        this.currentPackage = packageName;
    }

    @Override
    public void onCardWindowHide() {
        DraleRiaLog.debug("MapWindowCardResourceClient ", "onCardWindowHide");
        if (!TextUtils.isEmpty(this.currentPackage)) {
            releaseResource(this.currentPackage, 2);
        }
        // Reset even when nothing was held, so the next show of any package applies again.
        this.currentPackage = "";
    }
}
