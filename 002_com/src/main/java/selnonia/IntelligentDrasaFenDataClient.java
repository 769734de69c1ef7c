/*
 * Chooses and caches a concrete card client based on this client's params, reporting UNKNOWN as
 * its own type. A cardLayout bundle with a non-empty buttons array selects the Today client; any
 * other layout selects the Flight client. The chosen client is initialized with this client's card
 * id, package name, params and current card data.
 */
package selnonia;

import android.os.Bundle;
import android.os.Parcelable;

import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractMultiDrasaFenDataClient;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.launcher.card.cardfwk.clients.intelligent.flight.FlightDrasaFenDataClient;
import com.huawei.draleria.launcher.card.cardfwk.clients.intelligent.today.TodayDrasaFenDataClient;

import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import java.util.Optional;

/**
 * 智能卡片客户端
 *
 */
public class IntelligentDrasaFenDataClient extends AbstractMultiDrasaFenDataClient {
    private static final String TAG = "IntelligentDrasaFenDataClient ";

    private AbstractDrasaFenDataClient realityClient;

    @Override
    public CardDataCenter.DrasaFenClientType getClientType() {
        return CardDataCenter.DrasaFenClientType.UNKNOWN;
    }

    /**
     * 根据业务确定实际客户端
     *
     * @return 实际客户端
     */
    @Override
    public Optional<AbstractDrasaFenDataClient> getRealityClient() {
        // After the first creation, the cached client is returned as is, so later param changes
        // don't switch its type and later data is not copied again.
        if (realityClient != null) {
            return Optional.of(realityClient);
        }
        Bundle cardLayout = BundleUtils2.getBundle(getParams(), "cardLayout");
        // A missing or empty layout returns empty without caching, so a later call can retry once
        // the params hold a layout.
        if (BundleUtils2.isEmpty(cardLayout)) {
            return Optional.empty();
        }
        Parcelable[] buttons = BundleUtils2.getParcelableArray(cardLayout, "buttons");
        if (buttons != null && buttons.length > 0) {
            DraleRiaLog.debug(TAG, "create reality client:today");
            realityClient = new TodayDrasaFenDataClient();
        } else {
            DraleRiaLog.debug(TAG, "create reality client:flight");
            realityClient = new FlightDrasaFenDataClient();
        }
        realityClient.init(getCardId(), getPackageName(), getParams());
        realityClient.setDrasaFenData(getDrasaFenData());
        // realityClient is always set by this point, so the result is never empty.
        return Optional.ofNullable(realityClient);
    }
}
