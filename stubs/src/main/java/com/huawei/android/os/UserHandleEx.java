/*
 * Stand-in for the maker's user handle helpers (com.huawei.android.os.UserHandleEx).
 */
package com.huawei.android.os;

import android.os.UserHandle;

public class UserHandleEx {
    private UserHandleEx() {
    }

    /** Returns the user id of this process. */
    public static int myUserId() {
        return UserHandle.myUserId();
    }

    /** Returns the handle of the given user id. */
    public static UserHandle of(int userId) {
        return UserHandle.of(userId);
    }
}
