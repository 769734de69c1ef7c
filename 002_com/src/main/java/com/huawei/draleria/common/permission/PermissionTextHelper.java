package com.huawei.draleria.common.permission;

import android.Manifest;
import android.content.Context;

import com.huawei.draleria.R;
import com.huawei.draleria.base.AppContext;

/**
 * The title and text of the dialog that asks the user to grant a permission in the settings.
 */
public class PermissionTextHelper {
    /**
     * The title: which permission is missing.
     *
     * @param permission the Android permission
     * @param isForCar whether the car side needs it
     * @return the title
     */
    public String getPermissionTitle(String permission, boolean isForCar) {
        Context context = AppContext.getAppContext();
        return context.getString(R.string.permission_title, context.getString(getNameRes(permission)));
    }

    /**
     * The text: what the permission is used for.
     *
     * @param permission the Android permission
     * @param isForCar whether the car side needs it
     * @return the text
     */
    public String getPermissionDesc(String permission, boolean isForCar) {
        Context context = AppContext.getAppContext();
        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)
                || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
            return context.getString(R.string.permission_desc_location);
        }
        return context.getString(isForCar ? R.string.permission_desc_car_use : R.string.permission_desc_view);
    }

    private static int getNameRes(String permission) {
        if (permission == null) {
            return R.string.permission_phone;
        }
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                return R.string.permission_location;
            case Manifest.permission.READ_CONTACTS:
                return R.string.permission_contacts;
            case Manifest.permission.READ_CALL_LOG:
                return R.string.permission_calllog;
            case Manifest.permission.CAMERA:
                return R.string.permission_camera;
            case Manifest.permission.READ_CALENDAR:
                return R.string.permission_calender;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return R.string.permission_storage;
            default:
                return R.string.permission_phone;
        }
    }
}
