package app.status;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.common.dialog.TipsDialogActivity;

import app.display6.CarDisplayUtils;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import java.util.Optional;

/**
 * 应用在手机与车机之间切换：在手机上弹出确认框，用户确认后在车机上重新打开应用
 */
public class ScreenSwitchManager {
    private static final String TAG = "ScreenSwitchManager ";

    private static ScreenSwitchManager instance;

    private Activity activity;

    private ScreenSwitchManager() {
    }

    /**
     * 获取实例
     *
     * @return ScreenSwitchManager实例
     */
    public static synchronized ScreenSwitchManager getInstance() {
        if (instance == null) {
            instance = new ScreenSwitchManager();
        }
        return instance;
    }

    /**
     * 释放：关闭仍在显示的确认框
     */
    public static synchronized void release() {
        if (instance != null && instance.activity != null) {
            instance.activity.finish();
        }
        instance = null;
    }

    /**
     * 设置确认框所在的Activity，确认框销毁时置空
     *
     * @param activity Activity
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * 在手机上弹出切换确认框
     *
     * @param packageName 应用包名
     */
    public void changeScreen(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(TAG, "changeScreen packageName is empty");
            return;
        }
        Context context = CarApplication.getAppContext();
        Intent intent = new Intent(context, TipsDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("intent_key_dialog_name", "AppChangeScreenDialogFragment");
        intent.putExtra("appChangeScreenPackage_intent_key", packageName);
        ComponentUtils2.startActivitySafely(context, intent);
    }

    /**
     * 用户确认在车机上打开应用
     *
     * @param packageName 应用包名
     */
    public void setPackageName(String packageName) {
        relaunchApp(packageName);
    }

    /**
     * 在车机上重新打开应用
     *
     * @param packageName 应用包名
     */
    public void relaunchApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        Optional<Context> carContext = CarDisplayUtils.getCarDisplayContext();
        Intent launchIntent = CarApplication.getAppContext().getPackageManager()
                .getLaunchIntentForPackage(packageName);
        if (!carContext.isPresent() || launchIntent == null) {
            DraleRiaLog.warn(TAG, "relaunchApp no car display or no launch intent");
            return;
        }
        DraleRiaLog.info(TAG, "relaunchApp " + packageName);
        CarDisplayUtils.startActivitySafely(carContext.get(), launchIntent);
    }
}
