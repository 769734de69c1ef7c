/*
 * Holds theme state in three concurrent maps. One map holds boolean flags keyed by name. The other
 * two hold theme callbacks keyed by each callback's current name. Every add or remove first
 * rejects a null callback or one with an empty name, and a callback with a name already present
 * replaces the earlier one. Flags start empty: getFlag falls back to a default for unset names,
 * and resetFlag writes three fixed values. clearAll resets those three flags and empties both
 * callback maps, but flags set under other names survive it.
 */
package app.theme2;

import android.text.TextUtils;

import com.huawei.draleria.base.listener.ThemeCallBack;

import app.util3.DraleRiaLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ThemeConfigManager {
    /**
     * Starts empty, so until resetFlag or setFlag runs, every lookup goes through the default in
     * getFlag.
     */
    private Map<String, Boolean> flags = new ConcurrentHashMap(10);
    private Map<String, ThemeCallBack> observer = new ConcurrentHashMap(10);
    private Map<String, ThemeCallBack> cache = new ConcurrentHashMap(10);

    /**
     * Gatekeeper shared by all four add and remove methods. A callback must be non-null with a
     * non-empty current name, because that name is the map key.
     */
    private boolean checkCallBack(ThemeCallBack callBack) {
        if (callBack == null) {
            DraleRiaLog.warn(":AbstractThemeConfigManager ", "theme callback is null.");
            return false;
        } else if (!TextUtils.isEmpty(callBack.getCurrentName())) {
            return true;
        } else {
            DraleRiaLog.warn(":AbstractThemeConfigManager ", "theme callback current name is null.");
            return false;
        }
    }

    public boolean addRegisterCallBack(ThemeCallBack callBack) {
        if (!checkCallBack(callBack)) {
            return false;
        }
        this.observer.put(callBack.getCurrentName(), callBack);
        return true;
    }

    public boolean addUnregisterCallBack(ThemeCallBack callBack) {
        if (!checkCallBack(callBack)) {
            return false;
        }
        this.cache.put(callBack.getCurrentName(), callBack);
        return true;
    }

    public void clearAll() {
        resetFlag();
        this.observer.clear();
        this.cache.clear();
    }

    /**
     * A stored value always wins. For an unset name only "is_dark" yields true, so a fresh manager
     * reports dark mode, and any other unknown or null name yields false.
     */
    public boolean getFlag(String flagName) {
        if (flagName == null) {
            return false;
        }
        if (this.flags.containsKey(flagName)) {
            return this.flags.get(flagName).booleanValue();
        }
        return "is_dark".equals(flagName);
    }

    public boolean removeRegisterCallBack(ThemeCallBack callBack) {
        if (!checkCallBack(callBack)) {
            return false;
        }
        this.observer.remove(callBack.getCurrentName());
        return true;
    }

    public boolean removeUnregisterCallBack(ThemeCallBack callBack) {
        if (!checkCallBack(callBack)) {
            return false;
        }
        this.cache.remove(callBack.getCurrentName());
        return true;
    }

    /**
     * Overwrites just these three keys with the starting theme state: dark on, no sensor support,
     * not day mode. Other keys are left as they are.
     */
    public void resetFlag() {
        this.flags.put("is_dark", true);
        this.flags.put("is_sensor_support", false);
        this.flags.put("is_day_mode", false);
    }

    /**
     * An empty or null tag is ignored silently, keeping a blank key out of the map.
     */
    public void setFlag(String tag, boolean flag) {
        if (!TextUtils.isEmpty(tag)) {
            this.flags.put(tag, flag);
        }
    }

    /**
     * Returns the live map, not a copy, so callers that change it change the manager's state.
     */
    public Map<String, ThemeCallBack> getObserver() {
        return this.observer;
    }

    public Map<String, ThemeCallBack> getCache() {
        return this.cache;
    }

    public Map<String, Boolean> getFlags() {
        return this.flags;
    }
}
