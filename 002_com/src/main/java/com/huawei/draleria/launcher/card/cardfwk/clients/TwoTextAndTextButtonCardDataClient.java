/*
 * Builds the flat bundle that TwoTextAndTextButtonCardView reads. It takes the client params and
 * copies the fields of their nested "cardLayout" bundle, using fixed defaults for missing numbers
 * and flags. Parcelable fields go through small setters passed to ifPresent, so an absent icon,
 * background, intent or image leaves its key out instead of storing null. Those setters write into
 * the inherited mNewBundle, which getNewBundle replaces before copying anything. getNewCardView
 * then creates the view and hands it this client.
 */
package com.huawei.draleria.launcher.card.cardfwk.clients;

import android.os.Bundle;
import android.os.Parcelable;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.launcher.card.AbstractDrasaFenView;
import com.huawei.draleria.launcher.card.DefaultCardLayoutAttr;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;

import app.util3.BundleUtils2;

public abstract class TwoTextAndTextButtonCardDataClient extends AbstractDrasaFenDataClient {
    @Override
    protected Bundle getNewBundle() {
        final Bundle cardBundle = getParams();
        // Null params give a fresh empty bundle, while mNewBundle keeps whatever the last full
        // build left in it.
        if (cardBundle == null) {
            return new Bundle();
        }

        mNewBundle = new Bundle();
        final Bundle cardLayout = BundleUtils2.getBundle(cardBundle, "cardLayout");
        // A missing or empty layout still yields the newly created, empty mNewBundle.
        if (BundleUtils2.isEmpty(cardLayout)) {
            return mNewBundle;
        }
        // 更新remote card layout的共用部分
        mNewBundle.putInt("cardIconId",
                BundleUtils2.getInt(cardLayout, "cardIconId", -1));
        BundleUtils2.getParcelable(cardLayout, "cardIcon")
                .ifPresent(this::setCardIcon);
        mNewBundle.putString("cardTitle",
                cardLayout.getString("cardTitle"));
        BundleUtils2.getParcelable(cardLayout, "background")
                .ifPresent(this::setBackground);

        mNewBundle.putBoolean("cardClickAction",
                BundleUtils2.getBoolean(cardLayout, "cardClickAction", false));
        BundleUtils2.getParcelable(cardLayout, "pendingIntent")
                .ifPresent(this::setPendingIntent);
        BundleUtils2.getParcelable(cardLayout, "activityIntent")
                .ifPresent(this::setActivityIntent);

        // A null default keeps mainText and subText null when absent; the view checks for null and
        // then leaves its current text untouched.
        mNewBundle.putString("mainText",
                BundleUtils2.getString(cardLayout, "mainText", null));
        mNewBundle.putString("subText",
                BundleUtils2.getString(cardLayout, "subText", null));
        mNewBundle.putInt("infoImageId",
                BundleUtils2.getInt(cardLayout, "infoImageId", -1));
        BundleUtils2.getParcelable(cardLayout, "infoImage")
                .ifPresent(this::setInfoImage);
        // The buttons array is copied as is; the view binds at most its first two entries, and
        // only those that are Bundles.
        mNewBundle.putParcelableArray("buttons",
                BundleUtils2.getParcelableArray(cardLayout, "buttons"));
        mNewBundle.putInt("infoImageStyle",
                BundleUtils2.getInt(cardLayout, "infoImageStyle", 0));

        mNewBundle.putInt("cautionState",
                BundleUtils2.getInt(cardLayout, "cautionState", 0));
        return mNewBundle;
    }

    /**
     * Each setter only works while getNewBundle is filling mNewBundle, since it writes into that
     * field rather than into a bundle passed in.
     */
    private void setCardIcon(Parcelable icon) {
        mNewBundle.putParcelable("cardIcon", icon);
    }

    private void setBackground(Parcelable background) {
        mNewBundle.putParcelable("background", background);
    }

    private void setPendingIntent(Parcelable pendingIntent) {
        mNewBundle.putParcelable("pendingIntent", pendingIntent);
    }

    private void setActivityIntent(Parcelable activityIntent) {
        mNewBundle.putParcelable("activityIntent", activityIntent);
    }

    private void setInfoImage(Parcelable infoImage) {
        mNewBundle.putParcelable("infoImage", infoImage);
    }

    @Override
    protected AbstractDrasaFenView getNewCardView(DefaultCardLayoutAttr cardSizeAttr) {
        // Falls back to the application context when no car context has been set.
        return new TwoTextAndTextButtonCardView(mCarContext != null ? mCarContext :
                CarApplication.getAppContext(), this, cardSizeAttr);
    }

    @Override
    public void init(int cardId, String packageName, Bundle params) {
        super.init(cardId, packageName, params);
    }
}
