package app.router;

import android.content.Context;
import android.content.Intent;
import android.media.session.MediaController;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.draleria.common.app.tip.TipActivity;
import com.huawei.draleria.common.auth.ThirdAppAuthMgr;
import com.huawei.draleria.externalapps.media.controller.MediaClientControllerMgr;

import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 外部媒体应用工具：媒体应用判断、媒体变化广播、权限与错误提示
 */
public class ExternalUtils {
    private static final String TAG = "ExternalUtils ";

    private static final String MEDIA_CONTROLLER_CHANGE = "com.huawei.draleria.media.controller.change";

    private static final String MEDIA_CARD_CHANGE = "com.huawei.draleria.media.card.change";

    private static final String KEY_CHANGE_PACKAGE_NAME = "changePackageName";

    private static final String KEY_PACKAGE_NAME = "packageName";

    private static final Set<String> REMOTE_VOICE_PACKAGES = ConcurrentHashMap.newKeySet();

    private ExternalUtils() {
    }

    /**
     * 是否为配置的手机媒体应用
     *
     * @param packageName 包名
     * @return true 是
     */
    public static boolean isSupportedMediaPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        String[] packages = CarApplication.getAppContext().getResources().getStringArray(R.array.media_package);
        return Arrays.asList(packages).contains(packageName);
    }

    /**
     * 是否为有媒体卡片权限的应用
     *
     * @param packageName 包名
     * @return true 是
     */
    public static boolean isMediaCardPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        return ThirdAppAuthMgr.getInstance().isPermittedLenient(packageName, null,
                ThirdPermissionEnum.MEDIA_CARD_PERMISSION);
    }

    /**
     * 记录远程设备下发的语音应用包名
     *
     * @param packageName 包名
     */
    public static void addRemoteVoicePackage(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            REMOTE_VOICE_PACKAGES.add(packageName);
        }
    }

    /**
     * 获取已记录的语音应用包名
     *
     * @return 包名列表
     */
    public static List<String> getVoiceAppPackages() {
        return new ArrayList<>(REMOTE_VOICE_PACKAGES);
    }

    /**
     * 释放所有媒体控制器与记录的语音应用
     */
    public static void releaseMediaControllers() {
        DraleRiaLog.info(TAG, "releaseMediaControllers");
        MediaClientControllerMgr.getInstance().release();
        REMOTE_VOICE_PACKAGES.clear();
    }

    /**
     * 通知媒体卡片切换到指定应用
     *
     * @param packageName 包名
     */
    public static void sendMediaCardChangeBroadcast(String packageName) {
        Intent intent = new Intent(MEDIA_CARD_CHANGE);
        intent.putExtra(KEY_PACKAGE_NAME, packageName);
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).sendBroadcast(intent);
    }

    /**
     * 通知活动媒体会话变化
     *
     * @param controllers 变化的媒体控制器
     */
    public static void sendActiveSessionsBroadcast(List<MediaController> controllers) {
        ArrayList<String> packages = new ArrayList<>();
        if (controllers != null) {
            for (MediaController controller : controllers) {
                if (controller != null) {
                    packages.add(controller.getPackageName());
                }
            }
        }
        Intent intent = new Intent(MEDIA_CONTROLLER_CHANGE);
        intent.putStringArrayListExtra(KEY_CHANGE_PACKAGE_NAME, packages);
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).sendBroadcast(intent);
    }

    /**
     * 应用需先在手机上同意权限：在手机上打开应用，并在车机上提示
     *
     * @param intent 手机上打开应用的intent，为空时使用应用的启动intent
     * @param context 显示提示的上下文
     * @param packageName 包名
     * @param dockState 提示时的dock状态
     */
    public static void startPermissionActivity(Intent intent, Context context, String packageName,
            DockState dockState) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(TAG, "startPermissionActivity invalid param");
            return;
        }
        Intent phoneIntent = intent != null ? intent
                : CarApplication.getAppContext().getPackageManager().getLaunchIntentForPackage(packageName);
        if (phoneIntent != null) {
            phoneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentUtils2.startActivitySafely(CarApplication.getAppContext(), phoneIntent);
        }
        startTip(context, dockState, packageName, "media_permission_tip_id", R.string.permission_title);
    }

    /**
     * 远程请求的应用需先在手机上同意权限
     *
     * @param context 显示提示的上下文
     * @param packageName 包名
     */
    public static void startPermissionFromRemote(Context context, String packageName) {
        startPermissionActivity(null, context, packageName, DockState.DEFAULT);
    }

    /**
     * 媒体应用出错提示
     *
     * @param context 显示提示的上下文
     * @param dockState 提示时的dock状态
     * @param packageName 包名
     */
    public static void startTipActivity(Context context, DockState dockState, String packageName) {
        if (context == null) {
            DraleRiaLog.warn(TAG, "startTipActivity context is null");
            return;
        }
        startTip(context, dockState, packageName, "media_error_tip_id", R.string.media_error_context);
    }

    private static void startTip(Context context, DockState dockState, String packageName, String tipId,
            int contentTextId) {
        Intent tipIntent = new Intent(context, TipActivity.class);
        tipIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        tipIntent.putExtra("tipId", tipId);
        tipIntent.putExtra("contentTextId", contentTextId);
        tipIntent.putExtra("packageName", packageName);
        tipIntent.putExtra("buttonTextId", R.string.cs_i_know);
        tipIntent.putExtra("appType", (dockState == null ? DockState.DEFAULT : dockState).getDockStateValue());
        ComponentUtils2.startActivitySafely(context, tipIntent);
    }
}
