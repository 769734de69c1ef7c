/*
 * Lowers and restores the frame rate requested from the car display according to navigation,
 * cruise, media, voice, call, camera, thermal and lock state. Static entry points and listener
 * callbacks mostly just post messages to one handler thread, where dispatchMessage updates the
 * state flags and calls sendFpsToCar; applyInitFps and stopCarConnection do some work on the
 * caller's thread. calcTargetFps ranks the causes: a lock or its reset timer gives half the
 * target, then an active call or voice session gives the full target, then camera, thermal or UI
 * state gives half. Control starts through stopFpsControlCore, which creates the thread and
 * requests parameters. initFps must follow before any rate can be sent, and MSG_STOP or
 * MSG_FPS_RELEASE tears everything down.
 */
package camera.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.os.HandlerCompat;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.base.listener.OnVoiceStateListener;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.draleria.common.DraleRiaAppConfigsManager;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.hicar.common.app.fpscontrol.CameraStatusListener;
import com.huawei.draleria.common.app.thermalcontrol.ThermalLevelListener;
import com.huawei.draleria.externalapps.media.controller.MediaClientControllerMgr;
import com.huawei.draleria.externalapps.nav.client.CarMapController;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.util.LauncherStatusManager;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.systemui.dock.DockStateManager;

import app.thread.TaskExecutor;

import app.util3.IntentWrapperUtils;
import app.util3.DraleRiaLog;

import app.thermal.ThermalManager;
import app.display6.CarDisplayUtils;
import app.dpi.MoreAppManager;
import proxy.VoiceCapabilityProxy;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import com.huawei.hicar.common.CommonUtil;

public class FpsControlManager implements
        CarMapController.NavStateChangeListener, CarMapController.CruiseStateChangeListener,
        MediaClientControllerMgr.PlayStatusChangeListener, OnVoiceStateListener, ThermalLevelListener {
    private static final String TAG = " :FpsControlManager ";
    /**
     * Singleton created by getInstance from stopFpsControlCore and cleared by MSG_STOP; most
     * static entry points do nothing while it is null.
     */
    private static FpsControlManager instance = null;
    /**
     * Config key read by isFpsControlEnabled; its JSON value holds the FPS_OPEN flag.
     */
    private static final String CONFIG_PARAM = "fps_control";
    private static final String FPS_OPEN = "fps_open";
    /**
     * Full rate for the session, -1 until applyInitFps accepts a value; while it is -1,
     * sendFpsToCar rejects every positive rate because each one exceeds it.
     */
    private int targetFps = -1;
    /**
     * Rate last sent to the car, at least 15; MSG_INIT_FPS sets it equal to targetFps, so
     * releaseAll reads a negative value as listeners never having been registered.
     */
    private int currentFps = -1;
    private boolean isMediaPlaying = false;
    private boolean isNavigating = false;
    private boolean isCruising = false;
    private boolean isCalling = false;
    private boolean isVoiceActive = false;
    /**
     * Set by setFpsLock; together with a pending resetRunnable it overrides every other cause
     * through shouldLimitByThermalState.
     */
    private boolean isFpsLocked = false;
    private boolean isReceiverRegistered = false;
    private boolean isThermalLimited = false;
    /**
     * Written on the handler thread, or directly by releaseCameraMonitor once the handler is gone.
     */
    private volatile boolean isCameraUsing = false;

    /**
     * Message codes handled by dispatchMessage; codes 3 to 9 have no case there and reach the
     * default branch, where each of the three handle methods ignores the codes it does not own.
     */
    private static final int MSG_START = 0;
    private static final int MSG_INIT_FPS = 1;
    private static final int MSG_FPS_LOCK = 2;
    private static final int MSG_SET_CALLING = 3;
    private static final int MSG_VOICE_STATE = 4;
    private static final int MSG_HUAWEI_PROTECT = 5;
    private static final int MSG_DETECT_CAMERA = 6;
    private static final int MSG_STATUS_MEDIA = 7;
    private static final int MSG_STATUS_NAV = 8;
    private static final int MSG_STATUS_CRUISE = 9;
    private static final int MSG_STOP = 10;
    private static final int MSG_FPS_RELEASE = 11;
    private static final int MSG_FPS_REPORT = 12;

    /**
     * Hold-off before a lowered rate is restored after its cause ends, also used as the unlock
     * reset delay in setFpsLock.
     */
    private static final long FPS_EVALUATION_TIME = 30000L;
    /**
     * Debounce for nav, cruise and media callbacks: each new callback removes the queued one of
     * the same kind, so only a state that holds for 500 ms is handled.
     */
    private static final long FPS_EVALUATION_MEDIA_DELAY_TIME = 500L;
    /**
     * How long a lock keeps resetRunnable pending before resetFpsLock recalculates.
     */
    private static final long FPS_EVALUATION_FPS_LOCK_DELAY_TIME = 60000L;

    /**
     * Passed as msgWhat when no message caused the change; it only appears in the log line.
     */
    private static final int NOT_SEND_FPS = -1;
    /**
     * Report payload: fps, width, height and dpi are quoted strings, while the two durations are
     * bare numbers in seconds.
     */
    private static final String QUALITY_START_REPORT_BODY =
        "{\"fps\":\"%s\",\"width\":\"%s\",\"height\":\"%s\",\"dpi\":\"%s\"," +
            "\"initFpsUseDuration\":%d,\"reduceFpsUseDuration\":%d}";

    private static final String KEY_FPS = "fps";

    private Handler.Callback callback;
    private Handler handler;
    private HandlerThread handlerThread;
    private String width;
    private String height;
    private int dpi;
    private CameraStatusMonitor cameraMonitor;
    private Runnable cameraStatusTask;
    /**
     * Elapsed-realtime seconds at the start of the current accounting interval; sendFpsToCar and
     * reportFpsUsage add the time since then to one duration total and restart the interval.
     */
    private long lastCheckTime;
    private long initFpsUseDuration;
    private long reduceFpsUseDuration;
    /**
     * Each remembers which message code scheduled the pending restore in its handler; while that
     * restore is pending, a different code returns early, so it cannot cancel another kind's
     * timer.
     */
    private int lastUsageWhat;
    private int lastHandlerWhat;
    private int lastMediaWhat;

    /**
     * Four separate Runnable instances let hasCallbacks and removeCallbacks tell the timers apart
     * even though three run the same restoreFps; merging them would let one handler cancel
     * another's pending restore and would change hasPendingRequest and isRestrictedByMedia.
     */
    private final Runnable resetRunnable = () -> resetFpsLock();
    private final Runnable restoreRunnable = () -> restoreFps();
    private final Runnable navRestoreRunnable = () -> restoreFps();
    private final Runnable mediaRestoreRunnable = () -> restoreFps();

    /**
     * Registered without a handler, so it runs on the main thread; onScreenStateChanged forwards
     * the work to the handler thread.
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!IntentWrapperUtils.hasAction(intent)) {
                DraleRiaLog.warn(TAG, "intent is not valid");
                return;
            }

            String action = intent.getAction();
            switch (action) {
                case "com.huawei.action.hwmultidisplay.SCREEN_ON":
                    onScreenStateChanged(true);
                    break;
                case "com.huawei.action.hwmultidisplay.SCREEN_OFF":
                    onScreenStateChanged(false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Decides whether the visible screen and activity justify half rate. Navigation dock: whenever
     * navigating or cruising. Music dock: only while playing, and only when a default media
     * package is known and not among MoreAppManager's selected apps. Any other dock first needs
     * CardDataCenter.isUpdateView; then only the home dock on page 0 while navigating or cruising
     * qualifies.
     */
    private boolean shouldRestrictFps() {
        int dockState = DockStateManager.getInstance().getCurrentDockState().getDockStateValue();

        // 导航界面
        if (dockState == DockState.CAR_NAV.getDockStateValue()) {
            return isCruising || isNavigating;
        }

        // 音乐界面
        if (dockState == DockState.CAR_MUSIC.getDockStateValue()) {
            String packageName = CarDefaultAppManager.getInstance().getDefaultMediaPackage(1);
            if (!TextUtils.isEmpty(packageName)
                && !MoreAppManager.getInstance().getSelectedApps().contains(packageName)) {
                return isMediaPlaying;
            }
            return false;
        }

        if (!CardDataCenter.getInstance().isUpdateView()) {
            return false;
        }

        // 主页界面
        return dockState == DockState.CAR_HOME.getDockStateValue()
            && LauncherStatusManager.getInstance().getCurrentViewPage() == 0
            && (isCruising || isNavigating);
    }

    /**
     * Empty config means enabled. Otherwise fps_open must be exactly 1; a different number, a
     * missing key, unparsable JSON or a non-integer value all give false.
     */
    public static boolean isFpsControlEnabled() {
        String jsonStr = DraleRiaAppConfigsManager.getInstance().getConfig(CONFIG_PARAM);
        if (TextUtils.isEmpty(jsonStr)) {
            return true;
        }

        try {
            JSONObject json = new JSONObject(jsonStr);
            if (json.has(FPS_OPEN)) {
                return json.getInt(FPS_OPEN) == 1;
            }
        } catch (JSONException exception) {
            DraleRiaLog.error(TAG, "'error param");
        }
        return false;
    }

    /**
     * True while voice or a call is active, and for the 30 seconds restoreRunnable stays queued
     * after both end; during that time the full rate is held and the usage and media handlers
     * return early.
     */
    private boolean hasPendingRequest() {
        return isVoiceActive || isCalling || HandlerCompat.hasCallbacks(handler, restoreRunnable);
    }

    /**
     * Handles camera and thermal changes; a repeated value returns early, so only real transitions
     * reach the rate logic.
     */
    private void handleUsageMessage(Message message) {
        switch (message.what) {
            case MSG_HUAWEI_PROTECT:
                boolean isLimited = (boolean) message.obj;
                if (isThermalLimited == isLimited) { return; }
                isThermalLimited = isLimited;
                break;
            case MSG_DETECT_CAMERA:
                boolean isRunning = (boolean) message.obj;
                if (isCameraUsing == isRunning) { return; }
                isCameraUsing = isRunning;
                break;
            default:
                return;
        }

        // A lock or a call/voice window wins over camera and thermal; the new flag is kept and
        // calcTargetFps applies it once that window ends.
        if (shouldLimitByThermalState() || hasPendingRequest()) { return; }

        // Example: the camera stops, queuing navRestoreRunnable; a thermal change within the next
        // 30 seconds returns here, so the camera's timer keeps running, and when it fires
        // calcTargetFps sees the thermal flag.
        if (lastUsageWhat != message.what
            && HandlerCompat.hasCallbacks(handler, navRestoreRunnable)) { return; }
        lastUsageWhat = message.what;

        handler.removeCallbacks(mediaRestoreRunnable);
        handler.removeCallbacks(navRestoreRunnable);
        // Either cause lowers the rate at once, e.g. target 60 sends 30; otherwise the full rate
        // returns only after a 30 second hold.
        if (isCameraUsing || isThermalLimited) {
            sendFpsToCar(targetFps / 2, message.what);
        } else {
            // 相机未使用且未受温控限制时延迟30秒恢复
            handler.postDelayed(navRestoreRunnable, FPS_EVALUATION_TIME);
        }
    }

    /**
     * Handles media, navigation and cruise changes, which arrive already debounced by 500 ms;
     * repeated values return early.
     */
    private void handleMediaMessage(Message message) {
        switch (message.what) {
            case MSG_STATUS_MEDIA:
                boolean isPlaying = (boolean) message.obj;
                if (isMediaPlaying == isPlaying) { return; }
                isMediaPlaying = isPlaying;
                break;
            case MSG_STATUS_NAV:
                boolean isNavigating = (boolean) message.obj;
                if (this.isNavigating == isNavigating) { return; }
                this.isNavigating = isNavigating;
                break;
            case MSG_STATUS_CRUISE:
                boolean isCruising = (boolean) message.obj;
                if (this.isCruising == isCruising) { return; }
                this.isCruising = isCruising;
                break;
            default:
                return;
        }

        // isRestrictedByMedia is checked too, so while the camera, thermal state or a pending
        // camera/thermal restore keeps the rate lowered, UI changes are only recorded.
        if (shouldLimitByThermalState()
            || hasPendingRequest()
            || isRestrictedByMedia()) { return; }

        if (lastMediaWhat != message.what
            && HandlerCompat.hasCallbacks(handler, mediaRestoreRunnable)) { return; }
        lastMediaWhat = message.what;

        handler.removeCallbacks(mediaRestoreRunnable);
        // Lowering happens at once; raising waits 30 seconds and is not scheduled when the car
        // already runs at the target.
        if (shouldRestrictFps()) {
            sendFpsToCar(targetFps / 2, message.what);
        } else if (currentFps != targetFps) {
            handler.postDelayed(mediaRestoreRunnable, FPS_EVALUATION_TIME);
        }
    }

    /**
     * Handles voice and call changes. MSG_SET_CALLING has no repeat check, so every call update
     * runs the flow below again, restarting its timer.
     */
    private void handleCallMessage(Message message) {
        switch (message.what) {
            case MSG_VOICE_STATE:
                boolean isActive = (boolean) message.obj;
                if (isVoiceActive == isActive) { return; }
                isVoiceActive = isActive;
                break;
            case MSG_SET_CALLING:
                isCalling = (boolean) message.obj;
                break;
            default:
                return;
        }

        if (shouldLimitByThermalState()) { return; }

        if (lastHandlerWhat != message.what
            && HandlerCompat.hasCallbacks(handler, restoreRunnable)) { return; }
        lastHandlerWhat = message.what;

        // A call or voice change drops every lower-priority restore timer.
        handler.removeCallbacks(mediaRestoreRunnable);
        handler.removeCallbacks(navRestoreRunnable);
        handler.removeCallbacks(restoreRunnable);
        // Voice or call forces the full target rate even if camera or UI state would lower it;
        // after both end, the rate is recalculated 30 seconds later.
        if (isCalling || isVoiceActive) {
            sendFpsToCar(targetFps, message.what);
        } else {
            handler.postDelayed(restoreRunnable, FPS_EVALUATION_TIME);
        }
    }

    private void registerScreenReceiver() {
        // The flag keeps a repeated registerListeners from registering the same receiver twice.
        if (!isReceiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.huawei.action.hwmultidisplay.SCREEN_ON");
            filter.addAction("com.huawei.action.hwmultidisplay.SCREEN_OFF");
            CarApplication.getAppContext().registerReceiver(screenReceiver, filter);
            isReceiverRegistered = true;
        }
    }

    /**
     * 发送停止消息
     */
    public static synchronized void requestFpsRefresh() {
        // Queues MSG_STOP, which releases everything and clears instance without sending the full
        // rate back.
        if (instance == null) {
            return;
        }
        instance.sendStopMessage();
    }

    /**
     * With a handler, the camera flag goes through handleUsageMessage so the rate is re-evaluated
     * as if the camera had stopped; without one the flag is just cleared.
     */
    private void releaseCameraMonitor() {
        if (cameraMonitor == null) {
            return;
        }
        if (handler != null) {
            // handleUsageMessage runs directly on the current thread; the message is never queued.
            handleUsageMessage(handler.obtainMessage(MSG_DETECT_CAMERA, false));
        } else {
            isCameraUsing = false;
        }
        cameraMonitor.release();
        cameraMonitor = null;
    }

    /**
     * Queued messages and timers are dropped first; quitSafely then stops the looper after
     * messages already due.
     */
    private void releaseHandlerThread() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (handlerThread != null) {
            handlerThread.quitSafely();
        }
        handlerThread = null;
    }

    /**
     * 静态调用发送停止消息
     */
    public static void requestFpsRefreshStatic() {
        // Same as requestFpsRefresh, but not synchronized on the class.
        if (instance == null) {
            return;
        }
        instance.sendStopMessage();
    }

    /**
     * Called only when no manager exists, so both durations are reported as zero.
     */
    private static void reportFpsData(String fps, String width, String height, int dpi) {
        // 发送BD打点
        String body = String.format(Locale.ENGLISH, QUALITY_START_REPORT_BODY,
            fps, width, height, dpi, 0, 0);
        BdReporter.reportE(CarApplication.getAppContext(), 189, body);
    }

    /**
     * 处理设备信息接收
     *
     * @param deviceInfo 设备信息
     */
    public static void onDeviceInfoReceived(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return;
        }
        // Without an FPS detail only a live manager reports; with one, a missing manager leads to
        // a one-off report built from the device info.
        String fps = deviceInfo.getDetail("FPS");
        if (TextUtils.isEmpty(fps)) {
            if (instance == null) {
                return;
            }
            instance.sendReportMessage();
            return;
        }
        if (instance == null) {
            String tempWidth = deviceInfo.getDetail("WIDTH");
            String tempHeight = deviceInfo.getDetail("HEIGHT");
            // The details and dpi are read on the calling thread; only the report itself runs on
            // the TaskExecutor.
            int tempDpi = CarDisplayUtils.getCarDisplayDensityDpi();
            TaskExecutor.getInstance().execute(() -> {
                reportFpsData(fps, tempWidth, tempHeight, tempDpi);
            });
            return;
        }
        instance.sendReportMessage();
    }

    private void sendReportMessage() {
        if (handler == null) {
            return;
        }
        handler.sendEmptyMessage(MSG_FPS_REPORT);
    }

    /**
     * Nothing is reported before initFps. Example: target 60, current 30, lastCheckTime 100, now
     * 160 s: 60 seconds go to reduceFpsUseDuration, both totals are sent and the interval restarts
     * at 160.
     */
    private void reportFpsUsage() {
        if (targetFps == -1) { return; }
        long nowSeconds = SystemClock.elapsedRealtime() / 1000;
        long duration = nowSeconds - lastCheckTime;
        if (currentFps < targetFps && currentFps > 0) {
            reduceFpsUseDuration += duration;
        } else {
            initFpsUseDuration += duration;
        }
        lastCheckTime = nowSeconds;
        // 发送BD打点
        String body = String.format(Locale.ENGLISH, QUALITY_START_REPORT_BODY,
            targetFps, width, height, dpi, initFpsUseDuration, reduceFpsUseDuration);
        BdReporter.reportE(CarApplication.getAppContext(), 189, body);
    }

    /**
     * Runs when resetRunnable fires, 60 s after locking or 30 s after unlocking; it clears the
     * lock and sends whatever calcTargetFps now picks.
     */
    private void resetFpsLock() {
        if (handler == null) { return; }
        isFpsLocked = false;
        sendFpsToCar(calcTargetFps(), NOT_SEND_FPS);
    }

    /**
     * 静态调用设置通话状态
     *
     * @param isCalling 是否正在通话
     */
    public static void setCallingStatic(boolean isCalling) {
        if (instance == null) {
            return;
        }
        instance.setCallingState(isCalling);
    }

    /**
     * The flag is applied on the handler thread by handleCallMessage.
     */
    private void setCallingState(boolean isCalling) {
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage(MSG_SET_CALLING);
        message.obj = isCalling;
        handler.sendMessage(message);
    }

    /**
     * Shared body of the three restore timers; it recomputes from all current state, so the result
     * can still be half rate.
     */
    private void restoreFps() {
        if (handler == null) { return; }
        sendFpsToCar(calcTargetFps(), NOT_SEND_FPS);
    }

    /**
     * Pending timers and messages are dropped so none runs before MSG_FPS_RELEASE.
     */
    private void sendReleaseMessage() {
        if (handler == null) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(MSG_FPS_RELEASE);
    }

    /**
     * Screen on re-registers or recreates the camera monitor; screen off releases it, which also
     * feeds a camera-stopped change through handleUsageMessage.
     */
    private void onScreenStateChanged(boolean isScreenOn) {
        if (handler == null) {
            return;
        }
        if (isScreenOn) {
            handler.post(() -> startCameraMonitor());
        } else {
            handler.post(() -> releaseCameraMonitor());
        }
    }

    private void sendStopMessage() {
        if (handler == null) {
            return;
        }
        handler.sendEmptyMessage(MSG_STOP);
    }

    /**
     * The one place that changes the car's rate. A repeat of the current value is ignored; a value
     * above the target or not positive is rejected, which before initFps includes every value.
     * Example: target 45 gives a half request of 22 by integer division, and 22 is sent.
     */
    private void sendFpsToCar(int fps, int msgWhat) {
        if (currentFps == fps) {
            return;
        }
        if (fps > targetFps || fps <= 0) {
            DraleRiaLog.warn(TAG, "invalid fps value");
            return;
        }
        // The floor of 15 is applied after the checks above.
        currentFps = (fps >= 15) ? fps : 15;
        JSONObject obj = new JSONObject();
        try {
            obj.put("MsgType", 6);
            obj.put(KEY_FPS, currentFps);
        } catch (JSONException exception) {
            DraleRiaLog.error(TAG, "error data");
            return;
        }
        byte[] terminalEventData = obj.toString().getBytes(CommonUtil.UTF8);
        if (terminalEventData == null) {
            DraleRiaLog.warn(TAG, "send command to car param is null!");
            return;
        }
        // The log shows the requested value; the payload carries the floored currentFps and goes
        // out under id 68.
        DraleRiaLog.info(TAG, "msgWhat" + msgWhat + " sendFpsToAir : " + fps);
        // 发送param
        ConnectionManager.getInstance().sendDataToCar(68, terminalEventData);
        // The seconds since lastCheckTime are added to one of the two totals, chosen by comparing
        // the new currentFps with targetFps, and a new interval starts.
        long nowSeconds = SystemClock.elapsedRealtime() / 1000;
        long duration = nowSeconds - lastCheckTime;
        if (currentFps < targetFps) {
            initFpsUseDuration += duration;
        } else {
            reduceFpsUseDuration += duration;
        }
        lastCheckTime = nowSeconds;
    }

    /**
     * Sends the isSupport flag under command 535; registerListeners calls this on every
     * MSG_INIT_FPS.
     */
    private void sendSupportInfo() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("isSupport", true);
        } catch (JSONException exception) {
            DraleRiaLog.error(TAG, "get app need data json exception");
        }
        ConnectionManager.getInstance().notifyCommandToCar(535,
            obj.toString().getBytes(CommonUtil.UTF8));
    }

    /**
     * 更新是否是Fps锁定
     *
     * @param isFpsLock Fps是否锁定
     */
    public static void updateFpsLock(Boolean isFpsLock) {
        // Queues MSG_FPS_LOCK; setFpsLock then lowers the rate or schedules the reset.
        if (instance == null) {
            return;
        }
        instance.sendFpsLockMessage(isFpsLock);
    }

    /**
     * 初始化Fps
     *
     * @param initFps Fps初始值
     * @param tempWidth 宽
     * @param tempHeight 高
     */
    public static void initFps(String initFps, String tempWidth, String tempHeight) {
        // A non-numeric value is logged and ignored; a numeric one outside 30 to 60 releases
        // control in applyInitFps.
        if (instance == null) {
            return;
        }
        DraleRiaLog.info(TAG, "inItFps : " + initFps);
        try {
            instance.applyInitFps(Integer.parseInt(initFps), tempWidth, tempHeight);
        } catch (NumberFormatException exception) {
            DraleRiaLog.error(TAG, "get error init fps ");
        }
    }

    /**
     * Called on the caller's thread; width, height, dpi and an accepted targetFps are written here
     * before the message is queued. Only 30 to 60 fps is accepted. Anything else tears control
     * down, and in both cases the queued work from before is discarded.
     */
    private void applyInitFps(int targetFpsValue, String tempWidth, String tempHeight) {
        if (handler == null) {
            return;
        }
        this.width = tempWidth;
        this.height = tempHeight;
        dpi = CarDisplayUtils.getCarDisplayDensityDpi();
        if (targetFpsValue < 30 || targetFpsValue > 60) {
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessage(MSG_FPS_RELEASE);
            return;
        }
        targetFps = targetFpsValue;
        handler.removeCallbacksAndMessages(null);
        // arg1 lets MSG_INIT_FPS set currentFps to the same value, so nothing is sent to the car
        // at start-up.
        Message message = handler.obtainMessage(MSG_INIT_FPS);
        message.arg1 = targetFpsValue;
        handler.sendMessage(message);
    }

    private void sendFpsLockMessage(Boolean isFpsLock) {
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage(MSG_FPS_LOCK);
        message.obj = isFpsLock;
        handler.sendMessage(message);
    }

    /**
     * 静态停止车机端连接
     */
    public static void stopCarConnectionStatic() {
        if (instance == null) {
            return;
        }
        instance.stopCarConnection();
    }

    /**
     * Runs restoreDisplay on the caller's thread; the handler check only tells whether control is
     * running.
     */
    private void stopCarConnection() {
        if (handler == null) {
            return;
        }
        ConnectionManager.getInstance().restoreDisplay();
    }

    private void unregisterScreenReceiver() {
        if (isReceiverRegistered) {
            isReceiverRegistered = false;
            CarApplication.getAppContext().unregisterReceiver(screenReceiver);
        }
    }

    /**
     * Voice idle clears the voice flag; listening, thinking and tts all set it, and
     * handleCallMessage drops repeats, so moving between those three states changes nothing.
     */
    @Override
    public void idle() {
        sendVoiceState(false);
    }

    @Override
    public void listening() {
        sendVoiceState(true);
    }

    @Override
    public void thinking() {
        sendVoiceState(true);
    }

    @Override
    public void tts() {
        sendVoiceState(true);
    }

    private void sendVoiceState(boolean isCalling) {
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage(MSG_VOICE_STATE);
        message.obj = isCalling;
        handler.sendMessage(message);
    }

    /**
     * Runs from the camera monitor's delayed task on the handler thread; the change is still
     * queued as a message and applied by handleUsageMessage.
     */
    private void sendCameraStatus(boolean isUsing) {
        DraleRiaLog.info(TAG, "isUsing : " + isUsing);
        Message message = handler.obtainMessage(MSG_DETECT_CAMERA);
        message.obj = isUsing;
        handler.sendMessage(message);
    }

    /**
     * The handler thread is released first, so releaseCameraMonitor finds handler null and only
     * clears the camera flag. A negative currentFps means MSG_INIT_FPS never ran and no listeners
     * were added, so nothing else is undone.
     */
    private void releaseAll() {
        releaseHandlerThread();
        if (currentFps < 0) {
            return;
        }
        releaseCameraMonitor();
        unregisterScreenReceiver();
        ThermalManager.getInstance().removeLevelListener(this);
        CarMapController.getInstance().removeNavStateListener(this);
        CarMapController.getInstance().removeCruiseStateListener(this);
        MediaClientControllerMgr.getInstance().removeListener(this);
        VoiceCapabilityProxy.getInstance().unRegisterVoiceStateListenerCallback(this);
    }

    /**
     * 如果FpsControl已经初始化则根据配置启动或释放Fps控制
     */
    public static void stopFpsControlIfInited() {
        // Runs stopFpsControlCore only for an existing manager, so this call cannot create one.
        if (instance == null) {
            return;
        }
        stopFpsControlCore();
    }

    /**
     * 根据配置启动或释放Fps控制
     */
    public static synchronized void stopFpsControlCore() {
        // An enabled config starts control, creating the singleton if needed; only a disabled
        // config releases an existing manager.
        if (FpsControlManager.isFpsControlEnabled()) {
            FpsControlManager.getInstance().startFpsControl();
            return;
        }
        if (instance == null) {
            return;
        }
        instance.sendReleaseMessage();
    }

    /**
     * Does nothing while a handler exists, so repeated starts create no second thread; after a
     * release or stop the handler is null and a new thread is made.
     */
    private void startFpsControl() {
        if (handler == null) {
            initHandlerThread();
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessage(MSG_START);
        }
    }

    private static synchronized FpsControlManager getInstance() {
        if (instance == null) {
            instance = new FpsControlManager();
        }
        return instance;
    }

    /**
     * Priority order, e.g. target 60: locked or reset pending gives 30; else a call, voice or its
     * 30 s tail gives 60; else camera, thermal, a pending camera/thermal restore or a restricted
     * UI gives 30; otherwise 60.
     */
    private int calcTargetFps() {
        int reducedFps = targetFps / 2;

        if (shouldLimitByThermalState()) {
            return reducedFps;
        }

        if (hasPendingRequest()) {
            return targetFps;
        }

        if (isRestrictedByMedia() || shouldRestrictFps()) {
            return reducedFps;
        }

        return targetFps;
    }

    /**
     * Locking halves the rate at once and keeps the reset pending for 60 s; unlocking keeps it
     * pending 30 s more. Either way shouldLimitByThermalState stays true until resetRunnable runs,
     * which blocks every other handler. All other timers are dropped.
     */
    private void setFpsLock(boolean enable) {
        if (isFpsLocked == enable) {
            return;
        }
        isFpsLocked = enable;
        handler.removeCallbacks(mediaRestoreRunnable);
        handler.removeCallbacks(navRestoreRunnable);
        handler.removeCallbacks(restoreRunnable);
        handler.removeCallbacks(resetRunnable);
        if (isFpsLocked) {
            sendFpsToCar(targetFps / 2, MSG_FPS_LOCK);
            handler.postDelayed(resetRunnable, FPS_EVALUATION_FPS_LOCK_DELAY_TIME);
        }
        if (!isFpsLocked) {
            handler.postDelayed(resetRunnable, FPS_EVALUATION_TIME);
        }
    }

    /**
     * Runs on the handler thread through the Handler.Callback; returning false there also lets the
     * handler's own handleMessage run.
     */
    private void dispatchMessage(Message message) {
        if (message == null || handler == null) {
            return;
        }
        switch (message.what) {
            case MSG_START:
                // Syncs the auth state and asks the car for parameters; the target is only set
                // later by initFps.
                ConnectionManager.getInstance().syncAuthState();
                requestParamsFromCar();
                break;
            case MSG_INIT_FPS:
                // currentFps equals targetFps, so no rate is sent, and usage accounting starts
                // now.
                currentFps = targetFps = message.arg1;
                lastCheckTime = SystemClock.elapsedRealtime() / 1000;
                registerListeners();
                break;
            case MSG_STOP:
                releaseAll();
                // Clearing the singleton makes the next start build a fresh manager; unlike
                // MSG_FPS_RELEASE this neither resends the full rate nor calls restoreDisplay.
                instance = null;
                break;
            case MSG_FPS_LOCK:
                setFpsLock((Boolean) message.obj);
                break;
            case MSG_FPS_RELEASE:
                // A lowered rate is raised back to the target before teardown. stopCarConnection
                // must run before releaseAll, because it does nothing once the handler is cleared.
                if (currentFps != targetFps && currentFps > 0) {
                    sendFpsToCar(targetFps, NOT_SEND_FPS);
                }
                stopCarConnection();
                releaseAll();
                break;
            case MSG_FPS_REPORT:
                reportFpsUsage();
                break;
            // Codes 3 to 9: each handler returns for codes it does not own, so at most one of them
            // acts.
            default:
                handleCallMessage(message);
                handleUsageMessage(message);
                handleMediaMessage(message);
                break;
        }
    }

    /**
     * Called on every MSG_INIT_FPS, so a repeated initFps repeats these calls; only the screen
     * receiver is guarded by a flag.
     */
    private void registerListeners() {
        registerScreenReceiver();
        startCameraMonitor();
        ThermalManager.getInstance().addLevelListener(this);
        CarMapController.getInstance().addNavStateListener(this);
        CarMapController.getInstance().addCruiseStateListener(this);
        MediaClientControllerMgr.getInstance().addListener(this);
        VoiceCapabilityProxy.getInstance().registerVoiceStateListenerCallback(this);
        sendSupportInfo();
    }

    /**
     * Each status change cancels the previous pending task and waits 1000 ms, so only a camera
     * state that holds for a second is reported. register is called even when the monitor already
     * exists.
     */
    private void startCameraMonitor() {
        if (cameraMonitor == null) {
            cameraMonitor = new CameraStatusMonitor();
            cameraMonitor.setStatusListener(new CameraStatusListener() {
                @Override
                public void cameraStatusChange(boolean isCameraUsing) {
                    if (handler == null) {
                        return;
                    }
                    handler.removeCallbacks(cameraStatusTask);
                    cameraStatusTask = () -> applyCameraStatus(isCameraUsing);
                    handler.postDelayed(cameraStatusTask, 1000);
                }

                private void applyCameraStatus(boolean isCameraUsing) {
                    sendCameraStatus(isCameraUsing);
                }
            });
        }
        cameraMonitor.register();
    }

    /**
     * One foreground-priority thread runs all messages and timers; the Handler.Callback routes
     * every message to dispatchMessage.
     */
    private void initHandlerThread() {
        if (handler == null) {
            handlerThread = new HandlerThread("video_manager", Process.THREAD_PRIORITY_FOREGROUND);
            handlerThread.start();
            callback = new Handler.Callback() {
                @Override
                public boolean handleMessage(@NonNull Message message) {
                    dispatchMessage(message);
                    return false;
                }
            };
            handler = new Handler(handlerThread.getLooper(), callback);
        }
    }

    /**
     * True while locked or while resetRunnable is pending; the thermal flag itself is read in
     * isRestrictedByMedia.
     */
    private boolean shouldLimitByThermalState() {
        return isFpsLocked || HandlerCompat.hasCallbacks(handler, resetRunnable);
    }

    /**
     * Camera in use, thermal limit, or a pending restore scheduled by handleUsageMessage.
     */
    private boolean isRestrictedByMedia() {
        return isCameraUsing
            || isThermalLimited
            || HandlerCompat.hasCallbacks(handler, navRestoreRunnable);
    }

    @Override
    public void levelChange(boolean isCameraCaptureOn, int currentLevel) {
        // The field is read once, so the null check and the send use the same handler even if a
        // release clears the field in between.
        Handler localHandler = handler;
        if (localHandler == null) {
            return;
        }
        Message message = localHandler.obtainMessage(MSG_HUAWEI_PROTECT);
        message.obj = shouldLimitByThermal(isCameraCaptureOn, currentLevel);
        localHandler.sendMessage(message);
    }

    @Override
    public void onChangeCruiseState(boolean isInCruise, String packageName) {
        // Empty package names are ignored, as in the nav and media callbacks below; removing the
        // queued message keeps only the latest value.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        if (handler != null) {
            handler.removeMessages(MSG_STATUS_CRUISE);
            Message message = handler.obtainMessage(MSG_STATUS_CRUISE);
            message.obj = isInCruise;
            handler.sendMessageDelayed(message, FPS_EVALUATION_MEDIA_DELAY_TIME);
        }
    }

    @Override
    public void onChangeNavState(boolean isInNav, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        if (handler != null) {
            handler.removeMessages(MSG_STATUS_NAV);
            Message message = handler.obtainMessage(MSG_STATUS_NAV);
            message.obj = isInNav;
            handler.sendMessageDelayed(message, FPS_EVALUATION_MEDIA_DELAY_TIME);
        }
    }

    @Override
    public void onChangePlayStatus(boolean isInPlay, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        if (handler != null) {
            handler.removeMessages(MSG_STATUS_MEDIA);
            Message message = handler.obtainMessage(MSG_STATUS_MEDIA);
            message.obj = isInPlay;
            handler.sendMessageDelayed(message, FPS_EVALUATION_MEDIA_DELAY_TIME);
        }
    }

    /**
     * 从车机请求参数
     */
    public void requestParamsFromCar() {
        // Sends a MsgType 6 request under id 69; no reply is read here.
        DraleRiaLog.info(TAG, "getParamsFromAir");
        JSONObject obj = new JSONObject();
        try {
            obj.put("MsgType", 6);
        } catch (JSONException exception) {
            DraleRiaLog.error(TAG, "error data");
            return;
        }

        byte[] terminalEventData = obj.toString().getBytes(CommonUtil.UTF8);
        if (terminalEventData == null) {
            DraleRiaLog.warn(TAG, "send command to car param is null!");
            return;
        }
        // 发送param
        ConnectionManager.getInstance().sendDataToCar(69, terminalEventData);
    }

    /**
     * Camera capture raises the threshold: e.g. level 4 limits with capture off but not with it
     * on, and level 5 limits in both cases.
     */
    private boolean shouldLimitByThermal(boolean isCameraCaptureOn, int currentLevel) {
        if (isCameraCaptureOn) {
            return currentLevel >= 5;
        } else {
            return currentLevel >= 3;
        }
    }
}
