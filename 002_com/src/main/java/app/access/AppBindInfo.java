/*
 * Holds one app's signature and permission check results together with two sticky notify flags.
 * Both result codes start at 800, and 0 means a check succeeded; validity tests compare against 0.
 * When appId is null or empty, the permission code starts at 0, so that app counts as
 * permission-valid before any permission result arrives.
 */
package app.access;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AppBindInfo {
    private boolean authorized = false;

    private List<String> permissions = new ArrayList<>();

    private int permissionResultCode = 800;

    private int signatureResultCode = 800;

    private boolean notifyInitFlag = false;

    private boolean notifyInitResult = false;

    private String appId;

    public AppBindInfo(String appId) {
        this.appId = appId;
        if (TextUtils.isEmpty(appId)) {
            permissionResultCode = 0;
        }
    }

    /**
     * The permission list is replaced only on errorCode 0, and the elements are copied in, so
     * later changes to the caller's list have no effect. A failing code keeps the old entries, so
     * hasPermission can still find them while isPermissionResultValid is false.
     */
    public void setPermissions(int errorCode, List<String> list) {
        if (errorCode == 0) {
            permissions.clear();
            if (list != null) {
                permissions.addAll(list);
            }
        }
        permissionResultCode = errorCode;
    }

    /**
     * authorized changes only on a 0 code; a failure code is stored but leaves the previous
     * authorization flag as it was.
     */
    public void setSignatureAuthorized(int errorCode, boolean authorized) {
        if (errorCode == 0) {
            this.authorized = authorized;
        }
        signatureResultCode = errorCode;
    }

    /**
     * The OR-assignments make both flags sticky: passing false never clears a flag, and only a new
     * record resets them.
     */
    public void setNotifyInitFlags(boolean periodic, boolean notifyResult) {
        notifyInitFlag |= periodic;

        notifyInitResult |= notifyResult;
    }

    /**
     * 获取appId
     * @return appId.
     */
    public String getAppId() {
        return appId;
    }

    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    /**
     * 两个通知标志是否都已设置
     * @return 是否都已设置
     */
    public boolean isNotifyInitSuccessful() {
        return notifyInitFlag && notifyInitResult;
    }

    /**
     * 签名校验结果是否有效
     * @return 签名校验结果是否有效
     */
    public boolean isSignatureResultValid() {
        return signatureResultCode == 0;
    }

    /**
     * 权限校验结果是否有效
     * @return 权限校验结果是否有效
     */
    public boolean isPermissionResultValid() {
        return permissionResultCode == 0;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public int getPermissionResultCode() {
        return permissionResultCode;
    }

    public int getSignatureResultCode() {
        return signatureResultCode;
    }
}
