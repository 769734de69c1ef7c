/*
 * Builds the display bundle for generic "other" cards from the client params: priority and
 * cardType are copied, the card layout is flattened into the same bundle, then its first two
 * button bundles become positive and negative icon buttons and the texts may shift to make room
 * for an info text. The result is kept in mNewBundle and each helper edits that field, so putAll
 * must run before them.
 */
package com.huawei.draleria.launcher.card.cardfwk.clients.other;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.launcher.card.AbstractDrasaFenView;
import com.huawei.draleria.launcher.card.DefaultCardLayoutAttr;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;

import app.util3.BundleUtils2;

public class OtherDrasaFenDataClient extends AbstractDrasaFenDataClient {
    @Override // com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient
    public CardDataCenter.DrasaFenClientType getClientType() {
        return CardDataCenter.DrasaFenClientType.OTHER;
    }

    @Override // com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient
    protected Bundle getNewBundle() {
        // Empty params give a fresh empty bundle without touching mNewBundle.
        Bundle bundle = getParams();
        if (BundleUtils2.isEmpty(bundle)) {
            return new Bundle();
        }
        this.mNewBundle = new Bundle();
        this.mNewBundle.putInt("priority", BundleUtils2.getInt(bundle, "priority"));
        this.mNewBundle.putInt("cardType", BundleUtils2.getInt(bundle, "cardType"));
        Bundle cardLayout = BundleUtils2.getBundle(bundle, "cardLayout");
        if (BundleUtils2.isEmpty(cardLayout)) {
            return this.mNewBundle;
        }
        // Copying the whole layout first lets the helpers below overwrite or remove single keys.
        this.mNewBundle.putAll(cardLayout);
        putIconButtons(cardLayout);
        shiftTextFields(cardLayout);
        return this.mNewBundle;
    }

    @Override // com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient
    protected AbstractDrasaFenView getNewCardView(DefaultCardLayoutAttr attr) {
        Context context = this.mCarContext;
        if (context == null) {
            context = CarApplication.getAppContext();
        }
        return new OtherDrasaFenView(context, this, attr);
    }

    /**
     * The first Bundle entry becomes iconButtonPositive and the second iconButtonNegative; later
     * entries are dropped, and a non-Bundle entry stops the scan, so one at the start yields no
     * buttons. The raw button array is then removed from the result.
     */
    private void putIconButtons(Bundle bundle) {
        if (this.mNewBundle != null && !BundleUtils2.isEmpty(bundle)) {
            Parcelable[] buttons = BundleUtils2.getParcelableArray(bundle, "buttons");
            if (buttons == null) {
                return;
            }
            boolean isPositiveButton = true;
            for (Parcelable buttonParcel : buttons) {
                if (!(buttonParcel instanceof Bundle)) {
                    break;
                }
                Bundle buttonBundle = (Bundle) buttonParcel;
                if (isPositiveButton) {
                    this.mNewBundle.putBundle("iconButtonPositive", buttonBundle);
                    isPositiveButton = false;
                } else {
                    this.mNewBundle.putBundle("iconButtonNegative", buttonBundle);
                    break;
                }
            }
            this.mNewBundle.remove("buttons");
        }
    }

    // With an info text present, the texts move down one slot and the info text becomes the main text.
    private void shiftTextFields(Bundle bundle) {
        if (this.mNewBundle != null && !BundleUtils2.isEmpty(bundle)) {
            String infoText = BundleUtils2.getString(bundle, "infoText");
            // Without an info text the copied texts stay as they are.
            if (TextUtils.isEmpty(infoText)) {
                return;
            }
            // For example main "A", sub "B" and info "I" end up as main "I", sub "A" and opt "B",
            // each moved text keeping its own images.
            this.mNewBundle.putString("optText", BundleUtils2.getString(bundle, "subText"));
            this.mNewBundle.putIntArray("optTextImagesId", BundleUtils2.getIntArray(bundle, "subTextImagesId"));
            this.mNewBundle.putParcelableArray("optTextImages", BundleUtils2.getParcelableArray(bundle, "subTextImages"));
            this.mNewBundle.putString("subText", BundleUtils2.getString(bundle, "mainText"));
            this.mNewBundle.putIntArray("subTextImagesId", BundleUtils2.getIntArray(bundle, "mainTextImagesId"));
            this.mNewBundle.putParcelableArray("subTextImages", BundleUtils2.getParcelableArray(bundle, "mainTextImages"));
            this.mNewBundle.putString("mainText", infoText);
            // The info text has no images, so the main-text image keys copied by putAll are
            // removed.
            this.mNewBundle.remove("mainTextImages");
            this.mNewBundle.remove("mainTextImagesId");
        }
    }
}
