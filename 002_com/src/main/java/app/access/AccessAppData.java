/*
 * Keeps one bind record per app, keyed by app uid, that holds the results of its signature and
 * permission checks and its init-notify flags. addApp must run first for a uid; until then every
 * per-uid method logs a warning and returns a fallback: false, 803, an empty string, or nothing at
 * all for setters. Setters pass incoming results to the uid's AppBindInfo, and query methods read
 * them back, with getResultCode merging the two codes. The map is a ConcurrentHashMap, and only
 * clearAll and addApp also take the lock.
 */
package app.access;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import log.LogUtil;

public class AccessAppData {
    private static final String TAG = "AccessAppData";
    /**
     * Static, so one lock is shared by every AccessAppData instance; it guards only clearAll and
     * addApp, while lookups and setters rely on the concurrent map alone.
     */
    private static final Object lock = new Object();
    // Key: AppUid
    private Map<Integer, AppBindInfo> appInfos = new ConcurrentHashMap<>();

    public void clearAll() {
        synchronized (lock) {
            LogUtil.info(TAG, "clear all bindInfo");
            appInfos.clear();
        }
    }

    /**
     * The list is logged only when it is non-null; the record keeps its previous list unless
     * errCode is 0, but it stores errCode either way.
     */
    public void setPermissionList(int appUid, int errCode, List<String> list) {
        AppBindInfo appInfo = appInfos.get(appUid);
        if (appInfo == null) {
            LogUtil.warn(TAG, "setPermissionList: appUid ",appUid," Err, No appInfo");
            return;
        }
        if (list != null) {
            LogUtil.info(TAG, "setPermissionList, appUid ", appUid, ", PermissionList: ", list.toString());
        }
        appInfo.setPermissions(errCode, list);
    }

    public void setAuthorizedSignature(int appUid, int errorCode, boolean isAuthorized) {
        AppBindInfo appInfo = appInfos.get(appUid);
        if (appInfo == null) {
            LogUtil.warn(TAG, "setAuthorizedSignature: appUid ", appUid, " Err, No appInfo");
            return;
        }
        LogUtil.info(TAG, "setAuthorizedSignature, appUid ", appUid, ", isAuthorizedSignature: ", isAuthorized);
        appInfo.setSignatureAuthorized(errorCode, isAuthorized);
    }

    /**
     * put replaces any existing record for the same uid, so re-adding an app discards its earlier
     * check results and notify flags.
     */
    public void addApp(int appUid, String appId) {
        LogUtil.debug(TAG, "addApp: appUid ", appUid);
        synchronized (lock) {
            AppBindInfo appInfo = new AppBindInfo(appId);

            appInfos.put(appUid, appInfo);
        }
    }

    /**
     * 设置初始化结果通知标志
     * @param appUid 应用uid
     * @param isPeriodic 是否周期
     * @param flag 结果
     */
    public void setNotifyInitFlag(int appUid, boolean isPeriodic, boolean flag) {
        AppBindInfo appInfo = appInfos.get(appUid);
        if (appInfo == null) {
            LogUtil.warn(TAG, "setNotifyInitFlag: appUid ", appUid, " Err, No appInfo");
            return;
        }
        appInfo.setNotifyInitFlags(isPeriodic, flag);
    }

    /**
     * Returns the stored authorized flag, which stays false until a signature result with code 0
     * arrives; it does not look at the result code, so isSignatureResultValid tells whether a
     * check succeeded at all.
     */
    public boolean checkSignature(int appUid) {
        LogUtil.debug(TAG, "checkSignature: appUid ", appUid);
        AppBindInfo appInfo = appInfos.get(appUid);
        if (appInfo == null) {
            LogUtil.warn(TAG, "checkSignature: appUid ", appUid, " Err, No appInfo");
            return false;
        }
        return appInfo.isAuthorized();
    }

    public boolean isSignatureResultValid(int appUid) {
        LogUtil.debug(TAG, "isSignatureResultValid: appUid ", appUid);
        AppBindInfo appInfo = appInfos.get(appUid);
        if (appInfo == null) {
            LogUtil.warn(TAG, "isSignatureResultValid: appUid ", appUid, " Err, No appInfo");
            return false;
        }
        return appInfo.isSignatureResultValid();
    }

    public boolean checkPermission(int appUid, String permission) {
        AppBindInfo appInfo = appInfos.get(appUid);
        if (appInfo == null) {
            LogUtil.warn(TAG, "checkPermission: appUid ", appUid, " Err, No appInfo");
            return false;
        }
        return appInfo.hasPermission(permission);
    }

    /**
     * 返回权限信息是否校验成功
     * @param appUid 应用
     * @return 是否校验成功
     */
    public boolean isPermissionResultValid(int appUid) {
        AppBindInfo appInfo = appInfos.get(appUid);
        if (appInfo == null) {
            LogUtil.warn(TAG, "isPermissionResultValid: appUid ", appUid, " Err, No appInfo");
            return false;
        }
        return appInfo.isPermissionResultValid();
    }

    public int getPermissionResultCode(int appUid) {
        AppBindInfo appInfo = appInfos.get(appUid);
        if (appInfo == null) {
            LogUtil.warn(TAG, "getPermissionResultCode: appUid ", appUid, " Err, No appInfo");
            // For an unknown uid the fallback code 803 is returned, which differs from the 800 a
            // fresh record starts with.
            return 803;
        }
        return appInfo.getPermissionResultCode();
    }

    public int getSignatureResultCode(int appUid) {
        AppBindInfo appInfo = appInfos.get(appUid);
        if (appInfo == null) {
            LogUtil.warn(TAG, "getSignatureResultCode: appUid ", appUid, " Err, No appInfo");
            return 803;
        }
        return appInfo.getSignatureResultCode();
    }

    /**
     * 结果是否能通知应用
     * @param appUid 应用uid
     * @return 是否可以通知应用
     */
    public boolean canNotifyInitResult(int appUid) {
        // True only once both notify flags have been set to true for this uid; the flags never go
        // back to false within one record.
        AppBindInfo appInfo = appInfos.get(appUid);
        if (appInfo == null) {
            LogUtil.warn(TAG, "canNotifyInitResult: appUid ", appUid, " Err, No appInfo");
            return false;
        }
        return appInfo.isNotifyInitSuccessful();
    }

    /**
     * 获取结果码，签名校验优先级高于权限校验
     * @param appUid 应用uid
     * @return 结果
     */
    public int getResultCode(int appUid) {
        // The signature code decides unless it is 0. For example, a signature code of 0 with a
        // permission code of 800 gives 800, and a signature code of 5 gives 5 whatever the
        // permission code is. An unknown uid gives 803 on the signature side, so the result is
        // 803.
        if(getSignatureResultCode(appUid) == 0) {
            return getPermissionResultCode(appUid);
        }
        return getSignatureResultCode(appUid);
    }

    /**
     * 根据应用uid获取appId
     * @param appUid 应用uid
     * @return 应用id
     */
    public String getAppId(int appUid) {
        AppBindInfo appInfo = appInfos.get(appUid);
        if (appInfo == null) {
            LogUtil.warn(TAG, "getAppId: appUid ", appUid, " Err, No appInfo");
            // The empty string for an unknown uid looks the same to callers as a record added with
            // an empty appId.
            return "";
        }
        return appInfo.getAppId();
    }
}
