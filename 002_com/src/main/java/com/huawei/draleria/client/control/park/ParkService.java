/*
 * Background service driven by intents whose "action" extra selects one of four tasks: starting a
 * photo from the notification through a ParkController, recording a photo and locating the car,
 * ending the park card, or cancelling the photo notification. A LocationWrapper created on the
 * first location request reports back through this service's LocationCallback methods, which merge
 * coordinates and address into the current ParkInfo, show it in the park notification and save it.
 * ParkInfoManager holds the stored record and ParkNotifier shows and cancels the notifications.
 */
package com.huawei.draleria.client.control.park;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.park.ParkInfoManager;
import app.park.ParkNotifier;

import com.huawei.draleria.client.model.IBaseController;
import com.huawei.draleria.client.model.IBaseControllerInitListener;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.mobile.utils.ConstantUtils;
import com.huawei.draleria.services.provider.ParkInfo;

import app.mobile.SettingsHelper;

import app.thread.TaskExecutor;

import app.util3.IntentWrapperUtils;
import app.util3.DraleRiaLog;

/**
 * 移车拍照侧Service
 *
 */

public class ParkService extends Service implements LocationWrapper.LocationCallback {
    private static final String TAG = "ParkService ";

    /**
     * Extra keys and action codes must match what senders put in the intent; PictureFetchActivity
     * sends action 10 together with a file name.
     */
    private static final String EXTRA_ACTION = "action";

    private static final String EXTRA_FILE_NAME = "filename";

    /**
     * Settings flag shared with PictureFetchActivity: stopPark sets it true, the activity sets it
     * false after starting location, and reads it when the camera returns.
     */
    private static final String IS_PARK_DETAIL_CARD_EXIST = "isParkDetailCardExist";

    private static final int NOTIFY_ACTION_TAKE_PHOTO = 9;

    private static final int NOTIFY_ACTION_START_LOCATION = 10;

    private static final int NOTIFY_ACTION_STOP_CARD = 11;

    private static final int NOTIFY_ACTION_CANCEL_PHOTO = 12;

    private LocationWrapper locationWrapper;

    private ParkController parkController;

    private ParkNotifier parkManager;

    private int stopPark(Intent intent) {
        // Deletes the stored record and removes the notification before stopping, then marks the
        // detail card flag true.
        ParkInfoManager.getInstance().deleteParkInfo(this);
        parkManager.cancelParkNotification();
        stopSelf();
        SettingsHelper.putBoolean(IS_PARK_DETAIL_CARD_EXIST, true);
        return START_STICKY;
    }

    private int handleStartLocation(Intent intent) {
        // The picture record is saved on a background handler while locating starts at once, so
        // the two run independently.
        savePictureAsync(intent);
        // The wrapper is reused across requests; a request arriving while one is still running is
        // ignored inside getLocation.
        if (locationWrapper != null) {
            locationWrapper.getLocation();
        } else {
            locationWrapper = new LocationWrapper(this);
            locationWrapper.getLocation();
        }
        return START_NOT_STICKY;
    }

    private void handleTakePhoto() {
        CommonUtil.collapseStatusBar();
        // Without a controller this request only starts the asynchronous controller creation and
        // takes no photo; a later request uses the controller once set.
        if (parkController == null) {
            DraleRiaLog.warn(TAG, "ParkController is null");
            initController();
            return;
        }
        parkController.onStartTakePhoto(true);
    }

    private void initController() {
        if (parkController != null) {
            DraleRiaLog.warn(TAG, "the ParkController is already init.");
            return;
        }
        // Creation reports asynchronously; parkController is set only when the delivered
        // controller implements ParkController, and errors just log and leave it null.
        IBaseController.create(new IBaseControllerInitListener() {
            @Override
            public void onControllerInit(IBaseController controller) {
                if (!(controller instanceof ParkController)) {
                    DraleRiaLog.warn(TAG, "Not ParkController");
                    return;
                }
                parkController = (ParkController) controller;
            }

            @Override
            public void onControllerError(int errorCode, String errorReason) {
                DraleRiaLog.warn(TAG, "ParkController init failed");
            }
        }, ConstantUtils.CardType.PARK);

    }

    private static void savePictureInfo(String fileName) {
        // The record carries only the thumbnail name and the current time; coordinates are added
        // later by onLocationSupplied.
        ParkInfo parkInfo = new ParkInfo();
        parkInfo.setThumbnailName(fileName);
        parkInfo.setParkTime(System.currentTimeMillis());
        ParkInfoManager.getInstance().saveParkInfo(parkInfo);
    }

    private void savePictureAsync(Intent intent) {
        String fileName = IntentWrapperUtils.getStringExtra(intent, EXTRA_FILE_NAME);
        // A missing or empty file name saves nothing.
        if (!TextUtils.isEmpty(fileName)) {
            TaskExecutor.getInstance().getBackgroundHandler()
                    .post(() -> ParkService.savePictureInfo(fileName));
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void copyParkInfo(ParkInfo originParkInfo, ParkInfo destination) {
        if (originParkInfo != null) {
            destination.copyFrom(originParkInfo);
        }
    }

    private ParkInfo buildParkInfo(ParkInfo parkInfo, double latitude, double longitude,
            String address) {
        // A fresh object is built instead of editing the one from ParkInfoManager; a null source
        // yields a record with only time, coordinates and address.
        ParkInfo newInfoCopy = new ParkInfo();
        copyParkInfo(parkInfo, newInfoCopy);
        updateParkTime(newInfoCopy);
        newInfoCopy.setLatitude(Double.toString(latitude));
        newInfoCopy.setLongitude(Double.toString(longitude));
        newInfoCopy.setLocation(address);
        return newInfoCopy;
    }

    private void updateParkTime(ParkInfo parkInfo) {
        // A missing or non-positive park time is replaced by now.
        if (parkInfo.getParkTime() <= 0) {
            DraleRiaLog.debug(TAG, " updateParkTimePoint set time: "
                    + System.currentTimeMillis());
            parkInfo.setParkTime(System.currentTimeMillis());
        }

        // Example: parkTime 1000, duration 500, now 4000 gives 4000 - 1000 + 500 = 3500; a
        // duration of 0 or less stays 0.
        if (parkInfo.getParkDuration() <= 0) {
            parkInfo.setParkDuration(0);
        } else {
            parkInfo.setParkDuration(System.currentTimeMillis() - parkInfo.getParkTime()
                    + parkInfo.getParkDuration());
        }
    }


    @Override
    public void onCreate() {
        DraleRiaLog.debug(TAG, " onCreate.");
        super.onCreate();
        parkManager = new ParkNotifier();
        // Controller creation starts here so later take-photo requests usually find it ready.
        initController();
    }

    @Override
    public void onDestroy() {
        DraleRiaLog.debug(TAG, " onDestroy.");
        if (locationWrapper != null) {
            // Stops location updates and quits the wrapper's handler thread along with the
            // service.
            locationWrapper.releaseLocation();
            locationWrapper = null;
        }
        parkController = null;
        super.onDestroy();
    }

    @Override
    public void onLocationError(int errorCode) {
        DraleRiaLog.debug(TAG, " onLocationError. errorCode: " + errorCode);
        // The error path shows the stored record unchanged, with true as second argument, and
        // saves nothing.
        ParkInfo parkInfo = ParkInfoManager.getInstance().getCurrentParkInfo();
        parkManager.showParkNotification(parkInfo, true);
    }

    @Override
    public void onLocationSupplied(double latitude, double longitude, String address) {
        DraleRiaLog.debug(TAG, " onLocationSupplied.");
        ParkInfo srcParkInfo = ParkInfoManager.getInstance().getCurrentParkInfo();
        ParkInfo newParkInfo = buildParkInfo(srcParkInfo, latitude, longitude, address);
        parkManager.showParkNotification(newParkInfo, false);
        // Another copy is saved so the stored record is a separate object from the one handed to
        // the notifier.
        boolean retValue = ParkInfoManager.getInstance()
                .saveParkInfo(new ParkInfo().copyFrom(newParkInfo));
        DraleRiaLog.debug(TAG, " updateLocationInfo retValue " + retValue);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int action = IntentWrapperUtils.getIntExtra(intent, EXTRA_ACTION, -1);
        DraleRiaLog.debug(TAG,
                " onStartCommand flags: " + Integer.toHexString(flags) + ", startId: " + startId
                        + ", intent: " + intent + ", action: " + action);
        // A missing action extra reads as -1 and does nothing.
        if (action == -1) {
            return START_NOT_STICKY;
        }
        switch (action) {
            case NOTIFY_ACTION_TAKE_PHOTO:
                handleTakePhoto();
                break;
            case NOTIFY_ACTION_START_LOCATION:
                handleStartLocation(intent);
                break;
            case NOTIFY_ACTION_STOP_CARD:
                stopPark(intent);
                break;
            case NOTIFY_ACTION_CANCEL_PHOTO:
                resetParkState();
                break;
            default:
                DraleRiaLog.warn(TAG, "onStartCommand unknown action: " + action);
                break;
        }
        // Every action returns START_NOT_STICKY, so the system does not recreate the service after
        // killing it.
        return START_NOT_STICKY;
    }

    private void resetParkState() {
        parkManager.cancelTakePictureNotification();
    }
}
