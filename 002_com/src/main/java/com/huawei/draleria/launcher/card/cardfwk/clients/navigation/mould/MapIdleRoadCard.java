/*
 * Supplies the idle-road map card client: it reports the MAP_IDLE_ROAD client type and shows the
 * card only when CarMapController allows the idle card for the resolved package.
 */
package com.huawei.draleria.launcher.card.cardfwk.clients.navigation.mould;

import android.text.TextUtils;

import com.huawei.draleria.externalapps.nav.client.CarMapController;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;

public class MapIdleRoadCard extends MapMouldNavCardDataClient {
    @Override
    public boolean canShow() {
        String packageName;
        // An empty realPackageName falls back to the client's own package name.
        if (TextUtils.isEmpty(this.realPackageName)) {
            packageName = getPackageName();
        } else {
            packageName = this.realPackageName;
        }
        return CarMapController.getInstance().canShowIdleCard2(packageName);
    }

    @Override
    public CardDataCenter.DrasaFenClientType getClientType() {
        return CardDataCenter.DrasaFenClientType.MAP_IDLE_ROAD;
    }
}
