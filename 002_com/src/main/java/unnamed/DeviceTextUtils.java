package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

import com.huawei.draleria.CarApplication;

import app.util3.DraleRiaLog;

/**
 * 按设备的屏幕大小调整寻车页面的布局和对话框
 *
 */
public class DeviceTextUtils {
    private static final String TAG = "SeekCar: DeviceTextUtils ";

    /**
     * Screens narrower than a 360 dp phone get the compact layout.
     */
    private static final int COMPACT_WIDTH_DP = 360;

    private DeviceTextUtils() {
    }

    /**
     * 是否使用紧凑布局
     *
     * @return 屏幕最小宽度小于360dp时为true
     */
    public static boolean isCompactLayout() {
        return CarApplication.getAppContext().getResources().getConfiguration().smallestScreenWidthDp
                < COMPACT_WIDTH_DP;
    }

    /**
     * 在页面上显示对话框，页面已退出时不显示
     *
     * @param activity 页面
     * @param dialog 对话框
     * @param isCanceledOnTouchOutside 点击对话框外是否关闭
     */
    public static void showDialog(Activity activity, AlertDialog dialog, boolean isCanceledOnTouchOutside) {
        if (activity == null || dialog == null || activity.isFinishing() || activity.isDestroyed()) {
            DraleRiaLog.warn(TAG, "showDialog activity is finishing");
            return;
        }
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        dialog.show();
    }
}
