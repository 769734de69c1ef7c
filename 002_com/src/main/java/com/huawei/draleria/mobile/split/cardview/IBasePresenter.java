/*
 * Declares the callbacks each card presenter gets: setup, teardown, card updates, permission
 * results, day/night changes and optional visibility hooks.
 */
package com.huawei.draleria.mobile.split.cardview;

import android.content.Context;

public interface IBasePresenter {
    void initPresenter();
    void destoryPresenter();
    void updateCard(String type);
    void onPermissionAgree(int requestCode);
    void updateDayNightMode(Context context);
    default void onGoneState() {
    }
    default void onVisibleState() {}
}
