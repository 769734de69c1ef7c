/*
 * Card data client that keeps the inherited two-text-and-button card behaviour and only declares
 * DROWSINESSDETECTION as the client type it reports.
 */
package drowsiness;

import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.card.cardfwk.clients.TwoTextAndTextButtonCardDataClient;

/**
 * 疲劳驾驶检测 卡片客户端
 *
 */

public class DrowsinessDetectionClient extends TwoTextAndTextButtonCardDataClient {

    @Override
    public CardDataCenter.DrasaFenClientType getClientType() {
        return CardDataCenter.DrasaFenClientType.DROWSINESSDETECTION;
    }
}
