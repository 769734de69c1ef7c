/*
 * Turns the edit card's registered parameters into the flat bundle its card views read, and picks
 * the view class for each layout style. getNewBundle copies priority and cardType from the top
 * level. It then lifts pendingIntent and a cardClickAction flag out of the nested cardLayout
 * bundle. The two view factories build EditNewCardView or EditOldCardView, and fall back to the
 * application context when no car context is set.
 */
package com.huawei.draleria.launcher.card.cardfwk.clients.edit;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.launcher.card.AbstractDrasaFenView;
import com.huawei.draleria.launcher.card.DefaultCardLayoutAttr;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;

import app.util3.BundleUtils2;

public class EditDrasaFenClient extends AbstractDrasaFenDataClient {
    @Override
    public CardDataCenter.DrasaFenClientType getClientType() {
        return CardDataCenter.DrasaFenClientType.EDIT;
    }

    @Override
    protected Bundle getNewBundle() {
        Bundle clientBundle = getParams();
        // Empty params yield a fresh empty bundle and leave mNewBundle as it was.
        if (BundleUtils2.isEmpty(clientBundle)) {
            return new Bundle();
        }
        // mNewBundle is replaced on every call, so putPendingIntent must only run after this
        // assignment.
        mNewBundle = new Bundle();
        mNewBundle.putInt("priority",
                BundleUtils2.getInt(clientBundle, "priority"));
        mNewBundle.putInt("cardType",
                BundleUtils2.getInt(clientBundle, "cardType"));
        Bundle edit = BundleUtils2.getBundle(clientBundle, "cardLayout");
        // Without a cardLayout, the result holds only priority and cardType and carries no click
        // Intent.
        if (edit == null) {
            return mNewBundle;
        }
        BundleUtils2.getParcelable(edit, "pendingIntent")
                .ifPresent(this::putPendingIntent);
        // Defaults to false when the key is absent, and EditCardManager's layout bundle never sets
        // it.
        mNewBundle.putBoolean("cardClickAction",
                BundleUtils2.getBoolean(edit, "cardClickAction", false));
        return mNewBundle;
    }

    @Override
    protected AbstractDrasaFenView getNewCardView(DefaultCardLayoutAttr params) {
        Context carContext = mCarContext == null ? CarApplication.getInstance() : mCarContext;
        return new EditNewCardView(carContext, this, params);
    }

    @Override
    protected AbstractDrasaFenView getOldCardView(DefaultCardLayoutAttr params) {
        Context carContext = mCarContext == null ? CarApplication.getInstance() : mCarContext;
        return new EditOldCardView(carContext, this, params);
    }

    private void putPendingIntent(Parcelable intent) {
        mNewBundle.putParcelable("pendingIntent", intent);
    }
}
