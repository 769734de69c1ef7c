/*
 * Applies resource type 7 to the navigating package. It reads the current package in init, then
 * follows the navigation state changes from CarMapController until destroy.
 */
package resource.client;

import android.text.TextUtils;

import com.huawei.hicar.common.app.powerkit.client.AbstractResourceClient;
import com.huawei.draleria.externalapps.nav.client.CarMapController;

import car.power.PowerKitManager;

/**
 * 导航状态资源客户端
 */
public class NavStateResourceClient extends AbstractResourceClient implements CarMapController.NavStateChangeListener {
    private String currentNavPackage = "";

    public NavStateResourceClient(PowerKitManager.PowerKitFacade facade) {
        super(facade);
    }

    @Override
    public void init() {
        CarMapController.getInstance().addNavStateListener(this);
        String pkgName = CarMapController.getInstance().getNavPackageName();
        // Recorded even when empty, so a stop before any start releases whatever was read here.
        this.currentNavPackage = pkgName;
        if (!TextUtils.isEmpty(pkgName)) {
            applyResource(pkgName, 7);
        }
    }

    @Override
    public void destroy() {
        CarMapController.getInstance().removeNavStateListener(this);
    }

    @Override
    public void onChangeNavState(boolean isNavStart, String packageName) {
        if (isNavStart) {
            applyResource(packageName, 7);
            this.currentNavPackage = packageName;
        } else {
            // A stop releases the last recorded package, not the one passed in, and leaves it
            // recorded.
            releaseResource(this.currentNavPackage, 7);
        }
    }
}
