/*
 * Entry that opens another page. Its row is a BaseHomeView built once. doAction loads the class
 * named by mHandler and starts it as an activity inside the com.huawei.draleria package, then
 * reports the scene with this entry's report type and detail.
 */
package com.huawei.draleria.settings.carsetting.home.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.hicar.common.report.helper.SettingReportHelper;
import com.huawei.draleria.settings.carsetting.home.view.AbsHomeView;
import com.huawei.draleria.settings.carsetting.home.view.BaseHomeView;

import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

/**
 * activity对应的样式，包含到页面的跳转
 *
 */
public class ActivityAction extends AbsSettingHomeAction {
    public ActivityAction() {}

    public ActivityAction(boolean isHeader, String header, int visibility) {
        super(isHeader, header, visibility);
    }

    @Override
    public AbsHomeView getActionView() {
        if (mContentView == null) {
            mContentView = new BaseHomeView(getContext());
            mContentView.init(this);
        }
        return mContentView;
    }

    @Override
    public void doAction(Context context) {
        // With no handler there is no target to start; it logs the action id and returns.
        if (TextUtils.isEmpty(mHandler)) {
            DraleRiaLog.warn(TAG, "no handler for " + mActionId);
            return;
        }
        Class<?> clazz = null;
        try {
            // An unknown class name logs an error and returns without starting anything or
            // reporting.
            clazz = Class.forName(mHandler);
        } catch (ClassNotFoundException e) {
            DraleRiaLog.error(TAG, "class not found");
            return;
        }
        // Only an Activity context starts the page; any other context does nothing and sends no
        // report.
        if (context instanceof Activity) {
            // The intent is built with getContext(), which is the car display or application
            // context, but it is started from the passed context.
            Intent intent = new Intent(getContext(), clazz);
            // Keeps the explicit target inside the com.huawei.draleria package. The extra tells the
            // opened page it came from the settings home.
            intent.setPackage("com.huawei.draleria");
            intent.putExtra("settingsAppIntentFlag", "SettingHomeActivity");
            ComponentUtils2.startActivitySafely(context, intent);
            // Reported right after the start call, using the values from setReportType and
            // setReportDetail (0 if unset).
            SettingReportHelper.reportScene(SettingReportHelper.SceneEnum.CAR.getValue(), mReportType, mReportDetail);
        }
    }
}
