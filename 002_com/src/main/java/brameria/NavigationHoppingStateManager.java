/*
 * Keeps a hopping on/off switch for each listener group and tells listeners when it changes. Each
 * registered listener is mapped to an id, and the switch is stored in settings under that id
 * followed by PREF_KEY_HOPPING_SWITCH. enableHopping and disableHopping save the value, post a
 * state change that the main handler delivers to every listener with the same id, and report the
 * change. isCarModelSupported reloads a semicolon-separated model whitelist from app config on
 * each call.
 */
package brameria;

import android.text.TextUtils;

import com.huawei.draleria.base.listener.NavigationHoppingListener;

import draleria.external.ExternalFeatureProxy2;

import app.thread.TaskExecutor;

import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 智能导流状态管理
 */
public class NavigationHoppingStateManager {
    private static final String TAG = "NavigationHoppingStateManager ";

    /**
     * Suffix of the settings key; the listener's id is put in front of it.
     */
    private static final String PREF_KEY_HOPPING_SWITCH = "pref_key_navigation_hopping_switch_extend";

    // Singleton instance
    private static NavigationHoppingStateManager instance;

    /**
     * Refilled on each isCarModelSupported call. If the config is missing or empty, it keeps its
     * previous contents.
     */
    private List<String> mWhiteList = new ArrayList<>(4);

    /**
     * 防止并发没有一个集合加锁
     */
    private final Object mLocker = new Object();

    /**
     * Maps each listener to the id it registered with. Only the first registration's id is kept.
     */
    private Map<NavigationHoppingListener, String> mListeners = new ConcurrentHashMap<>(3);

    /**
     * Ignores a listener that is not registered. Otherwise it saves the switch under that
     * listener's id, notifies all listeners sharing the id, and reports type 1, meaning a setting
     * change.
     */
    private void updateHoppingSwitch(NavigationHoppingListener listener, boolean enabled) {
        if (listener == null || !mListeners.containsKey(listener)) {
            return;
        }
        String privPkg = mListeners.get(listener);
        saveHoppingSwitch(enabled, privPkg);
        postState(enabled ? 1 : 0, privPkg);
        NavigationHoppingReporter.reportNavigationStatus(enabled ? 1 : 0, 1);
    }

    public static synchronized NavigationHoppingStateManager getInstance() {
        if (instance == null) {
            instance = new NavigationHoppingStateManager();
        }
        return instance;
    }

    /**
     * Holds mLocker so a register or unregister waits until the notification loop finishes.
     */
    private void dispatchState(int state, String currentPkg) {
        synchronized (mLocker) {
            notifyListeners(state, currentPkg);
        }
    }

    /**
     * Example: listeners L1 and L2 registered with "A" and L3 with "B". Toggling via L1 calls L1
     * and L2 only. State 1 means on, 0 means off, and any other value notifies nobody.
     */
    private void notifyListeners(int state, String currentPkg) {
        for (Map.Entry<NavigationHoppingListener, String> entry : mListeners.entrySet()) {
            String privPkg = entry.getValue();
            if (!currentPkg.equals(privPkg)) {
                continue;
            }

            NavigationHoppingListener r = entry.getKey();
            if (r == null) {
                continue;
            }

            switch (state) {
                case 1:
                    r.onNavigationHoppingOn();
                    break;
                case 0:
                    r.onNavigationHoppingOff();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Posts to the main handler, so listener callbacks run on its thread and not on the caller's.
     */
    private void postState(int state, String currentPkg) {
        DraleRiaLog.debug(TAG, " setNavigationHoppingState: " + state);
        TaskExecutor.getInstance().getMainHandler().post(() -> dispatchState(state, currentPkg));
    }

    /**
     * "m1;m2" becomes two entries. A value without ';' becomes a single entry. String.split drops
     * trailing empty pieces, so "m1;" becomes just "m1".
     */
    private void loadCarAdaptWhiteList() {
        String list = ExternalFeatureProxy2.getInstance().getDraleRiaAppConfigByKey("NavigationHoppingCarAdaptWhiteList").orElse(null);
        if (list == null || TextUtils.isEmpty(list)) {
            return;
        }
        DraleRiaLog.debug(TAG, "updateCarAdaptModelWhiteList");
        mWhiteList.clear();
        if (list.contains(";")) {
            String[] split = list.split(";");
            mWhiteList.addAll(Arrays.asList(split));
        } else {
            mWhiteList.add(list);
        }
    }

    /**
     * 是否开启导流
     *
     * @param listener 监听
     * @return boolean true means opened
     */
    public boolean isHoppingEnabled(NavigationHoppingListener listener) {
        // Unregistered listeners read as off. A registered listener with no stored value reads as
        // on, because the default is true.
        if (listener == null || !mListeners.containsKey(listener)) {
            return false;
        }
        return DraleRiaSettings.getInstance()
                .getBoolean(mListeners.get(listener) + PREF_KEY_HOPPING_SWITCH, true);
    }

    /**
     * 判断当前连接的车型是否适配
     *
     * @param modelId modelId
     * @return true if supported
     */
    public boolean isCarModelSupported(String modelId) {
        // 如果是空就不支持
        if (TextUtils.isEmpty(modelId)) {
            return false;
        }
        // With a non-empty whitelist only listed ids pass. With no entries, every non-empty id
        // passes.
        loadCarAdaptWhiteList();
        // 如果空就是全支持
        if (mWhiteList.size() > 0) {
            return mWhiteList.contains(modelId);
        }
        return true;
    }

    /**
     * 注册监听，重复注册将忽略
     *
     * @param listener    监听
     * @param currentPkg 关联标识
     */
    public void registerListener(NavigationHoppingListener listener, String currentPkg) {
        // A null listener or an empty id is ignored. Re-registering keeps the original id.
        if (listener == null || TextUtils.isEmpty(currentPkg)) {
            return;
        }
        DraleRiaLog.debug(TAG, "registerListener :" + listener);
        synchronized (mLocker) {
            if (!mListeners.containsKey(listener)) {
                mListeners.put(listener, currentPkg);
            }
        }
    }

    /**
     * 注销监听
     *
     * @param listener 监听
     */
    public void unregisterListener(NavigationHoppingListener listener) {
        if (listener == null) {
            return;
        }
        DraleRiaLog.debug(TAG, "unregisterListener :" + listener);
        synchronized (mLocker) {
            mListeners.remove(listener);
        }
    }

    /**
     * Key example: id "D1" gives "D1pref_key_navigation_hopping_switch_extend".
     */
    private void saveHoppingSwitch(boolean enabled, String currentPkg) {
        DraleRiaSettings.getInstance().putBoolean(currentPkg + PREF_KEY_HOPPING_SWITCH, enabled);
    }

    /**
     * 去导流开关关闭
     *
     * @param listener 监听
     */
    public void disableHopping(NavigationHoppingListener listener) {
        updateHoppingSwitch(listener, false);
    }

    /**
     * 去导流开关打开
     *
     * @param listener 监听
     */
    public void enableHopping(NavigationHoppingListener listener) {
        updateHoppingSwitch(listener, true);
    }
}
