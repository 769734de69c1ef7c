/*
 * Loads a device-AI plugin through the plugin framework as a lazily created singleton and serves
 * as that plugin's callback for voice state, intents, data requests and theme changes.
 * initAndStart runs initializeEngine, which checks consent and plugin updates, loads the plugin,
 * builds a reflective table of request handlers and initializes the plugin with the car display
 * and car-mode context. It then runs start, which marks the engine running and watches phone
 * state. While the plugin runs, requestDraleriaInfos routes requests by name to annotated
 * DraleriaInfoProvider methods and dispatchIntent routes beans to IntentProcessorFactory.
 * stopAndDestroy undoes all of this. The plugin reference, the init and running flags and the
 * request table are shared by every path.
 */
package com.huawei.draleria.deviceai;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.draleria.base.AppContext;
import com.huawei.hicar.deviceai.ExternalFeatureProxy;
import com.huawei.draleria.base.constant.ProductFlavor;
import com.huawei.draleria.base.listener.OnPhoneStateChangedListener;
import com.huawei.draleria.base.listener.OnVoiceStateListener;
import com.huawei.draleria.base.listener.ThemeCallBack;
import com.huawei.draleria.deviceai.annotation.IDraleriaInfoProvider;
import com.huawei.draleria.deviceai.card.DeviceAiCardConnector;
import com.huawei.draleria.deviceai.card.DeviceAiCardMgr;
import com.huawei.draleria.deviceai.intent.IntentProcessorFactory;
import com.huawei.draleria.deviceai.plugin.DeviceAiPluginManager;
import com.huawei.draleria.deviceai.state.DeviceAiStateManager;
import com.huawei.draleria.deviceai.tts.DraleriaTtsProxy;
import com.huawei.draleria.pluginsdk.Bean;
import com.huawei.draleria.pluginsdk.DraleRiaPlugin;
import com.huawei.draleria.pluginsdk.NotificationInfo;
import com.huawei.draleria.pluginsdk.RequestInfo;
import com.huawei.draleria.pluginsdk.RequestResult;
import com.huawei.pluginmanager.IPlugin;
import com.huawei.pluginmanager.PluginLoader;
import com.huawei.pluginmanager.PluginManager;

import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;
import com.huawei.hicar.launcher.util.ThirdAppConnectorStore;

// 此类暴露给插件侧，注意防腐
public class DeviceAiEngine implements DraleRiaPlugin.IEngineCallback, OnVoiceStateListener, ThemeCallBack {
    private static final String TAG = "DeviceAiEngine";

    /**
     * Package whose installed versionName isSupportAiEngineOnDevice reads and compares against
     * CONTENT_SENSOR_VERSION.
     */
    private static final String HW_CONTENT_SENSOR = "com.huawei.contentsensor";

    /**
     * Minimum value for the content sensor versionName after its dots are removed. For example,
     * "1.2.3" becomes 123, which is below this, so the device is rejected.
     */
    private static final int CONTENT_SENSOR_VERSION = 1111201;

    /**
     * These four substrings are matched against CHIP_TYPE with contains(), not equals(), so any
     * platform name that includes one of them passes isAbove990ChipType.
     */
    private static final String HISI_KIRIN_9000 = "9000";
    private static final String HISI_KIRIN_990 = "990";
    private static final String HISI_KIRIN_BALTIMORE = "baltimore";
    private static final String HISI_KIRIN_PHOENIX = "phoenix";

    /**
     * Read once when the class loads. A missing property yields "unknown", which contains none of
     * the chip substrings, so the chip check fails.
     */
    private static final String CHIP_TYPE = SystemPropertiesEx.get("ro.board.platform", "unknown");

    /**
     * Chosen once from the product flavor. The same name is used to load the plugin, log its info
     * and release it, so those three calls always refer to the same plugin.
     */
    public static final String PLUGIN_NAME = "superHwMarketPlugin".equals(
                    ProductFlavor.BETA.getValue()) ? "deviceaibeta" : "deviceai";
    /**
     * Bundle key for the intent tag. notifyThemeChange writes it, and onIntent reads it to decide
     * whether an intent is a simulated click.
     */
    private static final String EXEC_INTENT_TAG = "tag";
    private static final String EXEC_INTENT_THEME_CHANGE = "execThemeChange";
    private static final String EXEC_INTENT_SIMULATE_CLICK = "SimulatedClick";
    private static final String CURRENT_THEME = "currentTheme";
    /**
     * Guards creation of sEngine in getInstance.
     */
    private static final Object LOCK_INSTANCE = new Object();
    /**
     * Assigned only while LOCK_INSTANCE is held, and never reset once it is set.
     */
    private static volatile DeviceAiEngine sEngine;
    /**
     * Set only when the plugin loads as a DraleRiaPlugin. It goes back to null when initEngine
     * fails or recycleEngine runs, so it can be non-null briefly before mIsInited becomes true.
     */
    private DraleRiaPlugin mDeviceAiPlugin;

    /**
     * Becomes true only after initEngine succeeds and the voice, theme and connector callbacks are
     * registered. start, stop, recycleEngine and getDeviceAiCurrentStatus all depend on it.
     */
    private final AtomicBoolean mIsInited = new AtomicBoolean(false);

    /**
     * Set in start(String) before the plugin's own start result is known, and cleared in stop.
     * Only getDeviceAiCurrentStatus reads it.
     */
    private final AtomicBoolean mIsRunning = new AtomicBoolean(false);

    public static final int NLP_CONSTANT_EXECUTE_RESULT_STOP = 7;
    /**
     * Maps a request type name to a DraleriaInfoProvider method. It is filled in initializeEngine
     * and cleared in stopAndDestroy, and while it is empty isValidRequest rejects every request.
     */
    private Map<String, Method> mSupportMethodMap = new HashMap<>();

    /**
     * Hides the status-bar record notification while a call rings or is active, and shows it again
     * on hang-up. The listener is added in start() and removed in stop() and stopAndDestroy().
     */
    private OnPhoneStateChangedListener mPhoneStateCallback = new OnPhoneStateChangedListener() {
        @Override
        public void onCallHook() {
            DraleRiaLog.info(TAG, "phone is calling");
            ExternalFeatureProxy.getInstance().stopShowStatusBarRecordNotify();
        }

        @Override
        public void onCallRing() {
            DraleRiaLog.info(TAG, "phone is ring");
            ExternalFeatureProxy.getInstance().stopShowStatusBarRecordNotify();
        }

        @Override
        public void onHangup() {
            DraleRiaLog.info(TAG, "phone is onHangup");
            ExternalFeatureProxy.getInstance().startShowStatusBarRecordNotify();
        }
    };

    /**
     * Private so that instances come only from getInstance.
     */
    private DeviceAiEngine() {
    }

    /**
     * Assumes isValidRequest has passed, so the method exists and takes zero or one parameter.
     * With one parameter, the request JSON is turned by Gson into that parameter's type. A return
     * value that is not a RequestResult, or any reflective failure, falls through to
     * RequestResult(2, null), the same code used for invalid requests.
     */
    private RequestResult exeRequest(RequestInfo requestInfo) {
        String requestType = requestInfo.getRequestType();
        Method supportMethod = mSupportMethodMap.get(requestType);
        JSONObject requestParams = requestInfo.getRequestParams();
        Object invokeResult;
        Class[] paramType = supportMethod.getParameterTypes();
        try {
            if (paramType.length == 0) {
                // Handlers are invoked on the DraleriaInfoProvider singleton, not on this engine.
                invokeResult = supportMethod.invoke(DraleriaInfoProvider.getInstance());
            } else {
                Class regularParamType = supportMethod.getParameterTypes()[0];
                Object beanParam = GsonUtils.toBean(requestParams.toString(), regularParamType);
                invokeResult = supportMethod.invoke(DraleriaInfoProvider.getInstance(), beanParam);
            }
            if (invokeResult instanceof RequestResult) {
                DraleRiaLog.info(TAG, "finish requestType = " + requestType);
                return (RequestResult) invokeResult;
            }
        } catch (IllegalAccessException e) {
            DraleRiaLog.error(TAG, "IllegalAccessException");
        } catch (InvocationTargetException e) {
            DraleRiaLog.error(TAG, "InvocationTargetException");
        }
        DraleRiaLog.info(TAG, "Execption requestType: " + requestType);
        return new RequestResult(2, null);
    }

    /**
     * Takes the lock on every call, not only the first, and creates the engine on first use.
     */
    public static DeviceAiEngine getInstance() {
        synchronized (LOCK_INSTANCE) {
            if (sEngine == null) {
                sEngine = new DeviceAiEngine();
            }

            return sEngine;
        }
    }

    /**
     * Get the supported methods
     *
     * @return Map<String, Method> return support methods of DraleriaInfoProvider in key-val struct, key is the name
     *         given by its IDraleriaInfoProvider annotation, value is its instance
     */
    private Map<String, Method> getSupportedMethods() {
        // Collectors.toMap throws IllegalStateException when two annotated methods share the same
        // name, so annotation names must be unique.
        return Arrays.stream(DraleriaInfoProvider.class.getDeclaredMethods())
                .filter(method -> method.isAnnotationPresent(IDraleriaInfoProvider.class))
                .collect(Collectors.toMap(method -> method.getAnnotation(IDraleriaInfoProvider.class).name(), method -> method));
    }

    /**
     * Both the car display and a car-mode context built from the current theme mode and dark flag
     * must be present. Otherwise the plugin is not initialized and false is returned. On success,
     * the result is whatever the plugin's init returns.
     */
    private boolean initEngine() {
        Optional<Display> optionalDisplay = ExternalFeatureProxy.getInstance().getCarDisplay();
        if (!optionalDisplay.isPresent()) {
            DraleRiaLog.warn(TAG, "CarDisplay is null!!!");
            return false;
        }
        Optional<Context> optionalCarModeContext = ExternalFeatureProxy.getInstance().getCarModeContext(
                ExternalFeatureProxy.getInstance().getThemeMode(), ExternalFeatureProxy.getInstance().isDark());
        if (!optionalCarModeContext.isPresent()) {
            DraleRiaLog.warn(TAG, "CarModeContext null!!!");
            return false;
        }

        return mDeviceAiPlugin.init(optionalDisplay.get(), optionalCarModeContext.get(), 0);
    }

    /**
     * Substring test against the platform property. For example, "kirin990" matches "990" and
     * returns true, while "unknown" matches nothing and returns false.
     */
    private boolean isAbove990ChipType() {
        if (TextUtils.isEmpty(CHIP_TYPE)) {
            return false;
        }
        if (CHIP_TYPE.contains(HISI_KIRIN_990) || CHIP_TYPE.contains(HISI_KIRIN_9000)) {
            return true;
        }
        if (CHIP_TYPE.contains(HISI_KIRIN_BALTIMORE) || CHIP_TYPE.contains(HISI_KIRIN_PHOENIX)) {
            return true;
        }
        return false;
    }

    /**
     * Checks run in order: a null request, an empty table (engine never initialized or already
     * destroyed), an unknown request type, then a handler with more than one parameter. Only a
     * request that passes all of them reaches exeRequest.
     */
    private boolean isValidRequest(RequestInfo requestInfo) {
        if (requestInfo == null) {
            return false;
        }
        if (mSupportMethodMap.isEmpty()) {
            DraleRiaLog.warn(TAG, "support method is empty, may be has not init, requestType:" + requestInfo.getRequestType());
            return false;
        }
        String requestType = requestInfo.getRequestType();
        if (!mSupportMethodMap.containsKey(requestType)) {
            DraleRiaLog.warn(TAG, "Not support this method requestType:" + requestType);
            return false;
        }
        Method supportMethod = mSupportMethodMap.get(requestType);
        JSONObject requestParams = requestInfo.getRequestParams();

        // method params should less than or equals to 1, because method params only can be bean or null, can't be multiple
        Class[] paramType = supportMethod.getParameterTypes();
        if (paramType.length > 1) {
            DraleRiaLog.warn(TAG, "method params is invalid, method params size:" + paramType.length + ", request params size:" + requestParams.length());
            return false;
        }

        DraleRiaLog.info(TAG, "requestType = " + requestType);
        return true;
    }

    /**
     * Sends the new theme to the plugin as an intent tagged execThemeChange, with the
     * simulated-click flag set to true.
     */
    private void notifyThemeChange(boolean isDark) {
        DraleRiaLog.info(TAG, "notify theme change, current theme:" + isDark);
        Bundle bundle = new Bundle();
        bundle.putString(EXEC_INTENT_TAG, EXEC_INTENT_THEME_CHANGE);
        bundle.putBoolean(CURRENT_THEME, isDark);
        exeIntention(bundle, true);
    }

    /**
     * Does nothing unless the engine is initialized. It reverses initializeEngine: it destroys the
     * plugin, removes the voice and theme callbacks, clears the init flag, releases the plugin by
     * name and drops the reference.
     */
    private void recycleEngine() {
        if (!isInited()) {
            return;
        }

        DraleRiaLog.info(TAG, " recycleEngine");
        mDeviceAiPlugin.destroy();
        ExternalFeatureProxy.getInstance().unRegisterVoiceStateListenerCallback(this);
        ExternalFeatureProxy.getInstance().removeThemeCallBack(this);
        mIsInited.set(false);
        PluginLoader.releasePlugin(PLUGIN_NAME);
        mDeviceAiPlugin = null;
    }

    /**
     * Returns 2 for a bean missing its domain or intent type. OpenApp intents skip conversion.
     * Other beans whose domain plus intent type (for example, "Media" + "Play" gives "MediaPlay")
     * is a key in the converted map are round-tripped through JSON into that Bean subclass, so the
     * processor receives the typed fields.
     */
    @Override
    public int dispatchIntent(Bean bean) {
        if (bean == null || bean.getDomain() == null || bean.getIntentType() == null) {
            DraleRiaLog.warn(TAG, "bean is invalid");
            return 2;
        }

        if (bean.getIntentType().equals("OpenApp")) {
            return IntentProcessorFactory.dispatchOpenAppIntent("OpenApp", bean);
        }
        Map<String, Class<? extends Bean>> convertMap = IntentProcessorFactory.getConvertedMap();
        if (convertMap.containsKey(bean.getDomain() + bean.getIntentType())) {
            bean =  (Bean) GsonUtils.toBean(GsonUtils.toJson(bean),
                    convertMap.get(bean.getDomain() + bean.getIntentType()));
            if (bean == null) {
                DraleRiaLog.warn(TAG, "After convert, bean is invalid");
                return 2;
            }
        }
        return IntentProcessorFactory.dispatchIntent(bean.getDomain(), bean.getIntentType(), bean);
    }

    /**
     * Returns 0 when not initialized, 1 when initialized and running, and 2 when initialized but
     * stopped.
     */
    public int getDeviceAiCurrentStatus() {
        if (!isInited()) {
            return 0;
        }
        if (mIsRunning.get()) {
            return 1;
        }
        return 2;
    }

    /**
     * Same as the two-argument form, with no param2 added to the notification.
     */
    public void handlePostExecuteResult(int result) {
        handlePostExecuteResult(result, null);
    }

    /**
     * Voice state has gone idle, so the plugin is told that intentions are no longer confirmed and
     * that the voice UI is hidden.
     */
    @Override
    public void idle() {
        DraleRiaLog.info(TAG, "idle");
        setIntentionConfirm(false);
        mDeviceAiPlugin.setIsVoiceKitShow(false);
    }

    /**
     * init and start
     */
    synchronized void initAndStart() {
        if (!isInited()) {
            initializeEngine();
        }
        start();
    }

    /**
     * Each early return leaves the engine uninitialized: already initialized, no consent, a plugin
     * update pending (a card is shown in state 3 instead of loading), no application context,
     * framework init failure, or a plugin that is not a DraleRiaPlugin. If initEngine fails, the
     * plugin is released, but the request table keeps its entries until stopAndDestroy clears it.
     */
    void initializeEngine() {
        if (isInited()) {
            DraleRiaLog.info(TAG, "initializeEngine inited");
            return;
        }
        if (!DeviceAiStateManager.getInstance().isAgreeLorveDorOnCar()) {
            DraleRiaLog.warn(TAG, "disagree free wake up");
            return;
        }
        if (DeviceAiPluginManager.getInstance().isNeedNoticeUpdatePlugin()) {
            DraleRiaLog.info(TAG, "need notice update plugin");
            DeviceAiCardMgr.getInstance().createCard();
            DeviceAiCardMgr.getInstance().updateCard(3);
            return;
        }
        Context context = AppContext.getAppContext();
        if (context == null) {
            DraleRiaLog.error(TAG, "context is null");
            return;
        }
        //初始化插件框架
        if (!PluginManager.init(context)) {
            DraleRiaLog.error(TAG, "init fail!!!");
            return;
        }
        DraleRiaLog.info(TAG, "PLUGIN_NAME:" + PLUGIN_NAME);
        IPlugin plugin = PluginLoader.loadPlugin(context, PLUGIN_NAME);
        if (!(plugin instanceof DraleRiaPlugin)) {
            DraleRiaLog.error(TAG, "load deviceai plugin is null!!!");
            return;
        }
        mDeviceAiPlugin = (DraleRiaPlugin) plugin;
        DraleRiaLog.info(TAG, "Plugin info: " + PluginLoader.getPluginInfo(PLUGIN_NAME));
        // putAll merges into the existing table, so a repeated initialization overwrites the same
        // keys rather than adding duplicates.
        mSupportMethodMap.putAll(getSupportedMethods());
        boolean isInitSuccess = initEngine();
        if (isInitSuccess) {
            ExternalFeatureProxy.getInstance().registerVoiceStateListenerCallback(this);
            ExternalFeatureProxy.getInstance().addThemeCallBack(this);
            // A card connector is registered only on success, together with the voice and theme
            // callbacks.
            ThirdAppConnectorStore.addConnector(new DeviceAiCardConnector());
            mIsInited.set(true);
        } else {
            PluginLoader.releasePlugin(PLUGIN_NAME);
            mDeviceAiPlugin = null;
        }
        DraleRiaLog.info(TAG, "initializeEngine " + isInitSuccess);
    }

    /**
     * Logs on every call, and many methods call it.
     */
    public boolean isInited() {
        DraleRiaLog.info(TAG, "isInited:" + mIsInited.get());
        return mIsInited.get();
    }

    /**
     * Requires both the on-device checks and a car vision device.
     */
    public boolean isSupportAiEngine() {
        if (!isSupportAiEngineOnDevice()) {
            return false;
        }
        return ExternalFeatureProxy.getInstance().isCarVisionDevice();
    }

    /**
     * Rejects the device when the content sensor is missing, has no versionName or has a version
     * below the minimum, when the ROM is older, or when the chip does not match. A versionName
     * with non-digit characters, such as "11.1.beta", throws NumberFormatException and is
     * rejected.
     */
    public boolean isSupportAiEngineOnDevice() {
        // check whether the version of content sensor is lower than required
        try {
            PackageManager packageManager = AppContext.getAppContext().getPackageManager();
            if (packageManager == null) {
                return false;
            }
            PackageInfo packageInfo = packageManager.getPackageInfo(HW_CONTENT_SENSOR, 0);
            if (packageInfo == null) {
                return false;
            }
            String versionNameStr = packageInfo.versionName;
            if (versionNameStr == null) {
                return false;
            }
            int versionCode = Integer.parseInt(versionNameStr.replace(".", ""));
            if (versionCode < CONTENT_SENSOR_VERSION) {
                DraleRiaLog.warn(TAG, "version: " + versionCode);
                return false;
            }
        } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
            DraleRiaLog.warn(TAG, "package name error!!!");
            return false;
        }

        if (CommonWrapperUtil.isOlderRom() || !isAbove990ChipType()) {
            DraleRiaLog.warn(TAG, "Chip type: " + CHIP_TYPE);
            return false;
        }
        return true;
    }

    /**
     * Speech input has started, so intentions are marked as confirmed and the plugin is told that
     * the voice UI is shown.
     */
    @Override
    public void listening() {
        DraleRiaLog.info(TAG, "listening");
        setIntentionConfirm(true);
        mDeviceAiPlugin.setIsVoiceKitShow(true);
    }

    @Override
    public void onData(byte[] data) {

    }

    /**
     * Only actions 0 to 3 are forwarded to the state manager. Any other value is only logged.
     */
    @Override
    public void onDoAction(int action) {
        DraleRiaLog.info(TAG, " onDoAction action:" + action);
        if (action == 0 || action == 1 || action == 2 || action == 3) {
            DeviceAiStateManager.getInstance().setDeviceAiAction(action);
        }
    }

    @Override
    public void onError(int errorCode) {
        DraleRiaLog.info(TAG, "onError " + errorCode);
    }

    /**
     * A tag equal to "SimulatedClick" sends the bundle as a simulated click. A missing tag
     * defaults to the empty string and is sent as a normal intent.
     */
    @Override
    public void onIntent(Bundle intendBundle) {
        if (intendBundle == null) {
            return;
        }
        String tag = intendBundle.getString(EXEC_INTENT_TAG, "");
        DraleRiaLog.info(TAG, "onIntent tag:" + tag);
        exeIntention(intendBundle, TextUtils.equals(EXEC_INTENT_SIMULATE_CLICK, tag));
    }

    /**
     * State 0 revokes the in-car agreement, tears the engine down and closes the feature. State 1
     * makes sure the card exists, sets it to 0 and shows the record notification only when no call
     * is active, which matches the phone listener. State 3 is passed to the state manager, and any
     * other state is ignored.
     */
    @Override
    public void onStateChange(int state, int action, String sceneId) {
        DraleRiaLog.info(TAG, " onStateChange state:" + state);
        switch (state) {
            case 0:
                DeviceAiStateManager.getInstance().setLorveDorAgreeOnCar(false);
                stopAndDestroy();
                DeviceAiStateManager.getInstance().closeDeviceAi();
                break;
            case 1:
                if (!DeviceAiCardMgr.getInstance().isCardCreated()) {
                    DeviceAiCardMgr.getInstance().createCard();
                }
                DeviceAiCardMgr.getInstance().updateCard(0);
                if (ExternalFeatureProxy.getInstance().getPhoneState() == TelephonyManager.CALL_STATE_IDLE) {
                    ExternalFeatureProxy.getInstance().startShowStatusBarRecordNotify();
                }
                break;
            case 3:
                DeviceAiStateManager.getInstance().setDeviceAiState(state, action, sceneId);
                break;
            default:
                break;
        }
    }

    /**
     * Invalid requests return code 2 without touching the handler table any further.
     */
    @Override
    public RequestResult requestDraleriaInfos(RequestInfo requestInfo) {
        if (!isValidRequest(requestInfo)) {
            return new RequestResult(2, null);
        }
        return exeRequest(requestInfo);
    }

    /**
     * Confirms intentions without changing whether the voice UI is shown.
     */
    @Override
    public void thinking() {
        DraleRiaLog.info(TAG, "thinking");
        setIntentionConfirm(true);
    }

    /**
     * Same as thinking: confirms intentions and leaves voice UI visibility unchanged.
     */
    @Override
    public void tts() {
        DraleRiaLog.info(TAG, "tts");
        setIntentionConfirm(true);
    }

    @Override
    public int startActivityForResultSafely(Context context, Intent intent) {
        return ExternalFeatureProxy.getInstance().startActivityForResultSafely(context, intent);
    }

    /**
     * start
     *
     * @return integer start result
     */
    public int start() {
        return start(null);
    }

    /**
     * The notification and the phone listener are removed even when the engine is not initialized,
     * so teardown also works after a partial setup. Returns -1 in that case, otherwise the
     * plugin's stop result.
     */
    public int stop() {
        ExternalFeatureProxy.getInstance().stopShowStatusBarRecordNotify();
        ExternalFeatureProxy.getInstance().removePhoneStateListener(mPhoneStateCallback);
        if (!isInited()) {
            DraleRiaLog.warn(TAG, "stop is not init");
            return -1;
        }
        mIsRunning.set(false);
        return mDeviceAiPlugin.stop();
    }

    /**
     * Calls stop before recycleEngine, because recycleEngine clears the init flag and stop would
     * then skip plugin.stop(). Clearing the table last means later requests are rejected by
     * isValidRequest.
     */
    synchronized void stopAndDestroy() {
        DeviceAiCardMgr.getInstance().removeCard();
        ExternalFeatureProxy.getInstance().removePhoneStateListener(mPhoneStateCallback);
        stop();
        recycleEngine();
        mSupportMethodMap.clear();
    }

    /**
     * text to speak
     *
     * @param text     text
     * @param listener tts listener
     */
    public void textToSpeak(String text, DraleRiaPlugin.ITtsListener listener) {
        DraleriaTtsProxy.getInstance().textToSpeak(text, listener);
    }

    /**
     * Builds JSON with param1 and, only when it is non-empty, param2, and sends it as an
     * onPostExecuteResult notification. When no plugin is loaded, the result is dropped without
     * any log.
     */
    public void handlePostExecuteResult(int param1, String param2) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("param1", param1);
            if (!TextUtils.isEmpty(param2)) {
                jsonObject.put("param2", param2);
            }
            if (mDeviceAiPlugin != null) {
                mDeviceAiPlugin.notifyOndeviceAiDraleriaInfos(new NotificationInfo("onPostExecuteResult", jsonObject));
            }
        } catch (JSONException e) {
            DraleRiaLog.error(TAG, "handlePostExecuteResult: json object exception");
        }
    }

    /**
     * When not initialized, it calls stop to clear the notification and listener, then returns -1.
     * Otherwise it marks the engine running, watches phone state and starts the plugin, passing an
     * empty string when text is null or empty.
     */
    public int start(String text) {
        if (!isInited()) {
            DraleRiaLog.warn(TAG, "start is not init");
            stop();
            return -1;
        }

        mIsRunning.set(true);
        ExternalFeatureProxy.getInstance().addPhoneStateListener(mPhoneStateCallback);
        if (TextUtils.isEmpty(text)) {
            return mDeviceAiPlugin.start(this, "");
        }
        return mDeviceAiPlugin.start(this, text);
    }

    @Override
    public Optional<View> getNavigationBarRootView() {
        return ExternalFeatureProxy.getInstance().getNavigationBarRootView();
    }

    /**
     * Every intent sent to the plugin, including theme changes, goes through this method.
     */
    private void exeIntention(Bundle bundle, boolean isSimulatedClick) {
        mDeviceAiPlugin.exeIntention(bundle, isSimulatedClick);
    }

    private void setIntentionConfirm(boolean isConfirm) {
        mDeviceAiPlugin.setIntentionConfirm(isConfirm);
    }

    @Override
    public void onThemeModeChanged(boolean isDarkMode) {
        notifyThemeChange(isDarkMode);
    }

    /**
     * Returns the runtime class name of this engine.
     */
    @Override
    public String getCurrentName() {
        return getClass().getName();
    }

    @Override
    public DraleRiaPlugin.IDraleriaTtsProxy getDraleriaTtsProxy() {
        return DraleriaTtsProxy.getInstance();
    }

    /**
     * Returns the platform value read once when the class loaded.
     */
    public String getChipType() {
        return CHIP_TYPE;
    }
}
