/*
 * Tracks the device's call state through a telephony listener and turns it into events for
 * registered OnPhoneStateChangedListener objects and into driving-scene call notifications. A
 * lazily created singleton posts registration of a PhoneStateListener to the main handler. Each
 * callback reads the current state from TelephonyManager, moves the internal state among idle,
 * dialing (ringing) and calling (off-hook), and notifies listeners. Call details are gathered in
 * CallInfoTracker from the incoming number and from setPackageName. A notification goes out only
 * once both are complete and the uid text contains "android.uid.phone:1001". release unregisters
 * the listener, resets state, clears listeners and drops the instance, so the next getInstance
 * builds a fresh one.
 */
package app.vallavia;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.listener.OnPhoneStateChangedListener;
import com.huawei.hicar.mdmp.ConnectionManager;

import java.util.concurrent.CopyOnWriteArrayList;
import com.huawei.hicar.common.CommonUtil;

/**
 * Phone state controller
 *
 */
public class PhoneStateController {
    private static final String TAG = "PhoneStateController ";

    // 电话状态
    private static final int CALL_STATE_IDLE = 0;

    /**
     * These internal codes are separate from TelephonyManager's constants: onCallStateChanged2
     * maps RINGING to DIALING and OFFHOOK to CALLING.
     */
    private static final int CALL_STATE_DIALING = 1;

    private static final int CALL_STATE_CALLING = 2;

    private static PhoneStateController instance;

    private TelephonyManager telephonyManager;

    private PhoneStateListener phoneStateListener;

    /**
     * Holds callState as it was before the last ringing or off-hook event. notifyDrivingCalling
     * uses it to push the incoming number only when ringing starts from idle.
     */
    private int previousCallState = PhoneStateController.CALL_STATE_IDLE;

    private int callState = PhoneStateController.CALL_STATE_IDLE;

    /**
     * Shared by the telephony callback and setPackageName, and cleared only when a call returns to
     * idle.
     */
    private CallInfoTracker callInfo = new CallInfoTracker();

    /**
     * Copy-on-write lets the notify loops iterate while listeners are added or removed on other
     * threads, without ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<OnPhoneStateChangedListener> listeners
            = new CopyOnWriteArrayList<>();

    /**
     * phone state
     */
    private static class CallInfoTracker {
        private String number = "";

        private String uid = "";

        /**
         * Each changed flag records whether the last accepted update differed from the stored
         * value. isComplete needs both flags set plus a non-empty number and uid.
         */
        private boolean numberChanged = false;

        private boolean uidChanged = false;

        /**
         * Once answered is set, neither number nor uid is updated until clearInfo runs.
         */
        private boolean answered = false;

        /**
         * 清空信息
         */
        private void clearInfo() {
            answered = false;
            uidChanged = false;
            numberChanged = false;
            number = "";
            uid = "";
        }

        /**
         * 信息是否完整
         *
         * @return true：完整，false：不完整
         */
        private boolean isComplete() {
            return numberChanged && uidChanged && (!TextUtils.isEmpty(number))
                    && (!TextUtils.isEmpty(uid));
        }

        private boolean isFromPhoneUid() {
            return !TextUtils.isEmpty(uid) && uid.contains("android.uid.phone:1001");
        }

        private void setNumberValue(String newNumber) {
            // Updates stop once the info is complete or marked answered, so the first complete
            // pair is kept for the rest of the call.
            if (TextUtils.isEmpty(newNumber) || answered || isComplete()) {
                // 没有changed,或已经接听，就不再更新号码了
                return;
            }
            // A repeated number resets the flag: storing "123" sets numberChanged true, and a
            // second "123" before completion sets it false again.
            numberChanged = !number.equals(newNumber);
            this.number = newNumber;
        }

        private void setUidValue(String newUid) {
            if (TextUtils.isEmpty(newUid) || answered || isComplete()) {
                // 没有changed,或已经接听，就不再更新uid了
                return;
            }
            // uidChanged is updated only for values containing the phone uid text. Any other
            // non-empty value replaces uid but leaves the flag as it was.
            if (newUid.contains("android.uid.phone:1001")) {
                uidChanged = !newUid.equals(this.uid);
            }
            this.uid = newUid;
        }

        private void setAnswered(boolean answered) {
            this.answered = answered;
        }
    }

    /**
     * 通话状态监听者类
     */
    private static class PhoneCallListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Routes through getInstance rather than a stored reference, so it reaches whichever
            // controller is current and creates one if none exists.
            PhoneStateController.getInstance().onCallStateChanged2(state, incomingNumber);
        }
    }

    /**
     * 单例模式：通话状态管理类
     */
    private PhoneStateController(Context context) {
        // Without a TelephonyManager the controller still exists but never listens, and
        // isTelephonyAvailable returns false.
        Object mgr = context.getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr instanceof TelephonyManager) {
            DraleRiaLog.debug(TAG, "register call status");
            telephonyManager = (TelephonyManager) mgr;
            // Registration is posted to the main handler, so the listener is created after the
            // constructor and getInstance have returned.
            scheduleListenerRegistration();
        }
    }

    /**
     * 获取实例
     */
    public static synchronized PhoneStateController getInstance() {
        // Synchronized so that concurrent first callers share one instance.
        if (null == instance) {
            instance = new PhoneStateController(CarApplication.getAppContext());
        }
        return instance;
    }

    /**
     * 建立监听通话状态监听
     */
    private void registerCallListener() {
        // if telephonyManager == null or registered, just return
        if (telephonyManager == null || phoneStateListener != null) {
            return;
        }
        DraleRiaLog.debug(TAG, "register call status");
        phoneStateListener = new PhoneCallListener();
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void notifyCarAnswer() {
        for (OnPhoneStateChangedListener listener : listeners) {
            listener.onCarAnswer();
        }
    }

    private void notifyMobileAnswer() {
        for (OnPhoneStateChangedListener listener : listeners) {
            listener.onMobileAnswer();
        }
    }

    private void notifyCallDialing() {
        for (OnPhoneStateChangedListener listener : listeners) {
            listener.onCallDialing();
        }
    }

    private void notifyCallHook() {
        for (OnPhoneStateChangedListener listener : listeners) {
            listener.onCallHook();
        }
    }

    private void notifyCallRing() {
        for (OnPhoneStateChangedListener listener : listeners) {
            listener.onCallRing();
        }
    }

    private void notifyHangup() {
        for (OnPhoneStateChangedListener listener : listeners) {
            listener.onHangup();
        }
    }

    private void onCallStateChanged2(int state, String incomingNumber) {
        // An empty incoming number is only logged, and the stored number is kept.
        if (TextUtils.isEmpty(incomingNumber)) {
            DraleRiaLog.warn(TAG, "in coming number is empty!");
        } else {
            callInfo.setNumberValue(incomingNumber);
        }
        if (telephonyManager != null) {
            // When available, the live state from TelephonyManager replaces the state argument, so
            // the switch follows the current state rather than the value passed in.
            state = telephonyManager.getCallState();
        }
        DraleRiaLog.debug(TAG, "current state is :" + state);
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                // Idle is acted on only after ringing or off-hook, so repeated idle callbacks send
                // no extra hang-up events.
                if (callState == CALL_STATE_DIALING || callState == CALL_STATE_CALLING) {
                    callState = PhoneStateController.CALL_STATE_IDLE;
                    // callState is set to idle and callInfo cleared before notifyDrivingCalling,
                    // so that call takes its idle branch and resets the notification manager.
                    callInfo.clearInfo();
                    notifyDrivingCalling();
                    DrivingCallSceneNotificationManager.getInstance().cancelNotification();
                    DrivingCallSceneNotificationManager.getInstance().disconnectBluetoothDevices();
                    notifyHangup();
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                // The prior state is saved first. Ringing from idle leaves previousCallState at
                // idle, but a second ringing callback records dialing, so the number is pushed
                // only on the first one.
                previousCallState = callState;
                callState = PhoneStateController.CALL_STATE_DIALING;
                notifyDrivingCalling();
                notifyCallRing();
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // Off-hook after ringing records dialing as the previous state, and off-hook
                // straight from idle records idle.
                previousCallState = callState;
                callState = PhoneStateController.CALL_STATE_CALLING;
                notifyDrivingCalling();
                notifyCallHook();
                break;
            default:
                break;
        }
    }

    /**
     * release
     */
    public static synchronized void release() {
        if (null == instance) {
            // Does nothing when no instance exists.
            return;
        }
        instance.unregisterCallListener();
        instance = null;
    }

    /**
     * 添加电话状态回调监听
     *
     * @param listener 电话状态回调监听
     */
    public void addPhoneStateListener(OnPhoneStateChangedListener listener) {
        if (null == listener) {
            return;
        }
        // Duplicates are ignored, so each listener is notified once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * notifyCallModelChanged
     *
     * @param isMobileAnswer isMobileAnswer
     */
    public void notifyCallModelChanged(boolean isMobileAnswer) {
        DraleRiaLog.debug(TAG, "notifyCallModelChanged : isMobileAnswer = " + isMobileAnswer);
        if (isMobileAnswer) {
            notifyMobileAnswer();
        } else {
            notifyCarAnswer();
        }
    }

    /**
     * [是否需要表现为驾驶场景]
     */
    public void notifyDrivingCalling() {
        // Everything is skipped when there is no current device or CommonUtil reports the in-call
        // UI package as unsupported; in that case even the idle reset below does not run.
        if (ConnectionManager.getInstance().getCurrentDevice() == null
                || !CommonUtil.isSupportDraleRiaVersion("com.android.incallui", true, 0)) {
            DraleRiaLog.warn(TAG, "notifyDrivingCalling: don't show notify; "
                    + "isSupportDraleRia = " + CommonUtil.isSupportDraleRiaVersion(
                    "com.android.incallui", true, 0));
            return;
        }
        DraleRiaLog.debug(TAG, "notifyDrivingCalling mCallState = " + callState);
        switch (callState) {
            case CALL_STATE_IDLE:
                // 由接听回到空闲的特殊场景处理
                if (previousCallState == CALL_STATE_DIALING
                        || previousCallState == CALL_STATE_CALLING) {
                    // Resetting to idle after a call ends lets the next ringing count as a new
                    // incoming call.
                    previousCallState = CALL_STATE_IDLE;
                }
                DrivingCallSceneNotificationManager.getInstance().onIncomingNumber("");
                DrivingCallSceneNotificationManager.getInstance().cancelNotification();
                DrivingCallSceneNotificationManager.getInstance().setMobileAnswerMode(false);
                break;
            case CALL_STATE_DIALING:
                // The incoming number is shown only when the tracker is complete, the uid matches
                // and ringing began from idle. Marking the call answered then freezes the number
                // and uid.
                if (callInfo.isComplete() && callInfo.isFromPhoneUid()
                        && previousCallState == CALL_STATE_IDLE) {
                    DrivingCallSceneNotificationManager.getInstance().onIncomingNumber(
                            callInfo.number
                    );
                    callInfo.setAnswered(true);
                }
                break;
            case CALL_STATE_CALLING:
                // Listeners get onCallDialing on every pass through the calling state, including
                // passes triggered by setPackageName, before the notification check.
                notifyCallDialing();
                if (callInfo.isComplete() && callInfo.isFromPhoneUid()) {
                    DrivingCallSceneNotificationManager.getInstance().sendCallingNotification(
                            callInfo.number
                    );
                    callInfo.setAnswered(true);
                }
                break;
            default:
                break;
        }
    }

    public final void scheduleListenerRegistration() {
        if (telephonyManager != null && phoneStateListener == null) {
            // Posts only when there is a TelephonyManager and no listener yet.
            // registerCallListener checks again because state can change before the posted task
            // runs.
            TaskExecutor.getInstance().getMainHandler().post(this::registerCallListener);
        }
    }

    public void unregisterCallListener() {
        if (telephonyManager != null && phoneStateListener != null) {
            DraleRiaLog.debug(TAG, "unregister call status");
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // Once telephonyManager is null, later scheduleListenerRegistration and
        // registerCallListener calls on this object do nothing.
        telephonyManager = null;
        phoneStateListener = null;
        previousCallState = PhoneStateController.CALL_STATE_IDLE;
        callState = PhoneStateController.CALL_STATE_IDLE;
        listeners.clear();
    }

    /**
     * 移除电话状态回调监听
     *
     * @param listener 电话状态回调监听
     */
    public void removePhoneStateListener(OnPhoneStateChangedListener listener) {
        if (null == listener) {
            return;
        }
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * 设置包名
     *
     * @param pkgName 包名
     */
    public void setPackageName(String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            // The package name feeds the uid side of CallInfoTracker, and notifyDrivingCalling
            // then re-checks so a notification can go out as soon as both number and uid are
            // present.
            callInfo.setUidValue(pkgName);
            notifyDrivingCalling();
        } else {
            DraleRiaLog.warn(TAG, "pkgName is empty!");
        }
    }

    /**
     * 电话服务是否可用
     *
     * @return true:可用，false:不可用
     */
    public boolean isTelephonyAvailable() {
        return telephonyManager != null;
    }

    /**
     * 通话是否通话
     *
     * @return true: 通话中，false: 未通话中
     */
    public boolean isCallActive() {
        // True only after off-hook; ringing alone does not count here.
        return callState == PhoneStateController.CALL_STATE_CALLING;
    }

    /**
     * 通话是否在进行中,包括已拨/已振
     *
     * @return true:通话过程中，false:不在通话中
     */
    public boolean isCallInProgress() {
        // Counts ringing (dialing) as well as off-hook, unlike isCallActive.
        return (callState == PhoneStateController.CALL_STATE_DIALING)
                || (callState == PhoneStateController.CALL_STATE_CALLING);
    }
}
