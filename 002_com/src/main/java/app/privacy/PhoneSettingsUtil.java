/*
 * Toggles the wait_for_unlock key inside the global device_idle_constants setting and remembers
 * enough of the prior state to undo it. enableWaitForUnlock first calls recoverSettings to restore
 * any earlier change. It then rewrites the key and stores three things in DraleRiaSettings:
 * whether the key changed, whether it existed, and its old value, plus a pending-recovery flag.
 * recoverSettings reads those values back and either removes the key or restores its original
 * value, then clears the flag. Parsing and rebuilding the constants string is left to
 * KeyValueUtil.
 */
package app.privacy;

import android.content.ContentValues;
import android.provider.Settings;

import com.huawei.draleria.CarApplication;

import app.keyvalue.KeyValueUtil;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;

public class PhoneSettingsUtil {
    private static final String TAG = "PhoneSettingsUtil ";
    private static final String DEVICE_IDLE_CONSTANTS = "device_idle_constants";
    private static final String WAIT_FOR_UNLOCK = "wait_for_unlock";
    private static final String IS_WAIT_UNLOCK_CHANGED = "isWaitUnlockChanged";
    private static final String IS_WAIT_UNLOCK_ORIGINAL_EXIST = "isWaitUnlockOriginalExist";
    private static final String IS_WAIT_UNLOCK_ORIGINAL_VALUE = "isWaitUnlockOriginalValue";
    /**
     * Persisted flag meaning a change was recorded and not yet undone; needsRecovery reads it with
     * false as the default.
     */
    private static final String WAIT_FOR_RECOVERY_SETTINGS = "wait_for_recovery_settings";

    private static boolean needsRecovery() {
        return DraleRiaSettings.getInstance().getBoolean(WAIT_FOR_RECOVERY_SETTINGS, false);
    }

    public static void enableWaitForUnlock(boolean waitForUnlock) {
        DraleRiaLog.debug(TAG, "enableDeviceIdleWaitForUnlock enter, waitForUnlock:" + waitForUnlock);
        // Restoring first means the value recorded below is the state from before any change by
        // this class, not a value it wrote earlier.
        recoverSettings();

        String oldValue =
                Settings.Global.getString(CarApplication.getAppContext().getContentResolver(),
                        DEVICE_IDLE_CONSTANTS);
        KeyValueUtil.KeyValueChange keyValueChange =
                KeyValueUtil.buildChangedSettings(oldValue, WAIT_FOR_UNLOCK, waitForUnlock);

        // An invalid change writes nothing and records nothing. Since recovery has just run, there
        // is then no pending state left to undo.
        if (!keyValueChange.isValid()) {
            return;
        }

        String newValue = keyValueChange.getResult();
        Settings.Global.putString(CarApplication.getAppContext().getContentResolver(),
                DEVICE_IDLE_CONSTANTS, newValue);
        DraleRiaLog.debug(TAG, "enableDeviceIdleWaitForUnlock complete");
        // Recorded after the write so the stored flags describe a change that was actually put
        // into the setting.
        recordChangeResult(keyValueChange);
    }

    private static void recordChangeResult(KeyValueUtil.KeyValueChange keyValueChange) {
        // The mapping is easy to misread: isValid is stored as IS_WAIT_UNLOCK_CHANGED and
        // isChanged as IS_WAIT_UNLOCK_ORIGINAL_EXIST. recoverSettings reads these keys back under
        // the same meanings.
        boolean isWaitUnlockChanged = keyValueChange.isValid();
        boolean isWaitUnlockOriginalExist = keyValueChange.isChanged();
        boolean isWaitUnlockOriginalValue = keyValueChange.isOriginalValue();
        DraleRiaLog.debug(TAG, "recordChangeResult, isWaitUnlockChanged:" + isWaitUnlockChanged
                + ", isWaitUnlockOriginalExist:" + isWaitUnlockOriginalExist
                + ", isWaitUnlockOriginalValue:" + isWaitUnlockOriginalValue);

        ContentValues settings = new ContentValues();
        settings.put(IS_WAIT_UNLOCK_CHANGED, isWaitUnlockChanged);
        settings.put(IS_WAIT_UNLOCK_ORIGINAL_EXIST, isWaitUnlockOriginalExist);
        settings.put(IS_WAIT_UNLOCK_ORIGINAL_VALUE, isWaitUnlockOriginalValue);
        settings.put(WAIT_FOR_RECOVERY_SETTINGS, true);
        // A single putAll stores the recovery flag together with the three values that recovery
        // depends on.
        DraleRiaSettings.getInstance().putAll(settings);
    }

    // Restores the recorded original wait_for_unlock state of the device idle constants.
    public static void recoverSettings() {
        if (!needsRecovery()) {
            DraleRiaLog.warn(TAG, "no need to recovery settings, skip");
            return;
        }

        boolean isWaitUnlockChanged = DraleRiaSettings.getInstance()
                .getBoolean(IS_WAIT_UNLOCK_CHANGED, false);
        boolean isWaitUnlockOriginalExist = DraleRiaSettings.getInstance()
                .getBoolean(IS_WAIT_UNLOCK_ORIGINAL_EXIST, false);
        boolean isWaitUnlockOriginalValue = DraleRiaSettings.getInstance()
                .getBoolean(IS_WAIT_UNLOCK_ORIGINAL_VALUE, false);
        DraleRiaLog.debug(TAG, "isWaitUnlockChanged:" + isWaitUnlockChanged + ", isWaitUnlockOriginalExist:"
                + isWaitUnlockOriginalExist + ", isWaitUnlockOriginalValue:" + isWaitUnlockOriginalValue);

        // Nothing was changed, so nothing is written, and the recovery flag is left as it is on
        // this path.
        if (!isWaitUnlockChanged) {
            return;
        }

        KeyValueUtil.KeyValueChange keyValueChange;
        String value = Settings.Global.getString(CarApplication.getAppContext().getContentResolver(),
                DEVICE_IDLE_CONSTANTS);
        // If the key was originally absent it is removed; otherwise the saved boolean is put back.
        // For example, if the key was absent and later set to true, recovery deletes
        // wait_for_unlock from the constants string.
        if (!isWaitUnlockOriginalExist) {
            keyValueChange = KeyValueUtil.buildRemovedSettings(value, WAIT_FOR_UNLOCK);
        } else {
            keyValueChange =
                    KeyValueUtil.buildChangedSettings(value, WAIT_FOR_UNLOCK, isWaitUnlockOriginalValue);
        }

        Settings.Global.putString(CarApplication.getAppContext().getContentResolver(),
                DEVICE_IDLE_CONSTANTS, keyValueChange.getResult());
        // The flag is cleared only after the restored string is written, so an exception before
        // this point leaves recovery pending for the next call.
        DraleRiaSettings.getInstance().putBoolean(WAIT_FOR_RECOVERY_SETTINGS, false);
    }


}
