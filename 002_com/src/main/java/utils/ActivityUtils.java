package utils;

import android.app.Activity;
import android.content.Intent;

import com.huawei.draleria.common.permission.PermissionRequestActivity;
import com.huawei.draleria.mobile.utils.PermissionReqUtils;

import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Activity helpers of the voice permission request.
 */
public class ActivityUtils {
    private static final String TAG = "ActivityUtils ";

    private ActivityUtils() {
    }

    /**
     * The permissions that voice needs.
     *
     * @return the voice permissions
     */
    public static String[] getVoicePermissions() {
        return PermissionReqUtils.getPermissions(PermissionReqUtils.Type.AUDIO);
    }

    /**
     * Starts the permission screen for a result with the given permissions.
     *
     * @param activity    the activity that gets the result
     * @param permissions the permissions to ask for
     * @param requestCode the request code of the result
     * @return 0 when the screen starts, -1 when it does not
     */
    public static int requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (activity == null || permissions == null) {
            DraleRiaLog.warn(TAG, "activity or permissions null");
            return -1;
        }
        Intent intent = new Intent(activity, PermissionRequestActivity.class);
        intent.putStringArrayListExtra("permissionList", new ArrayList<>(Arrays.asList(permissions)));
        return ComponentUtils2.startActivityForResultSafely(activity, intent, requestCode);
    }
}
