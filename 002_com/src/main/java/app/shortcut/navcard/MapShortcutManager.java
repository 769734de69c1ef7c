/*
 * Serves a map app's shortcut request. handleRequest checks the callback, package name, map-app
 * permission and bundle, then dispatches on the request value. A get answers with the stored type
 * and the supported type list; a post validates the shortcut, stores it through MapShortcutHelper
 * and pushes the new entry to the shortcut view model. Both handlers answer through the callback,
 * then report the outcome and elapsed time through PhoneEventReporter. One lazily created instance
 * is shared.
 */
package app.shortcut.navcard;

import android.os.Bundle;
import android.text.TextUtils;

import app.capability.callback.CapabilityResults;
import app.capability.callback.ResponseCallback2;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.common.auth.ThirdAppAuthMgr;
import com.huawei.hicar.common.vmodel.AbstractViewModel;
import com.huawei.draleria.ecoservices.opencapability.response.CapabilityResponse;

import app.util3.BundleUtils2;
import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

import app.viewmodel.ViewModelFactory;

import java.util.Optional;

import report.PhoneEventReporter;

public class MapShortcutManager {
    private static final String TAG = "MSCMgr ";

    private static MapShortcutManager INSTANCE;

    private MapShortcutManager() {
    }

    public static synchronized MapShortcutManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MapShortcutManager();
        }
        return INSTANCE;
    }

    /**
     * A null callback or an empty package returns with no response at all; each later failure
     * answers through cb with NO_ACCESS or PARAMS_ERROR.
     */
    public void handleRequest(String pkgName, Bundle bundle, ResponseCallback2<CapabilityResponse> cb, long startTimeStamp) {
        if (cb == null) {
            DraleRiaLog.warn(TAG, "cb is null");
            return ;
        }
        if (TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.warn(TAG, "app pkgName is null");
            return ;
        }
        boolean isAppAuthed = ThirdAppAuthMgr.getInstance().isPermittedStrict(pkgName,
                null, ThirdPermissionEnum.MAP_APP_PERMISSION);
        if (!isAppAuthed) {
            DraleRiaLog.warn(TAG, "check failed! " + pkgName);
            cb.onResponse(CapabilityResults.NO_ACCESS);
            return ;
        }

        if (BundleUtils2.isEmpty(bundle)) {
            DraleRiaLog.warn(TAG, " params is null");
            cb.onResponse(CapabilityResults.PARAMS_ERROR);
            return ;
        }

        // A missing request key reads as an empty string and lands in the default branch; matching
        // is case-sensitive.
        String request = BundleUtils2.getString(bundle, MapShortcutHelper.KEY_SHORTCUT_REQUEST, "");
        switch (request) {
            case MapShortcutHelper.VALUE_GET_REQUEST:
                handleGetRequest(pkgName, cb, startTimeStamp);
                break;
            case MapShortcutHelper.VALUE_POST_REQUEST:
                handlePostRequest(pkgName, bundle, cb, startTimeStamp);
                break;
            default:
                cb.onResponse(CapabilityResults.PARAMS_ERROR);
                break;
        }
    }

    /**
     * Always answers with errorCode 0; the stored type is -1 when the app has posted nothing.
     */
    private void handleGetRequest(String pkgName, ResponseCallback2<CapabilityResponse> cb, long startTimeStamp) {
        Bundle bundle = new Bundle();
        int errorCode = 0;
        bundle.putInt("errorCode", errorCode);
        bundle.putString("errorDes", "");
        int shortcutType = MapShortcutHelper.getStoredShortcutType(pkgName);
        bundle.putInt(MapShortcutHelper.KEY_SHORTCUT_TYPE, shortcutType);
        bundle.putIntegerArrayList(MapShortcutHelper.KEY_SUPPORTED_TYPE_LIST, MapShortcutHelper.getSupportedTypes());
        // The response is a lambda that hands back the prepared bundle.
        cb.onResponse(() -> getBundleResult(bundle));
        // Milliseconds since the caller's timestamp, cast to int; the reporter's third argument is
        // 0 here and 1 in handlePostRequest.
        int costTime = (int) (System.currentTimeMillis() - startTimeStamp);
        PhoneEventReporter.reportMapShortcut(CommonWrapperUtil.getAppVersionName(CarApplication.getAppContext(), pkgName), pkgName, 0, costTime, errorCode);
    }

    private static Bundle getBundleResult(Bundle bundle) {
        return bundle;
    }

    /**
     * An unsupported type or an empty uri is answered with PARAMS_ERROR and reported with code
     * 500. Otherwise the shortcut is stored and SUCCESS is sent whether or not storeShortcut
     * returned an entry; the view model is notified only when one came back.
     */
    public void handlePostRequest(String pkgName, Bundle bundle, ResponseCallback2<CapabilityResponse> cb, long startTimeStamp) {
        int shortcutType = BundleUtils2.getInt(bundle, MapShortcutHelper.KEY_SHORTCUT_TYPE, -1);
        String uri = BundleUtils2.getString(bundle, MapShortcutHelper.KEY_SHORTCUT_URI, "");
        if (!MapShortcutHelper.getSupportedTypes().contains(shortcutType) || TextUtils.isEmpty(uri)) {
            DraleRiaLog.warn(TAG, "reportShortcut params is error!");
            cb.onResponse(CapabilityResults.PARAMS_ERROR);
            PhoneEventReporter.reportMapShortcut(CommonWrapperUtil.getAppVersionName(CarApplication.getAppContext(), pkgName), pkgName, 1, (int) (System.currentTimeMillis() - startTimeStamp), 500);
            return ;
        }

        Optional<ShortcutEntry> model = MapShortcutHelper.storeShortcut(pkgName, uri, shortcutType);
        AbstractViewModel vModel = ViewModelFactory.getInstance().getViewModel(ShortcutViewModel.class.getName());
        if (vModel != null && vModel instanceof ShortcutViewModel && model.isPresent()) {
            ((ShortcutViewModel) vModel).onOutChangeMode(model);
        }
        cb.onResponse(CapabilityResults.SUCCESS);
        PhoneEventReporter.reportMapShortcut(CommonWrapperUtil.getAppVersionName(CarApplication.getAppContext(), pkgName), pkgName, 1, (int) (System.currentTimeMillis() - startTimeStamp), 0);
    }
}
