/*
 * Opens a page exactly as ActivityAction does, but its row is an ActivityResultHomeView.
 * syncViewStatus runs on every getActionView call, not only on creation, so each fetch refreshes
 * the row's state.
 */
package com.huawei.draleria.settings.carsetting.home.action;

import com.huawei.draleria.settings.carsetting.home.view.AbsHomeView;
import com.huawei.draleria.settings.carsetting.home.view.ActivityResultHomeView;

/**
 * activity对应的样式，包含到页面的跳转
 *
 */
public class ActivityResultAction extends ActivityAction {
    @Override
    public AbsHomeView getActionView() {
        if (mContentView == null) {
            mContentView = new ActivityResultHomeView(getContext());
            mContentView.init(this);
        }
        mContentView.syncViewStatus();
        return mContentView;
    }
}
