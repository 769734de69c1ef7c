/*
 * Builds the today card's view bundle from remote params, and declines to show the card when a
 * calendar app from the listed packages is installed. createCardView either asks CardDataCenter to
 * remove the card or builds the view as the base class does. getNewBundle copies the card id and
 * priority, then maps the nested cardLayout entries for title, icon, event text, info image and
 * the first button. Like the flight client, its private put helpers rely on getNewBundle having
 * just assigned mNewBundle.
 */
package com.huawei.draleria.launcher.card.cardfwk.clients.intelligent.today;

import android.os.Bundle;
import android.os.Parcelable;

import com.huawei.draleria.CarApplication;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.launcher.card.AbstractDrasaFenView;
import com.huawei.draleria.launcher.card.DefaultCardLayoutAttr;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;

import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

/**
 * DrasaFenDataClient for handling today card
 *
 */
public class TodayDrasaFenDataClient extends AbstractDrasaFenDataClient {
    /**
     * Remote Data from card: priority
     */
    private static final String STR_PRIORITY = "priority";

    /**
     * Remote Data from card: card layout
     */
    private static final String STR_CARD_LAYOUT = "cardLayout";

    /**
     * Remote Data from card: card id
     */
    private static final String STR_CARD_ID = "cardId";

    @Override
    public void createCardView(DefaultCardLayoutAttr layoutAttr) {
        // If either calendar package is installed, the card is removed through CardDataCenter and
        // the base view creation is skipped. No view is built at all.
        if (CommonUtil.isAppInstalledInList("com.huawei.calendar")
                || CommonUtil.isAppInstalledInList("com.android.calendar")) {
            DraleRiaLog.info("TodayDrasaFenDataClient ", "remove intelligent today card");
            CardDataCenter.getInstance().removeCardByThirdApp(getCardId(), getPackageName());
        } else {
            super.createCardView(layoutAttr);
        }
    }

    /**
     * Builds the bundle read by TodayDrasaFenView from the remote params.
     */
    @Override
    protected Bundle getNewBundle() {
        // Empty params return a new empty bundle and leave the previous mNewBundle untouched.
        Bundle params = getParams();
        if (BundleUtils2.isEmpty(params)) {
            return new Bundle();
        }
        mNewBundle = new Bundle();
        // Unlike the flight client, the card id is also carried into the view bundle.
        mNewBundle.putInt(STR_CARD_ID, BundleUtils2.getInt(params, STR_CARD_ID));
        mNewBundle.putInt(STR_PRIORITY, BundleUtils2.getInt(params, STR_PRIORITY));
        Bundle cardLayout = BundleUtils2.getBundle(params, STR_CARD_LAYOUT);
        // Without cardLayout, only card id and priority reach the view.
        if (BundleUtils2.isEmpty(cardLayout)) {
            return mNewBundle;
        }
        mNewBundle.putString("cardTitle",
                BundleUtils2.getString(cardLayout, "cardTitle"));
        BundleUtils2.getParcelable(cardLayout, "cardIcon")
                .ifPresent(cardIcon -> putCardIcon(cardIcon));
        // mainText and subText become the event title and address keys read by
        // TodayDrasaFenView.
        mNewBundle.putString("todayEventTitle", BundleUtils2.getString(cardLayout, "mainText")); // main text
        mNewBundle.putString("todayEventAddress", BundleUtils2.getString(cardLayout, "subText")); // sub text
        BundleUtils2.getParcelable(cardLayout, "infoImage").ifPresent(infoImage -> putInfoImage(infoImage));
        // Only the first button is forwarded, as todayEventButton. An empty array adds no button
        // key, and further buttons are dropped.
        Parcelable[] buttons = BundleUtils2.getParcelableArray(cardLayout, "buttons");
        if (buttons.length > 0) {
            mNewBundle.putParcelable("todayEventButton", buttons[0]);
        }
        return mNewBundle;
    }

    private void putCardIcon(Parcelable cardIcon) {
        mNewBundle.putParcelable("cardIcon", cardIcon);
    }

    private void putInfoImage(Parcelable infoImage) {
        mNewBundle.putParcelable("infoImage", infoImage);
    }

    @Override
    public CardDataCenter.DrasaFenClientType getClientType() {
        return CardDataCenter.DrasaFenClientType.TODAYREMINDER;
    }

    @Override
    protected AbstractDrasaFenView getNewCardView(DefaultCardLayoutAttr attr) {
        // Falls back to the application context when no car context is set.
        return new TodayDrasaFenView(mCarContext == null ? CarApplication.getAppContext() : mCarContext,
                this, attr);
    }
}
