/*
 * Handles app-start requests sent by the connected car device on channel 529 and answers each one
 * with a "RequestAppResp" JSON message carrying a ResultCode. onDataReceive parses a "RequestApp"
 * object, and handleStartRequest picks the outcome. A request for APP_NAME switches the launcher
 * home. An app already on top is answered at once and gets a synthetic tap. Otherwise the package
 * and activity are stored in mPendingReplyPackage and mPendingReplyActivity, the activity
 * lifecycle notifier is registered before the launch, and call() sends success once that activity
 * reports onResume and then unregisters. releaseDataChannel clears the pending pair and stops
 * listening.
 */
package app.transfer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.app.HwRecentTaskInfoEx;
import com.huawei.android.app.IHwActivityNotifierEx;
import com.huawei.android.hardware.input.InputManagerEx;
import com.huawei.dmsdpsdk2.DMSDPDevice;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.hicar.common.auth.HagBlockWhiteManager;
import com.huawei.draleria.common.report.helper.ReportHelperForApps;
import com.huawei.draleria.externalapps.media.MediaActivityManager;
import com.huawei.draleria.launcher.LauncherPageManager;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.launcher.util.LauncherStatusManager;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mdmp.cardata.interfaces.ICarDataChannel;
import com.huawei.voice.cs.VoiceControlManager;

import app.util3.DraleRiaLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import app.status.ThirdPartyAppStatusManager;

import app.dpi.MoreAppManager;

import app.cardconfig.AppCardConstants;

import app.util3.BundleUtils2;

import app.thread.TaskExecutor;

import app.display6.CarDisplayUtils;

import app.constants.AppConstants;
import com.huawei.hicar.common.CommonUtil;

/**
 * 车机请求启动应用的交互管理类
 *
 */
public class CarAppStartManager extends IHwActivityNotifierEx implements ICarDataChannel {
    private static final String TAG = ":CarAppStartMgr ";
    // delay time to open success
    private static final long RESULT_DELAY = 500L;
    // car start app key
    private static final String BUNDLE_COMP_KEY = "comp";

    /**
     * Key of the lifecycle state string in notifier bundles; call() compares its value with
     * BUNDLE_ON_RESUME_VALUE.
     */
    private static final String BUNDLE_STATE_KEY = "state";

    private static final String BUNDLE_ON_RESUME_VALUE = "onResume";

    // the draleria app name
    private static final String APP_NAME = "com.huawei.draleria";

    // time delay for input event
    private static final long TIME_DELAY = 1000L;

    // touchscreen input source
    private static final int INPUT_FROM = 4098;

    /**
     * Package echoed in the success reply sent from call(). It is set by handleStartRequest only
     * when a real launch is attempted, and reset to "" by releaseDataChannel.
     */
    private String mPendingReplyPackage;

    /**
     * Class name that call() matches against the notifying component. For media apps it holds the
     * media home activity name rather than the app's own, because those apps are launched through
     * MediaActivityManager.
     */
    private String mPendingReplyActivity;

    /**
     * Tracks whether this object is registered as an activity notifier, so repeated register or
     * unregister calls only log a warning.
     */
    private AtomicBoolean mIsRegistered = new AtomicBoolean(false);

    @Override
    public void initDataChannel() {
    }

    @Override
    public int getDataChannelType() {
        // Channel code this object serves. onDataReceive rejects any other msgCode, and
        // sendDataToDevice replies on the same code.
        return 529;
    }

    /**
     * Expected payload is {"RequestApp":{"Action":"start","AppPackage":"pkg"}}. It sends no reply
     * at all when the feature is unsupported, the device or code is wrong, the bytes cannot be
     * decoded, or the key is missing.
     */
    public void onDataReceive(DMSDPDevice device, int msgCode, byte[] bytesData) {
        if (!CommonUtil.isFeatureSupported()) {
            DraleRiaLog.warn(TAG, "not support");
            return;
        }

        if (device == null || msgCode != 529) {
            DraleRiaLog.warn(TAG, "invalid device or type is not APP_OPERATION");
            return;
        }

        Optional<String> stringData = CommonUtil.bytesToString(bytesData);
        if (!stringData.isPresent()) {
            DraleRiaLog.warn(TAG, "receive without data");
            return;
        }

        try {
            final JSONObject dataObj = JSON.parseObject(stringData.get());
            if (!dataObj.containsKey("RequestApp")) {
                DraleRiaLog.warn(TAG, "invalid data struct");
                return;
            }

            final JSONObject request = dataObj.getJSONObject("RequestApp");
            // 1、parse action 2、if action is start, get package name to start activity
            // 3、if action is pause, do nothing now
            final String action = request.getString("Action");
            if (TextUtils.isEmpty(action)) {
                DraleRiaLog.warn(TAG, "empty action");
                return;
            }

            // A "pause" action is only logged. Any other non-empty action is passed on, and
            // handleStartRequest drops everything except "start".
            if (TextUtils.equals("pause", action)) {
                DraleRiaLog.info(TAG, "reset dock and activity size");
            } else {
                handleStartRequest(request, action);
            }
        } catch (JSONException e) {
            // Malformed JSON is logged and dropped without a reply to the car.
            DraleRiaLog.error(TAG, "get nav data rcv status exception");
        }
    }

    /**
     * Outcomes in order: empty package gives PACKAGE_NAME_IS_NULL_RESULT; APP_NAME goes home with
     * a delayed success; an unknown package gives APP_NOT_AUTH_RESULT; an app already on top gets
     * an immediate success and a tap; an empty activity gives ACTIVITY_NOT_FOUND_RESULT; a failed
     * launch gives METHOD_INNER_ERROR_RESULT. In every other case the reply waits for call().
     */
    public void handleStartRequest(JSONObject request, String action) {
        if (request == null || !TextUtils.equals("start", action)) {
            DraleRiaLog.warn(TAG, "invalid param");
            return;
        }

        final String packageName = request.getString("AppPackage");
        if (TextUtils.isEmpty(packageName)) {
            // packageName is empty here, so sendOpenResult writes the literal "AppPackage" into
            // the reply instead.
            sendOpenResult(packageName, ResultCode.PACKAGE_NAME_IS_NULL_RESULT, false);
            return;
        }
        DraleRiaLog.info(TAG, "request start app is: " + packageName);
        ReportHelperForApps.reportAppClick(ReportHelperForApps.AppClickType.INTEGRATION_LAUNCHER,
                packageName);

        // item only be draleria, return home
        if (TextUtils.equals(packageName, APP_NAME)) {
            // notify draleria launcher switch to home page
            TaskExecutor.getInstance().runOnMainThread(this::onLauncherHomeReady);
            // The reply for this path is sent later by feedbackHomeOpened, delayed by
            // RESULT_DELAY.
            return;
        }

        // find the car app by package name
        final Optional<AppInfo> optionalInfo =
                CarDefaultAppManager.getInstance().getAppByPackageName(packageName);
        // Only packages known to CarDefaultAppManager can be launched.
        if (!optionalInfo.isPresent()) {
            sendOpenResult(packageName, ResultCode.APP_NOT_AUTH_RESULT, false);
            return;
        }
        // car app is starting
        ThirdPartyAppStatusManager.getInstance().setMdmpBlocking(true);
        // The blocking flag was just set before the foreground check. Within this class it is
        // cleared only by feedbackHomeOpened.
        final AppInfo appInfo = optionalInfo.get();
        final int taskId = ThirdPartyAppStatusManager.getInstance().getCurrentTaskId();
        // 该包名中的某个activity在前台，则直接返回成功
        if (isAlreadyInForeground(packageName, appInfo.getActivityName(), taskId)) {
            // Nothing is started on this path, so no notifier is registered and the success reply
            // goes out immediately.
            DraleRiaLog.info(TAG, "directly feedback");
            sendOpenResult(packageName, ResultCode.SUCCESS_RESULT, false);
            injectTapEvents();
            return;
        }
        // The pending fields are filled before registration, so a callback that arrives right
        // after the launch can already match them.
        mPendingReplyPackage = packageName;
        mPendingReplyActivity =
                isMediaApp(appInfo) ? "com.huawei.draleria.externalapps.media.MediaHomeActivity"
                        : appInfo.getActivityName();
        // activity is empty
        if (TextUtils.isEmpty(mPendingReplyActivity)) {
            sendOpenResult(mPendingReplyPackage, ResultCode.ACTIVITY_NOT_FOUND_RESULT, false);
            return;
        }
        // Registering before startTargetApp ensures the target's onResume cannot arrive
        // unobserved.
        registerActivityNotifier();
        // start app activity
        final int result = startTargetApp(packageName, appInfo);
        // startTargetApp reports success once a launch has been dispatched. Only its param,
        // context or intent failures reach this branch, and all of them are reported to the car as
        // METHOD_INNER_ERROR_RESULT.
        if (result != ResultCode.SUCCESS_RESULT) {
            unregisterActivityNotifier();
            sendOpenResult(packageName, ResultCode.METHOD_INNER_ERROR_RESULT, false);
        }
    }

    @Override
    public void releaseDataChannel() {
        // Resetting to "" means a late lifecycle callback no longer matches the previous request.
        mPendingReplyPackage = "";
        mPendingReplyActivity = "";
        unregisterActivityNotifier();
    }

    /**
     * Confirms an opened app from outside the notifier path: it replies success at once and stops
     * listening.
     */
    public void notifyAppOpened(String packageName) {
        // app has open success
        sendOpenResult(packageName, ResultCode.SUCCESS_RESULT, false);
        unregisterActivityNotifier();
    }

    /**
     * Receives lifecycle events registered under "activityLifeState". The bundle carries a
     * ComponentName under "comp" and a state string. Only an onResume of mPendingReplyActivity,
     * matched by class name alone, triggers the reply.
     */
    @Override
    public void call(Bundle bundle) {
        super.call(bundle);
        final Object componentObj = BundleUtils2.getParcelable(bundle, BUNDLE_COMP_KEY).orElse(null);
        if (!(componentObj instanceof ComponentName)) {
            DraleRiaLog.warn(TAG, " componentName is null");
            return;
        }

        final ComponentName componentName = (ComponentName) componentObj;
        final boolean isTargetActivity =
                TextUtils.equals(componentName.getClassName(), mPendingReplyActivity);
        if (!isTargetActivity) {
            DraleRiaLog.warn(TAG, "not target activity");
            return;
        }

        final String state = BundleUtils2.getString(bundle, BUNDLE_STATE_KEY, "");
        final boolean isOnResume = TextUtils.equals(state, BUNDLE_ON_RESUME_VALUE);
        if (!isOnResume) {
            DraleRiaLog.warn(TAG, "not resume state");
            return;
        }
        DraleRiaLog.info(TAG, "target activity has opened: " + mPendingReplyActivity);
        // notify result
        sendOpenResult(mPendingReplyPackage, ResultCode.SUCCESS_RESULT, true);
        unregisterActivityNotifier();
    }

    /**
     * Chooses the launch route by app kind. Recommended packages use an explicit component in the
     * APP_NAME package. Media apps go through MediaActivityManager with the app's intent, or null
     * if it has none. All other apps use their own intent on the car display context.
     */
    private int startTargetApp(String pkgName, AppInfo appInfo) {
        if (TextUtils.isEmpty(pkgName) || appInfo == null) {
            DraleRiaLog.warn(TAG, "params null");
            return ResultCode.PARAM_ERROR_RESULT;
        }

        final Optional<Context> contextOptional = CarDisplayUtils.getCarDisplayContext();
        if (!contextOptional.isPresent()) {
            DraleRiaLog.warn(TAG, "App context");
            return ResultCode.PARAM_ERROR_RESULT;
        }
        // recommended apps are started by explicit component
        if (AppCardConstants.recommendedPackages.contains(pkgName)) {
            startActivityByComponent(appInfo, contextOptional.get());
            return ResultCode.SUCCESS_RESULT;
        }

        if (isMediaApp(appInfo)) {
            DraleRiaLog.info(TAG, "media template type");
            MediaActivityManager.getInstance().startMediaActivity(appInfo.getIntent().orElse(null),
                    false);
            return ResultCode.SUCCESS_RESULT;
        }

        final Intent startAppIntent = appInfo.getIntent().orElse(null);
        if (startAppIntent == null) {
            DraleRiaLog.warn(TAG, "start intent is null");
            return ResultCode.METHOD_INNER_ERROR_RESULT;
        }
        // NEW_TASK is required when an activity is started from a non-Activity context such as the
        // display context.
        startAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // start default app page
        CarDisplayUtils.startActivitySafely(contextOptional.get(), startAppIntent);
        return ResultCode.SUCCESS_RESULT;
    }

    /**
     * Reads the recent-task entry for taskId and returns its top activity class name. It returns
     * empty when the task or its top activity is unavailable.
     */
    private Optional<String> getTopActivityName(int taskId) {
        // get topTask activity
        final HwRecentTaskInfoEx recentTaskInfoEx =
                CommonUtil.getRecentTaskInfo(taskId).orElse(null);
        if (recentTaskInfoEx != null && recentTaskInfoEx.getTopActivity() != null) {
            return Optional.of(recentTaskInfoEx.getTopActivity().getClassName());
        }
        DraleRiaLog.warn(TAG, "get activity failed");
        return Optional.empty();
    }

    /**
     * Builds {"RequestAppResp":{"RespCode":code,"Description":"success" or
     * "fail","AppPackage":pkg}}. For example, code 100002 for package "x" gives RespCode 100002,
     * Description "fail", AppPackage "x". When isDelay is false the message is sent on the calling
     * thread.
     */
    private void sendOpenResult(String packageName, int resultCode, boolean isDelay) {
        // return open result
        DraleRiaLog.info(TAG, "open result is: " + resultCode);
        final JSONObject result = new JSONObject();
        final JSONObject request = new JSONObject();
        try {
            request.put("RespCode", resultCode);
            request.put("Description", (resultCode == ResultCode.SUCCESS_RESULT) ? "success" :
                    "fail");
            request.put("AppPackage",
                    TextUtils.isEmpty(packageName) ? "AppPackage" : packageName);
            result.put("RequestAppResp", request);
        } catch (JSONException e) {
            DraleRiaLog.error(TAG, "JSONException");
            return;
        }
        if (isDelay) {
            TaskExecutor.getInstance().getBackgroundHandler()
                    .postDelayed(() -> sendDelayedResponse(result), RESULT_DELAY);
        } else {
            sendDataToDevice(result);
        }
    }

    /**
     * Serializes the JSON as UTF-8 and sends it on command code 529, the same code that requests
     * arrive on.
     */
    private void sendDataToDevice(JSONObject data) {
        if (data == null) {
            DraleRiaLog.warn(TAG, "empty data");
            return;
        }
        ConnectionManager.getInstance()
                .notifyCommandToCar(529,
                        data.toString().getBytes(CommonUtil.UTF8));
        DraleRiaLog.info(TAG, "send success");
    }

    /**
     * Builds a down, move and up gesture at x = CarDisplayUtils.getTouchX(), with y going 0, 5,
     * 10, all sharing one downTime. The events are injected TIME_DELAY (1000 ms) later on the
     * background handler. Because they are created now, their timestamps are about one second old
     * when injected.
     */
    private void injectTapEvents() {
        final ArrayList<MotionEvent> events = new ArrayList<>();
        final long downTime = SystemClock.uptimeMillis();
        events.add(createReflectionMotionEvent(downTime, MotionEvent.ACTION_DOWN,
                CarDisplayUtils.getTouchX(), 0, 1));
        events.add(createReflectionMotionEvent(downTime, MotionEvent.ACTION_MOVE,
                CarDisplayUtils.getTouchX(), 5.0f, 1));
        events.add(createReflectionMotionEvent(downTime, MotionEvent.ACTION_UP,
                CarDisplayUtils.getTouchX(), 10.0f, 1));

        TaskExecutor.getInstance().getBackgroundHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    for (MotionEvent event : events) {
                        InputManagerEx.injectInputEvent(VoiceControlManager.getInputManager(),
                                event, 0);
                    }
                } catch (ClassCastException | NoSuchMethodError e) {
                    // The loop sits inside the try, so one failed injection skips the remaining
                    // events.
                    DraleRiaLog.error(TAG, "inject input event error");
                }
            }
        }, TIME_DELAY);
    }

    private void registerActivityNotifier() {
        if (mIsRegistered.get()) {
            DraleRiaLog.warn(TAG, "already register");
            return;
        }
        // register activity notifier
        ActivityManagerEx.registerHwActivityNotifier(this, "activityLifeState");
        mIsRegistered.set(true);
    }

    private void unregisterActivityNotifier() {
        if (!mIsRegistered.get()) {
            DraleRiaLog.warn(TAG, "already unregister");
            return;
        }
        ActivityManagerEx.unregisterHwActivityNotifier(this);
        mIsRegistered.set(false);
    }

    /**
     * First tries a 14-argument reflective obtain that also carries the device id found for
     * INPUT_FROM, the source and the display id. downTime is passed for both time arguments, so
     * the event time equals the down time.
     */
    private MotionEvent createReflectionMotionEvent(long downTime, int action, float x, float y,
            float pressure) {
        DraleRiaLog.info(TAG, "getReflectionMotionEvent: start");
        MotionEvent ev = null;
        try {
            Class cls = Class.forName("com.huawei.android.view.MotionEventEx");
            Method methodObtainMotionEvent =
                    cls.getMethod("obtain", long.class, long.class, int.class, float.class,
                            float.class, float.class, float.class, int.class, float.class,
                            float.class, int.class, int.class, int.class, int.class);
            DraleRiaLog.info(TAG, "getReflectionMotionEvent: middle");
            Object obtained = methodObtainMotionEvent.invoke(null, downTime, downTime, action, x,
                    y, pressure, 1.0f, 0, 1.0f, 1.0f, findInputDeviceId(INPUT_FROM), 0, INPUT_FROM,
                    VoiceControlManager.getDisplayId());
            if (obtained instanceof MotionEvent) {
                ev = (MotionEvent) obtained;
            }
            DraleRiaLog.info(TAG, "getReflectionMotionEvent: end");
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException
                | ClassNotFoundException e) {
            DraleRiaLog.error(TAG , "getReflectionMotionEvent exception.msg = " + e.getMessage());
        }

        // This fallback covers both a reflection failure and a reflective result that is not a
        // MotionEvent. It yields a plain event with metaState 0 and no explicit source or display.
        if (ev == null) {
            ev = MotionEvent.obtain(downTime, downTime, action, x, y, 0);
        }
        return ev;
    }

    /**
     * Returns the id of the first device whose sources include source, or 0 when none does.
     */
    private static int findInputDeviceId(int source) {
        int[] deviceIds = InputDevice.getDeviceIds();
        for (int deviceId : deviceIds) {
            InputDevice dev = InputDevice.getDevice(deviceId);
            if (dev != null && dev.supportsSource(source)) {
                return deviceId;
            }
        }

        return 0;
    }

    /**
     * Returns true in three cases. A recommended package counts when its mapped activity is the
     * top of taskId. A media activity on top counts when it is showing pkgName and the real
     * package is APP_NAME. Otherwise it counts when the real package equals pkgName.
     */
    private boolean isAlreadyInForeground(String pkgName, String mapActivityClass, int taskId) {
        final String topActivityClassName = getTopActivityName(taskId).orElse(null);
        // recommend app's activity top, no start activity
        if (AppCardConstants.recommendedPackages.contains(pkgName) && TextUtils.equals(
                topActivityClassName, mapActivityClass)) {
            return true;
        }

        final String realPackage = ThirdPartyAppStatusManager.getInstance().getRealPackage();
        // 顶层为媒体类APP，不启动新activity
        if (isMediaTaskOnTop(topActivityClassName, pkgName, realPackage)) {
            return true;
        }

        // 顶层已有该包名activity，直接成功返回
        if (TextUtils.equals(pkgName, realPackage)) {
            return true;
        }
        return false;
    }

    // check the app is media app
    private boolean isMediaApp(AppInfo appInfo) {
        // if appInfo is null, return
        if (appInfo == null) {
            return false;
        }

        // type 3 apps always use the media template
        if (appInfo.getType() == 3) {
            return true;
        }

        // type 4 apps use the media template unless they are block white apps or more apps
        return appInfo.getType() == 4
                && !HagBlockWhiteManager.getInstance().isInWhiteList(appInfo.getPackageName()) &&
                !MoreAppManager.getInstance().isMoreAppEnabledFor(appInfo.getPackageName());
    }

    // check the task on top is the media task of the given package
    private boolean isMediaTaskOnTop(String topTask, String packageName, String realPackage) {
        // top Task is empty
        if (TextUtils.isEmpty(topTask)) {
            DraleRiaLog.warn(TAG, "topTask is null");
            return false;
        }

        // top Task is not media task
        if (!AppConstants.MEDIA_ACTIVITY_CLASS_NAMES.contains(topTask)) {
            return false;
        }

        // Both conditions must hold: MediaActivityManager's current package is packageName, and
        // the real top package is APP_NAME.
        return TextUtils.equals(MediaActivityManager.getInstance().getCurrentPackage(), packageName)
                && TextUtils.equals(APP_NAME, realPackage);
    }

    /**
     * Runs on the main thread. It clears the blocking flag, dispatches a page change when the
     * launcher is not on page 0, hides all apps, and queues a delayed success for APP_NAME.
     */
    private void feedbackHomeOpened() {
        ThirdPartyAppStatusManager.getInstance().setMdmpBlocking(false);
        if (LauncherPageManager.getInstance().getCurrentPage() != 0) {
            LauncherStatusManager.getInstance()
                    .dispatchViewPageChange(2);
        }
        // hide all apps
        ThirdPartyAppStatusManager.getInstance().hideAllApps();
        // report the result to the car
        sendOpenResult(APP_NAME, ResultCode.SUCCESS_RESULT, true);
    }

    /**
     * Target of the main-thread post made by handleStartRequest for the APP_NAME request.
     */
    private void onLauncherHomeReady() {
        feedbackHomeOpened();
    }

    private void startActivityByComponent(AppInfo entity, Context context) {
        // create an explicit component by default
        final Intent startIntent = new Intent();
        startIntent.setComponent(new ComponentName(APP_NAME, entity.getActivityName()));
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        CarDisplayUtils.startActivitySafely(context, startIntent);
    }

    /**
     * Called from the lambda that sendOpenResult posts with RESULT_DELAY.
     */
    private void sendDelayedResponse(JSONObject result) {
        sendDataToDevice(result);
    }

    /**
     * 应用启动结果码
     *
     */
    public static final class ResultCode {
        /**
         * The app was started successfully.
         */
        public static final int SUCCESS_RESULT = 100000;

        /**
         * The parameters or the context are not available.
         */
        public static final int PARAM_ERROR_RESULT = 100001;

        /**
         * The app is not found among the car apps.
         */
        public static final int APP_NOT_AUTH_RESULT = 100002;

        /**
         * The app has no target activity.
         */
        public static final int ACTIVITY_NOT_FOUND_RESULT = 100003;

        /**
         * Starting the app failed.
         */
        public static final int METHOD_INNER_ERROR_RESULT = 100004;

        /**
         * The package name is empty.
         */
        public static final int PACKAGE_NAME_IS_NULL_RESULT = 100005;
    }
}
