/*
 * Stand-in for the maker's user manager helpers (com.huawei.android.os.UserManagerEx).
 */
package com.huawei.android.os;

import android.content.pm.UserInfo;
import android.os.UserManager;

import com.huawei.android.content.pm.UserInfoEx;

public class UserManagerEx {
    /** The user flag that marks the hidden private space. */
    public static final int FLAG_HW_HIDDENSPACE = 0x02000000;

    private UserManagerEx() {
    }

    /** Returns the user info of the user, or null when there is no such user. */
    public static UserInfoEx getUserInfoEx(UserManager userManager, int userId) {
        if (userManager == null) {
            return null;
        }
        UserInfo info = userManager.getUserInfo(userId);
        return info == null ? null : new UserInfoEx(info);
    }

    /** Tells whether the user is the hidden private space. */
    public static boolean isHwHiddenSpace(UserInfoEx info) {
        return info != null && (info.getFlags() & FLAG_HW_HIDDENSPACE) != 0;
    }
}
