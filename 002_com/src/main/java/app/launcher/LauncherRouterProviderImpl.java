/*
 * Gives other modules access to launcher cards, view pages, the map free-form window, navigation
 * exit and third-party control callbacks through the router.
 */
package app.launcher;

import android.os.Bundle;

import com.didi.drouter.annotation.Service;
import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.base.entity.CardTypeEnum;
import com.huawei.draleria.base.entity.JobTaskData;
import com.huawei.draleria.base.router.ILauncherRouterProvider;
import com.huawei.draleria.base.router.INoProguard;
import com.huawei.draleria.externalapps.nav.client.CarMapController;
import com.huawei.draleria.launcher.card.DrasaFenData;
import com.huawei.draleria.launcher.card.DrasaFenManager;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.hicar.launcher.mapwindowcard.MapFreeFormCardManager;
import com.huawei.draleria.launcher.util.LauncherStatusManager;
import com.huawei.draleria.launcher.util.ThirdAppControllerUtil;

/**
 * Registered with FentaVia as the ILauncherRouterProvider service. Each method only forwards to a
 * launcher-side singleton and adds no logic of its own.
 */
@Service(function = ILauncherRouterProvider.class)
public class LauncherRouterProviderImpl implements ILauncherRouterProvider, INoProguard {
    @Override
    public String getSpecificShowDrasaFen(CardTypeEnum cardType) {
        // Looks up the card registered for this type. When there is none, the empty string is
        // returned rather than null, so callers can test it with isEmpty.
        DrasaFenData drasaFenData =
                DrasaFenManager.getInstance().findCardByType(cardType);
        if (drasaFenData != null) {
            return drasaFenData.getPackageName();
        }
        return "";
    }

    @Override
    public void changeViewPage(int viewPage) {
        // Hands the page index to the status manager, which dispatches the change.
        // getCurrentViewPageNum reads the page back from the same manager.
        LauncherStatusManager.getInstance().dispatchViewPageChange(viewPage);
    }

    @Override
    public void createDrasaFen(int cardType, String packageName, Bundle bundle) {
        CardDataCenter.getInstance().postRegisterCard(cardType, packageName, bundle);
    }

    @Override
    public int getCurrentViewPageNum() {
        return LauncherStatusManager.getInstance().getCurrentViewPage();
    }

    @Override
    public boolean isDrasaFenShow(String packageName) {
        // True when the card manager holds a card for this package.
        return DrasaFenManager.getInstance().hasCardForPackage(packageName);
    }

    @Override
    public boolean isShowCruiseExitButton() {
        return MapFreeFormCardManager.getInstance().isCruiseButtonShowing();
    }

    @Override
    public boolean isUseNewLauncher() {
        return MapFreeFormCardManager.getInstance().isFloatSupported();
    }

    @Override
    public void removeNavigationRemoteCards() {
        CarMapController.getInstance().exitNavigation();
    }

    @Override
    public void removeDrasaFen(int cardType, String packageName) {
        CardDataCenter.getInstance().removeCardByThirdApp(cardType, packageName);
    }

    @Override
    public void thirdAppControllerCallBack(
            String packageName,
            Bundle bundle,
            String controlType,
            JobTaskData jobTaskData,
            ThirdPermissionEnum permissionEnum) {
        // Passes all five arguments through unchanged.
        ThirdAppControllerUtil.callBack(packageName, bundle, controlType, jobTaskData,
                permissionEnum);
    }

    @Override
    public void updateDrasaFen(int cardType, String packageName, Bundle bundle) {
        CardDataCenter.getInstance().updateCard(cardType, packageName, bundle);
    }
}
