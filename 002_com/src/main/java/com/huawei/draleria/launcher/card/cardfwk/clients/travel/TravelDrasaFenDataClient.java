/*
 * Turns the travel card's raw parameters into the flat bundle the travel view reads, and creates
 * that view. getNewBundle copies the top-level priority and card type, then copies fields from the
 * nested "cardLayout" bundle, renaming mainText, subText and infoImage and keeping only the first
 * button. The small put helpers each write one entry into mNewBundle, so they only work while
 * getNewBundle is filling it. getNewCardView passes this client to the view, which later reads the
 * built bundle back.
 */
package com.huawei.draleria.launcher.card.cardfwk.clients.travel;

import android.os.Bundle;
import android.os.Parcelable;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.launcher.card.AbstractDrasaFenView;
import com.huawei.draleria.launcher.card.DefaultCardLayoutAttr;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;

import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

/**
 * Builds the internal travel card bundle from the card parameters.
 */
public class TravelDrasaFenDataClient extends AbstractDrasaFenDataClient {
    @Override
    protected Bundle getNewBundle() {
        Bundle params = getParams();
        // With empty params, a new empty bundle is returned and mNewBundle keeps whatever an
        // earlier call left in it.
        if (BundleUtils2.isEmpty(params)) {
            return new Bundle();
        }
        // mNewBundle is replaced on every build, so no keys from an older card carry over.
        mNewBundle = new Bundle();
        mNewBundle.putInt("priority",
                BundleUtils2.getInt(params, "priority"));
        mNewBundle.putInt("cardType",
                BundleUtils2.getInt(params, "cardType"));
        Bundle layout = BundleUtils2.getBundle(params, "cardLayout");
        // Without a layout bundle, the result holds only priority and cardType.
        if (layout == null) {
            return mNewBundle;
        }

        mNewBundle.putInt("cardIconId",
                BundleUtils2.getInt(layout, "cardIconId", -1));
        BundleUtils2.getParcelable(layout, "cardIcon")
                .ifPresent(this::putCardIcon);
        // The info image is stored under "background". Because putBackground runs later, an
        // explicit "background" entry replaces it when both are present.
        BundleUtils2.getParcelable(layout, "infoImage")
                .ifPresent(this::putInfoImage);
        BundleUtils2.getParcelable(layout, "background")
                .ifPresent(this::putBackground);
        mNewBundle.putString("cardTitle",
                BundleUtils2.getString(layout, "cardTitle"));
        BundleUtils2.getParcelable(layout, "pendingIntent")
                .ifPresent(this::putPendingIntent);
        mNewBundle.putBoolean("cardClickAction",
                BundleUtils2.getBoolean(layout, "cardClickAction", false));
        // mainText and subText are renamed to the keys read by TravelDrasaFenView, defaulting to
        // "".
        mNewBundle.putString("TravelHotelTitle",
                BundleUtils2.getString(layout, "mainText", ""));
        mNewBundle.putString("TravelNote",
                BundleUtils2.getString(layout, "subText", ""));
        // The same info image is read a second time and also stored as "cover", which the view
        // scales into its square cover image.
        BundleUtils2.getParcelable(layout, "infoImage")
                .ifPresent(this::putCover);

        bindOperationButton(layout);
        return mNewBundle;
    }

    private void bindOperationButton(Bundle layout) {
        Parcelable[] buttons = BundleUtils2.getParcelableArray(layout, "buttons");
        // An absent or empty array leaves no "TravelOperationBtn" key. The view then binds its
        // button from a missing bundle.
        if (buttons == null || buttons.length == 0 || mNewBundle == null) {
            DraleRiaLog.info("TravelDrasaFenDataClient ", "button bundle is null");
            return;
        }
        // Only the first button is used and later entries are ignored. A first entry that is not a
        // Bundle also leaves no button key.
        Parcelable button = buttons[0];
        if (!(button instanceof Bundle)) {
            return;
        }
        mNewBundle.putBundle("TravelOperationBtn", (Bundle) button);
    }

    private void putCardIcon(Parcelable parcelable) {
        mNewBundle.putParcelable("cardIcon", parcelable);
    }

    private void putInfoImage(Parcelable parcelable) {
        mNewBundle.putParcelable("background", parcelable);
    }

    private void putBackground(Parcelable parcelable) {
        mNewBundle.putParcelable("background", parcelable);    // background image
    }

    private void putPendingIntent(Parcelable parcelable) {
        mNewBundle.putParcelable("pendingIntent", parcelable);
    }

    private void putCover(Parcelable parcelable) {
        mNewBundle.putParcelable("cover", parcelable);
    }

    @Override
    public CardDataCenter.DrasaFenClientType getClientType() {
        return CardDataCenter.DrasaFenClientType.TRAVEL;
    }

    @Override
    protected AbstractDrasaFenView getNewCardView(DefaultCardLayoutAttr layoutAttr) {
        // Falls back to the application context when no car context has been set.
        return new TravelDrasaFenView(
                mCarContext == null ? CarApplication.getAppContext() : mCarContext,
                this, layoutAttr);
    }
}
