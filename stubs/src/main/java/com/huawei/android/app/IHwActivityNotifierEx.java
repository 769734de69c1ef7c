/*
 * Stand-in for the maker's activity notifier (com.huawei.android.app.IHwActivityNotifierEx):
 * registered through {@link ActivityManagerEx#registerHwActivityNotifier}, it is called with the
 * state of each activity ("comp", "state", "isTop", "windowingMode").
 */
package com.huawei.android.app;

import android.os.Bundle;

public class IHwActivityNotifierEx {
    /**
     * Called with an activity's state.
     *
     * @param extras the state
     */
    public void call(Bundle extras) {
    }
}
