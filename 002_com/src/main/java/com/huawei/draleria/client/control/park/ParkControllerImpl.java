/*
 * Handles the park card's user actions: clearing the saved spot, navigating back to it, opening
 * its photo, taking a photo and resolving an address again. Navigation picks a map package, checks
 * that it is installed and snapshots the current park record. On a TaskExecutor thread it then
 * asks LocationManager2 for a high-accuracy fix and hands NavigationFeatureProxy a route built
 * from that fix and the decrypted park coordinates. Taking a photo passes permission and
 * location-service checks before the camera is used.
 */
package com.huawei.draleria.client.control.park;

import app.navigation.NavigationUtils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.crypto.CryptUtils;
import app.location.LocationManager2;
import app.mobile.SettingsHelper;
import app.park.CameraControllerImpl;
import app.park.LocationHelper;
import app.park.ParkInfoManager;
import app.park.ParkNotifier;
import app.thread.TaskExecutor;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import com.huawei.android.content.IntentExEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.entity.LocationBean;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.listener.ILocationCallback;
import com.huawei.draleria.base.voice.media.DirectiveTtsCallback;
import com.huawei.draleria.client.model.IBaseControllerInitListener;
import com.huawei.draleria.ecoservices.ServiceProviderFactory;
import com.huawei.draleria.mobile.utils.ConstantUtils;
import com.huawei.draleria.mobile.utils.PermissionReqUtils;
import com.huawei.draleria.services.provider.ParkInfo;
import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;

import id.SplitStartHelper;

import model.command.CommandInfo;
import model.command.Route;
import model.command.RouteStop;

import client.control.CardController;

import proxy.NavigationFeatureProxy;

import splitscreen.AutoSplitScreenModeManager;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import com.huawei.draleria.base.entity.Location;

public class ParkControllerImpl extends CardController implements ParkController {
    /**
     * One LocationWrapper, built around a ParkLocationListener, serves both onStartTakePhoto and
     * startLocationAddressFromAmapAgain.
     */
    LocationWrapper locationWrapper = new LocationWrapper(new ParkLocationListener());

    public ParkControllerImpl(IBaseControllerInitListener iBaseControllerInitListener, ConstantUtils.CardType cardType) {
        super(iBaseControllerInitListener, cardType);
    }

    @Override // com.huawei.draleria.client.control.park.ParkController
    public void onClearLocationInfo() {
        DraleRiaLog.info("ParkControllerImpl ", " onClearLocationInfo click.");
        // The stored record is deleted first, then all park notifications are cancelled whether or
        // not the delete succeeded.
        deleteParkInfo();
        new ParkNotifier().cancelAllNotifications();
    }

    @Override // com.huawei.draleria.client.control.park.ParkController
    public void onStartNavigate() {
        DraleRiaLog.info("ParkControllerImpl ", " onStartNavigate click.");
        String defaultNavigationPackage;
        // In split-screen mode the map package comes from SplitStartHelper; otherwise it comes
        // from the default navigation setting.
        if (AutoSplitScreenModeManager.getInstance().isSupportSplit()) {
            defaultNavigationPackage = SplitStartHelper.getInstance().getMapPackage();
        } else {
            defaultNavigationPackage = NavigationUtils.getDefaultNavigationPackage();
        }
        if (TextUtils.isEmpty(defaultNavigationPackage)) {
            List asList = Arrays.asList(CarApplication.getAppContext().getResources().getStringArray(R.array.map_constant_array));
            Iterator it = asList.iterator();
            // The counter ends at missing minus installed for the bundled map list, which stays
            // below the list size exactly when at least one map is installed. Example: three maps
            // with one installed gives 2 - 1 = 1 < 3, so the toast is shown. None installed gives
            // 3, which is not below 3, so the market dialog opens, as it also does for an empty
            // list (0 is not below 0).
            int i = 0;
            while (it.hasNext()) {
                if (isPackageInstalled((String) it.next())) {
                    i--;
                } else {
                    i++;
                }
            }
            if (i < asList.size()) {
                showToastOnMainThread();
                return;
            }
            ConstantUtils.CardType currentCardType = this.cardType;
            // The dialog gets the card type's reporter value, or PARK's plain value when no card
            // type was set.
            LocationHelper.startGuideMarketDialog(currentCardType != null ? currentCardType.getBdReporterValue() : ConstantUtils.CardType.PARK.getValue());
            return;
        }
        startNavigationByPackage(defaultNavigationPackage);
    }

    @Override // com.huawei.draleria.client.control.park.ParkController
    public void onStartViewPicture(View view) {
        DraleRiaLog.info("ParkControllerImpl ", " onStartViewPicture click.");
        if (view == null) {
            return;
        }
        // While this setting is true, which is its default, tapping the picture does nothing.
        if (SettingsHelper.getBoolean("park_location_picture_default", true)) {
            return;
        }
        // The view's tag carries the thumbnail path relative to the app's storage directories.
        Object tag = view.getTag();
        String thumbnailPath = null;
        if (tag instanceof String) {
            thumbnailPath = (String) tag;
        }
        if (TextUtils.isEmpty(thumbnailPath)) {
            DraleRiaLog.warn("ParkControllerImpl ", " onStartViewPicture thumbnailPath is null.");
            return;
        }
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        // The read and write grant flags let the viewer app open the content URI handed to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Context context = view.getContext();
        // The files directory is tried first and the cache directory second, so a thumbnail
        // present in both opens the files copy.
        File file = new File(context.getFilesDir(), thumbnailPath);
        if (!file.exists()) {
            file = new File(context.getCacheDir(), thumbnailPath);
        }
        if (file.exists()) {
            Uri uri = null;
            try {
                // getUriForFile throws IllegalArgumentException for a file outside the provider's
                // configured paths; that case is logged and no viewer starts.
                uri = FileProvider.getUriForFile(context, "com.huawei.draleria", file);
            } catch (IllegalArgumentException unused) {
                DraleRiaLog.error("ParkControllerImpl ", " onStartViewPicture get exception.");
            }
            if (uri == null) {
                return;
            }
            intent.setDataAndType(uri, "image/*");
            IntentExEx.addHwFlags(intent, 16);
            ComponentUtils2.startActivitySafely(CarApplication.getAppContext(), intent);
            return;
        }
        DraleRiaLog.warn("ParkControllerImpl ", " not have park info pic ");
    }

    @Override // com.huawei.draleria.client.control.park.ParkController
    public void onStartTakePhoto(boolean isTakingNotification) {
        DraleRiaLog.info("ParkControllerImpl ", " onStartTakePhoto click.");
        // The checks run in order: a missing location permission is requested, then disabled
        // location services are prompted, and only then is the camera triggered. A failed
        // takePicture or a false isTakingNotification skips the location lookup.
        if (!PermissionReqUtils.hasLocationPermissions()) {
            DraleRiaLog.warn("ParkControllerImpl ", "not AgreeLocationPermission");
            ExternalFeatureProxy2.getInstance().requestPermissions("android.permission.ACCESS_FINE_LOCATION");
        } else if (!LocationHelper.isLocationEnabled()) {
            DraleRiaLog.info("ParkControllerImpl ", "requestLocationPermissionActivity");
            LocationHelper.startLocationPermissionRequest();
        } else if (CameraControllerImpl.getInstance().takePicture() && isTakingNotification) {
            this.locationWrapper.getLocation();
        }
    }

    private void startNavigationByPackage(String packageName) {
        // An uninstalled package opens the market dialog, just as when no map is installed at all.
        if (!isPackageInstalled(packageName)) {
            ConstantUtils.CardType currentCardType = this.cardType;
            LocationHelper.startGuideMarketDialog(currentCardType != null ? currentCardType.getBdReporterValue() : ConstantUtils.CardType.PARK.getValue());
            return;
        }
        // The park record is read on the calling thread, so the route uses the spot as stored at
        // tap time even if it changes while the location is awaited.
        final ParkInfo currentParkInfo = ParkInfoManager.getInstance().getCurrentParkInfo();
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                ParkControllerImpl.this.requestCurrentLocation(packageName, currentParkInfo);
            }
        });
    }

    /**
     * Any lookup failure is reported as not installed.
     */
    private boolean isPackageInstalled(String packageName) {
        try {
            if (CarApplication.getAppContext().getPackageManager().getPackageInfo(packageName, 0) != null) {
                return true;
            }
            return false;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }

    private void requestCurrentLocation(final String packageName, final ParkInfo parkInfo) {
        // A failure or a null result only logs, and no navigation starts.
        LocationManager2.getInstance().getHighAccuracyLocation(new ILocationCallback() {
            @Override // com.huawei.draleria.base.listener.ILocationCallback
            public void onLocationSuccess(LocationBean locationBean) {
                DraleRiaLog.info("ParkControllerImpl ", "get current location success.");
                if (locationBean == null) {
                    DraleRiaLog.warn("ParkControllerImpl ", "aMapLocation is null");
                    return;
                }
                // The fix is passed as "latitude,longitude", for example "31.2,121.5", which
                // startNavigationWithLocation splits back into two parts.
                ParkControllerImpl.navigateWithLocation(packageName, locationBean.getLatitude() + "," + locationBean.getLongitude(), parkInfo, "walk");
            }

            @Override // com.huawei.draleria.base.listener.ILocationCallback
            public void onLocationFail(int errorCode) {
                DraleRiaLog.warn("ParkControllerImpl ", "onLocationFail errorCode=" + errorCode);
            }
        }, "ParkControllerImpl ");
    }

    /**
     * Package-visible entry point that only forwards to startNavigationWithLocation.
     */
    static Bundle navigateWithLocation(String packageName, String currentLocation, ParkInfo parkInfo, String travelMode) {
        return startNavigationWithLocation(packageName, currentLocation, parkInfo, travelMode);
    }

    /**
     * Returns the default result bundle for an empty package, a null record, empty decrypted park
     * coordinates, or when startNavigation returns -1; otherwise it returns the success bundle.
     */
    private static Bundle startNavigationWithLocation(String packageName, String currentLocation, ParkInfo parkInfo, String travelMode) {
        if (TextUtils.isEmpty(packageName) || parkInfo == null) {
            return ServiceProviderFactory.getDefaultResult();
        }
        // Each stored coordinate is decrypted with its own IV before it goes into the route.
        String parkLatitude = CryptUtils.decryptData(parkInfo.getLatitude(), parkInfo.getLatitudeIv());
        String parkLongitude = CryptUtils.decryptData(parkInfo.getLongitude(), parkInfo.getLongitudeIv());
        if (!TextUtils.isEmpty(parkLatitude) && !TextUtils.isEmpty(parkLongitude)) {
            Location locationInfo = null;
            if (!TextUtils.isEmpty(currentLocation)) {
                String[] split = currentLocation.split(",");
                // Anything other than exactly two comma-separated parts leaves the start stop
                // without coordinates.
                if (split.length == 2) {
                    locationInfo = new Location(split[0], split[1]);
                }
            }
            RouteStop.RouteStopBuilder routeStopBuilder = new RouteStop.RouteStopBuilder();
            if (locationInfo != null) {
                // The start stop puts longitude in the address field and latitude in the city field,
                // the same pairing as the park's stop below, which the map executors read from the
                // route's origin as the place to go to.
                routeStopBuilder.setAddress(locationInfo.getLongitude()).setCity(locationInfo.getLatitude());
            }
            // The park's stop is set as origin and the current-location stop as destination; the
            // route is named after the package and given id "1".
            Route route = new Route.RouteBuilder().setRouteName(packageName).setId("1").setDestination(routeStopBuilder.build()).setOrigin(new RouteStop.RouteStopBuilder().setAddress(parkLongitude).setCity(parkLatitude).build()).build();
            CommandInfo commandInfo = new CommandInfo.CommandInfoBuilder().setSourceTag(packageName).setMode(ModeName.PHONE_ALONE).setIntentType("StartNavigation").setRoute(route).build();
            // The callback only logs the error code; the return value of startNavigation alone
            // decides the result bundle.
            if (NavigationFeatureProxy.getInstance().startNavigation(commandInfo, (errorCode, bundle, directiveTtsCallback) -> logNavigationResult(errorCode, bundle, directiveTtsCallback)) == -1) {
                return ServiceProviderFactory.getDefaultResult();
            }
            return ServiceProviderFactory.getSuccessResult();
        }
        DraleRiaLog.warn("ParkControllerImpl ", "onStartNavigate, get park info error.");
        return ServiceProviderFactory.getDefaultResult();
    }

    private static void logNavigationResult(int errorCode, Bundle bundle, DirectiveTtsCallback directiveTtsCallback) {
        DraleRiaLog.info("ParkControllerImpl ", "errorCode: " + errorCode);
    }

    private static void showToast() {
        Toast.makeText(CarApplication.getAppContext(), CarApplication.getAppContext().getResources().getString(R.string.park_controller_impl_string), Toast.LENGTH_LONG).show();
    }

    private void showToastOnMainThread() {
        // Toasts are shown from the main looper, so calls from other threads are posted to the
        // main handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToast();
        } else {
            TaskExecutor.getInstance().getMainHandler().post(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    ParkControllerImpl.showToast();
                }
            });
        }
    }

    private void deleteParkInfo() {
        boolean deleteParkInfo = ParkInfoManager.getInstance().deleteParkInfo(CarApplication.getAppContext());
        // On success the isParkDetailCardExist flag is set to true; a failed delete only logs.
        if (deleteParkInfo) {
            SettingsHelper.putBoolean("isParkDetailCardExist", true);
        }
        DraleRiaLog.info("ParkControllerImpl ", " deleteParkInfo result: " + deleteParkInfo);
    }

    @Override // com.huawei.draleria.client.control.park.ParkController
    public void startLocationAddressFromAmapAgain(String latitude, String longitude) {
        // A null locationWrapper is skipped; otherwise the coordinates go to
        // geocodeFromCoordinates again.
        LocationWrapper locationWrapper = this.locationWrapper;
        if (locationWrapper != null) {
            locationWrapper.geocodeFromCoordinates(latitude, longitude);
        }
    }
}
