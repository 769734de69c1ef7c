/*
 * Returns the child as a ParkViewController only when its id matches and it implements the
 * interface; in every other case, including a null child, it returns null.
 */
package com.huawei.draleria.client.view.park;

import android.view.View;

/**
 * 按id查找停车卡片子View控制器
 *
 */
class ParkViewLookup {
    public static ParkViewController findParkController(View child, int childId) {
        if (child == null) {
            return null;
        }
        return (childId == child.getId() && child instanceof ParkViewController) ? (ParkViewController) child : null;
    }
}
