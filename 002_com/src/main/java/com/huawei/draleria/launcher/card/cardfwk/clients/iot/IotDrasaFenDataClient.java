/*
 * Turns the card's raw params into the flat bundle that the IoT card view reads. It copies
 * priority and cardType from the top level, and the remaining fields from the nested "cardLayout"
 * bundle, all into the shared mNewBundle. The setters and addButtonBundles write into mNewBundle,
 * so getNewBundle must create it before calling them.
 */
package com.huawei.draleria.launcher.card.cardfwk.clients.iot;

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
 * Flattens the raw IoT card params into the keys IotDrasaFenView reads, renaming text keys with
 * an "zalriVex" prefix.
 */
public class IotDrasaFenDataClient extends AbstractDrasaFenDataClient {
    /**
     * Reads the "buttons" array from the given layout bundle. Entries are mapped by position:
     * index 0 goes under the on/off key and index 1 under the control key. It returns early when
     * mNewBundle has not yet been created.
     */
    private void addButtonBundles(Bundle params) {
        Parcelable[] buttons = BundleUtils2.getParcelableArray(params, "buttons");
        if (buttons == null || buttons.length == 0 || this.mNewBundle == null) {
            DraleRiaLog.info("IotDrasaFenDataClient ", "button bundle is null");
            return;
        }
        DraleRiaLog.info("IotDrasaFenDataClient ", "buttons length: " + buttons.length);
        // The first button is the on/off button, the second the control button
        String[] buttonKeys = {"zalriVexOnOffButton", "zalriVexControlButton"};
        // Entries beyond the two known keys are ignored; for example, three buttons give min(3, 2)
        // = 2.
        int count = Math.min(buttons.length, buttonKeys.length);
        for (int index = 0; index < count; index++) {
            Parcelable parcelable = buttons[index];
            // A non-Bundle entry is skipped, so its key stays absent and the view treats that
            // button as empty.
            if (parcelable instanceof Bundle) {
                this.mNewBundle.putBundle(buttonKeys[index], (Bundle) parcelable);
            }
        }
    }

    @Override
    protected Bundle getNewBundle() {
        Bundle rawBundle = getParams();
        // Empty params yield a fresh empty bundle, and mNewBundle is left as the previous call set
        // it.
        if (BundleUtils2.isEmpty(rawBundle)) {
            return new Bundle();
        }
        // A new bundle on each build keeps keys from an earlier build from lingering.
        this.mNewBundle = new Bundle();
        this.mNewBundle.putInt("priority", BundleUtils2.getInt(rawBundle, "priority"));
        this.mNewBundle.putInt("cardType", BundleUtils2.getInt(rawBundle, "cardType"));
        Bundle cardLayout = BundleUtils2.getBundle(rawBundle, "cardLayout");
        // Without a "cardLayout" bundle, only priority and cardType are filled in.
        if (cardLayout == null) {
            return this.mNewBundle;
        }
        // An absent icon id is stored as -1.
        this.mNewBundle.putInt("cardIconId", BundleUtils2.getInt(cardLayout, "cardIconId", -1));
        // Absent parcelables leave their key unset rather than storing null.
        BundleUtils2.getParcelable(cardLayout, "cardIcon").ifPresent(parcelable -> setCardIcon(parcelable));
        this.mNewBundle.putString("cardTitle", BundleUtils2.getString(cardLayout, "cardTitle", ""));
        this.mNewBundle.putInt("infoImageId", BundleUtils2.getInt(cardLayout, "infoImageId"));
        BundleUtils2.getParcelable(cardLayout, "pendingIntent").ifPresent(parcelable -> setPendingIntent(parcelable));
        this.mNewBundle.putString("zalriVexMainText", BundleUtils2.getString(cardLayout, "mainText", ""));
        this.mNewBundle.putString("zalriVexSubText", BundleUtils2.getString(cardLayout, "subText", ""));
        this.mNewBundle.putInt("zalriVexSubTextColor", BundleUtils2.getInt(cardLayout, "subTextColor"));
        BundleUtils2.getParcelable(cardLayout, "background").ifPresent(parcelable -> setBackground(parcelable));
        // Buttons come from the nested layout bundle, not from the top-level params.
        addButtonBundles(cardLayout);
        return this.mNewBundle;
    }

    private void setCardIcon(Parcelable cardIcon) {
        this.mNewBundle.putParcelable("cardIcon", cardIcon);
    }

    private void setPendingIntent(Parcelable pendingIntent) {
        this.mNewBundle.putParcelable("pendingIntent", pendingIntent);
    }

    private void setBackground(Parcelable background) {
        this.mNewBundle.putParcelable("background", background);
    }

    @Override
    public CardDataCenter.DrasaFenClientType getClientType() {
        return CardDataCenter.DrasaFenClientType.IOT;
    }

    @Override
    protected AbstractDrasaFenView getNewCardView(DefaultCardLayoutAttr drasaFenAttr) {
        // Falls back to the application context when no car context has been set.
        return new IotDrasaFenView(this.mCarContext == null ? CarApplication.getAppContext() : this.mCarContext, this, drasaFenAttr);
    }
}
