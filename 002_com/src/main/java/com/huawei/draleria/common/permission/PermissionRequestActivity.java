package com.huawei.draleria.common.permission;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.app.SafeBaseActivity;

import app.ui.permission.PermissionHelper;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks the user for the runtime permissions in the "permissionList" extra. When the request is part of a
 * connection ("forwardConnection") and everything is granted, the pending connect action runs.
 */
public class PermissionRequestActivity extends SafeBaseActivity {
    private static final String TAG = "PermissionRequestActivity ";

    private static final int REQUEST_CODE = 1;

    /**
     * Type 1: what the app needs before it can look for a car.
     */
    private static final List<String> START_PERMISSIONS = Arrays.asList(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO);

    /**
     * Type 2: what the car screen uses once a car is connected.
     */
    private static final List<String> CONNECTED_PERMISSIONS = Arrays.asList(
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_CALL_LOG);

    private boolean isForwardConnection;

    /**
     * The permissions of a type that are not granted yet: 1 before connecting, 2 while connected, 3 both.
     *
     * @param type permission type
     * @return the permissions still to ask for
     */
    public static ArrayList<String> getUngrantedPermissions(int type) {
        List<String> permissions = new ArrayList<>(START_PERMISSIONS.size() + CONNECTED_PERMISSIONS.size());
        if (type == 1 || type == 3) {
            permissions.addAll(START_PERMISSIONS);
        }
        if (type == 2 || type == 3) {
            permissions.addAll(CONNECTED_PERMISSIONS);
        }
        ArrayList<String> ungranted = new ArrayList<>(permissions.size());
        for (String permission : permissions) {
            if (CarApplication.getAppContext().checkSelfPermission(permission)
                    != PackageManager.PERMISSION_GRANTED) {
                ungranted.add(permission);
            }
        }
        return ungranted;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> permissionList = getIntent().getStringArrayListExtra("permissionList");
        isForwardConnection = IntentWrapperUtils.getBooleanExtra(getIntent(), "forwardConnection", false);
        if (permissionList == null || permissionList.isEmpty()) {
            DraleRiaLog.warn(TAG, "no permission to request");
            finish();
            return;
        }
        requestPermissions(permissionList.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        boolean isAllGranted = grantResults.length > 0;
        for (int result : grantResults) {
            isAllGranted &= result == PackageManager.PERMISSION_GRANTED;
        }
        DraleRiaLog.info(TAG, "all granted: " + isAllGranted + ", forward connection: " + isForwardConnection);
        if (isAllGranted && isForwardConnection) {
            PermissionHelper.runPendingAction();
        }
        finish();
    }
}
