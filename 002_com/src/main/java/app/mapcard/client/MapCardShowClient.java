/*
 * Remembers the package of the map app whose free-form card window was last shown and publishes it
 * as a clientType 1 bundle under "mapDefault". initClient registers for card-window events, seeds
 * the name from the manager's current package and notifies once. Later shows replace the name only
 * for packages recognised as map apps. canCreateCard accepts only that remembered package.
 */
package app.mapcard.client;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.externalapps.nav.client.mapcard.AbstractMapCardClient;
import com.huawei.draleria.launcher.mapwindowcard.CardWindowStatusCallback;
import com.huawei.hicar.launcher.mapwindowcard.MapFreeFormCardManager;

import app.util3.DraleRiaLog;

/**
 * 地图卡片显示依赖的数据
 *
 */
public class MapCardShowClient extends AbstractMapCardClient implements CardWindowStatusCallback {
    private String mapPackageName;

    private void notifyMapPackageUpdate() {
        Bundle bundle = new Bundle();
        bundle.putInt("clientType", 1);
        bundle.putString("mapDefault", mapPackageName);
        notificationUpdate(bundle);
    }

    @Override
    public void initClient() {
        // 注册地图卡片创建监听，用于为卡片提供地图包名
        MapFreeFormCardManager.getInstance().addCardWindowCallback(this);
        mapPackageName = MapFreeFormCardManager.getInstance().getCurrentPkg();
        notifyMapPackageUpdate();
    }

    @Override
    public void onCardWindowShow(String packageName) {
        DraleRiaLog.info("MapCardShowClient ", " onCardWindowShow pkgName=" + packageName);
        // Packages that CarDefaultAppManager does not resolve to a map app are ignored, so the
        // stored name and the consumers stay unchanged.
        if (!CarDefaultAppManager.getInstance().getMapAppByPackageName(packageName).isPresent()) {
            return;
        }
        mapPackageName = packageName;
        notifyMapPackageUpdate();
    }

    @Override
    public boolean canCreateCard(String packageName) {
        return TextUtils.equals(packageName, mapPackageName);
    }

    /**
     * Hiding leaves the stored package in place, so canCreateCard keeps accepting it afterwards.
     */
    @Override
    public void onCardWindowHide() {
    }

    @Override
    public void destroy() {
        MapFreeFormCardManager.removeCardCallback(this);
    }
}
