package talvavia;

import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.card.cardfwk.clients.TwoTextAndTextButtonCardDataClient;

/**
 * Card data client whose only specialization is reporting the TALVAVIA client type.
 */
public class TalvaViaCardClient extends TwoTextAndTextButtonCardDataClient {
    @Override
    public CardDataCenter.DrasaFenClientType getClientType() {
        return CardDataCenter.DrasaFenClientType.TALVAVIA;
    }
}
