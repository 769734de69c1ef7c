/*
 * Turns the raw card parameters into the flat bundle that the smart-home card view reads. Priority
 * and type come from the top level; icon, title, background, image style, event texts and the
 * first button come from the nested cardLayout bundle. getNewBundle builds a fresh mNewBundle on
 * each call, and the private setters write into it, so it must be assigned before they run.
 * getNewCardView pairs the result with a SmartHomeDrasaFenView, which looks up the keys written
 * here.
 */
package com.huawei.draleria.launcher.card.cardfwk.clients.smarthome;

import android.os.Bundle;
import android.os.Parcelable;

import app.util3.BundleUtils2;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.launcher.card.AbstractDrasaFenView;
import com.huawei.draleria.launcher.card.DefaultCardLayoutAttr;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;

/**
 * SmartHome card data client
 *
 */
public class SmartHomeCardDataClient extends AbstractDrasaFenDataClient {
    @Override
    protected Bundle getNewBundle() {
        Bundle cardParams = getParams();
        // With no parameters an empty bundle is returned and mNewBundle is left as it was.
        if (BundleUtils2.isEmpty(cardParams)) {
            return new Bundle();
        }
        mNewBundle = new Bundle();

        // get card priority
        mNewBundle.putInt("priority", BundleUtils2.getInt(cardParams,
                "priority"));

        // get card type
        mNewBundle.putInt("cardType", BundleUtils2.getInt(cardParams,
                "cardType"));
        Bundle layoutParams = BundleUtils2.getBundle(cardParams, "cardLayout");
        // Without a layout bundle only priority and type reach the view.
        if (BundleUtils2.isEmpty(layoutParams)) {
            return mNewBundle;
        }

        // get card res id
        mNewBundle.putInt("cardIconId", BundleUtils2.getInt(layoutParams,
                "cardIconId", -1));

        // get card icon
        BundleUtils2.getParcelable(layoutParams, "cardIcon").ifPresent(
                this::setCardIcon);

        // get card title
        mNewBundle.putString("cardTitle", BundleUtils2.getString(layoutParams,
                "cardTitle"));

        // Icon and background are copied only when present, so an absent source key stays absent
        // in the result.
        BundleUtils2.getParcelable(layoutParams, "background").ifPresent(
                this::setBackground);

        // get card content
        mNewBundle.putInt("infoImageStyle", BundleUtils2.getInt(layoutParams,
                "infoImageStyle", 0));

        // The layout's image id, mainText and subText are stored under the smartHome keys that
        // SmartHomeDrasaFenView.updateViews reads; a missing infoImageStyle above becomes 0.
        mNewBundle.putInt("smartHomeImage", BundleUtils2.getInt(layoutParams,
                "infoImageId"));
        mNewBundle.putString("smartHomeEventTitle", BundleUtils2.getString(layoutParams,
                "mainText"));
        mNewBundle.putString("smartHomeEventState", BundleUtils2.getString(layoutParams,
                "subText"));
        Parcelable[] btnArray = BundleUtils2.getParcelableArray(layoutParams,
                "buttons");
        // Only the first button is forwarded; a null or empty array leaves smartHomeEventButton
        // unset, which keeps the view's button hidden.
        if (btnArray != null && btnArray.length > 0) {
            mNewBundle.putParcelable("smartHomeEventButton", btnArray[0]);
        }
        return mNewBundle;
    }

    private void setCardIcon(Parcelable bitmap) {
        mNewBundle.putParcelable("cardIcon", bitmap);
    }

    private void setBackground(Parcelable bitmapUrl) {
        mNewBundle.putParcelable("background", bitmapUrl);
    }

    @Override
    public CardDataCenter.DrasaFenClientType getClientType() {
        return CardDataCenter.DrasaFenClientType.SMARTHOME;
    }

    @Override
    protected AbstractDrasaFenView getNewCardView(DefaultCardLayoutAttr layoutAttr) {
        // Falls back to the application context when no car context has been set.
        return new SmartHomeDrasaFenView(
                mCarContext == null ? CarApplication.getAppContext() : mCarContext, this, layoutAttr);
    }
}
