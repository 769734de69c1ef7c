/*
 * Chooses, lazily creates and then caches the concrete card data client behind a navigation card.
 * The choice depends on the card type. An ongoing-navigation card gets a client chosen by package
 * name, and any other card type gets an idle-road card client. The new client is initialized with
 * this card's id, package and params, and is given the current card data before being returned.
 */
package app.navcard;

import app.util3.DraleRiaLog;

import com.huawei.draleria.base.entity.CardTypeEnum;
import com.huawei.draleria.externalapps.nav.client.CarMapController;
import com.huawei.draleria.launcher.card.DrasaFenData;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractMultiDrasaFenDataClient;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.launcher.card.cardfwk.clients.navigation.mould.MapIdleRoadCard;
import com.huawei.draleria.launcher.card.cardfwk.clients.navigation.mould.MapMouldNavCardDataClient;

import java.util.Optional;

import navigation.card.NavigationDrasaFenDataClient;

public class NavigationCardDataClient extends AbstractMultiDrasaFenDataClient {
    private AbstractDrasaFenDataClient realityClient;

    private AbstractDrasaFenDataClient createRealityClient() {
        String packageName = getPackageName();
        // This package always gets the primordial client, without the version check that other map
        // packages go through.
        if ("com.huawei.draleria.nav".equals(packageName)) {
            return new NavigationDrasaFenDataClient();
        }
        // Map packages that pass CarMapController's version check use the mould client. Any
        // package that fails it falls back to the primordial one.
        if (CarMapController.getInstance().isVersionSupported(packageName)) {
            DraleRiaLog.debug("NavigationMultiDrasaFenDataClient ", "create reality client:map mould");
            return new MapMouldNavCardDataClient();
        }
        DraleRiaLog.debug("NavigationMultiDrasaFenDataClient ", "create reality client:map primordial");
        return new NavigationDrasaFenDataClient();
    }

    @Override
    public Optional<AbstractDrasaFenDataClient> getRealityClient() {
        AbstractDrasaFenDataClient abstractDrasaFenDataClient = this.realityClient;
        // After the first creation the cached client is returned as is, so a later change in card
        // type does not switch clients.
        if (abstractDrasaFenDataClient != null) {
            return Optional.of(abstractDrasaFenDataClient);
        }
        DrasaFenData drasaFenData = getDrasaFenData();
        // With no card data, nothing is cached, so a later call tries again.
        if (drasaFenData == null) {
            return Optional.empty();
        }
        if (drasaFenData.getCardType() == CardTypeEnum.CARD_TYPE_ONGOING_NAVI.getValue()) {
            this.realityClient = createRealityClient();
        } else {
            this.realityClient = new MapIdleRoadCard();
            DraleRiaLog.debug("NavigationMultiDrasaFenDataClient ", "create idle or road card data client");
        }
        // The client is set up before it is stored for reuse and returned.
        this.realityClient.init(getCardId(), getPackageName(), getParams());
        this.realityClient.setDrasaFenData(getDrasaFenData());
        return Optional.of(this.realityClient);
    }

    @Override
    public CardDataCenter.DrasaFenClientType getClientType() {
        return CardDataCenter.DrasaFenClientType.UNKNOWN;
    }
}
