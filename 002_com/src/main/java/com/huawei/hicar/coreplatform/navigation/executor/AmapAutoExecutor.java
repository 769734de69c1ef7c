/*
 * Drives a car-side map app whose package is the AMAP_AUTO value. Going home or to the company
 * relaunches that app from the intent found in the car map app list, and search only reports
 * success without opening anything. Only NaviExit is listed as supported, so the inherited
 * controlNavigation, route query and preference update paths answer code 2 for every other type.
 * getBasicUrl adds an empty prefix to any inherited URL builder.
 */
package com.huawei.hicar.coreplatform.navigation.executor;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.android.content.IntentExEx;
import com.huawei.draleria.base.entity.BaseAppInfo;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.entity.NavigationType;
import com.huawei.draleria.base.navigation.NavigationListener;

import app.router2.ExternalFeatureProxy2;
import app.util3.DraleRiaLog;

import model.command.CommandInfo;

import java.util.Collections;
import java.util.List;

/**
 * 车机高德导航执行器
 *
 */
public class AmapAutoExecutor extends BaseNavigationExecutor {
    @Override
    public void startSearch(Context context, NavigationListener navigationListener) {
        // No activity is started here; the listener is only told success, with isNeedBroadcast
        // false.
        onResultSuccessWithoutBroadcast(navigationListener);
    }

    @Override
    public void goHomeOrCompany(
            CommandInfo commandInfo, Context context, NavigationListener navigationListener) {
        if (commandInfo == null || context == null) {
            DraleRiaLog.warn("AmapAutoExecutor ", "empty params, mapBean or context is null");
            return;
        }

        // Each early return in this method leaves the listener uncalled, unlike the success path
        // below.
        if (commandInfo.getMode() == ModeName.PHONE_ALONE) {
            DraleRiaLog.warn("AmapAutoExecutor ", "amap auto is valid on car only");
            return;
        }

        BaseAppInfo targetMapApp = null;
        // Only the first entry whose package name equals the AMAP_AUTO value is used; null entries
        // and entries with empty names are passed over.
        for (BaseAppInfo mapAppInfo : ExternalFeatureProxy2.getInstance().getCarMapAppList()) {
            if (mapAppInfo != null && !TextUtils.isEmpty(mapAppInfo.getPackageName())
                    && TextUtils.equals(mapAppInfo.getPackageName(), NavigationType.AMAP_AUTO.getValue())) {
                targetMapApp = mapAppInfo;
                break;
            }
        }
        if (targetMapApp == null) {
            DraleRiaLog.warn("AmapAutoExecutor ", "map app info is null");
            return;
        }

        // The copy constructor keeps the stored intent of the list entry unchanged by the package
        // and flags set next.
        Intent intent = new Intent(targetMapApp.getIntent());
        intent.setPackage(NavigationType.AMAP_AUTO.getValue());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        IntentExEx.addHwFlags(intent, 16);
        DraleRiaLog.info("AmapAutoExecutor ", "toNavigationing...");
        ExternalFeatureProxy2.getInstance().startActivitySafely(context, intent);
        // Success is reported after the launch call, whatever startActivitySafely did with the
        // intent.
        onResultSuccessWithoutBroadcast(navigationListener);
    }

    @Override
    String getBasicUrl(ModeName mode) {
        return "";
    }

    @Override
    String getPackageName() {
        return NavigationType.AMAP_AUTO.getValue();
    }

    @Override
    List<String> getSupportNavigationIntentTypeList() {
        return Collections.singletonList("NaviExit");
    }
}
