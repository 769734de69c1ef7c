/*
 * Runs one-second fused location updates and turns each fix into a position report plus floor
 * tracking for an IndoorLocationListener. For every HWLocation, the callback clears hdAccurate,
 * lets handleExtraInfo read the high-definition flag, floor and floor accuracy from the extra-info
 * map, and then combines that with horizontal accuracy. Floor state lives in floorInfo, while
 * listeners receive floorSnapshot, a separate object merged from it. stop removes the updates and
 * clears the client, listener, position and floor.
 */
package com.huawei.draleria.seekcar.detector;

import android.os.Looper;

import androidx.annotation.NonNull;

import com.amap.api.maps.model.LatLng;
import com.huawei.draleria.CarApplication;
import com.huawei.hms.location.FusedLocationProviderClient;
import com.huawei.hms.location.HWLocation;
import com.huawei.hms.location.LocationCallback;
import com.huawei.hms.location.LocationRequest;
import com.huawei.hms.location.LocationResult;

import java.util.Map;

import unnamed.DetectorSwitch;
import unnamed.FloorInfo;
import app.util3.DraleRiaLog;

public class IndoorLocationDetector {
    private static final String TAG = "SeekCar: IndoorLocationDetector ";
    private FusedLocationProviderClient locationClient;
    private LatLng lastLatLng;
    /**
     * Current floor; it is reset whenever a fix lacks a usable floor, and by stop.
     */
    private final FloorInfo floorInfo = new FloorInfo();
    /**
     * Never reset here. Each floor change merges floorInfo into it and hands this same instance to
     * onFloorChange.
     */
    private final FloorInfo floorSnapshot = new FloorInfo();
    private IndoorLocationListener listener;
    private boolean hdAccurate = false;
    /**
     * True only while a start with startIndoorOnly false is active, so stop restores
     * DetectorSwitch only for such starts.
     */
    private boolean started = false;
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult == null) {
                DraleRiaLog.warn(IndoorLocationDetector.TAG, "LocationResult is null");
                return;
            }
            // After stop the listener is null, so late results are dropped before handleExtraInfo
            // could call it.
            if (IndoorLocationDetector.this.listener == null) {
                DraleRiaLog.warn(IndoorLocationDetector.TAG, "LocationResult after stop");
                return;
            }
            for (HWLocation hwLocation : locationResult.getHWLocationList()) {
                // Cleared for each fix so that a flag from an earlier fix in the list cannot carry
                // into this one.
                IndoorLocationDetector.this.hdAccurate = false;
                IndoorLocationDetector.this.handleExtraInfo(hwLocation.getExtraInfo());
                float accuracy = hwLocation.getAccuracy();
                DraleRiaLog.info(IndoorLocationDetector.TAG, "onLocationResult accuracy: " + accuracy);
                IndoorLocationDetector.this.lastLatLng = new LatLng(hwLocation.getLatitude(), hwLocation.getLongitude());
                // A fix is HD accurate only when floor accuracy was above 50 and horizontal
                // accuracy is under 10 m. For example, floorAcc 60 with accuracy 8 gives true, and
                // with accuracy 12 gives false.
                IndoorLocationDetector.this.hdAccurate = IndoorLocationDetector.this.hdAccurate && Float.compare(accuracy, 10.0f) < 0;
                IndoorLocationDetector.this.listener.onLocationChange(IndoorLocationDetector.this.lastLatLng, IndoorLocationDetector.this.hdAccurate);
            }
        }
    };

    public interface IndoorLocationListener {
        void onFloorChange(int floor, @NonNull FloorInfo floorInfo);

        default void onFloorInvalid() {
        }

        void onLocationChange(LatLng latLng, boolean isHdAccurate);
    }

    private FloorInfo mergeFloorSnapshot(FloorInfo floorInfo) {
        this.floorSnapshot.merge(floorInfo);
        return this.floorSnapshot;
    }

    private static void onRemoveUpdatesSuccess(Void voidResult) {
        DraleRiaLog.info(TAG, "removeLocationUpdates success");
    }

    private static void onRemoveUpdatesFailure(Exception exception) {
        DraleRiaLog.info(TAG, "removeLocationUpdates failed: " + exception.getClass());
    }

    private static void onIndoorStartSuccess(Void voidResult) {
        DraleRiaLog.info(TAG, "indoorLocation onSuccess.");
    }

    private static void onIndoorStartFailure(Exception exception) {
        DraleRiaLog.info(TAG, "indoorLocation failed: " + exception.getClass());
    }

    private void handleExtraInfo(Map<String, Object> map) {
        // These branches reset the floor and call onFloorInvalid; hdAccurate stays false, as each fix
        // clears it before this call.
        if (map == null || map.isEmpty()) {
            DraleRiaLog.warn(TAG, "extra info is null or empty");
            invalidateFloor();
        } else if (!map.containsKey("isHdNlpLocation")) {
            DraleRiaLog.warn(TAG, "extra info doesn't have isHdNlpLocation");
            invalidateFloor();
        } else {
            Object hdObj = map.get("isHdNlpLocation");
            // A missing, non-Boolean or false flag counts as not high-definition.
            if (!(hdObj instanceof Boolean) || !((Boolean) hdObj).booleanValue()) {
                DraleRiaLog.warn(TAG, "get isHdNlpLocation failed");
                invalidateFloor();
                return;
            }
            Object floorObj = map.get("floor");
            // A missing floor becomes Integer.MIN_VALUE and a missing accuracy becomes 0; present
            // values must be Integer, or the cast throws.
            int floor = floorObj != null ? ((Integer) floorObj).intValue() : Integer.MIN_VALUE;
            Object floorAccObj = map.get("floorAcc");
            int floorAcc = floorAccObj != null ? ((Integer) floorAccObj).intValue() : 0;
            DraleRiaLog.info(TAG, "floor: " + floor + ", acc: " + floorAcc);
            if (floor != Integer.MIN_VALUE) {
                int lastFloor = this.floorInfo.getFloorNumber();
                // A new floor is adopted only when it differs from the stored one and its accuracy
                // exceeds 37, and the listener receives the previous floor number. For example,
                // stored 1 and reported 2 with accuracy 40 switches, while accuracy 30 keeps floor
                // 1.
                if (floor != lastFloor && floorAcc > 37) {
                    Object floorInfoObj = map.get("floorInfo");
                    String floorName = floorInfoObj instanceof String ? (String) floorInfoObj : null;
                    DraleRiaLog.info(TAG, "floorName: " + floorName);
                    this.floorInfo.setFloorName(floorName);
                    this.floorInfo.setFloorNumber(floor);
                    this.listener.onFloorChange(lastFloor, mergeFloorSnapshot(this.floorInfo));
                }
                // Set even when the floor is unchanged.
                this.hdAccurate = floorAcc > 50;
                return;
            }
            // The HD flag is true but no floor was reported, so the fix is treated like one
            // without the flag.
            this.hdAccurate = false;
            invalidateFloor();
        }
    }

    private void invalidateFloor() {
        this.floorInfo.reset();
        this.listener.onFloorInvalid();
    }

    public void stop(boolean isDetectorNotInUse) {
        FusedLocationProviderClient fusedLocationProviderClient = this.locationClient;
        if (fusedLocationProviderClient == null) {
            DraleRiaLog.warn(TAG, "endIndoorLocation not listening");
            return;
        }
        // Removal completes asynchronously while the fields are cleared at once; the callback's
        // null-listener check covers results still in flight.
        fusedLocationProviderClient.removeLocationUpdates(this.locationCallback).addOnSuccessListener(result -> onRemoveUpdatesSuccess(result)).addOnFailureListener(exception -> onRemoveUpdatesFailure(exception));
        this.floorInfo.reset();
        this.lastLatLng = null;
        this.locationClient = null;
        this.listener = null;
        if (this.started) {
            DetectorSwitch.setState(false, false, isDetectorNotInUse);
            this.started = false;
        }
    }

    public FloorInfo getFloorInfo() {
        return this.floorInfo;
    }

    public void start(IndoorLocationListener indoorListener, boolean startIndoorOnly, boolean isSeekCar) {
        if (indoorListener == null) {
            DraleRiaLog.warn(TAG, "startIndoorLocation no listener");
            return;
        }
        FusedLocationProviderClient fusedLocationProviderClient = this.locationClient;
        // A non-null client means updates are already registered, so a second start is refused
        // rather than registering twice.
        if (fusedLocationProviderClient != null) {
            DraleRiaLog.warn(TAG, "startIndoorLocation is listening");
            return;
        }
        // When startIndoorOnly is true, DetectorSwitch and started are left untouched; otherwise
        // isSeekCar becomes the switch's second argument.
        if (!startIndoorOnly) {
            this.started = true;
            DetectorSwitch.setState(true, isSeekCar, false);
        }
        this.listener = indoorListener;
        this.locationClient = new FusedLocationProviderClient(CarApplication.getAppContext());
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(1000);
        locationRequest.setPriority(300);
        this.locationClient.requestLocationUpdatesEx(locationRequest, this.locationCallback, Looper.getMainLooper()).addOnSuccessListener(result -> onIndoorStartSuccess(result)).addOnFailureListener(exception -> onIndoorStartFailure(exception));
    }

    /**
     * 当前楼层号，没有楼层时为Integer.MIN_VALUE
     *
     * @return 楼层号
     */
    public int getCurrentFloor() {
        return this.floorInfo.getFloorNumber();
    }

    /**
     * 开始只做室内定位的检测，不改变检测开关
     *
     * @param indoorListener 室内定位监听
     */
    public void startDetect(IndoorLocationListener indoorListener) {
        // Starts without touching DetectorSwitch and leaves started false, so a stop after this
        // start leaves the switch alone.
        start(indoorListener, true, false);
    }

    /**
     * 停止检测
     */
    public void stopDetect() {
        stop(false);
    }
}
