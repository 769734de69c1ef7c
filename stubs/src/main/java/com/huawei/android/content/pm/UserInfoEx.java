/*
 * Stand-in for the maker's user info wrapper (com.huawei.android.content.pm.UserInfoEx).
 */
package com.huawei.android.content.pm;

import android.content.pm.UserInfo;

public class UserInfoEx {
    private final UserInfo userInfo;

    public UserInfoEx(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /** Returns the user's flags. */
    public int getFlags() {
        return userInfo.flags;
    }
}
