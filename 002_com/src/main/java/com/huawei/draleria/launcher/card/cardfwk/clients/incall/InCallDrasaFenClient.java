/*
 * Flattens the in-call app's registered parameters into the bundle the in-call card view reads.
 * When params exist, priority and cardType are copied from the top level. Everything else comes
 * from the nested cardLayout bundle. Icon, background and both intents are copied only if present,
 * the three text fields are renamed and the button array is passed through. getNewCardView builds
 * an InCallDrasaFenView, using the application context when no car context is set.
 */
package com.huawei.draleria.launcher.card.cardfwk.clients.incall;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.launcher.card.AbstractDrasaFenView;
import com.huawei.draleria.launcher.card.DefaultCardLayoutAttr;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;

import app.util3.BundleUtils2;

/**
 * Data client for the in-call card. It maps the app's mainText, subText and infoText to the name,
 * num and duration keys that InCallDrasaFenView reads.
 */
public class InCallDrasaFenClient extends AbstractDrasaFenDataClient {
    /**
     * Keys with the same name in the incoming cardLayout bundle and the output bundle. The
     * exceptions are KEY_NAME, KEY_NUM and KEY_DURATION, which appear only on the output side.
     */
    private static final String KEY_CARD_ICON_ID = "cardIconId";

    private static final String KEY_CARD_ICON = "cardIcon";

    private static final String KEY_CARD_TITLE = "cardTitle";

    private static final String KEY_NAME = "name";

    private static final String KEY_NUM = "num";

    private static final String KEY_DURATION = "duration";

    private static final String KEY_BUTTONS = "buttons";

    private static final String KEY_BACKGROUND = "background";

    private static final String KEY_ACTIVITY_INTENT = "activityIntent";

    @Override
    public CardDataCenter.DrasaFenClientType getClientType() {
        return CardDataCenter.DrasaFenClientType.INCALL;
    }

    @Override
    protected Bundle getNewBundle() {
        Bundle clientBundle = getParams();
        // Only null is rejected here, unlike in the edit client, so an empty params bundle still
        // produces priority and cardType entries.
        if (clientBundle == null) {
            return new Bundle();
        }
        // Reassigned on every call. The put helpers below write into this new bundle, so they must
        // run after this line.
        mNewBundle = new Bundle();
        mNewBundle.putInt("priority",
                BundleUtils2.getInt(clientBundle, "priority"));
        mNewBundle.putInt("cardType",
                BundleUtils2.getInt(clientBundle, "cardType"));
        Bundle incall = BundleUtils2.getBundle(clientBundle, "cardLayout");
        // A missing or empty cardLayout leaves only priority and cardType in the result.
        if (BundleUtils2.isEmpty(incall)) {
            return mNewBundle;
        }
        mNewBundle.putInt(KEY_CARD_ICON_ID,
                BundleUtils2.getInt(incall, KEY_CARD_ICON_ID, -1));
        // Optional parcelables are copied only when present, so an absent key stays absent rather
        // than being stored as null.
        BundleUtils2.getParcelable(incall, KEY_CARD_ICON)
                .ifPresent(this::putCardIcon);
        mNewBundle.putString(KEY_CARD_TITLE,
                BundleUtils2.getString(incall, KEY_CARD_TITLE));
        BundleUtils2.getParcelable(incall, KEY_BACKGROUND)
                .ifPresent(this::putBackground);
        BundleUtils2.getParcelable(incall, "pendingIntent")
                .ifPresent(this::putPendingIntent);
        BundleUtils2.getParcelable(incall, KEY_ACTIVITY_INTENT)
                .ifPresent(this::putActivityIntent);
        // The text keys are stored even when their value is null, and
        // InCallDrasaFenView.updateViews treats null as "keep the current text".
        mNewBundle.putString(KEY_NAME,
                BundleUtils2.getString(incall, "mainText", null));
        mNewBundle.putString(KEY_NUM,
                BundleUtils2.getString(incall, "subText", null));
        mNewBundle.putString(KEY_DURATION,
                BundleUtils2.getString(incall, "infoText", null));
        // The array is copied as it is, possibly null, and InCallDrasaFenView.bindButtons uses
        // only its first entry.
        mNewBundle.putParcelableArray(KEY_BUTTONS,
                BundleUtils2.getParcelableArray(incall, KEY_BUTTONS));
        return mNewBundle;
    }

    @Override
    protected AbstractDrasaFenView getNewCardView(DefaultCardLayoutAttr params) {
        Context carContext = mCarContext == null ? CarApplication.getInstance() : mCarContext;
        return new InCallDrasaFenView(carContext, this, params);
    }

    @Override
    public void init(int customId, String pkgName, Bundle params) {
        super.init(customId, pkgName, params);
    }

    private void putCardIcon(Parcelable icon) {
        mNewBundle.putParcelable(KEY_CARD_ICON, icon);
    }

    private void putBackground(Parcelable background) {
        mNewBundle.putParcelable(KEY_BACKGROUND, background);
    }

    private void putPendingIntent(Parcelable intent) {
        mNewBundle.putParcelable("pendingIntent", intent);
    }

    private void putActivityIntent(Parcelable intent) {
        mNewBundle.putParcelable(KEY_ACTIVITY_INTENT, intent);
    }
}
