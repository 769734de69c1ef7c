/*
 * Theme helpers. They build a car-mode configuration whose night bit follows ThemeManager's
 * dark-mode state, decide day or night from an event record's start and end times, and check
 * whether the connected device reports a day/night mode.
 */
package app.theme2;

import android.content.Context;
import android.content.res.Configuration;

import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import app.theme.ThemeManager;

import app.model2.EventRecord;
import app.util3.DraleRiaLog;

import java.util.Optional;

public class ThemeUtils {
    public static Optional<Configuration> getDarkModeConfiguration(Context context) {
        String tag = ":ThemeUtils ";
        if (context == null || context.getResources() == null) {
            DraleRiaLog.warn(tag, "context is null");
            return Optional.empty();
        }
        // The configuration is changed and returned without being copied first.
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration == null) {
            return Optional.empty();
        }
        // Car UI mode, with night or day added according to the current theme
        configuration.uiMode = Configuration.UI_MODE_TYPE_CAR;
        if (ThemeManager.getInstance().isDarkMode()) {
            configuration.uiMode |= Configuration.UI_MODE_NIGHT_YES;
        } else {
            configuration.uiMode |= Configuration.UI_MODE_NIGHT_NO;
        }
        return Optional.ofNullable(configuration);
    }

    public static boolean isDayByTime(EventRecord record) {
        if (record == null) {
            DraleRiaLog.warn(":ThemeUtils ", "isDay --> empty data");
            // A missing record is treated as day, so callers get a usable answer.
            return true;
        }
        long currentTime = System.currentTimeMillis();
        // Both bounds are strict, so a time exactly at start or end counts as night.
        return currentTime > record.getStart() && currentTime < record.getEnd();
    }

    public static boolean isDayNightModeSupported() {
        DeviceInfo info = ConnectionManager.getInstance().getCurrentDevice();
        if (info == null) {
            DraleRiaLog.warn(":ThemeUtils ", "device is null");
            return false;
        }
        // Only "day", "night" or "pending" count as supported. A missing detail, which is null, or
        // any other value gives false.
        String dayNightMode = info.getDetail("DAY_NIGHT_MODE");
        DraleRiaLog.info(":ThemeUtils ", "day night mode is: " + dayNightMode);
        return "day".equals(dayNightMode) || "night".equals(dayNightMode) || "pending".equals(dayNightMode);
    }
}
