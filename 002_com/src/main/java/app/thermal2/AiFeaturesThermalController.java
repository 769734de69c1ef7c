/*
 * Stops up to three AI features while thermal control is active and reports them in one
 * notification. start registers the card listener at once and the thermal listener 10 s later on
 * the background handler. Card and connection callbacks keep activeStates, which records for each
 * feature package whether it is running. onControl sets controlling and schedules a debounced
 * check. That check stops each active feature not yet in notifiedStates, marks it inactive and
 * notified, and posts a single notification naming those features. onRecover only clears the flag,
 * so a feature is acted on at most once until release clears both maps.
 */
package app.thermal2;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.hicar.launcher.util.ThirdAppConnectorStore;
import com.huawei.draleria.common.app.thermalcontrol.ThermalControlListener;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.launcher.card.listener.DrasaFenListener;
import com.huawei.draleria.systemui.notification.CarNotificationManager;

import app.thermal.ThermalManager;

import app.thread.TaskExecutor;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import proxy.DeviceAiProxy;
import com.huawei.hicar.common.CommonUtil;

/**
 * AI功能热控
 *
 */
public class AiFeaturesThermalController implements ThermalControlListener, DrasaFenListener {
    private static final String TAG = "AiFeaturesThermalController ";

    /**
     * Together with the next two constants, the feature packages this controller acts on. Every
     * callback ignores any other package.
     */
    private static final String PKG_DEVICE_AI = "com.huawei.draleria.deviceai";

    private static final String PKG_DROWSINESS_DETECTION = "com.huawei.drowsinessdetection";

    private static final String PKG_DRALERIA_GESTURE = "com.huawei.hicargesture";

    /**
     * Package name that the notification is sent under, and under which the connector removed in
     * release is stored.
     */
    private static final String PKG_AI_FEATURES_THERMAL_CONTROL = "com.huawei.draleria.aifeatures.thermalcontrol";

    private static final int NOTIFY_ID_AI_FEATURES_THERMAL = 30000;

    private static final Set<String> AI_PACKAGES = Stream.of(PKG_DEVICE_AI, PKG_DROWSINESS_DETECTION, PKG_DRALERIA_GESTURE)
            .collect(Collectors.toCollection(HashSet::new));

    /**
     * Maps each feature package to the string resource for its display name. The keys equal the
     * three package constants, so every AI_PACKAGES entry has a name.
     */
    private static final Map<String, Integer> TITLE_RES_IDS = new HashMap<>(3);

    static {
        TITLE_RES_IDS.put("com.huawei.draleria.deviceai", R.string.ai_features_thermal_controller_string_5);
        TITLE_RES_IDS.put("com.huawei.drowsinessdetection", R.string.ai_features_thermal_controller_string_4);
        TITLE_RES_IDS.put("com.huawei.hicargesture", R.string.ai_features_thermal_controller_string_6);
    }

    /**
     * activeStates is true while a feature is known to be running. notifiedStates is true once the
     * feature has been stopped and reported, which keeps it from being stopped and reported again
     * until release.
     */
    private ConcurrentHashMap<String, Boolean> activeStates = new ConcurrentHashMap<>(3);
    private ConcurrentHashMap<String, Boolean> notifiedStates = new ConcurrentHashMap<>(3);
    /**
     * Kept in fields so the same Runnable instance can be removed from the handler queue, because
     * removeCallbacks matches by identity.
     */
    private Runnable checkTask;
    private Runnable registerTask;
    /**
     * Set between onControl and onRecover. It is volatile so the write is visible to callbacks
     * running on other threads.
     */
    private volatile boolean controlling = false;

    /**
     * constructor
     */
    public AiFeaturesThermalController() {
        checkTask = this::notifyOverheatedApps;
        registerTask = this::registerThermalListener;
    }

    /**
     * Marks the feature inactive, so a pending check skips it.
     */
    @Override
    public void appDisconnect(String packageName, int[] cardIds) {
        if (!AI_PACKAGES.contains(packageName)) {
            return;
        }
        activeStates.put(packageName, false);
    }

    @Override
    public void appUninstall(String packageName) {
        if (!AI_PACKAGES.contains(packageName)) {
            return;
        }
        activeStates.put(packageName, false);
    }

    /**
     *  释放资源
     */
    public void release() {
        // Cancels a pending delayed registration, unregisters from both listener sources, and
        // clears both maps. After a new start, every feature can be stopped and reported again.
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(registerTask);
        ThermalManager.getInstance().removeControlListener(this);
        CardDataCenter.getInstance().removeCardListener(this);
        ThirdAppConnectorStore.removeConnector(PKG_AI_FEATURES_THERMAL_CONTROL);
        activeStates.clear();
        notifiedStates.clear();
    }

    /**
     *  初始化
     */
    public void start() {
        // Card tracking begins immediately, while the thermal listener is only registered after a
        // 10000 ms delay.
        TaskExecutor.getInstance().getBackgroundHandler().postDelayed(registerTask, 10000);
        CardDataCenter.getInstance().addCardListener(this);
    }

    @Override
    public String getTag() {
        return "aiFeatures";
    }

    /**
     * Features that are already active are stopped in the check scheduled here, not in this call.
     */
    @Override
    public void onControl() {
        controlling = true;
        scheduleCheck();
    }

    @Override
    public boolean isNeedRecover() {
        return true;
    }

    /**
     * Features already stopped are not restarted, and they stay marked in notifiedStates.
     */
    @Override
    public void onRecover() {
        controlling = false;
    }

    /**
     * Ignores deviceId -1 and a null client. A card created while control is on triggers a new
     * check, so a feature started during overheating is stopped as well.
     */
    @Override
    public void onCreateCard(int deviceId, String packageName, AbstractDrasaFenDataClient client) {
        if (deviceId == -1 || !AI_PACKAGES.contains(packageName) || client == null) {
            return;
        }
        activeStates.put(packageName, true);
        if (controlling) {
            scheduleCheck();
        }
    }

    @Override
    public void onRemoveCard(int deviceId, String packageName) {
        if (deviceId == -1 || !AI_PACKAGES.contains(packageName)) {
            return;
        }
        activeStates.put(packageName, false);
    }

    /**
     * Only updates from the device AI package count, and its state is read from the proxy, where
     * status 1 means on. A check is scheduled only when control is on and the feature is on.
     */
    @Override
    public void onUpdateCard(int deviceId, AbstractDrasaFenDataClient client) {
        if (deviceId == -1 || client == null || !TextUtils.equals(PKG_DEVICE_AI, client.getPackageName())) {
            return;
        }
        int deviceAiStatus = DeviceAiProxy.getInstance().getDeviceAiStatus();
        boolean isDeviceOn = deviceAiStatus == 1;
        activeStates.put(PKG_DEVICE_AI, isDeviceOn);
        if (!controlling || !isDeviceOn) {
            return;
        }
        scheduleCheck();
    }

    /**
     * Removing before posting debounces the check: several calls within one second lead to a
     * single run, one second after the last call.
     */
    private void scheduleCheck() {
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(checkTask);
        TaskExecutor.getInstance().getBackgroundHandler().postDelayed(checkTask, 1000);
    }

    /**
     * Example: with activeStates {deviceai=true, gesture=true, drowsiness=false} and
     * notifiedStates empty, device AI and gesture are stopped, both are set inactive and notified,
     * and one notification names two apps. The maps are updated only after the loop, and nothing
     * is posted when no feature qualifies.
     */
    private void notifyOverheatedApps() {
        List<String> overheatedApps = new ArrayList<>(3);
        for (Map.Entry<String, Boolean> entry : activeStates.entrySet()) {
            boolean isOn = entry.getValue();
            String pkgName = entry.getKey();
            if (!isOn || notifiedStates.getOrDefault(pkgName, false)) {
                continue;
            }
            applyThermalAction(pkgName);
            overheatedApps.add(pkgName);
        }

        if (overheatedApps.isEmpty()) {
            return;
        }
        for (String pkgName : overheatedApps) {
            activeStates.put(pkgName, false);
            notifiedStates.put(pkgName, true);
        }
        showNotification(overheatedApps);
    }

    /**
     * Device AI is stopped through its proxy. The other two features have all their cards removed
     * and their process killed.
     */
    private void applyThermalAction(String pkgName) {
        switch (pkgName) {
            case PKG_DEVICE_AI:
                DeviceAiProxy.getInstance().stopDeviceAi();
                break;
            case PKG_DROWSINESS_DETECTION:
            case PKG_DRALERIA_GESTURE:
                dismissCard(pkgName);
                break;
            default:
                break;
        }
    }

    private void dismissCard(String pkgName) {
        CardDataCenter.getInstance().removeAllCardsOfPkg(pkgName);
        CommonUtil.killApp(pkgName);
    }

    private void showNotification(List<String> packages) {
        DraleRiaLog.info(TAG, "showNotification: " + packages);
        Bundle bundle = new Bundle();
        bundle.putInt("large_icon_res", R.drawable.ai_features_thermal_controller_large_icon_res);
        bundle.putString("packageName", PKG_AI_FEATURES_THERMAL_CONTROL);
        bundle.putString("channelId", "AiFeatures_Thermal_Control");
        bundle.putInt("id", NOTIFY_ID_AI_FEATURES_THERMAL);
        bundle.putInt("type", 5);
        bundle.putBoolean("only_title", true);

        bundle.putString("title", buildNotificationTitle(packages));
        CarNotificationManager.getInstance().sendNotification(bundle);
    }

    /**
     * Picks the format string with as many placeholders as there are names. activeStates keys only
     * come from AI_PACKAGES, so the caller passes one to three packages and the empty default is
     * not reached from notifyOverheatedApps.
     */
    private String buildNotificationTitle(List<String> packages) {
        List<String> appNames = packages.stream().map(pkg -> getAppName(pkg)).collect(Collectors.toList());
        switch (appNames.size()) {
            case 1:
                return CarApplication.getAppContext()
                        .getString(R.string.ai_features_thermal_controller_string, appNames.get(0));
            case 2:
                return CarApplication.getAppContext()
                        .getString(R.string.ai_features_thermal_controller_string_2, appNames.get(0), appNames.get(1));
            case 3:
                return CarApplication.getAppContext()
                        .getString(R.string.ai_features_thermal_controller_string_3, appNames.get(0),
                        appNames.get(1), appNames.get(2));
            default:
                return "";
        }
    }

    /**
     * Resolves a display name through TITLE_RES_IDS, so the package must be one of its three keys.
     */
    private static String getAppName(String packageName) {
        return CarApplication.getAppContext().getString(TITLE_RES_IDS.get(packageName));
    }

    /**
     * Runs from registerTask, which start posts with a delay.
     */
    private void registerThermalListener() {
        ThermalManager.getInstance().addControlListener(this);
    }
}
