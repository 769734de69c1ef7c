/*
 * Turns an address that perception reports from another app into a navigation search, then shows
 * the found places or an error toast. init checks the connected car model, registers with
 * NavigationHoppingStateManager and, if the switch is on, posts startEngine to the background
 * handler, where startEngine registers phone-state and assistant listeners and starts perception.
 * onResult checks each result and hands its last address entry to handleAddressResult, which
 * stores address, packageName and addressResult and calls startNavi to send a navigation text
 * request. The later brameRia callback runs startHopping, whose query result goes to
 * handlePoiList: an empty result is retried once with a refined address, and a non-empty one is
 * posted as handlePlaces. lastAddress blocks a repeat request for the same address until
 * clearHistoryAddress empties it.
 */
package brameria;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.Toast;

import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.entity.NavigationFindResultPayload;
import com.huawei.draleria.base.entity.StaticResResInfo;
import com.huawei.draleria.base.listener.AlmeDexStateListener;
import com.huawei.draleria.base.listener.IQueryListener;
import com.huawei.draleria.base.listener.NavigationHoppingListener;
import com.huawei.draleria.base.listener.OnPhoneStateChangedListener;
import com.huawei.hicar.perception.R;
import com.huawei.perception.sdk.IPerceptionCallBack;
import com.huawei.perception.sdk.PerceptionManager;
import com.huawei.perception.sdk.PerceptionResult;

import draleria.external.ExternalFeatureProxy2;

import model.command.Location2;

import app.thread.TaskExecutor;

import app.util3.CollectionsUtil;
import app.util3.DraleRiaLog;

import java.io.File;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 导航切换模块管理
 */
public class NavigationHoppingManager
        implements IPerceptionCallBack, IQueryListener, NavigationHoppingListener,
                   OnPhoneStateChangedListener, AlmeDexStateListener {
    private static final String TAG = "NavigationHoppingManager ";

    // Singleton instance
    private static NavigationHoppingManager instance;

    /**
     * Assigned in init only after the car-model check passes, and every toast path reads resources
     * through it.
     */
    private Context context;

    /**
     * Advice address of the latest accepted perception result. startHopping queries it and
     * startNavi appends it to the intent prefix, and resetAddress empties it once places are
     * handled.
     */
    private String address = "";

    /**
     * Package of the latest accepted perception result. Together with address and addressResult it
     * builds the refined address for the second query.
     */
    private String packageName = "";

    /**
     * Package passed to brameRia(); packageName is the one from the last perception result.
     */
    private String pkgName;

    /**
     * Hand-off from handlePoiList to the background handlePlaces task. Each non-empty query result
     * replaces it.
     */
    private List<NavigationFindResultPayload> payloadList;

    /**
     * Last address that reached startNavi, compared with each new advice address.
     * clearHistoryAddress resets it after handled places, an illegal result code, a final empty
     * result or voice state 0.
     */
    private String lastAddress;

    private PerceptionResult.AddressResult addressResult;

    /**
     * Set by brameRia. handlePlaces does nothing while it is null, and otherwise uses getType as a
     * place-count threshold and isVisible together with the last-selected flag.
     */
    private Location2 hoppingConfig;

    /**
     * Lets startEngine and stopEngine skip a repeated start or stop when the on/off posts arrive
     * more than once.
     */
    private final AtomicBoolean engineStarted = new AtomicBoolean(false);

    /**
     * Each task is a single Runnable field so removeCallbacks can find the same object that was
     * posted, both before a re-post and in release.
     */
    private final Runnable placesTask = this::handlePlaces;

    private final Runnable startEngineTask = this::startEngine;

    private final Runnable stopEngineTask = this::stopEngine;

    private NavigationHoppingManager() {

    }

    /**
     * Clears the query text and the stored perception entry, but leaves packageName and
     * lastAddress as they are.
     */
    private void resetAddress() {
        address = "";
        addressResult = null;
    }

    /**
     * Runs before every toast: it recycles the voice mask only if it is showing, then sets the
     * assistant state to 0.
     */
    private void resetVoiceState() {
        if (ExternalFeatureProxy2.getInstance().getMaskIsShowing()) {
            ExternalFeatureProxy2.getInstance().recycleVoiceMask();
        }
        ExternalFeatureProxy2.getInstance().setAssistantState(0);
    }

    @Override
    public void onFail(String deliveryId, int failType) {
        DraleRiaLog.warn(TAG, "reason " + deliveryId + " type  " + failType);
    }

    @Override
    public void onSuccess(StaticResResInfo info) {
    }


    /**
     * Callers pass a non-empty list, and only its last entry is used. The fields are stored even
     * when the address repeats, so a later retry query uses the newest entry. For example, two
     * results both advising "X": the first sets lastAddress to "X" and starts navigation, the
     * second updates the fields and returns at the same-address check.
     */
    private void handleAddressResult(List<PerceptionResult.AddressResult> reasonList, String pkgName) {
        PerceptionResult.AddressResult result = reasonList.get(reasonList.size() - 1);
        if (result == null) {
            DraleRiaLog.warn(TAG, "result is null");
            showPackageError(pkgName);
            return;
        }
        String adviceAddress = result.getAdviceAddress();
        if (TextUtils.isEmpty(adviceAddress)) {
            DraleRiaLog.warn(TAG, "address is empty");
            showPackageError(pkgName);
            return;
        }
        // In every mode except PHONE_ALONE the UI is told first that this flow is active.
        if (ExternalFeatureProxy2.getInstance().getCurrentModeName() != ModeName.PHONE_ALONE) {
            ExternalFeatureProxy2.getInstance().notifyInDraleRiaUi();
        }
        address = adviceAddress;
        packageName = pkgName;
        addressResult = result;
        if (TextUtils.equals(lastAddress, adviceAddress)) {
            DraleRiaLog.warn(TAG, "same as last address");
            return;
        }
        lastAddress = address;
        startNavi();
    }

    /**
     * Lazy singleton, synchronized so concurrent first calls share one instance.
     */
    public static synchronized NavigationHoppingManager getInstance() {
        if (instance == null) {
            instance = new NavigationHoppingManager();
        }
        return instance;
    }

    /**
     * The assistant state must be 1 or 3, otherwise the loading view and mask are removed. An
     * illegal result code resets the list view and history. An empty result on the first try
     * triggers one refined query. A non-empty result moves to the background task.
     */
    private void handlePoiList(String address, List<NavigationFindResultPayload> places, int resultCode,
                               boolean isHaveTried) {
        DraleRiaLog.debug(TAG, "handlePoiList resultCode:" + resultCode + ", isHaveTried :" + isHaveTried);
        int curVoiceState = ExternalFeatureProxy2.getInstance().getAssistantState();
        if (curVoiceState != 3 && curVoiceState != 1) {
            DraleRiaLog.warn(TAG, "current voice status error hopping");
            ExternalFeatureProxy2.getInstance().removeLoadingView();
            ExternalFeatureProxy2.getInstance().recycleVoiceMask();
            return;
        }
        if (!ExternalFeatureProxy2.getInstance().isResultCodeLegal(resultCode)) {
            DraleRiaLog.debug(TAG, "isResultCodeLegal hopping");
            resetNaviView();
            clearHistoryAddress();
            return;
        }
        if (places == null || places.size() == 0) {
            DraleRiaLog.warn(TAG, "places size is 0 hopping");
            if (!isHaveTried) {
                // 没有查询到poi信息进行二次查询
                String adviceAddress = PerceptionManager.getInstance()
                        .getAdviceAddress(this.address, this.packageName, this.addressResult);
                // The callback goes through retryHandlePoiList, which passes isHaveTried as true,
                // so a second empty result ends the flow instead of querying again.
                ExternalFeatureProxy2.getInstance()
                        .queryAddress(adviceAddress, pkgName, (l, i) -> retryHandlePoiList(adviceAddress, l, i));
                return;
            }
            ExternalFeatureProxy2.getInstance().unregisterAllTtsListener();
            clearHistoryAddress();
            resetNaviView();
            // places is passed on as received here, which may be null or empty.
            ExternalFeatureProxy2.getInstance().constructVoiceEvent(places);
        } else {
            // Any still-pending places task is dropped before the new list is stored, so only the
            // newest list gets handled.
            TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(placesTask);
            payloadList = places;
            TaskExecutor.getInstance().getBackgroundHandler().post(placesTask);
        }
        DraleRiaLog.debug(TAG, " launchSearch complete hopping");
    }

    /**
     * Runs on the background handler. Example: with getType() returning 1, a single place goes to
     * the reset branch and no list is shown, while two places are marked and shown unless the
     * first is the last selection and the config is visible. In every handled case the address and
     * history are cleared and a voice event is built.
     */
    private void handlePlaces() {
        if (CollectionsUtil.isListEmpty(payloadList) || hoppingConfig == null) {
            return;
        }
        ExternalFeatureProxy2.getInstance().saveFindAddress(payloadList);
        if (payloadList.size() <= hoppingConfig.getType()) {
            resetNaviView();
            ExternalFeatureProxy2.getInstance().unregisterAllTtsListener();
        } else {
            ExternalFeatureProxy2.getInstance().markIsLastSelectedAddress(payloadList);
            if (!(payloadList.get(0).isLastSelect() && hoppingConfig.isVisible())) {
                ExternalFeatureProxy2.getInstance().removeLoadingView();
                ExternalFeatureProxy2.getInstance().showPlaces(payloadList);
            }
        }
        resetAddress();
        clearHistoryAddress();
        ExternalFeatureProxy2.getInstance().constructVoiceEvent(payloadList);
    }

    /**
     * Stores the package and config for the retry and for handlePlaces, then queries the current
     * address field. handlePoiListCallback marks this as the first attempt.
     */
    private void startHopping(String pkgName, Location2 hopping) {
        ExternalFeatureProxy2.getInstance().showStopTextRecognizeAnim();
        this.pkgName = pkgName;
        this.hoppingConfig = hopping;
        ExternalFeatureProxy2.getInstance().queryAddress(this.address, this.pkgName, (l, i) -> handlePoiListCallback(l, i));
    }

    /**
     * Acts only while the navigation list view is shown: it recycles its data and brings back the
     * voice mask.
     */
    private void resetNaviView() {
        if (ExternalFeatureProxy2.getInstance().isNavListViewShow()) {
            ExternalFeatureProxy2.getInstance().recycleNavDataList();
            ExternalFeatureProxy2.getInstance().showVoiceMask();
        }
    }

    /**
     * An empty package and two specific packages share the "other" message, one package has its
     * own message, and every other package gets the default message.
     */
    private void showPackageError(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            showToast(context.getResources().getString(R.string.hopping_err_toast_no_support_page_other));
            return;
        }
        switch (pkgName) {
            case "com.tencent.mm":
                showToast(context.getResources().getString(R.string.hopping_err_toast_no_support_page_wechat));
                break;
            case "com.dianping.v1":
            case "com.sankuai.meituan":
                showToast(context.getResources().getString(R.string.hopping_err_toast_no_support_page_other));
                break;
            default:
                showToast(context.getResources().getString(R.string.hopping_err_toast_no_support_page_default));
                break;
        }
    }

    private void showToast(String msg) {
        resetVoiceState();
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The flag is set only after every registration is done. Perception motion is not started
     * while the phone is recording or ringing, and onHangup starts it later.
     */
    private void startEngine() {
        if (engineStarted.get()) {
            return;
        }
        DraleRiaLog.debug(TAG, "startEngine");
        ExternalFeatureProxy2.getInstance().addPhoneStateListener(this);
        ExternalFeatureProxy2.getInstance().registerAssistantManagerListener(this);
        PerceptionManager.getInstance().init(context, null, null);
        PerceptionManager.getInstance().registerPerceptionCallBack(this);
        if (!ExternalFeatureProxy2.getInstance().isPhoneRecordingOrRinging()) {
            PerceptionManager.getInstance().startByMotion(4);
        }
        engineStarted.set(true);
    }

    /**
     * Cancels any running recognition and registers this object as the brameRia listener before
     * sending the prefixed address as text. The chips, the mask and any shown navigation list are
     * then cleared or reset before the animation starts.
     */
    private void startNavi() {
        ExternalFeatureProxy2.getInstance().cancelRecognize();
        ExternalFeatureProxy2.getInstance().setBrameRiaListener(this);
        Resources resource = AppContext.getAppContext().getResources();
        ExternalFeatureProxy2.getInstance()
                .handleTextRecognize(resource.getString(R.string.navi_intent_prefix) + address);
        ExternalFeatureProxy2.getInstance().clearCurrentChips();
        ExternalFeatureProxy2.getInstance().showVoiceMask();
        if (ExternalFeatureProxy2.getInstance().isNavListViewShow()) {
            ExternalFeatureProxy2.getInstance().recycleNavDataList();
        }
        DraleRiaLog.debug(TAG, "startNavi show anim view");
        ExternalFeatureProxy2.getInstance().showTextRecognizeAnim();
    }

    /**
     * Undoes startEngine: it stops motion, then unregisters the perception callback and destroys
     * perception before removing the two listeners.
     */
    private void stopEngine() {
        if (!engineStarted.get()) {
            return;
        }
        DraleRiaLog.debug(TAG, "stopEngine");
        PerceptionManager.getInstance().stopByMotion(4);
        PerceptionManager.getInstance().unregisterPerceptionCallBack();
        PerceptionManager.getInstance().destroy();
        ExternalFeatureProxy2.getInstance().unregisterAssistantManagerListener(this);
        ExternalFeatureProxy2.getInstance().removePhoneStateListener(this);
        engineStarted.set(false);
    }

    /**
     * 释放资源
     */
    public void release() {
        // The stop is posted rather than run here, and the stop task is not removed below, so the
        // queued stop still runs after the pending places and start tasks are dropped.
        scheduleStopEngine();
        NavigationHoppingStateManager.getInstance().unregisterListener(this);
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(placesTask);
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(startEngineTask);
    }

    /**
     * 初始化数据
     */
    public void init() {
        Optional<String> deviceModel = ExternalFeatureProxy2.getInstance().getCurrentConnectDeviceModelId();
        NavigationHoppingStateManager instance = NavigationHoppingStateManager.getInstance();
        // When no model is present, "" is passed, and isCarModelSupported returns false for it.
        if (!instance.isCarModelSupported(deviceModel.isPresent() ? deviceModel.get() : "")) {
            DraleRiaLog.debug(TAG, "car model is not support");
            return;
        }
        context = AppContext.getAppContext();
        ExternalFeatureProxy2.getInstance()
                .fetchConfigFile(false, context.getString(R.string.common_zip_res_name),
                        context.getString(R.string.common_zip_res_category),
                        context.getFilesDir() + File.separator + "common_data.zip", this);
        Optional<String> deviceId = ExternalFeatureProxy2.getInstance().getCurrentConnectDeviceId();
        // The device id is the key listeners are grouped by. An empty id makes registerListener
        // ignore this object, so isHoppingEnabled below returns false.
        instance.registerListener(this, deviceId.isPresent() ? deviceId.get() : "");
        boolean isOpen = instance.isHoppingEnabled(this);
        // Reports the switch as 1 or 0 with type 0, meaning init.
        NavigationHoppingReporter.reportNavigationStatus(isOpen ? 1 : 0, 0);
        if (!isOpen) {
            DraleRiaLog.debug(TAG, "is not open");
            return;
        }
        scheduleStartEngine();
    }

    @Override
    public void brameRia(String pkg, Location2 hopping) {
        DraleRiaLog.debug(TAG, "brameRia");
        startHopping(pkg, hopping);
    }

    @Override
    public void onCallHook() {
        DraleRiaLog.debug(TAG, "onCallHook");
        PerceptionManager.getInstance().stopByMotion(4);
    }

    @Override
    public void onCallRing() {
        DraleRiaLog.debug(TAG, "onCallRing");
        PerceptionManager.getInstance().stopByMotion(4);
    }

    @Override
    public void onHangup() {
        DraleRiaLog.debug(TAG, "onHangup");
        PerceptionManager.getInstance().startByMotion(4);
    }

    @Override
    public void onNavigationHoppingOff() {
        DraleRiaLog.debug(TAG, "onNavigationHoppingOff");
        scheduleStopEngine();
    }

    @Override
    public void onNavigationHoppingOn() {
        DraleRiaLog.debug(TAG, "onNavigationHoppingOn");
        scheduleStartEngine();
    }

    @Override
    public void onNewAnimationArrived(int voiceState, String caller, Intent intent) {
        if (voiceState == 0) {
            DraleRiaLog.debug(TAG, "onNewAnimationArrived clearHistoryAddress");
            clearHistoryAddress();
        }
    }

    @Override
    public void onResult(int eventCode, PerceptionResult reasonList) {
        NavigationHoppingReporter.reportPerceptionResult(eventCode, reasonList);
        if (eventCode == 1) {
            showNoAppToast();
            return;
        }
        if (reasonList == null) {
            DraleRiaLog.warn(TAG, "perception is null");
            showNoAppToast();
            return;
        }
        String pkgName = reasonList.getPackageName();
        if (eventCode == 2) {
            showPackageError(pkgName);
            return;
        }
        List<PerceptionResult.AddressResult> list = reasonList.getAddressResultList();
        if (list == null || list.size() == 0) {
            DraleRiaLog.warn(TAG, "perception result is null");
            showPackageError(pkgName);
            return;
        }
        handleAddressResult(list, pkgName);
    }

    private void clearHistoryAddress() {
        lastAddress = "";
    }

    private void retryHandlePoiList(String address, List<NavigationFindResultPayload> places, int resultCode) {
        handlePoiList(address, places, resultCode, true);
    }

    private void handlePoiListCallback(List<NavigationFindResultPayload> l, int code) {
        // Uses the address field current when the callback arrives, not the value it had when the
        // query started.
        handlePoiList(address, l, code, false);
    }

    private void showNoAppToast() {
        showToast(context.getResources().getString(R.string.hopping_err_toast_no_support_app));
    }

    /**
     * Start and stop both go through the background handler, so they run one after another on its
     * looper and never overlap.
     */
    private void scheduleStartEngine() {
        TaskExecutor.getInstance().getBackgroundHandler().post(startEngineTask);
    }

    private void scheduleStopEngine() {
        TaskExecutor.getInstance().getBackgroundHandler().post(stopEngineTask);
    }
}
