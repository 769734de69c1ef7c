package com.huawei.draleria.launcher.mapwindowcard;

import android.content.ContentValues;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import app.devices.DeviceInfoManager;
import app.display6.CarDisplayUtils;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;

import java.io.File;

/**
 * Singleton that tracks the map card position. -1 means not yet known. 1 and 2 are the positions
 * kept only in landscape, and 3 is their portrait counterpart. The value is stored in
 * DraleRiaSettings and mirrored per connected device.
 */
public class MapCardPositionMgr {
    private static final String TAG = "MapCardPositionMgr ";

    private volatile int mMapCardPosition = -1;
    private volatile boolean mPostionSet = false;
    private volatile boolean mPositionLocked = false;

    private static volatile MapCardPositionMgr sInstance = null;

    private MapCardPositionMgr() {
    }

    /**
     * Double-checked locking on the volatile field. It holds the same class lock as resetInstance,
     * so creation and reset cannot interleave.
     */
    public static MapCardPositionMgr getInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (MapCardPositionMgr.class) {
            if (sInstance == null) {
                sInstance = new MapCardPositionMgr();
            }
        }
        return sInstance;
    }

    /**
     * reset instance to default
     */
    public static synchronized void resetInstance() {
        if (sInstance != null) {
            // State is cleared before the reference is dropped, so callers that still hold the old
            // instance see -1 rather than stale values.
            sInstance.resetState();
            sInstance = null;
        }
    }

    private void savePosition(int position) {
        ContentValues contentValue = new ContentValues();
        contentValue.put("SP_launcherMapCardPosition",
            position);
        // Positions 1 and 2 are also kept as the last landscape position, so a later switch back
        // to landscape can restore them.
        if (isLandscapePosition(position)) {
            contentValue.put("SP_launcherMapCardLastLandPosition", position);
        }
        DraleRiaSettings.getInstance().putAll(contentValue);
    }

    private void resetState() {
        mMapCardPosition = -1;
        mPostionSet = false;
        mPositionLocked = false;
    }

    private int getLandscapeFallbackPosition() {
        int lastLandPosition = getLastLandPositionSaved();
        // With no saved landscape position, landscape falls back to 2.
        return !isPositionValid(lastLandPosition) ? 2 : lastLandPosition;
    }

    /**
     * The device record wins over local settings. An empty record is reset to -1 on the device,
     * and the local value is used instead.
     */
    private int loadPositionFromDevice() {
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.getHashedDeviceId())) {
            DraleRiaLog.warn(TAG, "deviceInfo or id is null");
            return -1;
        }
        int position = -1;
        String positionStr = deviceInfo.getDetail("SP_launcherMapCardPosition");
        if (TextUtils.isEmpty(positionStr)) {
            saveToDevice(-1);
            DraleRiaLog.warn(TAG, "mapCardPosition is empty");
            return loadPositionFromDb();
        }
        try {
            position = Integer.parseInt(positionStr);
            if (isPositionValid(position)) {
                mPostionSet = true;
            }
            DraleRiaLog.info(TAG, " get mapCardPosition:" + position);
            return position;
        } catch (NumberFormatException e) {
            DraleRiaLog.error(TAG, "get mapCardPosition error");
            return position;
        }
    }

    /**
     * Moves a position that does not fit the current orientation: 1 or 2 in portrait become 3, and
     * 3 in landscape becomes the last landscape position. A correction is persisted through
     * saveMapPosition.
     */
    private int adjustPositionForScreen(int position) {
        boolean isLandScape = CarDisplayUtils.isLandscape();
        if (isLandscapePosition(position) && !isLandScape) {
            position = 3;
            saveMapPosition(position);
        } else if (isPositionThree(position) && isLandScape) {
            position = getLandscapeFallbackPosition();
            saveMapPosition(position);
        } else {
            DraleRiaLog.info(TAG, "screen has not changed");
        }
        return position;
    }

    private int loadPositionFromDb() {
        if (mPositionLocked) {
            return -1;
        }
        int position = DraleRiaSettings.getInstance().getInt(
            "SP_launcherMapCardPosition",
            -1);
        // Only values above 0 mark the position as set and are pushed to the device. A stored 0 is
        // returned but not flagged as set.
        if (isPositionPositive(position)) {
            mPostionSet = true;
            saveToDevice(position);
        }
        return position;
    }

    private int computePosition() {
        int positionFormDevice = loadPositionFromDevice();
        if (isPositionValid(positionFormDevice)) {
            return adjustPositionForScreen(positionFormDevice);
        }

        // If freeform is unavailable or the position is locked, the result is 0 and local settings
        // are not read.
        boolean isFreeFormEnable = FreeFormUtils.isFreeFormEnable();
        if (!isFreeFormEnable || mPositionLocked) {
            return 0;
        }

        int position = DraleRiaSettings.getInstance().getInt(
            "SP_launcherMapCardPosition", -1);
        DraleRiaLog.info(TAG, "position=" + position);
        if (isPositionValid(position)) {
            position = adjustPositionForScreen(position);
        } else {
            // With no stored position, the default depends on whether the recent-apps file exists:
            // 2 in landscape or 3 in portrait if it does, otherwise 0.
            if (hasRecentAppsFile()) {
                position = CarDisplayUtils.isLandscape()
                    ? 2
                    : 3;
            } else {
                position = 0;
            }
            saveMapPosition(position);
        }
        return position;
    }

    private boolean hasRecentAppsFile() {
        File recentApps = CarApplication.getAppContext()
            .getFileStreamPath("DraleRia_recent_apps_list");
        return recentApps != null && recentApps.exists();
    }

    private void saveToDbIfSupported() {
        if (!FreeFormUtils.isFreeFormEnable()) {
            DraleRiaLog.warn(TAG, "don't save to db if not support");
            return;
        }
        // The value is read back from settings, so this must run after savePosition has written
        // it.
        int position = DraleRiaSettings.getInstance().getInt(
            "SP_launcherMapCardPosition", -1);
        if (!isPositionValid(position)) {
            DraleRiaLog.warn(TAG, "invalid mapCardPosition:" + position);
            return;
        }
        saveToDevice(position);
    }

    private void saveToDevice(int position) {
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.getHashedDeviceId())) {
            DraleRiaLog.warn(TAG, "device or id is empty");
            return;
        }
        DraleRiaLog.info(TAG, "save to db:" + position);
        DeviceInfoManager.getInstance().setDeviceParam(deviceInfo.getHashedDeviceId(),
            "SP_launcherMapCardPosition",
            String.valueOf(position));
    }

    /**
     * get the position of map card, adjusted to the current screen orientation
     *
     * @return the position of map card
     */
    public int getPosition() {
        // Applies the same orientation mapping as adjustPositionForScreen but does not persist it.
        // An unset value goes through the cached path, which computes and saves a position.
        int position = DraleRiaSettings.getInstance().getInt(
            "SP_launcherMapCardPosition", -1);
        if (position == -1) {
            return getCachedPosition();
        }

        boolean islandscape = CarDisplayUtils.isLandscape();
        if (isPositionThree(position) && islandscape) {
            position = getLandscapeFallbackPosition();
        } else if (isLandscapePosition(position) && !islandscape) {
            position = 3;
        }
        return position;
    }

    public int getCachedPosition() {
        // The position is computed only while the cache holds -1. The result is written to
        // settings only, not to the device.
        if (!isPositionValid(mMapCardPosition)) {
            mMapCardPosition = computePosition();
            savePosition(mMapCardPosition);
        }
        return mMapCardPosition;
    }

    /**
     * save map card position
     *
     * @param position the new position of map card
     */
    public void saveMapPosition(int position) {
        DraleRiaLog.info(TAG, "saveMapPosition=" + position);
        savePosition(position);
        // Settings are written first, then mirrored to the device only if freeform is enabled.
        saveToDbIfSupported();
    }

    private int getLastLandPositionSaved() {
        return DraleRiaSettings.getInstance().getInt(
            "SP_launcherMapCardLastLandPosition",
            -1);
    }

    private boolean isPositionOff(int position) {
        return 0 == position;
    }

    private boolean isLandscapePosition(int position) {
        return isPositionOne(position) || isPositionTwo(position);
    }

    private boolean isPositionOne(int position) {
        return 1 == position;
    }

    private boolean isPositionTwo(int position) {
        return 2 == position;
    }

    private boolean isPositionThree(int position) {
        return 3 == position;
    }

    /**
     * Any value other than -1 counts as valid, including 0.
     */
    private boolean isPositionValid(int position) {
        return -1 != position;
    }

    /**
     * set the position locked to true, it means position of map card can't compute by computePosition
     *
     * @param locked position of map card locked or not
     */
    public void setPositionLocked(boolean locked) {
        mPositionLocked = locked;
    }

    /**
     * set position of map card by cached position
     *
     * @param cachedPosition the position of map card
     */
    public void setCachedPosition(int cachedPosition) {
        this.mMapCardPosition = cachedPosition;
    }

    /**
     * position of map card is in left
     *
     * @return true is it is in left, otherwise it is in other position
     */
    public boolean isPositionLeft() {
        return isPositionOff(getCachedPosition());
    }

    /**
     * position of map card is in top
     *
     * @return true is it is in top, otherwise it is in other position
     */
    public boolean isPositionTop() {
        return isPositionOne(getCachedPosition());
    }

    public boolean isPositionPositive(int position) {
        return position > 0;
    }

    /**
     * position of map card is in bottom
     *
     * @return true is it is in bottom, otherwise it is in other position
     */
    public boolean isPositionBottom() {
        return isPositionTwo(getCachedPosition());
    }

    /**
     * position of map card is set
     *
     * @return true, if it has set
     */
    public boolean isPositionSet() {
        return mPostionSet;
    }
}
