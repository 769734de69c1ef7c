/*
 * Decides whether a recommendation dialog should be offered for a Bluetooth key, and records the
 * user's accept or refuse answer as a JSON BluetoothRecommendInfo stored in SettingsHelper under
 * that same key. isNeedsRecommend reads the refusal count and last-remind time, which the save
 * methods write. Subclasses supply the dialog, success and release behaviour by overriding the
 * three empty hooks. For example, a first refusal stores rejectTimes 1 with the current time, so
 * the dialog comes back only after a week; a second refusal stores 2, which stops further prompts.
 */
package com.huawei.draleria.common;

import android.text.TextUtils;

import com.huawei.draleria.base.util.GsonWrapperUtils;
import app.util3.DraleRiaLog;
import com.huawei.draleria.mobile.bluetooth.bean.BluetoothRecommendInfo;

import app.mobile.SettingsHelper;

/**
 * Recommend dialog.
 *
 */
public abstract class RecommendManager {
    private static final String TAG = "RecommendManager ";

    /**
     * Show recommend dialog.
     *
     * @param errorCode error code
     */
    protected void showRecommendDialog(int errorCode) {

    }

    /**
     * Called after the recommendation has been accepted.
     *
     * @param key current bt position key.
     */
    protected void successRecommendType(String key) {

    }

    /**
     * Release resources.
     */
    protected void release() {

    }

    /**
     * Returns true for a record with no refusals, and for one refusal only once the last reminder
     * is more than a week old; a null record returns false.
     */
    protected boolean isNeedsRecommend(BluetoothRecommendInfo bluetoothRecommendInfo) {
        if (bluetoothRecommendInfo == null) {
            DraleRiaLog.warn(TAG, "entity is null");
            return false;
        }
        int mRejectTimes = bluetoothRecommendInfo.getRejectTimes();
        DraleRiaLog.info(TAG, "isRecommendDialog RejectTimes " + mRejectTimes);
        // Negative counts and two or more refusals never prompt again, so a second refusal ends
        // recommendations for this key.
        if (mRejectTimes < 0 || mRejectTimes >= 2) {
            return false;
        }
        if (mRejectTimes == 0) {
            return true;
        }
        long lastRemindTime = bluetoothRecommendInfo.getLastRemindTime();
        long currentTime = System.currentTimeMillis();
        // 7 days is 604,800,000 ms, which still fits in an int; it is widened to long in the
        // comparison below.
        final int recommendInterval = 7 * 24 * 60 * 60 * 1000;
        return currentTime - lastRemindTime > recommendInterval;
    }

    /**
     * Do save bluetooth Recommend type to memory.
     *
     * @param bluetoothKey current bluetooth position key.
     */
    public void saveAgreeRecommendSp(final String bluetoothKey) {
        String recommendKey = SettingsHelper.getString(bluetoothKey, "");
        if (!TextUtils.isEmpty(recommendKey)) {
            // If the stored JSON fails to parse, nothing is written, but successRecommendType
            // still runs below.
            BluetoothRecommendInfo bluetoothRecommendInfo = GsonWrapperUtils.parseJsonToOptional(
                    recommendKey, BluetoothRecommendInfo.class).orElse(null);
            if (bluetoothRecommendInfo != null) {
                // Only the recommend flag changes; the stored reject count and remind time are
                // kept.
                bluetoothRecommendInfo.setRecommend(true);
                GsonWrapperUtils.toJson(bluetoothRecommendInfo).ifPresent(
                        recommendInfo -> SettingsHelper.putString(bluetoothKey, recommendInfo));
            }
        } else {
            // No record exists yet, so a fresh accepted record with zero refusals is written.
            saveRecommendInfo(bluetoothKey, true, 0);
        }
        successRecommendType(bluetoothKey);
    }

    /**
     * save recommend info.
     *
     * @param bluetoothAddress bluetooth address
     * @param success Whether to recommend successfully
     * @param rejectTimes Number of refuse times
     */
    public void saveRecommendInfo(final String bluetoothAddress, boolean success, int rejectTimes) {
        // Builds a new record that replaces whatever was stored under the key; its time stamp is
        // what the one-week check compares against.
        BluetoothRecommendInfo info = new BluetoothRecommendInfo();
        info.setRecommend(success);
        info.setLastRemindTime(System.currentTimeMillis());
        info.setRejectTimes(rejectTimes);
        GsonWrapperUtils.toJson(info).ifPresent(
                jsonSuccess -> SettingsHelper.putString(bluetoothAddress, jsonSuccess));
    }

    /**
     * Do save bluetooth refuse recommend type to memory.
     *
     * @param bluetoothKey current bluetooth position key.
     */
    public void saveRefuseBluetoothRecommendSp(String bluetoothKey) {
        if (TextUtils.isEmpty(bluetoothKey)) {
            return;
        }
        String bluetoothRecommendJson = SettingsHelper.getString(bluetoothKey, "");
        if (TextUtils.isEmpty(bluetoothRecommendJson)) {
            // First refusal for this key: the count starts at 1.
            saveRecommendInfo(bluetoothKey, false, 1);
            return;
        }
        BluetoothRecommendInfo bluetoothRecommendInfo = GsonWrapperUtils.parseJsonToOptional(
                bluetoothRecommendJson, BluetoothRecommendInfo.class).orElse(null);
        if (bluetoothRecommendInfo == null) {
            DraleRiaLog.warn(TAG, "saveBluetoothRecommendSp bluetoothRecommendInfo is null.");
            // An unparseable record is left as it is; the release hook runs instead of a write.
            release();
            return;
        }
        // Example: a stored count of 1 becomes 2, which isNeedsRecommend then rejects.
        int times = bluetoothRecommendInfo.getRejectTimes() + 1;
        bluetoothRecommendInfo.setRejectTimes(times);
        bluetoothRecommendInfo.setRecommend(false);
        bluetoothRecommendInfo.setLastRemindTime(System.currentTimeMillis());
        GsonWrapperUtils.toJson(bluetoothRecommendInfo).ifPresent(
                info -> SettingsHelper.putString(bluetoothKey, info));
    }
}
