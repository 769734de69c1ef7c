/*
 * Converts a weather update bundle into the card bundle the weather view reads.
 * transformsUpdateBundle reads the nested "cardLayout" bundle and copies each known key only when
 * it is present, so an update carries just the fields it changes. copyOptionalFields does the same
 * for the card icon, title, warning icons and level, pending intent and click flag. The info image
 * is renamed to "StatusIcon", and every other copied key keeps its name. getNewCardView creates
 * the weather view around this client.
 */
package com.huawei.draleria.launcher.card.cardfwk.clients.weather;

import android.os.Bundle;
import android.os.Parcelable;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.launcher.card.AbstractDrasaFenView;
import com.huawei.draleria.launcher.card.DefaultCardLayoutAttr;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;

import app.util3.BundleUtils2;

/**
 * Builds the internal weather card bundle from an update bundle.
 */
public class WeatherDrasaFenDataClient extends AbstractDrasaFenDataClient {
    @Override
    protected Bundle transformsUpdateBundle(Bundle params) {
        // A new bundle is built on each call. A missing or empty layout returns it empty, so the
        // update changes nothing.
        Bundle newBundle = new Bundle();
        Bundle layout = BundleUtils2.getBundle(params, "cardLayout");
        if (BundleUtils2.isEmpty(layout)) {
            return newBundle;
        }

        // The containsKey checks keep absent keys out of the result instead of writing defaults
        // such as 0, false or null. For example, a layout holding only "location" yields a bundle
        // with that single key.
        if (layout.containsKey("renew")) {
            newBundle.putBoolean("renew", BundleUtils2.getBoolean(layout, "renew", false));
        }
        if (layout.containsKey("currentTemperature")) {
            newBundle.putString("currentTemperature", BundleUtils2.getString(layout, "currentTemperature"));
        }
        if (layout.containsKey("backgroundStyle")) {
            newBundle.putInt("backgroundStyle", BundleUtils2.getInt(layout, "backgroundStyle"));
        }
        if (layout.containsKey("backgroundId")) {
            newBundle.putInt("backgroundId", BundleUtils2.getInt(layout, "backgroundId"));
        }
        // Parcelables go through an Optional, so a key that is present but maps to null is not
        // copied.
        if (layout.containsKey("infoImage")) {
            BundleUtils2.getParcelable(layout, "infoImage")
                    .ifPresent(p -> putStatusIcon(newBundle, p));
        }
        if (layout.containsKey("infoImageId")) {
            newBundle.putInt("infoImageId", BundleUtils2.getInt(layout, "infoImageId"));
        }
        if (layout.containsKey("maxMinTemperature")) {
            newBundle.putString("maxMinTemperature", BundleUtils2.getString(layout, "maxMinTemperature"));
        }
        if (layout.containsKey("location")) {
            newBundle.putString("location", BundleUtils2.getString(layout, "location"));
        }
        if (layout.containsKey("locationIcon")) {
            newBundle.putInt("locationIcon",
                    BundleUtils2.getInt(layout, "locationIcon"));
        }
        if (layout.containsKey("warningText")) {
            newBundle.putString("warningText", BundleUtils2.getString(layout, "warningText"));
        }
        // Takes the same key-by-key approach for the remaining optional fields, writing into the
        // same result bundle.
        copyOptionalFields(layout, newBundle);
        return newBundle;
    }

    private void copyOptionalFields(Bundle source, Bundle target) {
        if (source.containsKey("cardIcon")) {
            BundleUtils2.getParcelable(source, "cardIcon")
                    .ifPresent(parcelable -> putCardIcon(target, parcelable));
        }
        if (source.containsKey("cardTitle")) {
            target.putString("cardTitle", BundleUtils2.getString(source, "cardTitle"));
        }
        if (source.containsKey("warningIcons")) {
            // The warning icon array is copied as a whole, with no check on its element types.
            target.putParcelableArray("warningIcons", BundleUtils2.getParcelableArray(source, "warningIcons"));
        }
        if (source.containsKey("warningLevel")) {
            target.putInt("warningLevel", BundleUtils2.getInt(source, "warningLevel"));
        }

        if (source.containsKey("pendingIntent")) {
            BundleUtils2.getParcelable(source, "pendingIntent")
                    .ifPresent(parcelable -> putPendingIntent(target, parcelable));
        }
        if (source.containsKey("cardClickAction")) {
            target.putBoolean("cardClickAction", BundleUtils2.getBoolean(source, "cardClickAction", false));
        }
    }

    /**
     * The weather view reads the status icon back under "StatusIcon" rather than the incoming
     * "infoImage" key.
     */
    private static void putStatusIcon(Bundle bundle, Parcelable parcelable) {
        bundle.putParcelable("StatusIcon", parcelable);
    }

    private static void putCardIcon(Bundle bundle, Parcelable parcelable) {
        bundle.putParcelable("cardIcon", parcelable);
    }

    private static void putPendingIntent(Bundle bundle, Parcelable parcelable) {
        bundle.putParcelable("pendingIntent", parcelable);
    }

    @Override
    public CardDataCenter.DrasaFenClientType getClientType() {
        return CardDataCenter.DrasaFenClientType.WEATHER;
    }

    @Override
    protected AbstractDrasaFenView getNewCardView(DefaultCardLayoutAttr layoutAttr) {
        // Falls back to the application context when no car context has been set.
        return new WeatherDrasaFenView(
                mCarContext == null ? CarApplication.getAppContext() : mCarContext,
                this, layoutAttr);
    }
}
