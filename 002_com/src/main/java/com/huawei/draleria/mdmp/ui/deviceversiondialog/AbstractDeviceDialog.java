package com.huawei.draleria.mdmp.ui.deviceversiondialog;

import android.os.Bundle;

import app.util3.DraleRiaLog;

import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import java.util.Calendar;
import java.util.function.Function;

/**
 * version dialog have many kind of dialog, this class can extended it.
 *
 */
abstract class AbstractDeviceDialog {

    protected static final String KEY_LAST_SHOW_TIME = "dialogShowTime";

    protected static final String KEY_SHOW_COUNT = "dialogShowCount";

    private static final String TAG = "AbstractDeviceDialog ";

    private static final int SHOW_INTERVAL_DAYS = 7;

    private static final int MAX_SHOW_COUNT = 3;

    /**
     * A missing (null) or malformed string also raises NumberFormatException, so absent details
     * yield defaultValue.
     */
    protected static <Type extends Number> Type getNumber(String number, Type defaultValue,
                                                           Function<String, Type> mapper) {
        try {
            return mapper.apply(number);
        } catch (NumberFormatException e) {
            DraleRiaLog.warn(TAG, "parse number fail");
            return defaultValue;
        }
    }

    /**
     * Compares dot-separated versions part by part, numerically where both parts are numbers, so
     * "10.0" is newer than "9.1". A missing part counts as "0".
     */
    protected static int compareVersions(String left, String right) {
        String[] leftParts = left.split("\\.");
        String[] rightParts = right.split("\\.");
        for (int i = 0; i < Math.max(leftParts.length, rightParts.length); i++) {
            String leftPart = i < leftParts.length ? leftParts[i].trim() : "0";
            String rightPart = i < rightParts.length ? rightParts[i].trim() : "0";
            int result;
            try {
                result = Long.compare(Long.parseLong(leftPart), Long.parseLong(rightPart));
            } catch (NumberFormatException e) {
                result = leftPart.compareToIgnoreCase(rightPart);
            }
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    /**
     * check whether should show the dialog
     *
     * @param deviceInfo current connecting device
     * @param hagConfig dialog show configuration
     * @return true if should show dialog
     */
    boolean checkDialogShow(DeviceInfo deviceInfo, HagDeviceVersionConfig hagConfig) {
        // The version rules are checked first; the frequency limits apply only to supported
        // versions.
        if (deviceInfo == null || hagConfig == null) {
            DraleRiaLog.warn(TAG, "method checkDialogShow argument is null");
            return false;
        }
        String currentModeId = ConnectionManager.getInstance().getCarModeId().orElse(null);
        String deviceRomVersion = deviceInfo.getDetails().get("ROM_VERSION");
        boolean isSupported = hagConfig.isVersionSupported(currentModeId, deviceRomVersion,
                this::checkVersion);
        if (!isSupported) {
            return false;
        }
        return checkDialogShowInfo(deviceInfo);
    }

    /**
     * check the info related to show dialog
     *
     * @param deviceInfo current connecting device
     * @return true if should show dialog
     */
    protected boolean checkDialogShowInfo(DeviceInfo deviceInfo) {
        // Shows only while fewer than 3 shows are recorded and at least 7 calendar days have
        // passed. Example: last shown on day D with count 2, it may show again from D+7; at count
        // 3 it stays hidden. A missing time parses to 0, so the first check passes.
        String lastShowTimeStr = deviceInfo.getDetail(KEY_LAST_SHOW_TIME);
        long lastShowTime = getNumber(lastShowTimeStr, 0L, Long::parseLong);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(lastShowTime);
        // Adds calendar days in the default time zone, so an interval across a DST change is 7
        // days plus or minus an hour.
        calendar.add(Calendar.DAY_OF_MONTH, SHOW_INTERVAL_DAYS);
        int showCount = getNumber(deviceInfo.getDetail(KEY_SHOW_COUNT), 0, Integer::parseInt);
        return showCount < MAX_SHOW_COUNT && calendar.getTimeInMillis() <= System.currentTimeMillis();
    }

    abstract Bundle createDialogBundle();

    abstract Boolean checkVersion(String deviceRomVersion, String hagRomVersion);

    void onButtonClick(String clickWhat, boolean isCheck, Bundle data) {}

    void onDialogDismiss(String reason, boolean isCheck, String tag) {}
}
