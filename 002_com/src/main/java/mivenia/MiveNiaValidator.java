/*
 * Checks a connected car's hardware report against the anti-fake configuration and restricts the
 * app when the car fails. onHardwareInfoReceived turns the hardware JSON into a car hash, reports
 * it, then asks MiveNiaVerifyManager about the model id and hash. A match goes to onVerifyFailed,
 * which records useType and shows the test-use or the not-allowed window. Showing either window
 * registers this object for phone and dock events, so the window hides during calls and returns on
 * hangup. startAntiFaking and stopAntiFaking separately switch the navigation bar style, voice
 * capability and the broadcast state.
 */
package mivenia;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import mivenia.MiveNiaVerifyManager.MiveNiaInfo.MiveNiaEntry;

import draleria.config.DraleRiaUserConfig;

import app.vallavia.PhoneStateController;
import app.display6.CarDisplayUtils;
import app.hash.HashCalculator;
import app.status.ThirdPartyAppStatusManager;
import app.thread.TaskExecutor;
import app.util3.GsonWrapperUtils;
import app.util3.DraleRiaLog;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.base.listener.MiveniaState;
import com.huawei.draleria.base.listener.OnPhoneStateChangedListener;
import com.huawei.draleria.base.systemui.dock.DockCallback;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.systemui.dock.CarNavigationBarView;
import com.huawei.draleria.systemui.dock.DockStateManager;

import java.util.Locale;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

import proxy.VoiceCapabilityProxy;

/**
 * Process-wide singleton that is itself the phone-state listener and the dock callback added by
 * registerListeners.
 */
public class MiveNiaValidator implements OnPhoneStateChangedListener, DockCallback {
    /**
     * Created lazily by getInstance and dropped by destroy; both methods synchronize on the class.
     */
    private static MiveNiaValidator instance;

    /**
     * Keeps the listeners from being added or removed twice; only registerListeners sets it and
     * only unregisterListeners clears it.
     */
    private boolean listenersRegistered;

    /**
     * Holds an empty string, "Test use only" or "Not allow use"; onHangup reads it to pick the
     * window to restore, and an empty value restores nothing.
     */
    private String useType = "";

    /**
     * True from onCallRing until onHangup; onStateChanged hides the window only while it is set.
     */
    private boolean ringing;

    private MiveNiaValidator() {
    }

    /**
     * Unregisters the listeners and clears useType and ringing before dropping the singleton, so
     * the next getInstance starts with nothing registered.
     */
    public static synchronized void destroy() {
        DraleRiaLog.info("MiveNiaValidator ", "destroy resources");
        if (instance != null) {
            instance.reset();
            instance = null;
        }
    }

    /**
     * An entry of type 0 only reminds: the test-use window is shown and the app stays usable. Any
     * other type also calls DraleRiaUserConfig.setAvailable(false) before the not-allowed window
     * is shown. A whitelist miss yields an entry with the default type 0, so it takes the remind
     * path.
     */
    private void onVerifyFailed(MiveNiaEntry entry) {
        if (entry.getType() == 0) {
            DraleRiaLog.info("MiveNiaValidator ", "do remind");
            useType = "Test use only";
            startTestGui();
        } else {
            DraleRiaLog.info("MiveNiaValidator ", "do suspend");
            DraleRiaUserConfig.setAvailable(false);
            useType = "Not allow use";
            startForbiddenGui();
        }
    }

    /**
     * Returns the version only when cmdId is exactly "1". Any other value, or a missing cmdId,
     * gives an empty string, which getCarHash treats as having no hash.
     */
    private String getVersion(JSONObject currentCarJson) {
        String commandId = currentCarJson.optString("cmdId");
        if (!"1".equals(commandId)) {
            DraleRiaLog.info("MiveNiaValidator ", "command id is not correct.");
            return "";
        }
        return currentCarJson.optString("version");
    }

    /**
     * Builds the hash locally for version 1.0. The twelve info fields are appended in a fixed
     * order with no separators and the result is hashed, so reordering the appends changes every
     * hash. A missing field adds an empty string through optString; a missing info object throws
     * JSONException, which is caught and gives an empty string.
     */
    private String hashCarInfo(JSONObject currentCarJson) {
        try {
            JSONObject infoJson = currentCarJson.getJSONObject("info");
            if (infoJson == null) {
                DraleRiaLog.warn("MiveNiaValidator ", "infoJson is null.");
                return "";
            }
            StringBuffer hashBuffer = new StringBuffer(1);
            String carModel = infoJson.optString("carModel");
            String manufacturer = infoJson.optString("manufacturer");
            String model = infoJson.optString("model");
            String cpu = infoJson.optString("cpu");
            String ram = infoJson.optString("ram");
            String rom = infoJson.optString("rom");
            String screenSize = infoJson.optString("screenSize");
            String screenMetrics = infoJson.optString("screenMetrics");
            String bluetoothChip = infoJson.optString("btChip");
            String wifiChip = infoJson.optString("wifiChip");
            String osVersion = infoJson.optString("osVersion");
            String linuxKernel = infoJson.optString("linuxKernel");
            hashBuffer.append(carModel).append(manufacturer).append(model).append(cpu).append(ram)
                    .append(rom).append(screenSize).append(screenMetrics).append(bluetoothChip)
                    .append(wifiChip).append(osVersion).append(linuxKernel);
            return HashCalculator.getInstance().hashText(hashBuffer.toString());
        } catch (JSONException e) {
            DraleRiaLog.error("MiveNiaValidator ", "json A parse exception");
            return "";
        }
    }

    /**
     * The version decides where the hash comes from: 1.0 hashes the info fields here, while 2.0,
     * 3.0 and 4.0 take the "hash" string as sent. Example:
     * {"cmdId":"1","version":"3.0","hash":"h1"} gives "h1"; version "5.0" or cmdId "2" gives an
     * empty string.
     */
    private String getCarHash(JSONObject currentCarJson) {
        String version = getVersion(currentCarJson);
        if (TextUtils.isEmpty(version)) {
            DraleRiaLog.warn("MiveNiaValidator ", "version empty.");
            return "";
        }
        DraleRiaLog.info("MiveNiaValidator ", "version is:" + version);
        switch (version) {
            case "1.0":
                return hashCarInfo(currentCarJson);
            case "4.0":
            case "2.0":
            case "3.0":
                return currentCarJson.optString("hash");
            default:
                DraleRiaLog.warn("MiveNiaValidator ", "version invalid.");
        }
        return "";
    }

    public static synchronized MiveNiaValidator getInstance() {
        if (instance == null) {
            DraleRiaLog.info("MiveNiaValidator ", "init");
            instance = new MiveNiaValidator();
        }
        return instance;
    }

    /**
     * Idempotent, so both window starts can call it every time, including the restarts made from
     * onHangup.
     */
    private void registerListeners() {
        if (!listenersRegistered) {
            PhoneStateController.getInstance().addPhoneStateListener(this);
            DockStateManager.getInstance().registerDockCallback(this);
            listenersRegistered = true;
        }
    }

    /**
     * Sends the version, the car hash and the device and hardware details as one JSON string under
     * event id 180. Locale.ENGLISH keeps the %f density printed with a dot. deviceInfo2 must not
     * be null; the only caller passes it unwrapped from a present Optional.
     */
    private void reportVerifyInfo(String version, DeviceInfo deviceInfo, String carHash,
                                  DeviceInfo2 deviceInfo2) {
        if (deviceInfo == null) {
            DraleRiaLog.warn("MiveNiaValidator ", "deviceInfo is null");
            return;
        }
        BdReporter.reportHa(180, String.format(Locale.ENGLISH,
                "{\"version\":\"%s\",\"modelId\":\"%s\",\"hash\":\"%s\",\"brandName\":\"%s\","
                        + "\"deviceType\":\"%s\",\"screenWidth\":%d,\"screenHeight\":%d"
                        + ",\"density\":%f,\"btChip\":\"%s\""
                        + ",\"carModel\":\"%s\",\"centralControlModel\":\"%s\""
                        + ",\"cpu\":\"%s\",\"linuxKernel\":\"%s\",\"manufacturer\":\"%s\""
                        + ",\"osVersion\":\"%s\",\"ram\":\"%s\",\"rom\":\"%s\""
                        + ",\"screenMetrics\":\"%s\",\"screenSize\":\"%s\",\"wifiChip\":\"%s\"}",
                version, deviceInfo.getDetail("CAR_MODE_ID"), carHash,
                deviceInfo.getDetail("CAR_BRAND"),
                deviceInfo.getDetail("DEVICE_TYPE"),
                deviceInfo.getDeviceType(), deviceInfo.getCapability(),
                deviceInfo.getScreenScale(), deviceInfo2.getBtChip(), deviceInfo2.getCarModel(),
                deviceInfo2.getCentralControlModel(), deviceInfo2.getCpu(),
                deviceInfo2.getLinuxKernel(), deviceInfo2.getManufacturer(),
                deviceInfo2.getOsVersion(), deviceInfo2.getRam(), deviceInfo2.getRom(),
                deviceInfo2.getScreenMetrics(), deviceInfo2.getScreenSize(),
                deviceInfo2.getWifiChip()));
    }

    /**
     * Clears only the listener registration and the two fields; the navigation bar, the voice
     * state and the floating window stay as they are.
     */
    private void reset() {
        unregisterListeners();
        useType = "";
        ringing = false;
    }

    /**
     * True gives an opaque black bar that ignores clicks; false restores 0.9 alpha, the status bar
     * colour and clicks. Returns silently when the root view, the bar view or the car display
     * context is missing. It changes views, which is why callers post it to the main handler.
     */
    private void updateNavBarStyle(boolean isNightMode) {
        if (!CarApplication.getNavigationBarRootView().isPresent()) {
            return;
        }
        View navBarView = CarApplication.getNavigationBarRootView().get()
                .findViewById(R.id.sta_navigation_bar_view);
        if (!(navBarView instanceof CarNavigationBarView)) {
            DraleRiaLog.info("MiveNiaValidator ", "not found navi bar.");
            return;
        }
        CarNavigationBarView carNavigationBarView = (CarNavigationBarView) navBarView;
        Optional<Context> context = CarDisplayUtils.getCarDisplayContext();
        if (!context.isPresent()) {
            DraleRiaLog.warn("MiveNiaValidator ", "car context is null");
            return;
        }
        if (isNightMode) {
            carNavigationBarView.setAlpha(1.0f);
            carNavigationBarView.setBackgroundColor(context.get().getColor(R.color.black));
            carNavigationBarView.disableClicks();
        } else {
            carNavigationBarView.setAlpha(0.9f);
            carNavigationBarView.setBackgroundColor(context.get().getColor(
                    R.color.statusbar_background));
            carNavigationBarView.enableClicks();
        }
    }

    /**
     * Registers the listeners first so that calls and dock changes can hide and restore the
     * window. Then it returns the dock to car home, hides every third-party app and shows the
     * window with the test-use text.
     */
    private void startTestGui() {
        registerListeners();
        DockStateManager.getInstance().postDockState(DockState.CAR_HOME);
        ThirdPartyAppStatusManager.getInstance().hideAllApps();
        BetaVersionFloatWindowManager.getInstance().show("Test use only", false);
        DraleRiaLog.info("MiveNiaValidator ", "start test version GUI.");
    }

    /**
     * Same steps as startTestGui but with the not-allowed text. The first call always follows
     * onVerifyFailed, which has already marked the app unavailable.
     */
    private void startForbiddenGui() {
        registerListeners();
        DockStateManager.getInstance().postDockState(DockState.CAR_HOME);
        ThirdPartyAppStatusManager.getInstance().hideAllApps();
        BetaVersionFloatWindowManager.getInstance().show("Not allow use", false);
        DraleRiaLog.info("MiveNiaValidator ", "start forbidden use GUI.");
    }

    /**
     * The model id blacklist is checked first, and a hit there skips the hash check. The manager
     * is released right after its last lookup on every path, so the next verification builds a
     * fresh instance that reads the config again. Passing both checks changes nothing.
     */
    private void verifyCarInfo(String carModelId, String carHash) {
        MiveNiaVerifyManager verifyManager = MiveNiaVerifyManager.getInstance();
        MiveNiaEntry modelIdBlacklistEntry = verifyManager.findModelIdBlacklistEntry(carModelId);
        if (modelIdBlacklistEntry != null) {
            DraleRiaLog.warn("MiveNiaValidator ", "Model id verify no pass!");
            onVerifyFailed(modelIdBlacklistEntry);
            MiveNiaVerifyManager.release();
            return;
        }
        MiveNiaEntry carHashBlacklistEntry = verifyManager.findCarHashBlacklistEntry(carHash);
        MiveNiaVerifyManager.release();
        if (carHashBlacklistEntry != null) {
            DraleRiaLog.warn("MiveNiaValidator ", "Car hash verify no pass!");
            onVerifyFailed(carHashBlacklistEntry);
            return;
        }
        DraleRiaLog.info("MiveNiaValidator ", "All verify pass.");
    }

    /**
     * Posts the opaque, click-blocking bar style to the main thread, turns voice off and notifies
     * MiveniaState.ANTIFAKING.
     */
    public void startAntiFaking() {
        postShowNavBar();
        VoiceCapabilityProxy.getInstance().disableVoice();
        MiveniaStateManager.getInstance().notifyStateChanged(MiveniaState.ANTIFAKING);
    }

    /**
     * Undoes startAntiFaking: only the bar style change is posted, while the voice and state
     * changes run on the calling thread.
     */
    public void stopAntiFaking() {
        postHideNavBar();
        VoiceCapabilityProxy.getInstance().enableVoice();
        MiveniaStateManager.getInstance().notifyStateChanged(MiveniaState.NORMAL);
    }

    @Override
    public void onCallRing() {
        ringing = true;
    }

    @Override
    public void onCallDialing() {
        // Hides the window for an outgoing call; onHangup shows it again.
        if (BetaVersionFloatWindowManager.getInstance().isShowing()) {
            DraleRiaLog.info("MiveNiaValidator ", "phone call dialing.");
            BetaVersionFloatWindowManager.getInstance().hide();
        }
    }

    @Override
    public void onHangup() {
        // Shows the window again according to the last failed verification. If no failure was
        // recorded, useType is empty and only a warning is logged.
        ringing = false;
        switch (useType) {
            case "Test use only":
                startTestGui();
                break;
            case "Not allow use":
                startForbiddenGui();
                break;
            default:
                DraleRiaLog.warn("MiveNiaValidator ", "invalid use type.");
        }
    }

    @Override
    public void onStateChanged(DockState state) {
        // An incoming call hides the window only once the dock switches to the phone page, and
        // only while ringing is still set.
        if (state == DockState.CAR_PHONE
                && BetaVersionFloatWindowManager.getInstance().isShowing() && ringing) {
            DraleRiaLog.info("MiveNiaValidator ", "dock state is phone.");
            BetaVersionFloatWindowManager.getInstance().hide();
        }
    }

    @Override
    public void onCallHook() {
    }

    /**
     * Removes the phone and dock listeners but keeps useType, unlike destroy.
     */
    public void unregisterListeners() {
        if (listenersRegistered) {
            PhoneStateController.getInstance().removePhoneStateListener(this);
            DockStateManager.unregisterDockCallback(this);
            listenersRegistered = false;
        }
    }

    /**
     * Entry point for the car's hardware JSON. Verification stops early on empty input, when no
     * device is connected, when the car hash is empty, or when Gson cannot map the text to
     * DeviceInfo2. The model id comes from the connected device, not from the JSON, and the report
     * is sent before the lists are checked.
     */
    public void onHardwareInfoReceived(String hardwareInfo) {
        if (TextUtils.isEmpty(hardwareInfo)) {
            DraleRiaLog.warn("MiveNiaValidator ", "hardware is empty");
            return;
        }
        DraleRiaLog.info("MiveNiaValidator ", "receive hardware info successs.");
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        if (deviceInfo == null) {
            DraleRiaLog.warn("MiveNiaValidator ", "no connected device.");
            return;
        }
        String carModelId = deviceInfo.getDetail("CAR_MODE_ID");
        try {
            // A malformed string throws JSONException here, which the catch at the end handles.
            JSONObject currentCarJson = new JSONObject(hardwareInfo);
            String carHash = getCarHash(currentCarJson);
            if (TextUtils.isEmpty(carHash)) {
                DraleRiaLog.warn("MiveNiaValidator ", "carHash is null.");
                return;
            }
            DraleRiaLog.info("MiveNiaValidator ", "parse car id and hash info from hardware success.");
            // The same text is read a second time with Gson; if that fails, the method returns
            // without reporting or verifying.
            Optional<DeviceInfo2> optionalDeviceInfo2 = GsonWrapperUtils.fromJsonString(hardwareInfo,
                    DeviceInfo2.class);
            if (!optionalDeviceInfo2.isPresent()) {
                return;
            }
            DeviceInfo2 deviceInfo2 = optionalDeviceInfo2.get();
            String version = getVersion(currentCarJson);
            reportVerifyInfo(version, deviceInfo, carHash, deviceInfo2);
            verifyCarInfo(carModelId, carHash);
        } catch (JSONException e) {
            DraleRiaLog.error("MiveNiaValidator ", "currentCarJson JSONException");
        }
    }

    /**
     * Posted because the caller may be off the main thread, while updateNavBarStyle changes views.
     */
    private void postShowNavBar() {
        TaskExecutor.getInstance().getMainHandler().post(() -> showNavBar());
    }

    private void showNavBar() {
        updateNavBarStyle(true);
    }

    private void hideNavBar() {
        updateNavBarStyle(false);
    }

    public void postHideNavBar() {
        TaskExecutor.getInstance().getMainHandler().post(() -> hideNavBar());
    }

    @Override
    public void onBackgroundChanged(DockState state) {
    }

    @Override
    public void notifyAppListChanged() {
    }

    @Override
    public void notifyMusicAppInstall(boolean success, boolean isNative) {
    }

    @Override
    public void notifyMapAppInstall(boolean success, boolean isNative) {
    }

    /**
     * Stays empty until a verification fails; reset clears it again.
     */
    public String getUseType() {
        return useType;
    }
}
