/*
 * Feeds a navigation map card: it decides whether the card may be shown, turns each update's
 * "cardLayout" sub-bundle into the flat key set the card view reads, and resizes the card when an
 * enlarged road image appears or goes away. init must run before any update, because it stores the
 * real package name and builds the image helper that updateCardSize uses. On each data change
 * updateCardSize runs first, possibly changing the card weight and clearing a kept enlarged-road
 * image in the stored params, and only then does the base class handle the data.
 * transformsUpdateBundle copies only keys that are present, so a partial update yields a partial
 * result.
 */
package com.huawei.draleria.launcher.card.cardfwk.clients.navigation.mould;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.externalapps.nav.client.CarMapController;
import com.huawei.draleria.launcher.card.AbstractDrasaFenView;
import com.huawei.draleria.launcher.card.DefaultCardLayoutAttr;
import com.huawei.draleria.launcher.card.DrasaFenData;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.hicar.launcher.mapwindowcard.MapFreeFormCardManager;

import app.display6.CarDisplayUtils;
import app.map.image.MapImageGetter;
import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

/**
 * Navigation card client whose view is a MapMouldCardView; realPackageName, when given in the init
 * params, takes precedence over the registered package name in the visibility check.
 */
public class MapMouldNavCardDataClient extends AbstractDrasaFenDataClient {
    protected String realPackageName;
    private MapImageGetter mapCardHelper;

    @Override
    public boolean canShow() {
        // An empty or missing real package name falls back to the package the client was
        // registered with.
        String pkgName = TextUtils.isEmpty(this.realPackageName) ? getPackageName() : this.realPackageName;
        // Any other package is asked through CarMapController; the package compared here is shown
        // only when MapFreeFormCardManager reports no float support.
        if (!"com.huawei.draleria.nav".equals(pkgName)) {
            return CarMapController.getInstance().canShowCarCard2(pkgName);
        }
        return !MapFreeFormCardManager.getInstance().isFloatSupported();
    }

    @Override // com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient
    public CardDataCenter.DrasaFenClientType getClientType() {
        return CardDataCenter.DrasaFenClientType.NAVIGATION;
    }

    @Override // com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient
    public void init(int surfaceId, String packageName, Bundle params) {
        // The base init runs first; the image helper is built afterwards from mCarContext and the
        // registered package name, not from realPackageName.
        super.init(surfaceId, packageName, params);
        this.realPackageName = BundleUtils2.getString(params, "realPackageName");
        this.mapCardHelper = new MapImageGetter(this.mCarContext, packageName);
    }

    @Override // com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient
    public void onDataChange(int surfaceId, String packageName, Bundle data) {
        // Sizing runs before the base handling, so mIsChangeCardSize and the card weight already
        // reflect this update when super.onDataChange processes it.
        updateCardSize(data);
        super.onDataChange(surfaceId, packageName, data);
    }

    @Override // com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient
    protected AbstractDrasaFenView getNewCardView(DefaultCardLayoutAttr attr) {
        Context context = this.mCarContext;
        // Without a car context the view is built on the application context.
        if (context == null) {
            context = CarApplication.getAppContext();
        }
        return new MapMouldCardView(context, this, attr);
    }

    /**
     * Each click field is copied only when its key exists; an intent entry not found as a
     * Parcelable is skipped, and cardClickAction is read with false as its default.
     */
    private void copyClickParams(Bundle result, Bundle layout) {
        if (layout.containsKey("activityIntent")) {
            BundleUtils2.getParcelable(layout, "activityIntent")
                    .ifPresent(parcelable -> putActivityIntent(result, parcelable));
        }
        if (layout.containsKey("pendingIntent")) {
            BundleUtils2.getParcelable(layout, "pendingIntent")
                    .ifPresent(parcelable -> putPendingIntent(result, parcelable));
        }
        if (layout.containsKey("cardClickAction")) {
            result.putBoolean("cardClickAction", BundleUtils2.getBoolean(layout, "cardClickAction", false));
        }
    }

    private static void putActivityIntent(Bundle b, Parcelable parcelable) {
        b.putParcelable("activityIntent", parcelable);
    }

    private static void putPendingIntent(Bundle b, Parcelable parcelable) {
        b.putParcelable("pendingIntent", parcelable);
    }

    @Override // com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient
    protected Bundle transformsUpdateBundle(Bundle bundle) {
        // A new bundle is built on every update, so keys missing from this update's layout are
        // absent from the result rather than reset.
        Bundle data = new Bundle();
        Bundle layout = BundleUtils2.getBundle(bundle, "cardLayout");
        // With no card layout the update is an empty bundle.
        if (BundleUtils2.isEmpty(layout)) {
            return data;
        }
        if (layout.containsKey("mapState")) {
            data.putInt("mapState", BundleUtils2.getInt(layout, "mapState"));
        }
        if (layout.containsKey("renew")) {
            data.putBoolean("renew", BundleUtils2.getBoolean(layout, "renew", false));
        }
        if (layout.containsKey("cardIcon")) {
            BundleUtils2.getParcelable(layout, "cardIcon")
                    .ifPresent(parcelable -> putCardIcon(data, parcelable));
        }
        if (layout.containsKey("cardIconId")) {
            data.putInt("cardIconId", BundleUtils2.getInt(layout, "cardIconId"));
        }
        if (layout.containsKey("cardTitle")) {
            data.putString("cardTitle", BundleUtils2.getString(layout, "cardTitle"));
        }
        // The main and sub texts are renamed to the TBT_main and TBT_sub keys; every other key
        // keeps its name.
        if (layout.containsKey("mainText")) {
            data.putString("TBT_main", BundleUtils2.getString(layout, "mainText"));
        }
        if (layout.containsKey("subText")) {
            data.putString("TBT_sub", BundleUtils2.getString(layout, "subText"));
        }
        if (layout.containsKey("infoImageId")) {
            data.putInt("infoImageId", BundleUtils2.getInt(layout, "infoImageId"));
        }
        if (layout.containsKey("infoImage")) {
            BundleUtils2.getParcelable(layout, "infoImage")
                    .ifPresent(parcelable -> putInfoImage(data, parcelable));
        }
        // These helpers write into the same result bundle after the plain fields.
        copyClickParams(data, layout);
        transformButtons(data, layout);
        copyMapTurnParams(data, layout);
        copyMapLaneParams(data, layout);
        return data;
    }

    /**
     * Buttons are matched by their "index" value, not their array position: 1 goes to button_home,
     * 2 to button_company, 3 to button_cruise. Entries that are not Bundles or carry another index
     * (0 when missing, as Bundle.getInt defaults) are ignored, and a later entry with the same
     * index overwrites an earlier one.
     */
    protected void transformButtons(Bundle result, Bundle layout) {
        Parcelable[] buttons;
        if (result != null && layout != null && layout.containsKey("buttons") && (buttons = BundleUtils2.getParcelableArray(layout, "buttons")) != null) {
            for (Parcelable button : buttons) {
                if (button instanceof Bundle) {
                    int index = ((Bundle) button).getInt("index");
                    if (index != 1) {
                        if (index != 2) {
                            if (index == 3) {
                                result.putParcelable("button_cruise", button);
                            }
                        } else {
                            result.putParcelable("button_company", button);
                        }
                    } else {
                        result.putParcelable("button_home", button);
                    }
                }
            }
        }
    }

    private void copyMapTurnParams(Bundle newBundle, Bundle layout) {
        if (layout.containsKey("mapTurnImageDarkId")) {
            newBundle.putInt("mapTurnImageDarkId", BundleUtils2.getInt(layout, "mapTurnImageDarkId"));
        }
        if (layout.containsKey("mapTurnImageDark")) {
            BundleUtils2.getParcelable(layout, "mapTurnImageDark")
                    .ifPresent(parcelable -> putMapTurnImageDark(newBundle, parcelable));
        }
        if (layout.containsKey("mapTurnImageLightId")) {
            newBundle.putInt("mapTurnImageLightId", BundleUtils2.getInt(layout, "mapTurnImageLightId"));
        }
        if (layout.containsKey("mapTurnImageLight")) {
            BundleUtils2.getParcelable(layout, "mapTurnImageLight")
                    .ifPresent(parcelable -> putMapTurnImageLight(newBundle, parcelable));
        }
        if (layout.containsKey("enLargeRoadResId")) {
            newBundle.putInt("enLargeRoadResId", BundleUtils2.getInt(layout, "enLargeRoadResId"));
        }
        // Unlike the other images here, enLargeRoad is written whenever its key exists, as null
        // when no Parcelable is found, so the result then carries the key with a null value.
        if (layout.containsKey("enLargeRoad")) {
            newBundle.putParcelable("enLargeRoad", BundleUtils2.getParcelable(layout, "enLargeRoad").orElse(null));
        }
    }

    private static void putMapTurnImageDark(Bundle b, Parcelable parcelable) {
        b.putParcelable("mapTurnImageDark", parcelable);
    }

    private static void putMapTurnImageLight(Bundle b, Parcelable parcelable) {
        b.putParcelable("mapTurnImageLight", parcelable);
    }

    /**
     * Lane images arrive as resource ids or parcelable images in default, light and dark forms;
     * each is copied only when its key exists, and isShowMapLane is read with false as its
     * default.
     */
    private void copyMapLaneParams(Bundle data, Bundle layout) {
        if (layout.containsKey("mapLaneImageId")) {
            data.putInt("mapLaneImageId", BundleUtils2.getInt(layout, "mapLaneImageId"));
        }
        if (layout.containsKey("mapLaneImage")) {
            BundleUtils2.getParcelable(layout, "mapLaneImage")
                    .ifPresent(parcelable -> putMapLaneImage(data, parcelable));
        }
        if (layout.containsKey("mapLaneImageLightId")) {
            data.putInt("mapLaneImageLightId", BundleUtils2.getInt(layout, "mapLaneImageLightId"));
        }
        if (layout.containsKey("mapLaneImageLight")) {
            BundleUtils2.getParcelable(layout, "mapLaneImageLight")
                    .ifPresent(parcelable -> putMapLaneImageLight(data, parcelable));
        }
        if (layout.containsKey("mapLaneImageDarkId")) {
            data.putInt("mapLaneImageDarkId", BundleUtils2.getInt(layout, "mapLaneImageDarkId"));
        }
        if (layout.containsKey("mapLaneImageDark")) {
            BundleUtils2.getParcelable(layout, "mapLaneImageDark")
                    .ifPresent(parcelable -> putMapLaneImageDark(data, parcelable));
        }
        if (layout.containsKey("isShowMapLane")) {
            data.putBoolean("isShowMapLane", BundleUtils2.getBoolean(layout, "isShowMapLane", false));
        }
    }

    private static void putMapLaneImage(Bundle data, Parcelable parcelable) {
        data.putParcelable("mapLaneImage", parcelable);
    }

    private static void putMapLaneImageLight(Bundle data, Parcelable parcelable) {
        data.putParcelable("mapLaneImageLight", parcelable);
    }

    private static void putMapLaneImageDark(Bundle data, Parcelable parcelable) {
        data.putParcelable("mapLaneImageDark", parcelable);
    }

    private static void putCardIcon(Bundle data, Parcelable parcelable) {
        data.putParcelable("cardIcon", parcelable);
    }

    private static void putInfoImage(Bundle data, Parcelable parcelable) {
        data.putParcelable("infoImage", parcelable);
    }

    // Widens the card while an enlarged road image is shown, narrows it again otherwise.
    private void updateCardSize(Bundle bundle) {
        // The flag is cleared first so every early return leaves it false.
        this.mIsChangeCardSize = false;
        DrasaFenData cardData = getDrasaFenData();
        // Resizing applies only when float cards are supported, the display is landscape and card
        // data exists; otherwise the weight is left as it is.
        if (!MapFreeFormCardManager.getInstance().isFloatSupported() || !CarDisplayUtils.isLandscape() || cardData == null) {
            DraleRiaLog.warn("MapMouldNavCardDataClient: ", "Not in new desktop");
            return;
        }
        Bundle layout = BundleUtils2.getBundle(bundle, "cardLayout");
        // Updates that carry neither enlarged-road key leave the weight unchanged.
        if (!layout.containsKey("enLargeRoadResId") && !layout.containsKey("enLargeRoad")) {
            return;
        }
        // Weight 2 while the helper finds an enlarged road image in the layout, 1 otherwise;
        // mIsChangeCardSize holds whatever changeWeight returns.
        if (this.mapCardHelper.getEnLargeRoadImage(layout).isPresent()) {
            this.mIsChangeCardSize = cardData.changeWeight(2);
            return;
        }
        this.mIsChangeCardSize = cardData.changeWeight(1);
        // After narrowing, an enlarged road image kept in the stored params' card layout is set to
        // null, so those params no longer carry the old image.
        Bundle keptParams = this.mParams;
        if (keptParams == null) {
            return;
        }
        Bundle params = BundleUtils2.getBundle(keptParams, "cardLayout");
        if (params.containsKey("enLargeRoad")) {
            params.putParcelable("enLargeRoad", null);
        }
    }
}
