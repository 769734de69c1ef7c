/*
 * Card data client that reuses the two-text-plus-text-button card data client and reports itself
 * to CardDataCenter as the AIRGESTURE client type.
 */
package app.card.airgesture;

import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.card.cardfwk.clients.TwoTextAndTextButtonCardDataClient;

/**
 * AirGesture card client
 *
 */
public class AirGestureCardClient extends TwoTextAndTextButtonCardDataClient {
    @Override
    public CardDataCenter.DrasaFenClientType getClientType() {
        return CardDataCenter.DrasaFenClientType.AIRGESTURE;
    }
}
