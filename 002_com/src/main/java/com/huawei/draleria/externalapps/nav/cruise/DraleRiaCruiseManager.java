/*
 * Tracks vehicle speed from GPS fixes and throttles location updates with a small state machine
 * run on the background handler. A start call arms checking and evaluates the state; the car or
 * phone variant is chosen by the carMode set in requestCarSpeed or requestSpeed. Each fix is then
 * passed to the speed callback and moves the state between timed locating, pausing and continuous
 * locating. Stop calls and releaseInstance post a reset that cancels pending tasks and location
 * updates. One shared instance also keeps loading-icon callbacks and a fast-sample counter for
 * other callers.
 */
package com.huawei.draleria.externalapps.nav.cruise;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.huawei.android.content.IntentExEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.externalapps.nav.client.CarMapController;
import com.huawei.draleria.mobile.manager.ISpeedCallback;
import com.huawei.draleria.mobile.split.constant.DriveConstant.DriveState;

import drivemode2.DriveModeContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mobile.app.MobileAppUtils;

import app.mobile.SettingsHelper;

import id.SplitStartHelper;

import app.thread.TaskExecutor;

import app.util3.DraleRiaLog;
import app.util3.LatLngUtils;

public class DraleRiaCruiseManager {
    private static final String BAIDU_MAP_NAVI_URL = "baidumap://map/navi/cruiser";
    /**
     * Compared with Location.getSpeed(), which is in metres per second; at or above this value,
     * updates run continuously.
     */
    private static final float BASE_SPEED = 2.7f;
    /**
     * Milliseconds that state 1 waits for fixes before onLocationTimeout forces a pause.
     */
    private static final int MAX_INTERVAL = 10000;
    private static final String TAG = "DraleRiaCruiseManager ";
    /**
     * Created lazily under the class lock. After releaseInstance clears it, getInstance builds a
     * fresh one with default fields.
     */
    private static DraleRiaCruiseManager instance = null;
    /**
     * Selects which start/stop pair may act: the car variants need true, the others need false.
     */
    private boolean carMode;
    /**
     * Copy-on-write, so showLoadingIcons iterates a snapshot while callbacks are added or removed.
     */
    private final List<CarCruiseCallBack> callbacks = new CopyOnWriteArrayList<>();
    /**
     * True between a successful start and the matching stop, and blocks a second start.
     */
    private boolean checkingCruise = false;
    private ISpeedCallback speedCallback;
    /**
     * Once jumpToCruise sets this, startCheckCruise refuses until setJumpingToCruise(false) is
     * called.
     */
    private boolean jumpingToCruise = false;
    private boolean navFlag = false;
    private LocationManager locationManager;
    /**
     * Every fix is routed into onLocationReceived; provider changes are ignored.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            DraleRiaCruiseManager.this.onLocationReceived(location);
        }

        @Override
        public void onProviderEnabled(@NonNull String provider) {
        }

        @Override
        public void onProviderDisabled(@NonNull String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };
    /**
     * Any value above zero forces state 3 (continuous locating), whatever the speed.
     */
    private int activeCount = 0;
    /**
     * Held as fields so removeCallbacks can match the same Runnable objects that postTask
     * scheduled.
     */
    private Runnable startLocationTask = () -> startLocationUpdates();
    private Runnable timeoutTask = () -> onLocationTimeout();
    private Runnable updateStateTask = () -> updateLocationState();
    /**
     * -1 means no state has been evaluated; 1 is timed locating, 2 is paused, 3 is continuous. No
     * computed type ever equals -1, so the first updateLocationState after construction or reset
     * always acts.
     */
    private int stateType;
    /**
     * Counts fixes received while in state 1; reaching 5 switches to state 2.
     */
    private int stableCount;
    private float speed;
    private int speedOverCount;

    public interface CarCruiseCallBack {
        void showLoadingIcon();
    }

    private DraleRiaCruiseManager() {
        this.stateType = -1;
        this.stableCount = 0;
    }

    private void requestLocationIfPermitted() {
        // Either fine or coarse permission is enough to evaluate the state. The updates requested
        // are still from the "gps" provider, and a refused request is only logged.
        if (ContextCompat.checkSelfPermission(CarApplication.getAppContext(), "android.permission.ACCESS_FINE_LOCATION") == 0 || ContextCompat.checkSelfPermission(CarApplication.getAppContext(), "android.permission.ACCESS_COARSE_LOCATION") == 0) {
            updateLocationState();
        } else {
            DraleRiaLog.warn(TAG, "not have the permission");
        }
    }

    private boolean startCheckCruise() {
        if (this.checkingCruise) {
            return false;
        }
        if (this.jumpingToCruise) {
            return false;
        }
        // The setting counts as on when it was never stored, so only an explicit off blocks
        // checking.
        if (!SettingsHelper.getBoolean(CarApplication.getAppContext().getString(R.string.set_bar_set_save_power_mode_sw), true)) {
            DraleRiaLog.info(TAG, "startCheckCruise::switch is off");
            return false;
        }
        this.checkingCruise = true;
        // Zeroes activeCount and evaluates the state at once on the calling thread. After a reset
        // the state is -1, so this evaluation always schedules work.
        setNavFlag(false);
        return true;
    }

    private void startLocationUpdates() {
        if (this.locationManager == null) {
            Object service = CarApplication.getAppContext().getSystemService("location");
            if (service instanceof LocationManager) {
                this.locationManager = (LocationManager) service;
            } else {
                return;
            }
        } else {
            // Drops the existing registration before requesting again, so the listener is
            // registered once with the new parameters.
            this.locationManager.removeUpdates(this.locationListener);
        }
        try {
            // Asks for a fix every 1000 ms with no distance filter.
            this.locationManager.requestLocationUpdates("gps", 1000, 0.0f, this.locationListener);
        } catch (SecurityException e) {
            DraleRiaLog.warn(TAG, "request gps location not permitted");
        }
    }

    private boolean stopCheckCruise() {
        if (!this.checkingCruise) {
            return false;
        }
        this.checkingCruise = false;
        // The reset runs later on the background handler. resetTask checks checkingCruise again at
        // that point, so a start that comes in before it runs gets a freshly requested state.
        postTask(() -> resetTask(), 0);
        return true;
    }

    private void removeTasks() {
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(this.updateStateTask);
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(this.startLocationTask);
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(this.timeoutTask);
    }

    private void resetTask() {
        resetState();
        if (this.checkingCruise) {
            requestLocationIfPermitted();
        }
    }

    private void resetState() {
        removeTasks();
        LocationManager manager = this.locationManager;
        if (manager != null) {
            manager.removeUpdates(this.locationListener);
        }
        this.stateType = -1;
        this.stableCount = 0;
        this.speed = 0.0f;
        this.speedOverCount = 0;
    }

    private boolean needLocationService() {
        // Example: activeCount 0 and speed 2.5 gives false, while a speed of 2.7 or any active
        // count gives true.
        return this.activeCount > 0 || this.speed >= BASE_SPEED;
    }

    /**
     * Synchronized because it runs both from posted tasks and from callers' threads through
     * setNavFlag.
     */
    private synchronized void updateLocationState() {
        int type = 0;
        if (needLocationService()) {
            type = 3;
        } else if (this.stableCount >= 5) {
            type = 2;
            TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(this.timeoutTask);
        } else {
            type = 1;
        }
        // Re-evaluating into the same state leaves pending tasks and updates untouched, so
        // repeated fixes in state 3 do not restart GPS.
        if (type == this.stateType) {
            return;
        }
        this.stateType = type;
        // All three tasks are cancelled before scheduling, so only the new state's tasks stay
        // pending.
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(this.startLocationTask);
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(this.timeoutTask);
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(this.updateStateTask);
        // 1: locate with a timeout, 2: pause updates and check again later, 3: keep locating
        int i = this.stateType;
        if (i == 1) {
            // Example at low speed with no active users: locate until 5 fixes arrive or 10 s pass,
            // then pause 20 s in state 2. updateStateTask then re-evaluates with stableCount 0,
            // lands in state 1 again, and the cycle repeats.
            postTask(this.startLocationTask, 0);
            postTask(this.timeoutTask, MAX_INTERVAL);
        } else if (i == 2) {
            LocationManager manager = this.locationManager;
            if (manager != null) {
                manager.removeUpdates(this.locationListener);
            }
            // Cleared so the re-evaluation after 20000 ms sees fewer than 5 and returns to state 1
            // instead of staying paused.
            this.stableCount = 0;
            postTask(this.updateStateTask, 20000);
        } else if (i == 3) {
            postTask(this.startLocationTask, 0);
        } else {
            DraleRiaLog.warn(TAG, "This type is not defined.");
        }
    }

    private void onLocationTimeout() {
        DraleRiaLog.info(TAG, "request location timeout");
        LocationManager manager = this.locationManager;
        if (manager != null) {
            manager.removeUpdates(this.locationListener);
        }
        // Setting 5 makes the following evaluation choose state 2, or state 3 if location is still
        // needed.
        this.stableCount = 5;
        updateLocationState();
    }

    private void destroy() {
        DraleRiaLog.info(TAG, "destroy()");
        this.speedCallback = null;
        this.callbacks.clear();
        // Listeners are cleared at once, while the location teardown waits for the background
        // handler.
        postTask(() -> resetFromTask(), 0);
    }

    private void resetFromTask() {
        resetState();
    }

    public static synchronized DraleRiaCruiseManager getInstance() {
        if (instance == null) {
            instance = new DraleRiaCruiseManager();
        }
        return instance;
    }

    /**
     * Releases only when the argument matches the instance's carMode; a caller with the other mode
     * leaves the shared instance running.
     */
    public static synchronized void releaseInstance(boolean carMode2) {
        if (instance == null) {
            DraleRiaLog.warn(TAG, "releaseInstance::instance is null");
        } else if (instance.carMode != carMode2) {
            DraleRiaLog.info(TAG, "releaseInstance::different mode");
        } else {
            DraleRiaLog.info(TAG, "releaseInstance");
            instance.destroy();
            instance = null;
        }
    }

    public void setNavFlag(boolean navFlag2) {
        // False also zeroes activeCount. Either value then re-evaluates the state if location
        // permission is held.
        if (!navFlag2) {
            this.activeCount = 0;
        }
        requestLocationIfPermitted();
    }

    public void showLoadingIcons() {
        for (CarCruiseCallBack callback : this.callbacks) {
            if (callback != null) {
                callback.showLoadingIcon();
            }
        }
    }

    public boolean startCarMultiLocation() {
        if (!this.carMode) {
            return false;
        }
        if (!CarCruiseManager.isCruiseSupported()) {
            return false;
        }
        // Refuses while CarMapController reports a non-empty navigation package name.
        if (!TextUtils.isEmpty(CarMapController.getInstance().getNavPackageName())) {
            return false;
        }
        if (!startCheckCruise()) {
            return false;
        }
        DraleRiaLog.info(TAG, "startCarMultiLocation");
        return true;
    }

    public boolean startMultiLocation() {
        if (this.carMode) {
            return false;
        }
        if (!TextUtils.isEmpty(CarMapController.getInstance().getNavPackageName())) {
            return false;
        }
        if (!startCheckCruise()) {
            return false;
        }
        DraleRiaLog.info(TAG, "startMultiLocation");
        return true;
    }

    public boolean stopCarMultiLocation() {
        if (!this.carMode) {
            return false;
        }
        if (!stopCheckCruise()) {
            return false;
        }
        DraleRiaLog.info(TAG, "stopCarMultiLocation");
        return true;
    }

    public boolean stopMultiLocation() {
        if (this.carMode) {
            return false;
        }
        if (!stopCheckCruise()) {
            return false;
        }
        DraleRiaLog.info(TAG, "stopMultiLocation");
        return true;
    }

    public static synchronized void unregisterCallback(CarCruiseCallBack callback) {
        if (instance != null) {
            instance.removeCallback(callback);
        }
    }

    public void addCallback(CarCruiseCallBack callback) {
        if (callback != null && !this.callbacks.contains(callback)) {
            this.callbacks.add(callback);
        }
    }

    private void removeCallback(CarCruiseCallBack callback) {
        if (callback != null) {
            this.callbacks.remove(callback);
        }
    }

    /**
     * Example: going from 0 to 1 calls setNavFlag(true) and moves to state 3. Going from 1 to 2
     * does not re-evaluate, and false drops straight to 0 without re-evaluating here.
     */
    public void updateActiveCount(boolean isAdd) {
        int i;
        if (isAdd) {
            i = this.activeCount + 1;
        } else {
            i = 0;
        }
        this.activeCount = i;
        if (i == 1) {
            setNavFlag(true);
        }
    }

    /**
     * Sets carMode true so only the car start/stop methods act afterwards. The new callback
     * replaces any previous one.
     */
    public void requestCarSpeed(ISpeedCallback speedCallback2, String caller) {
        if (speedCallback2 == null) {
            DraleRiaLog.warn(TAG, caller + ": speedCallback is null");
            return;
        }
        DraleRiaLog.info(TAG, "getCarMultiLocation from " + caller);
        this.speedCallback = speedCallback2;
        this.carMode = true;
    }

    public void requestSpeed(ISpeedCallback speedCallback2, String caller) {
        if (speedCallback2 == null) {
            DraleRiaLog.warn(TAG, caller + ": speedCallback is null");
            return;
        }
        DraleRiaLog.info(TAG, "getMultiLocation from " + caller);
        this.speedCallback = speedCallback2;
        this.carMode = false;
    }

    public void jumpToCruise() {
        // Only the two map packages matched below get an intent. Any other selection, or one for
        // which checkAppExist fails, returns without changing state.
        String selectAppPkg = SplitStartHelper.getInstance().getMapPackage();
        if (!MobileAppUtils.checkAppExist(selectAppPkg)) {
            return;
        }
        Intent cruiserIntent = new Intent();
        cruiserIntent.setPackage(selectAppPkg);
        if (selectAppPkg.equals("com.baidu.BaiduMap")) {
            cruiserIntent.setData(Uri.parse(BAIDU_MAP_NAVI_URL));
        } else if (selectAppPkg.equals("com.autonavi.minimap")) {
            cruiserIntent.setData(Uri.parse("androidamap://openFeature?featureName=openTrafficEdog&sourceApplication=com.huawei.draleria&sourceApplication=draleria.zhixing.amap"));
        } else {
            return;
        }
        cruiserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        IntentExEx.addHwFlags(cruiserIntent, 16);
        SplitStartHelper.getInstance().setRecentPackage(selectAppPkg);
        DriveState driveState = DriveModeContext.getInstance().getDriveState();
        // The app split and download states map to the app split state; every other drive state
        // opens the intent as a card split.
        MobileAppUtils.switchToDriveState(cruiserIntent, (driveState == DriveState.APP_SPLIT_STATE || driveState == DriveState.DOWNLOAD_APP_STATE) ? DriveState.APP_SPLIT_STATE : DriveState.CARD_SPLIT_STATE);
        DraleRiaLog.info(TAG, "jumpToCruise::selectAppPkg: " + selectAppPkg);
        // Blocks new checks. stopMultiLocation acts only when carMode is false, so in car mode
        // checking is not stopped here.
        setJumpingToCruise(true);
        stopMultiLocation();
    }

    public void setJumpingToCruise(boolean isJumping) {
        this.jumpingToCruise = isJumping;
    }

    public void setNavFlagValue(boolean navFlag2) {
        this.navFlag = navFlag2;
    }

    public int getActiveCount() {
        return this.activeCount;
    }

    public boolean getNavFlag() {
        return this.navFlag;
    }

    /**
     * Number of speed samples in a row above the cruise speed.
     *
     * @return the count
     */
    public int getSpeedOverCount() {
        // Raised and cleared only by callers, apart from resetState, which also zeroes it.
        return this.speedOverCount;
    }

    /**
     * Clears the count of fast samples.
     *
     * @param isLog true to log the reset
     */
    public void resetSpeedOverCount(boolean isLog) {
        this.speedOverCount = 0;
        if (isLog) {
            DraleRiaLog.info(TAG, "resetSpeedOverCount");
        }
    }

    /**
     * Counts one more fast sample.
     *
     * @param isLog true to log the new count
     */
    public void increaseSpeedOverCount(boolean isLog) {
        this.speedOverCount++;
        if (isLog) {
            DraleRiaLog.info(TAG, "speedOverCount: " + this.speedOverCount);
        }
    }

    private void onLocationReceived(Location location) {
        if (location == null) {
            DraleRiaLog.warn(TAG, "mapLocation is null");
            // Null or invalid coordinates report -1 to the speed callback without touching the
            // speed or the state.
            notifySpeedFail(-1);
            return;
        }
        double lon = location.getLongitude();
        double lat = location.getLatitude();
        if (!LatLngUtils.isValidLatLng(lon, lat)) {
            DraleRiaLog.warn(TAG, "Lat and Lon invalid");
            notifySpeedFail(-1);
            return;
        }
        ISpeedCallback iSpeedCallback = this.speedCallback;
        // With no speed callback, the fix is discarded before speed or state are updated, so fixes
        // alone never change state.
        if (iSpeedCallback == null) {
            DraleRiaLog.warn(TAG, "null callback");
            return;
        }
        this.speed = location.getSpeed();
        iSpeedCallback.onSpeedSuccess(this.speed);
        // Only fixes in state 1 count toward stability; in states 2 or 3 the count restarts. So
        // after slowing below 2.7 with no active users, the next fix yields state 1 and counting
        // begins again.
        if (this.stateType == 1) {
            this.stableCount++;
        } else {
            this.stableCount = 0;
        }
        updateLocationState();
    }

    private void postTask(Runnable runnable, int delay) {
        // Removing first keeps at most one pending copy of a given Runnable and restarts its
        // delay.
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(runnable);
        TaskExecutor.getInstance().getBackgroundHandler().postDelayed(runnable, (long) delay);
    }

    private void notifySpeedFail(int code) {
        ISpeedCallback iSpeedCallback = this.speedCallback;
        if (iSpeedCallback != null) {
            iSpeedCallback.onSpeedFail(code);
        }
    }
}
