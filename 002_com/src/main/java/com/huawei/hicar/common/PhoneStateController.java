/*
 * Singleton call-state listener that resolves the caller's contact name and fans each change out
 * to CallNotificationManager and registered listeners. registerCallListener subscribes it to
 * TelephonyManager. onCallStateChanged re-reads the live state, updates callState and
 * previousCallState, and calls notifyDrivingCalling to show or dismiss the in-car call
 * notification before notifying listeners. The notification path runs only after
 * updateCallingPackage has stored a phone-uid package and a device is connected.
 * unregisterCallListener resets all state and clears the listeners.
 */
package com.huawei.hicar.common;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.hicar.mdmp.ConnectionManager;

import java.util.concurrent.CopyOnWriteArrayList;
import app.util3.DraleRiaLog;

/**
 * 电话状态控制类.
 *
 */
public class PhoneStateController extends PhoneStateListener {
    private static final String TAG = "PhoneStateController ";

    private static PhoneStateController instance;

    private TelephonyManager telephonyManager;

    /**
     * Last state acted on. The IDLE branch of onCallStateChanged reacts only when this was RINGING
     * or OFFHOOK, so repeated IDLE callbacks are ignored.
     */
    private int callState = TelephonyManager.CALL_STATE_IDLE;

    /**
     * State held before the latest RINGING or OFFHOOK. Incoming trace: IDLE, then RINGING (prev
     * IDLE), then OFFHOOK (prev RINGING). At hang-up, prev is still RINGING, so
     * notifyDrivingCalling clears callingPackage.
     */
    private int previousCallState = TelephonyManager.CALL_STATE_IDLE;

    private String callerName = "";

    /**
     * Set only by updateCallingPackage and only to a package containing "android.uid.phone". While
     * empty, notifyDrivingCalling does nothing.
     */
    private String callingPackage = "";

    /**
     * Copy-on-write lets the notify loops iterate safely while listeners are added or removed
     * during callbacks.
     */
    private CopyOnWriteArrayList<OnPhoneStateChangedListener> listeners
            = new CopyOnWriteArrayList<>();

    /**
     * 电话状态改变监听.
     *
     */
    public interface OnPhoneStateChangedListener {
        /**
         * 车机接听回调.
         */
        default void onCarAnswer() {
            // Default only logs, so implementers need to override just the hook, ring and hang-up
            // callbacks.
            DraleRiaLog.info(TAG, "phone is in car answer");
        }

        /**
         * 手机接听回调.
         */
        default void onMobileAnswer() {
            DraleRiaLog.info(TAG, "phone is on mobile answer");
        }

        /**
         * 摘机回调.
         */
        void onCallHook();

        /**
         * 来电振铃回调.
         */
        void onCallRing();

        /**
         * 挂断电话回调.
         */
        void onHangup();
    }

    /**
     * If the service is not a TelephonyManager the field stays null. Register and unregister then
     * skip subscribing, and onCallStateChanged falls back to its argument.
     */
    private PhoneStateController(Context context) {
        Object systemService = context.getSystemService(Context.TELEPHONY_SERVICE);
        if (systemService instanceof TelephonyManager) {
            this.telephonyManager = (TelephonyManager) systemService;
        }
    }

    /**
     * 此方法获取单例对象.
     *
     * @return 返回当前实例
     */
    public static synchronized PhoneStateController getInstance() {
        if (instance == null) {
            instance = new PhoneStateController(CarApplication.getAppContext());
        }
        return instance;
    }

    /**
     * Each notify method walks a snapshot of the list in insertion order.
     */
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

    /**
     * Addressed only to the telecom package and deliverable only to receivers holding the given
     * permission. The extra is always 1.
     */
    private void sendHandsFreeBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.huawei.vdrive.action.HANDSFREE_STATE_CHANGED");
        intent.putExtra("com.huawei.vdrive.extra.HANDSFREE_STATE", 1);
        intent.setPackage("com.android.server.telecom");
        CarApplication.getAppContext().sendBroadcast(intent, "com.huawei.vdrive.permission.HANDSFREE_STATE_CHANGED");
    }

    /**
     * 添加电话状态监听器.
     *
     * @param listener 要添加的监听器
     */
    public void addPhoneStateListener(OnPhoneStateChangedListener listener) {
        if (listener == null) {
            return;
        }
        // The contains check stops duplicates, so each listener gets every event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 根据当前通话状态通知驾驶场景下的通话显示.
     */
    public void notifyDrivingCalling() {
        DraleRiaLog.info(TAG, "InCallUi version support check is "
                + CollectionUtils.isVersionSupported("com.android.incallui", true, 0));
        // Three gates must pass: a connected device, a supported in-call UI version, and a stored
        // calling package.
        if (ConnectionManager.getInstance().getConnectedDevice() == null
                || !CollectionUtils.isVersionSupported("com.android.incallui", true, 0)
                || TextUtils.isEmpty(callingPackage)) {
            DraleRiaLog.warn(TAG, "notifyDrivingCalling is Invalid !");
            return;
        }
        DraleRiaLog.info(TAG, "notifyDrivingCalling mCallState = " + callState);
        switch (callState) {
            case TelephonyManager.CALL_STATE_RINGING:
                // Shown only for a phone-uid package with a resolved caller name. The name falls
                // back to the number, so it is empty only when no number came in.
                if (callingPackage.contains("android.uid.phone") && !TextUtils.isEmpty(callerName)) {
                    CallNotificationManager.getInstance().showCallRinging(callerName);
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                if (callingPackage.contains("android.uid.phone") && !TextUtils.isEmpty(callerName)) {
                    CallNotificationManager.getInstance().showCallOffhook(callerName);
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                // Clears the package only when leaving a ringing or off-hook state, then marks
                // prev IDLE so a repeat does not clear again.
                if (previousCallState == TelephonyManager.CALL_STATE_RINGING
                        || previousCallState == TelephonyManager.CALL_STATE_OFFHOOK) {
                    callingPackage = "";
                    previousCallState = TelephonyManager.CALL_STATE_IDLE;
                }
                // Dismissal happens on every IDLE that passes the gates, whatever the previous
                // state was.
                CallNotificationManager.getInstance().dismissCallNotification();
                CallNotificationManager.getInstance().setCalling(false);
                break;
            default:
                break;
        }
    }

    /**
     * 注册电话状态监听.
     */
    public void registerCallListener() {
        if (telephonyManager != null) {
            DraleRiaLog.info(TAG, "register call status");
            telephonyManager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * 解绑通话状态监听.
     */
    public void unregisterCallListener() {
        if (telephonyManager != null) {
            DraleRiaLog.info(TAG, "unregister call status");
            telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
        }
        // This reset runs even when telephonyManager is null. Listeners are cleared, so callers
        // must add them again after re-registering.
        callingPackage = "";
        previousCallState = TelephonyManager.CALL_STATE_IDLE;
        callState = TelephonyManager.CALL_STATE_IDLE;
        listeners.clear();
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // The lookup happens before the state is read, so the contacts query runs on every
        // callback, including hang-ups.
        callerName = getContactNameByNumber(incomingNumber);
        int currentState = state;
        if (telephonyManager != null) {
            // The live state from the telephony manager overrides the callback argument.
            currentState = telephonyManager.getCallState();
        }
        DraleRiaLog.info(TAG, "current state is :" + currentState);
        switch (currentState) {
            // 挂断
            case TelephonyManager.CALL_STATE_IDLE:
                if (callState == TelephonyManager.CALL_STATE_RINGING
                    || callState == TelephonyManager.CALL_STATE_OFFHOOK) {
                    callState = TelephonyManager.CALL_STATE_IDLE;
                    notifyDrivingCalling();
                    CallNotificationManager.getInstance().handleHangup();
                    notifyHangup();
                }
                break;
            // 接听
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // Order on answer: the driving notification, then listeners, then the hands-free
                // broadcast.
                previousCallState = callState;
                callState = TelephonyManager.CALL_STATE_OFFHOOK;
                notifyDrivingCalling();
                notifyCallHook();
                sendHandsFreeBroadcast();
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                previousCallState = callState;
                callState = TelephonyManager.CALL_STATE_RINGING;
                notifyDrivingCalling();
                notifyCallRing();
                break;
            default:
                break;
        }
    }

    /**
     * 删除电话状态监听器,根据电话状态变更监听器删除监听.
     *
     * @param listener 要删除的监听器
     */
    public void removePhoneStateListener(OnPhoneStateChangedListener listener) {
        if (listener == null) {
            return;
        }
        // Null or unknown listeners are ignored.
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * 通知接听模式.
     *
     * @param isMobileAnswer 是否手机接听
     */
    public void notifyCallModelChanged(boolean isMobileAnswer) {
        DraleRiaLog.info(TAG, "notifyCallModelChanged : isMobileAnswer = " + isMobileAnswer);
        // True notifies onMobileAnswer only, and false notifies onCarAnswer only.
        if (isMobileAnswer) {
            notifyMobileAnswer();
            return;
        }
        notifyCarAnswer();
    }

    /**
     * 更新正在通话中的应用包.
     *
     * @param pkgName 通话中应用包
     */
    public void updateCallingPackage(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.warn(TAG, "pkgName is empty!");
            return;
        }
        // An unchanged package does not notify again. A package without the phone-uid marker
        // leaves the stored one as it is.
        if (pkgName.equals(callingPackage)) {
            DraleRiaLog.info(TAG, "pkgName is mCalling Name,no need to send notify!");
            return;
        }
        if (pkgName.contains("android.uid.phone")) {
            callingPackage = pkgName;
            notifyDrivingCalling();
        }
    }

    /**
     * Empty or null input is returned unchanged. Example: a number 12345 whose contact display
     * name is Home gives "Home 12345"; with no match or a failed query it gives "12345".
     */
    private String getContactNameByNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return number;
        }
        String name = "";
        String addressUri = "content://com.android.contacts/data/phones/filter/";
        // appendPath encodes the number as a single path segment of the phone filter URI.
        Uri uri = Uri.parse(addressUri).buildUpon().appendPath(number).build();
        try (Cursor cursor = CarApplication.getAppContext().getContentResolver().query(
            uri, null, null, null, null)) {
            // Only the first matching row is used. The cursor is closed by try-with-resources.
            if (cursor != null && cursor.getCount() > 0) {
                // 移动到第一条记录
                cursor.moveToFirst();
                String columeName = "display_name";
                // 获取联系人姓名
                name = cursor.getString(cursor.getColumnIndex(columeName));
            }
        } catch (IllegalArgumentException | SQLException e) {
            DraleRiaLog.error(TAG, "getContactStrByNumber::query failed, get exception.");
        }
        if (!TextUtils.isEmpty(name)) {
            name += " " + number;
        } else {
            name = number;
        }
        return name;
    }
}
