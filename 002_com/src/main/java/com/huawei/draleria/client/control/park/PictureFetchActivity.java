/*
 * Short-lived activity that opens the camera through CameraControllerImpl as soon as it is created
 * and finishes once the result returns. The "action" extra, defaulting to 101, decides how state
 * is prepared first: 100 clears all notifications, 102 requires location services and clears the
 * park notification, and both write two flags to settings. On a usable camera result it starts
 * ParkService with action 10 and the photo's file name, then sets the card split drive state and,
 * if the phone app was in the foreground at launch, reopens split screen with the map intent.
 */
package com.huawei.draleria.client.control.park;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.park.CameraControllerImpl;
import app.park.LocationHelper;
import app.park.ParkNotifier;

import com.huawei.draleria.R;
import com.huawei.draleria.client.bean.park.ParkEventCamera;
import com.huawei.draleria.mobile.split.cardview.CardPresenter;
import com.huawei.draleria.mobile.split.constant.DriveConstant;
import com.huawei.draleria.mobile.MobileLifecycleManager;

import app.mobile.SettingsHelper;

import id.SplitStartHelper;

import app.util3.IntentWrapperUtils;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;

import drivemode2.DriveModeContext;

import splitscreen.AutoSplitScreenModeManager;

import mobile.app.MobileAppUtils;

/**
 * 拍照Activity
 *
 */

public class PictureFetchActivity extends Activity {
    private static final String TAG = "PictureFetchActivity ";

    /**
     * These keys and action 10 must match what ParkService reads from its intent.
     */
    private static final String EXTRA_ACTION = "action";

    private static final String EXTRA_FILE_NAME = "filename";

    private static final String IS_PARK_DETAIL_CARD_EXIST = "isParkDetailCardExist";

    private static final String ON_RESTART_TAKE_PHOTO = "onRestartTakePhoto";

    private static final int NOTIFY_ACTION_START_LOCATION = 10;

    /**
     * Codes for the action extra; any other value still opens the camera but never starts
     * ParkService.
     */
    private static final int PARK_START_TAKE_PICTURE = 100;

    private static final int PARK_TAKE_PICTURE = 101;

    private static final int PARK_RESTART_TAKE_PICTURE = 102;

    private int action;

    // 启动时手机应用是否在前台，用于onActivityResult时判断是否需要分屏处理
    private boolean isSplitScreen = false;

    // 权限申请结果回调
    private void onPermissionResult(boolean res) {
        // Granted retries the camera with the same request code; denied shows a toast and closes
        // the activity.
        if (res) {
            CameraControllerImpl.getInstance().takePicture(this, CameraController.REQ_START_CAMERA);
        } else {
            Toast.makeText(this, getString(R.string.keyborad_main_permission_not_enough),
                    Toast.LENGTH_LONG)
                    .show();
            finishActivity();
        }
    }

    private static void notifyCardSplit(Intent carIntent) {
        MobileAppUtils.switchToDriveState(carIntent, DriveConstant.DriveState.CARD_SPLIT_STATE);
    }

    private void startParkService(ParkEventCamera eventCamera, boolean isTipsOff) {
        // isTipsOff receives the new_card setting; when false nothing starts and the detail card
        // flag stays as it was.
        if (isTipsOff) {
            Intent intent = new Intent(this, ParkService.class);
            intent.putExtra(EXTRA_ACTION, NOTIFY_ACTION_START_LOCATION);
            intent.putExtra(EXTRA_FILE_NAME, eventCamera.getFileName());
            startService(intent);
            // Cleared so a later camera return without RESULT_OK no longer counts as usable until
            // ParkService stops the card.
            SettingsHelper.putBoolean(IS_PARK_DETAIL_CARD_EXIST, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DraleRiaLog.debug(TAG,
                "onActivityResult: requestCode: " + requestCode + " , resultCode : " + resultCode);
        // 拍照成功或停车详情卡片存在时，通知ParkService处理
        if (requestCode == CameraController.REQ_START_CAMERA && (resultCode == RESULT_OK
                || SettingsHelper.getBoolean(IS_PARK_DETAIL_CARD_EXIST, true))) {
            ParkEventCamera eventCamera = CameraControllerImpl.getInstance()
                    .onPictureTaken(requestCode, resultCode);
            if (action == PARK_START_TAKE_PICTURE || action
                    == PARK_TAKE_PICTURE
                    || action == PARK_RESTART_TAKE_PICTURE) {
                // new_card defaults to true when never written.
                final boolean isNewCard = SettingsHelper.getBoolean("new_card", true);
                startParkService(eventCamera, isNewCard);
            }
        }
        // Runs for every result, including other request codes.
        setResult(resultCode);
        finishActivity();
        DriveModeContext.getInstance()
                .setCurrentState(DriveConstant.DriveState.CARD_SPLIT_STATE);
        // isSplitScreen was captured in onCreate, before the camera took the foreground.
        if (AutoSplitScreenModeManager.getInstance().isSupportSplit() && isSplitScreen) {
            SplitStartHelper.getInstance().getMapIntent()
                    .ifPresent(PictureFetchActivity::notifyCardSplit);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured before the camera opens, so later foreground changes do not affect the split
        // decision.
        isSplitScreen = MobileLifecycleManager.getInstance().isMobileAppInForeground();
        action = IntentWrapperUtils.getIntExtra(getIntent(), EXTRA_ACTION,
                PARK_TAKE_PICTURE);
        DraleRiaLog.debug(TAG, "mAction =" + action);
        if (action == PARK_START_TAKE_PICTURE) {
            ParkNotifier notifier = new ParkNotifier();
            notifier.cancelAllNotifications();
            ContentValues values = new ContentValues();
            values.put(ON_RESTART_TAKE_PHOTO, false);
            values.put("new_card", true);
            DraleRiaSettings.getInstance().putAll(values);
        } else if (action == PARK_RESTART_TAKE_PICTURE) {
            // With location services off the user is prompted and the activity finishes without
            // opening the camera.
            if (!LocationHelper.isLocationEnabled()) {
                LocationHelper.startLocationPermissionRequest();
                finish();
                return;
            }
            ParkNotifier notifier = new ParkNotifier();
            notifier.cancelParkNotification();
            ContentValues values = new ContentValues();
            values.put(ON_RESTART_TAKE_PHOTO, true);
            values.put("new_card", true);
            DraleRiaSettings.getInstance().putAll(values);
        } else {
            DraleRiaLog.debug(TAG, "common action =" + action);
        }
        if (AutoSplitScreenModeManager.getInstance().isSupportSplit()) {
            CardPresenter.getInstance().selectCardItem(3);
        }
        CameraControllerImpl.getInstance().takePicture(this, CameraController.REQ_START_CAMERA);
    }

    private void finishActivity() {
        // As the task root, finishAndRemoveTask also removes the now empty task; otherwise plain
        // finish returns to the activity below.
        if (isTaskRoot()) {
            finishAndRemoveTask();
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // Only requests with code 100 are handled. An empty result array, from a cancelled request,
        // counts as denied.
        if (requestCode == 100) {
            // Example: grant results {0, 0} give true; {0, -1} give false because
            // PERMISSION_GRANTED is 0.
            boolean isGranted = grantResults.length > 0;
            for (int element : grantResults) {
                isGranted &= PackageManager.PERMISSION_GRANTED == element;
            }
            onPermissionResult(isGranted);
        }
    }
}
