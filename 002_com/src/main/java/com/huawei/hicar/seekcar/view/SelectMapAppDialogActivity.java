/*
 * Lets the user pick an installed map app for navigating back to the parked car. The dialog items
 * come from a fixed list of three map packages, keeping only installed ones, and mapApps records
 * them in the same order so a clicked index selects its package. On a click, the car location from
 * the shared TrackDataHolder is converted with CoordinateConverter and a high-accuracy current fix
 * is requested. A successful fix builds a StartNavigation command sent through
 * NavigationFeatureProxy; a failed fix opens LocationFailedDialogActivity instead.
 */
package com.huawei.hicar.seekcar.view;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;
import com.huawei.hicar.R;
import com.huawei.draleria.base.entity.LocationBean;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.listener.ILocationCallback;
import com.huawei.draleria.base.voice.media.DirectiveTtsCallback;
import com.huawei.draleria.common.dialog.mobile.ItemSelectDialogActivity;
import com.huawei.draleria.mobile.utils.ConstantUtils;
import com.huawei.draleria.seekcar.SeekCarReportHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import app.location.LocationManager2;
import app.util3.PackageNameUtil;
import bitmap.util.BitmapHelper;
import mobile.app.MobileAppUtils;
import model.command.CommandInfo;
import model.command.Route;
import model.command.RouteStop;
import proxy.NavigationFeatureProxy;
import unnamed.BaseDialogParams;
import unnamed.CardReporter;
import unnamed.CoordinateConverter;
import app.util3.IntentWrapperUtils;
import app.util3.ComponentUtils2;
import unnamed.ItemDialogParams;
import app.util3.DraleRiaLog;
import unnamed.SeekCarConfig;

public class SelectMapAppDialogActivity extends ItemSelectDialogActivity {
    /**
     * Candidate packages in a fixed order; the dialog lists the installed ones in this order.
     */
    private static final List<String> MAP_APP_PACKAGES = Stream
            .of("com.huawei.maps.app", "com.baidu.BaiduMap", "com.autonavi.minimap")
            .collect(Collectors.toList());
    /**
     * Index i here matches item i of the dialog, because buildMapAppBundle appends to this list
     * and to itemList in the same step.
     */
    private List<String> mapApps = new ArrayList<>();

    private Bundle buildMapAppBundle(boolean isInvalidElevator) {
        ArrayList<Bundle> itemList = new ArrayList<>();
        for (String pkg : MAP_APP_PACKAGES) {
            if (PackageNameUtil.isPackageInstalled(pkg)) {
                mapApps.add(pkg);
                Bundle itemBundle = new Bundle();
                itemBundle.putParcelable("item_icon",
                        (Parcelable) BitmapHelper.drawableToBitmap(MobileAppUtils.getAppIcon(pkg).orElse(null)).orElse(null));
                itemBundle.putString("item_title", MobileAppUtils.getAppName(pkg).orElse(""));
                itemList.add(itemBundle);
            }
        }
        Bundle bundle = new Bundle();
        // With no installed app the bundle is returned with no keys, which buildDialogParams
        // detects with isEmpty and answers with Optional.empty().
        if (itemList.isEmpty()) {
            DraleRiaLog.warn("SeekCar: SelectMapAppDialog", "no map app.");
            CardReporter.report(ConstantUtils.CardType.PARK.getValue());
            return bundle;
        }
        // The elevator flag changes only the notice text here and the title in buildDialogParams;
        // the items are the same.
        if (isInvalidElevator) {
            bundle.putString("item_notice", getString(R.string.dialog_item_navigation_map_select_invalid_notice));
        } else {
            bundle.putString("item_notice", getString(R.string.dialog_item_navigation_map_select_notice));
        }
        bundle.putParcelableArrayList("item_list", itemList);
        return bundle;
    }

    @Override
    protected Optional<BaseDialogParams> buildDialogParams() {
        // Cleared first so that building the params again does not append the installed packages a
        // second time and push indexes out of step with the items.
        mapApps.clear();
        boolean isInvalidElevator = IntentWrapperUtils.getBooleanExtra(getIntent(), "IS_INVALID_ELEVATOR", false);
        Bundle bundle = buildMapAppBundle(isInvalidElevator);
        if (bundle.isEmpty()) {
            return Optional.empty();
        }
        return Optional.ofNullable(new ItemDialogParams.Builder()
                .setTitleRes(isInvalidElevator ? R.string.dialog_error_route_title :
                        R.string.dialog_item_navigation_map_select_title)
                .setPositiveButtonRes(R.string.draleria_confirm)
                .setBundle(bundle)
                .build());
    }

    @Override
    protected void onItemClick(int index) {
        // Guards the lookup below: an out-of-range index only logs and returns without finishing.
        if (index < 0 || index >= mapApps.size()) {
            DraleRiaLog.warn("SeekCar: SelectMapAppDialog", "index invalid.");
            return;
        }
        final String mapApp = mapApps.get(index);
        DraleRiaLog.debug("SeekCar: SelectMapAppDialog", "chose app to navigation: " + mapApp);
        Location carLocation = SeekCarConfig.getInstance().getTrackDataHolder().getCarLocation();
        // Without a stored car location, no fix is requested and the activity is not finished.
        if (carLocation == null) {
            DraleRiaLog.warn("SeekCar: SelectMapAppDialog", "no car location");
            return;
        }
        // mapApp and target are captured by the callback, which runs once the location request
        // completes.
        final LatLng target = CoordinateConverter.convert(this,
                new LatLng(carLocation.getLatitude(), carLocation.getLongitude()));
        LocationManager2.getInstance().getHighAccuracyLocation(new ILocationCallback() {
            @Override
            public void onLocationFail(int errorCode) {
                DraleRiaLog.warn("SeekCar: SelectMapAppDialog", "location error: " + errorCode);
                Intent intent = new Intent(SelectMapAppDialogActivity.this, LocationFailedDialogActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ComponentUtils2.startActivitySafely(SelectMapAppDialogActivity.this, intent);
            }

            @Override
            public void onLocationSuccess(LocationBean locationBean) {
                SelectMapAppDialogActivity.this.startNavigation(mapApp, locationBean, target);
            }
        }, "SeekCar: SelectMapAppDialog");
        // Reporting and finish() happen right after the request is issued, without waiting for
        // either callback.
        SeekCarReportHelper.reportSelectMapApp(mapApp);
        finish();
    }

    /**
     * Only logs the error code; bundle and ttsCallback are not used.
     */
    private static void onNavigateResult(int errorCode, Bundle bundle, DirectiveTtsCallback ttsCallback) {
        DraleRiaLog.debug("SeekCar: SelectMapAppDialog", "errorCode: " + errorCode);
    }

    private void startNavigation(String app, LocationBean startLocation, LatLng target) {
        // As HotelAdapter builds it: each stop holds its longitude in the address field and its
        // latitude in the city field. The car goes into the origin, where the map executors read
        // the place to go to.
        CommandInfo request = new CommandInfo.CommandInfoBuilder()
                .setSourceTag(app)
                .setMode(ModeName.PHONE_ALONE)
                .setIntentType("StartNavigation")
                .setRoute(new Route.RouteBuilder().setRouteName(app)
                        .setDestination(new RouteStop.RouteStopBuilder()
                                .setAddress(String.valueOf(startLocation.getLongitude()))
                                .setCity(String.valueOf(startLocation.getLatitude()))
                                .build())
                        .setOrigin(new RouteStop.RouteStopBuilder()
                                .setAddress(String.valueOf(target.longitude))
                                .setCity(String.valueOf(target.latitude))
                                .build())
                        .build()).build();
        // The return value is checked only for -1, which is logged; other values pass silently.
        int result = NavigationFeatureProxy.getInstance()
                .startNavigation(request,
                        (errorCode, bundle, directiveTtsCallback) -> SelectMapAppDialogActivity.onNavigateResult(
                                                                            errorCode, bundle,
                                                                            directiveTtsCallback));
        if (result == -1) {
            DraleRiaLog.warn("SeekCar: SelectMapAppDialog", "start map app failed.");
        }
    }
}
