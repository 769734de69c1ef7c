/*
 * Keeps an ordered, duplicate-free queue of activity classes and shows them on the car display one
 * at a time, always starting the class at the head of the queue. Callers enqueue with addActivity
 * and call removeActivity when an activity is done, which advances to the next head.
 * activityShowing records that a start has been issued, so new additions wait instead of
 * interrupting it. If the phone launcher is not on top at construction, showing waits for a local
 * launcher-load-finish broadcast. A head whose display conditions fail is dropped, and the next
 * one is tried.
 */
package app.activityorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.display6.CarDisplayUtils;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;
import app.util3.IntentWrapperUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.common.permission.PermissionRequestActivity;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import java.util.ArrayList;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import com.huawei.hicar.common.CommonUtil;

public class ActivityOrderControl {
    /**
     * Created lazily by getInstance; the constructor may register the broadcast receiver, so it
     * must run only once.
     */
    private static ActivityOrderControl instance;

    private static final String LOG_TAG = "ActivityOrderControl ";

    /**
     * Display order; index 0 is the activity currently shown or about to be started; a thread-safe
     * list so callers on different threads can add and remove without external locking.
     */
    private CopyOnWriteArrayList<Class> activityQueue;

    /**
     * Optional start intents keyed by the class's simple name; only the ForbiddenActivity branch
     * reads them, and entries stay until clearAll.
     */
    private Map<String, Intent> intentMap;

    /**
     * True once a start has been issued for the head; addActivity starts something only while this
     * is false, and it is reset when the queue empties, on a removal, or in clearAll.
     */
    private boolean activityShowing = false;

    /**
     * Keeps the receiver registered at most once and lets unregisterCloseReceiver skip the call
     * when nothing is registered.
     */
    private boolean receiverRegistered = false;

    private ActivityOrderControl() {
        activityQueue = new CopyOnWriteArrayList<>();
        intentMap = new ConcurrentHashMap<>(10);
        // When the launcher is already up the queue is still empty, so this call only sets
        // activityShowing to false; otherwise showing is deferred until the launcher-load-finish
        // broadcast arrives.
        if (CommonUtil.isPhoneLauncherTop()) {
            showNextActivity();
        } else {
            registerCloseReceiver();
        }
    }

    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without an action are dropped before the action is compared.
            if (!IntentWrapperUtils.hasAction(intent)) {
                DraleRiaLog.warn(LOG_TAG, "intent is Unavailable");
                return;
            }
            if ("com.hauwei.draleria.ACTION_LAUNCHER_LOAD_FINISH".equals(intent.getAction())) {
                DraleRiaLog.info(LOG_TAG, "ACTION_LAUNCHER_LOAD_FINISH act");
                onLauncherLoadFinish();
            }
        }
    };

    /**
     * Returns the shared instance, creating it on first use.
     */
    public static synchronized ActivityOrderControl getInstance() {
        // Synchronized so concurrent first calls cannot construct two instances, each possibly
        // registering its own receiver.
        if (instance == null) {
            instance = new ActivityOrderControl();
        }
        return instance;
    }

    private void registerCloseReceiver() {
        DraleRiaLog.info(LOG_TAG, "register close act");
        if (receiverRegistered) {
            DraleRiaLog.info(LOG_TAG, "has registered");
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.hauwei.draleria.ACTION_LAUNCHER_LOAD_FINISH");
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).registerReceiver(closeReceiver, filter);
        receiverRegistered = true;
    }

    private void startForbiddenActivity(Intent intent) {
        Optional<Context> optional = CarDisplayUtils.getCarDisplayContext();
        // Returns without removing the class, so it stays at the head and is tried again on the
        // next showNextActivity.
        if (!optional.isPresent()) {
            DraleRiaLog.warn(LOG_TAG, "context is null.");
            return;
        }
        // CLEAR_TASK starts the activity in a fresh task, removing whatever that task held;
        // NEW_TASK lets a non-activity context start it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        CarDisplayUtils.startActivitySafely(optional.get(), intent);
        activityShowing = true;
        DraleRiaLog.info(LOG_TAG, "start forbidden activity");
    }

    private void startObnoLioActivity(Class activityClass) {
        Optional<Context> optional = CarDisplayUtils.getCarDisplayContext();
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        // No connected device: returns with the class left at the head and activityShowing
        // unchanged.
        if (deviceInfo == null) {
            DraleRiaLog.warn(LOG_TAG, "startObnoLioActivity curDevice is null");
            return;
        }
        // Boolean.parseBoolean gives false for a missing detail, so the activity is shown unless
        // the device reports allowObnoLio as true. If it is allowed or there is no display
        // context, the class is dropped and the next head is tried recursively; for example, with
        // the queue [ObnoLioActivity, DevicePermissionTipActivity] and allowObnoLio "true",
        // DevicePermissionTipActivity is started.
        if (optional.isPresent()
                && !Boolean.parseBoolean(deviceInfo.getDetail("allowObnoLio"))) {
            Intent intent = new Intent(optional.get(), activityClass);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            CarDisplayUtils.startActivitySafely(optional.get(), intent);
            activityShowing = true;
            DraleRiaLog.info(LOG_TAG, "start activity");
        } else {
            activityQueue.remove(activityClass);
            showNextActivity();
        }
    }

    private void showNextActivity() {
        if (activityQueue != null && activityQueue.size() > 0) {
            // Notifies the connection manager before every start attempt, including attempts that
            // end up skipped.
            ConnectionManager.getInstance()
                    .notifyPhoneCallSwitch();
            Class mCurShowActivityClass = activityQueue.get(0);
            String activityName = mCurShowActivityClass.getSimpleName();
            // Dispatch is by simple name; a class with any other name stays at the head, nothing
            // is started, and activityShowing keeps its previous value.
            if (activityName.equals("ForbiddenActivity")) {
                Intent intent = intentMap.get(mCurShowActivityClass.getSimpleName());
                // Without a stored intent, one is built from the application context;
                // startForbiddenActivity then sets its flags.
                if (intent == null) {
                    intent = new Intent(CarApplication.getAppContext(), mCurShowActivityClass);
                }
                startForbiddenActivity(intent);
            } else if (activityName.equals("ObnoLioActivity")) {
                startObnoLioActivity(mCurShowActivityClass);
            } else if (activityName.equals("DevicePermissionTipActivity")) {
                startPermissionTipActivity(mCurShowActivityClass);
            }
        } else {
            // Empty queue: nothing is showing, so the next addActivity may start immediately.
            activityShowing = false;
        }
    }

    private void startPermissionTipActivity(Class activityClass) {
        Optional<Context> optional = CarDisplayUtils.getCarDisplayContext();
        // The ungranted permissions for the argument 2 are handed to the tip activity as the
        // permissionList extra.
        ArrayList<String> activityList = PermissionRequestActivity.getUngrantedPermissions(2);
        // Skipped when the show_on_device setting is true (default false) or there is no display
        // context; the class is then removed and the next head is tried.
        if (optional.isPresent() && !DraleRiaSettings.getInstance().getBoolean("show_on_device", false)) {
            Intent intent = new Intent(optional.get(), activityClass);
            intent.putStringArrayListExtra("permissionList", activityList);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            CarDisplayUtils.startActivitySafely(optional.get(), intent);
            activityShowing = true;
            DraleRiaLog.info(LOG_TAG, "start activity");
        } else {
            activityQueue.remove(activityClass);
            showNextActivity();
        }
    }

    private void unregisterCloseReceiver() {
        DraleRiaLog.info(LOG_TAG, "unregister close act");
        if (receiverRegistered) {
            LocalBroadcastManager.getInstance(CarApplication.getAppContext()).unregisterReceiver(closeReceiver);
        }
        // Cleared even when nothing was registered, so the flag always reads false after this
        // call.
        receiverRegistered = false;
    }

    /**
     * Queues an activity to be shown in order; the intent, if given, is kept for it.
     *
     * @param activityClass activity to queue
     * @param intent intent used to start it, may be null
     */
    public void addActivity(Class activityClass, Intent intent) {
        // Duplicates are rejected, so each class appears once; a duplicate call also discards its
        // intent, and the first stored one is kept.
        if (activityQueue == null || activityQueue.contains(activityClass)) {
            DraleRiaLog.warn(LOG_TAG, "add mDeviceOrderArray is null or mDeviceOrderArray has contain activityClass ");
            return;
        }
        activityQueue.add(activityClass);
        if (intent != null) {
            intentMap.put(activityClass.getSimpleName(), intent);
        }
        // Starts immediately only when the launcher is on top and nothing is showing; otherwise
        // the class waits for removeActivity or the launcher broadcast.
        if (CommonUtil.isPhoneLauncherTop() && !activityShowing) {
            showNextActivity();
        }
    }

    /**
     * Package-private entry used by closeReceiver once the launcher has loaded.
     */
    void onLauncherLoadFinish() {
        showNextActivity();
    }

    /**
     * Unregisters the receiver and drops all queued activities.
     */
    public void clearAll() {
        // registerCloseReceiver is called only from the constructor, so after clearAll the
        // launcher broadcast no longer triggers showing for this instance.
        unregisterCloseReceiver();
        activityQueue.clear();
        intentMap.clear();
        activityShowing = false;
    }

    /**
     * Removes an activity from the queue and shows the next one.
     *
     * @param activityClass activity to remove
     */
    public void removeActivity(Class activityClass) {
        if (activityQueue == null || activityQueue.size() == 0 || activityClass == null) {
            DraleRiaLog.warn(LOG_TAG,
                    "remove mDeviceOrderArray is null or mDeviceOrderArray has contain activityClass ");
            return;
        }
        // If the class is not queued, the flag is left alone, but showNextActivity still runs and
        // restarts the current head if there is one.
        if (activityQueue.contains(activityClass)) {
            activityQueue.remove(activityClass);
            activityShowing = false;
        }
        showNextActivity();
    }
}
