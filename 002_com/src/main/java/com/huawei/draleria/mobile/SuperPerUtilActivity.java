/*
 * Requests the runtime permissions for the group named by the "permissionType" extra and reports
 * the outcome. A missing extra falls back to DEFAULT, and PermissionReqUtils resolves the type
 * into permission names, which are requested with code 200. Result 202 means failure; on success
 * 201 goes either to the caller's activity result or, when split screen is supported, into an
 * EventBus event. Success also posts the caller's "request_code" extra on RxBus. A denial whose
 * rationale is no longer offered opens SuperNoShowPermissionActivity.
 */
package com.huawei.draleria.mobile;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.mobile.utils.PermissionReqUtils;
import com.huawei.hicar.common.rxbus.RxBus;

import drivemode.PermissionCodeEvent;
import event.RxEvent;

import java.io.Serializable;

import mobile.app.MobileAppUtils;

import org.greenrobot.eventbus.EventBus;

import splitscreen.AutoSplitScreenModeManager;

/**
 * superapp申请权限
 *
 */

public class SuperPerUtilActivity extends BaseMobileActivity {
    private static final String TAG = "SuperPerUtilActivity ";

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        if (intent == null) {
            DraleRiaLog.warn(TAG, "intent is null");
            finish();
            return;
        }
        Serializable permissionType = IntentWrapperUtils.getSerializableExtra(intent,
                "permissionType", PermissionReqUtils.Type.DEFAULT);
        // Guards against a null or foreign Serializable; either case just finishes without
        // requesting anything.
        if (permissionType instanceof PermissionReqUtils.Type) {
            requestTypedPermissions((PermissionReqUtils.Type) permissionType);
        } else {
            finish();
        }
    }

    private void requestTypedPermissions(PermissionReqUtils.Type permissionType) {
        String[] permissions = PermissionReqUtils.getPermissions(permissionType);
        // An empty list finishes without setResult, so the caller receives the default cancelled
        // result.
        if (permissions.length == 0) {
            finish();
        } else {
            requestPermissions(permissions, 200);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any code other than 200 did not come from requestTypedPermissions and is treated as
        // failure.
        if (requestCode != 200) {
            DraleRiaLog.warnConcat(TAG, "-connect:", "permission requestCode:" + requestCode);
            setResult(202);
            finish();
            return;
        }

        // Empty arrays mean the request was interrupted. It still fails with 202, but the overlay
        // prompt is offered first.
        if (grantResults.length <= 0) {
            grantOverlayIfNeeded();
            setResult(202);
            finish();
            return;
        }

        // Stops at the first denied permission, so later entries are neither logged nor checked.
        for (int i = 0; i < grantResults.length; i++) {
            DraleRiaLog.info(TAG, "result = " + grantResults[i] + ",permission = " + permissions[i]);
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                DraleRiaLog.warnConcat(TAG, "-connect:", "permission refuse");
                // After a denial, false means the system will no longer prompt for this
                // permission, so only the settings route is left.
                boolean flag = shouldShowRequestPermissionRationale(permissions[i]);
                DraleRiaLog.info(TAG, "flag = " + flag);
                if (!flag) {
                    openNoShowPermissionPage(permissions[i]);
                }
                setResult(202);
                finish();
                return;
            }
        }
        DraleRiaLog.info(TAG, "set value");
        grantOverlayIfNeeded();
        // A requester waiting on the RxBus (the file share dialog) gets its request code back.
        RxBus.getInstance().post(new RxEvent(IntentWrapperUtils.getIntExtra(getIntent(), "request_code", -1)));
        // With split screen supported, success is sent as a PermissionCodeEvent carrying the
        // request code and 201, with no activity result; otherwise 201 is set as the result.
        if (AutoSplitScreenModeManager.getInstance().isSupportSplit()) {
            EventBus.getDefault().post(
                    new PermissionCodeEvent(IntentWrapperUtils.getIntExtra(getIntent(), "request_code", -1), 201));
        } else {
            setResult(201);
        }
        finish();
    }

    private static void grantOverlayIfNeeded() {
        // The overlay dialog appears only when the app cannot yet draw over other apps.
        if (!Settings.canDrawOverlays(CarApplication.getAppContext())) {
            MobileAppUtils.showOverlayPermissionDialog(true);
        }
    }

    private void openNoShowPermissionPage(String permission) {
        Intent intent = new Intent();
        intent.putExtra("permission", permission);
        intent.setClass(CarApplication.getAppContext(), SuperNoShowPermissionActivity.class);
        // NEW_TASK is needed because the launch uses the application context, not this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ComponentUtils2.startActivitySafely(CarApplication.getAppContext(), intent);
    }
}
