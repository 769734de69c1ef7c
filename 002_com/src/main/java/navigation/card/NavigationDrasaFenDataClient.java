package navigation.card;

import android.content.Context;
import android.os.Bundle;

import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.entity.CardTypeEnum;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.launcher.card.AbstractDrasaFenView;
import com.huawei.draleria.launcher.card.DefaultCardLayoutAttr;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.card.cardfwk.clients.navigation.mould.MapMouldCardView;
import com.huawei.draleria.launcher.card.cardfwk.clients.navigation.mould.MapMouldNavCardDataClient;

import java.util.Optional;

/**
 * Navigation card client built on the map mould client. On init, an ongoing-navigation card makes
 * the sending package's map app the default app, if CarDefaultAppManager knows that package. For
 * those cards, every update bundle also gets mapState 5. The client reports itself as NAVIGATION
 * and draws with MapMouldCardView.
 */
public class NavigationDrasaFenDataClient extends MapMouldNavCardDataClient {
    @Override
    public void init(int id, String packageName, Bundle remoteWrapper) {
        // The superclass init runs first. The card type is then read from the same remote bundle.
        super.init(id, packageName, remoteWrapper);
        int cardType = BundleUtils2.getInt(remoteWrapper, "cardType");
        if (cardType == CardTypeEnum.CARD_TYPE_ONGOING_NAVI.getValue()) {
            DraleRiaLog.debug("NavigationDrasaFenDataClient ", "update default map app");
            Optional<AppInfo> mapApp =
                    CarDefaultAppManager.getInstance().getMapAppByPackageName(packageName);
            // When no map app matches the package, the current default app stays unchanged.
            mapApp.ifPresent(NavigationDrasaFenDataClient::applyDefaultMapApp);
        }
    }

    @Override
    protected Bundle transformsUpdateBundle(Bundle bundle) {
        Bundle updateBundle = super.transformsUpdateBundle(bundle);

        // The check uses the card type stored in the client's data, not a value from the incoming
        // bundle.
        if (getDrasaFenData().getCardType() == CardTypeEnum.CARD_TYPE_ONGOING_NAVI.getValue()) {
            // putInt replaces any mapState already present in the bundle.
            updateBundle.putInt("mapState", 5);
        }
        return updateBundle;
    }

    private static void applyDefaultMapApp(AppInfo defaultApp) {
        CarDefaultAppManager.getInstance().setDefaultApp(defaultApp);
    }

    @Override
    public CardDataCenter.DrasaFenClientType getClientType() {
        return CardDataCenter.DrasaFenClientType.NAVIGATION;
    }

    @Override
    protected AbstractDrasaFenView getNewCardView(DefaultCardLayoutAttr attr) {
        // mCarContext can be null, and the application context then stands in when creating the
        // view.
        Context context = mCarContext;
        if (context == null) {
            context = CarApplication.getAppContext();
        }
        return new MapMouldCardView(context, this, attr);
    }
}
