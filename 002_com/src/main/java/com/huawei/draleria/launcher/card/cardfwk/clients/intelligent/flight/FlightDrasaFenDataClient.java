/*
 * Turns a flight card's remote parameter bundle into the flat bundle that FlightDrasaFenView
 * reads, and supplies that view and the FLIGHT client type. getNewBundle copies priority and card
 * type from the top level. It then reads the nested cardLayout bundle for the icon, title,
 * background and flight fields, renaming the generic layout keys on the way. The private put
 * helpers write into the shared mNewBundle field, so they are only valid after getNewBundle has
 * assigned a fresh bundle to it.
 */
package com.huawei.draleria.launcher.card.cardfwk.clients.intelligent.flight;

import android.os.Bundle;
import android.os.Parcelable;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.launcher.card.AbstractDrasaFenView;
import com.huawei.draleria.launcher.card.DefaultCardLayoutAttr;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;

import app.util3.BundleUtils2;

/**
 * DrasaFenDataClient for handling flight card
 *
 */
public class FlightDrasaFenDataClient extends AbstractDrasaFenDataClient {
    /**
     * Remote Data from card: priority
     */
    private static final String STR_PRIORITY = "priority";

    /**
     * Remote Data from card: card type
     */
    private static final String STR_CARD_TYPE = "cardType";

    /**
     * Remote Data from card: card layout
     */
    private static final String STR_CARD_LAYOUT = "cardLayout";

    /**
     * Builds the bundle read by FlightDrasaFenView from the remote params.
     */
    @Override
    protected Bundle getNewBundle() {
        // Empty params yield a new empty bundle, and mNewBundle keeps whatever it held from an
        // earlier call.
        Bundle params = getParams();
        if (BundleUtils2.isEmpty(params)) {
            return new Bundle();
        }
        // A fresh bundle on each call keeps values from earlier params from leaking into the
        // result.
        mNewBundle = new Bundle();
        mNewBundle.putInt(STR_PRIORITY, BundleUtils2.getInt(params, STR_PRIORITY));
        mNewBundle.putInt(STR_CARD_TYPE, BundleUtils2.getInt(params, STR_CARD_TYPE));
        Bundle cardLayout = BundleUtils2.getBundle(params, STR_CARD_LAYOUT);
        // Without a cardLayout bundle the result carries only priority and card type, with no
        // title, images or flight text.
        if (BundleUtils2.isEmpty(cardLayout)) {
            return mNewBundle;
        }
        // The icon id falls back to -1 when cardLayout has no cardIconId entry.
        mNewBundle.putInt("cardIconId",
                BundleUtils2.getInt(cardLayout, "cardIconId", -1));
        // The icon is put only when present, so an absent icon leaves the cardIcon key missing
        // rather than set to null.
        BundleUtils2.getParcelable(cardLayout, "cardIcon")
                .ifPresent(cardIcon -> putCardIcon(cardIcon));
        mNewBundle.putString("cardTitle",
                BundleUtils2.getString(cardLayout, "cardTitle"));
        BundleUtils2.getParcelable(cardLayout, "background")
                .ifPresent(background -> putBackground(background));

        // Remote layout keys are renamed to the keys FlightDrasaFenView reads: infoImage,
        // mainText, subText and optText become flightImage, flightDepartureDate, flightDescription
        // and flightNumber.
        BundleUtils2.getParcelable(cardLayout, "infoImage").ifPresent(flightImage -> putFlightImage(flightImage));
        mNewBundle.putString("flightDepartureDate", BundleUtils2.getString(cardLayout, "mainText")); // main text
        mNewBundle.putString("flightDescription", BundleUtils2.getString(cardLayout, "subText")); // sub text
        mNewBundle.putString("flightNumber", BundleUtils2.getString(cardLayout, "optText")); // opt text
        return mNewBundle;
    }

    private void putCardIcon(Parcelable cardIcon) {
        mNewBundle.putParcelable("cardIcon", cardIcon);
    }

    private void putBackground(Parcelable background) {
        mNewBundle.putParcelable("background", background);
    }

    private void putFlightImage(Parcelable flightImage) {
        mNewBundle.putParcelable("flightImage", flightImage);
    }

    @Override
    public CardDataCenter.DrasaFenClientType getClientType() {
        return CardDataCenter.DrasaFenClientType.FLIGHT;
    }

    @Override
    protected AbstractDrasaFenView getNewCardView(DefaultCardLayoutAttr attr) {
        // When no car context has been set, the application context is used to build the view.
        return new FlightDrasaFenView(mCarContext == null ? CarApplication.getAppContext() : mCarContext,
                this, attr);
    }
}
