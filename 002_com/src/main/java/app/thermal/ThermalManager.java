/*
 * Receives thermal levels from the system IAwareSdkService and applies per-feature limits. init
 * picks the five- or eight-level scheme, loads default limits, registers this Binder as a callback
 * and starts the AI feature monitor. Each level arrives in onTransact and is stored in
 * currentLevel. It is then pushed to control listeners, which are throttled or restored against
 * their limits, and to level listeners. If the service is missing or dies, handler message 101
 * retries registration every 5 s for up to three attempts. destroy releases listeners, the death
 * link and the registration.
 */
package app.thermal;

import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import app.thermal2.AiFeaturesThermalController;
import app.thermal2.SystemKillAppThermalController;
import app.util3.DraleRiaLog;

import com.huawei.android.iaware.IAwareSdkEx;
import com.huawei.android.os.ServiceManagerEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.common.DraleRiaAppConfigsManager;
import com.huawei.draleria.common.app.thermalcontrol.ThermalControlListener;
import com.huawei.draleria.common.app.thermalcontrol.ThermalLevelListener;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.systemui.dock.recentapps.RecentAppsCardMgr;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thermal管控管理
 *
 */
public class ThermalManager extends Binder implements IBinder.DeathRecipient {
    private static ThermalManager instance;

    /**
     * Replaced in init by the asset defaults. getLimit looks keys up with an Eight or Five suffix,
     * so only entries carrying that suffix are ever found.
     */
    private Map<String, Integer> defaultLimits = new HashMap<>(4); // key为xml中的tag属性值，value为对应的limit
    /**
     * -1 means no level has been received yet; binderDied resets it to this value.
     */
    private int currentLevel = -1;
    private ConcurrentHashMap<ThermalControlListener, Boolean> controlListeners = new ConcurrentHashMap<>(4); // key: listener, value: whether currently controlled
    private final Set<ThermalLevelListener> levelListeners = new CopyOnWriteArraySet<>();
    /**
     * Set in init. It chooses both the limit key suffix and the valid range (0 to 8 instead of 0
     * to 5).
     */
    private boolean useEightLevels = false;
    private AiFeaturesThermalController thermalMonitor;
    private ThermalHandler handler;
    /**
     * Set only when the reflective unregister succeeds; destroy keeps the singleton while it stays
     * false.
     */
    private boolean unregistered = false;
    private IBinder remoteService;
    /**
     * Parsed from the ThermalControl app config on the first getLimit call and then reused. It
     * stays null while that config is empty, so the lookup is repeated on every call.
     */
    private JSONObject configJson;

    /**
     * retry counts attempts. binderDied starts it at 1, and each miss schedules message 101 with
     * retry + 1 after 5000 ms. A value of 4 stops, so after a death the service is checked at
     * counts 1, 2 and 3.
     */
    private void checkSdkService(int retry) {
        if (retry > 3) {
            DraleRiaLog.warn("ThermalManager ", "failed to get IAwareSdkService. Out of count 3");
            return;
        }
        DraleRiaLog.info("ThermalManager ", "checkSdkService retry time: " + retry);
        if (ServiceManagerEx.getService("IAwareSdkService") != null) {
            DraleRiaLog.info("ThermalManager ", "IAwareSdkService on");
            registerCallback();
        } else {
            if (handler == null) {
                handler = new ThermalHandler();
            }
            Message msg = handler.obtainMessage(101, retry + 1, 0);
            handler.sendMessageDelayed(msg, 5000);
        }
    }

    private void release() {
        controlListeners.clear();
        levelListeners.clear();

        if (remoteService != null) {
            // Unlinking stops binderDied from scheduling a retry for a released instance.
            remoteService.unlinkToDeath(this, 0);
            remoteService = null;
        }

        try {
            // Called through reflection, so a missing class or method is caught and logged;
            // unregistered then stays false.
            Class.forName("com.huawei.android.iaware.IAwareSdkEx").getMethod("unregisterCallback", IBinder.class).invoke(null, this);
            unregistered = true;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            DraleRiaLog.error("ThermalManager ", "unregisterCallback error " + e.getClass());
        }

        if (handler != null) {
            // Drops any pending retry so checkSdkService cannot re-register after release.
            handler.removeMessages(101);
            handler = null;
        }

        if (thermalMonitor != null) {
            thermalMonitor.release();
            thermalMonitor = null;
        }

    }

    /**
     * Maps a level to its display text from the string array of the active scheme. A negative
     * level, or one at or past the array length, gives an empty string.
     */
    private String getLevelText(int level) {
        if (level < 0) {
            return "";
        }

        if (useEightLevels) {
            String[] strings = CarApplication.getAppContext().getResources().getStringArray(R.array.thermal_levels_eight);
            return level >= strings.length ? "" : strings[level];
        }

        String[] strings = CarApplication.getAppContext().getResources().getStringArray(R.array.thermal_levels_five);
        return level >= strings.length ? "" : strings[level];
    }

    /**
     * getInstance
     *
     * @return ThermalManager

     */
    public static synchronized ThermalManager getInstance() {
        if (instance == null) {
            instance = new ThermalManager();
        }
        return instance;
    }

    /**
     * Resolves a listener's limit in this order: the config JSON value when it is in range, then
     * the asset default, then -1. A missing key makes getInt throw JSONException, which also falls
     * back. Example: tag "x" on a five-level device reads key "xFive"; a config value of 7 fails
     * isLevelValid, so the default is used.
     */
    private int getLimit(String tag) {
        String key = useEightLevels ? tag + "Eight" : tag + "Five";
        try {
            if (configJson == null) {
                String strJson = DraleRiaAppConfigsManager.getInstance().getConfig("ThermalControl");
                if (TextUtils.isEmpty(strJson)) {
                    return defaultLimits.getOrDefault(key, -1);
                }

                configJson = new JSONObject(strJson);
            }

            int level = configJson.getInt(key);
            return !isLevelValid(level) ? defaultLimits.getOrDefault(key, -1) : level;
        } catch (JSONException e) {
            DraleRiaLog.error("ThermalManager ", "json transfer error");
            return defaultLimits.getOrDefault(key, -1);
        }
    }

    /**
     * The valid range is 0 to 8 with eight levels and 0 to 5 otherwise.
     */
    private boolean isLevelValid(int level) {
        if (level < 0) {
            return false;
        }

        if (useEightLevels && level > 8) {
            return false;
        }

        return useEightLevels || level <= 5;
    }

    /**
     * Does nothing while a service is held. Linking to death lets binderDied schedule
     * re-registration if the service process goes away.
     */
    private void bindSdkService() {
        if (remoteService != null) {
            return;
        }
        try {
            remoteService = ServiceManagerEx.getService("IAwareSdkService");
            if (remoteService != null) {
                remoteService.linkToDeath(this, 0);
            } else {
                DraleRiaLog.warn("ThermalManager ", "Failed to get IAwareSdkService.");
            }
        } catch (RemoteException e) {
            DraleRiaLog.error("ThermalManager ", "RemoteException: " + e.getMessage());
        }
    }

    /**
     * flag is the listener's current controlled state. An uncontrolled listener is controlled once
     * currentLevel reaches its limit. A controlled one is recovered only below the limit, and only
     * when isNeedRecover is true. Example: with limit 3, level 3 controls and a later level 2
     * recovers. A limit of -1 is met by every level, including -1.
     */
    private void applyControl(ThermalControlListener listener, boolean flag) {
        if (currentLevel >= getLimit(listener.getTag()) && !flag) {
            listener.onControl();
            controlListeners.put(listener, true);
        } else if (currentLevel < getLimit(listener.getTag()) && listener.isNeedRecover() && flag) {
            listener.onRecover();
            controlListeners.put(listener, false);
        }
    }

    private void notifyLevelChange() {
        // ConcurrentHashMap lets applyControl put new values for entries while this loop iterates
        // over them.
        for (Map.Entry<ThermalControlListener, Boolean> entry : controlListeners.entrySet()) {
            applyControl(entry.getKey(), entry.getValue());
        }

        for (ThermalLevelListener listener : levelListeners) {
            listener.levelChange(useEightLevels, currentLevel);
        }
    }

    private void registerCallback() {
        bindSdkService();
        IAwareSdkEx.registerCallback(3034, "com.huawei.draleria", this);
    }

    /**
     * destroy
     */
    public static synchronized void destroy() {
        if (instance == null) {
            return;
        }

        // The singleton is cleared only when unregistering succeeded. Otherwise the released
        // instance stays, and getInstance returns it again.
        instance.release();
        if (instance.unregistered) {
            instance = null;
        }
    }

    /**
     * despatch event message
     *
     * @param level thermal level
     */
    private void onThermalLevel(int level) {
        DraleRiaLog.info("ThermalManager ", "Thermal notify level : " + level);
        // Stored before notifying, so listeners added later are judged against and told this
        // level.
        currentLevel = level;
        notifyLevelChange();
        // Reported only for positive levels while DraleRia show is running.
        if (level > 0 && ConnectionManager.getInstance().isDraleRiaShowRunning()) {
            // 上报温控事件
            BdReporter.reportThermalEvent(getLevelText(level), RecentAppsCardMgr.getInstance().getRecentAppsString());
        }
    }

    /**
     * add control listener
     *
     * @param listener ThermalControlListener
     */
    public void addControlListener(ThermalControlListener listener) {
        if (listener == null || controlListeners.containsKey(listener)) {
            return;
        }

        // The listener is entered as uncontrolled and checked at once, so one added while the
        // level is already at its limit is controlled immediately.
        controlListeners.put(listener, false);
        applyControl(listener, false);
    }

    @Override
    public void binderDied() {
        remoteService = null;
        // The level is cleared because no updates can arrive until re-registration.
        currentLevel = -1;
        DraleRiaLog.info("ThermalManager ", "IAwareSdkService died.");
        if (handler == null) {
            handler = new ThermalHandler();
        }
        Message msg = handler.obtainMessage(101, 1, 0);
        handler.sendMessageDelayed(msg, 5000);
    }

    /**
     * add listener
     *
     * @param listener ThermalLevelListener
     */
    public void addLevelListener(ThermalLevelListener listener) {
        if (listener == null || levelListeners.contains(listener)) {
            return;
        }

        levelListeners.add(listener);
        // The new listener immediately receives the scheme and the current level, which is -1 if
        // none has arrived.
        listener.levelChange(useEightLevels, currentLevel);
    }

    /**
     * init ThermalManager
     */
    public void init() {
        useEightLevels = ThermalUtils.isEightLevelDevice();
        defaultLimits = ThermalUtils.loadDefaultLimits();
        this.registerCallback();
        if (thermalMonitor == null) {
            thermalMonitor = new AiFeaturesThermalController();
        }
        thermalMonitor.start();

        ThermalControlListener appController = new SystemKillAppThermalController();
        // Added without applyControl, so this controller is first checked on the next level
        // change.
        controlListeners.put(appController, false);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Transaction code 1 carries a single int level after the interface token, and this runs
        // on a binder thread. enforceInterface throws when the token differs, and other codes go
        // to the default Binder handling.
        if (code == 1) {
            data.enforceInterface("com.huawei.iaware.sdk.ThermalCallback");
            onThermalLevel(data.readInt());
            reply.writeNoException();
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }

    /**
     * remove control listener
     *
     * @param listener the listener
     */
    public void removeControlListener(ThermalControlListener listener) {
        controlListeners.remove(listener);
    }

    /**
     * remove listener
     *
     * @param listener ThermalLevelListener
     */
    public void removeLevelListener(ThermalLevelListener listener) {
        levelListeners.remove(listener);
    }

    private static class ThermalHandler extends Handler {
        ThermalHandler() {
            // Uses the creating thread's looper when it has one, otherwise the main looper, so
            // retries run on that thread.
            super(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            super.handleMessage(msg);
            if (msg.what == 101) {
                // arg1 carries the retry count passed on from the previous attempt.
                ThermalManager.getInstance().checkSdkService(msg.arg1);
                return;
            }
            DraleRiaLog.warn("ThermalManager ", "Unknown msg: " + msg.what);
        }
    }
}
