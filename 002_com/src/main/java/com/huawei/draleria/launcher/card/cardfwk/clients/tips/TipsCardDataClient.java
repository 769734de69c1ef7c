/*
 * Flattens the raw tips card parameters into the bundle that TipsDrasaFenView reads. Priority and
 * type come from the top level; the nested cardLayout supplies the icon, background, title,
 * pending intent, main and sub text, a cover image and the first operation button. getNewBundle
 * creates a new mNewBundle on each call and every private setter writes into it, so the setters
 * only run after that assignment. The order of the setter calls decides which source wins when two
 * of them write the same key.
 */
package com.huawei.draleria.launcher.card.cardfwk.clients.tips;

import android.os.Bundle;
import android.os.Parcelable;

import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.launcher.card.AbstractDrasaFenView;
import com.huawei.draleria.launcher.card.DefaultCardLayoutAttr;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;

/**
 * Tips card data client
 *
 */
public class TipsCardDataClient extends AbstractDrasaFenDataClient {
    @Override
    protected Bundle getNewBundle() {
        Bundle cardParams = getParams();
        // Empty parameters yield an empty bundle and leave mNewBundle untouched.
        if (BundleUtils2.isEmpty(cardParams)) {
            return new Bundle();
        }
        mNewBundle = new Bundle();

        // get card priority
        mNewBundle.putInt("priority",
                BundleUtils2.getInt(cardParams, "priority"));

        // get card type
        mNewBundle.putInt("cardType",
                BundleUtils2.getInt(cardParams, "cardType"));

        Bundle layoutParams = BundleUtils2.getBundle(cardParams, "cardLayout");
        if (layoutParams == null) {
            return mNewBundle;
        }

        // get card res id
        mNewBundle.putInt("cardIconId",
                BundleUtils2.getInt(layoutParams, "cardIconId", -1));

        // get card icon
        BundleUtils2.getParcelable(layoutParams, "cardIcon").ifPresent(
                this::setCardIcon);

        // infoImage and background both write the background key; background runs second, so when
        // both are present the background parcelable is kept.
        BundleUtils2.getParcelable(layoutParams, "infoImage").ifPresent(
                this::setInfoImage);

        BundleUtils2.getParcelable(layoutParams, "background").ifPresent(
                this::setBackground);

        // get card title
        mNewBundle.putString("cardTitle",
                BundleUtils2.getString(layoutParams, "cardTitle"));
        // get pending intent
        BundleUtils2.getParcelable(layoutParams, "pendingIntent").ifPresent(
                this::setPendingIntent);

        // get card content
        mNewBundle.putString("title",
                BundleUtils2.getString(layoutParams, "mainText", ""));
        // Missing main and sub texts become empty strings.
        mNewBundle.putString("content",
                BundleUtils2.getString(layoutParams, "subText", ""));
        // The cover key is written from background first and then from infoImage, so infoImage
        // wins when both exist, which is the reverse of the background key above.
        BundleUtils2.getParcelable(layoutParams, "background").ifPresent(
                this::setCover);
        BundleUtils2.getParcelable(layoutParams, "infoImage").ifPresent(
                this::setCoverAlt);
        setOperationButton(layoutParams);
        return mNewBundle;
    }

    private void setCardIcon(Parcelable bitmap) {
        mNewBundle.putParcelable("cardIcon", bitmap);
    }

    private void setInfoImage(Parcelable bitmap) {
        mNewBundle.putParcelable("background", bitmap);
    }

    private void setBackground(Parcelable bitmapUrl) {
        mNewBundle.putParcelable("background", bitmapUrl);
    }

    private void setPendingIntent(Parcelable pendingIntent) {
        mNewBundle.putParcelable("pendingIntent", pendingIntent);
    }

    private void setCover(Parcelable cover) {
        mNewBundle.putParcelable("cover", cover);
    }

    private void setCoverAlt(Parcelable cover) {
        mNewBundle.putParcelable("cover", cover);
    }

    /**
     * Keeps the first button only when it is a Bundle, storing it as operationBtn. A first element
     * of another type is dropped silently, while a null or empty array is logged.
     */
    private void setOperationButton(Bundle layoutParams) {
        Parcelable[] btnArray = BundleUtils2.getParcelableArray(layoutParams,
                "buttons");
        if (btnArray != null && btnArray.length != 0 && mNewBundle != null) {
            if (!(btnArray[0] instanceof Bundle)) {
                return;
            }
            mNewBundle.putBundle("operationBtn", (Bundle) btnArray[0]);
            return;
        }
        DraleRiaLog.warn("TipsDrasaFenDataClient ", "button bundle is null");
    }

    @Override
    public CardDataCenter.DrasaFenClientType getClientType() {
        return CardDataCenter.DrasaFenClientType.TIPS;
    }

    @Override
    protected AbstractDrasaFenView getNewCardView(DefaultCardLayoutAttr layoutAttr) {
        // Uses the application context when no car context has been set.
        return new TipsDrasaFenView(mCarContext == null ? CarApplication.getAppContext() : mCarContext,
                this, layoutAttr);
    }
}
