/*
 * Content provider that hands stored parking data to one permitted caller app through call().
 * Every openFile and call request first passes checkCallerSignature, which maps the Binder
 * caller's uid to a package, requires it to be a key of supportedApps and compares its signature
 * with the string resource mapped to that key. call serves the parking text and zip bytes held by
 * ParkingInfoMgr, or tells that manager a request has finished; query, insert, update, delete and
 * getType return fixed empty results.
 */
package com.huawei.draleria.carhop.seekcar;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.BdReporter;
import app.util3.DraleRiaLog;
import com.huawei.draleria.common.auth.PackageNameUtil;

import java.util.Collections;
import java.util.Map;

import parking.ParkingInfoMgr;
import com.huawei.hicar.common.CommonUtil;

public class CarParkingProvider extends ContentProvider {
    /**
     * Allowed package names mapped to the string resource holding each package's expected
     * signature; singletonMap makes this a fixed one-entry allow list.
     */
    private static final Map<String, Integer> supportedApps = Collections.singletonMap(
            "com.huawei.intelligent",
            R.string.no_available_map_app);

    @Override
    public boolean onCreate() {
        // No setup is needed; returning true tells the system the provider loaded.
        return true;
    }

    @Nullable
    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, String mode) {
        if (!checkCallerSignature()) {
            DraleRiaLog.warn("CarParkProvider", "illegal request Signature Fail");
            return null;
        }
        // Even a verified caller gets null; no file is served through this provider.
        DraleRiaLog.warn("CarParkProvider", "openFile: method expired");
        return null;
    }

    @Override
    public Bundle call(@NonNull String method, String arg, Bundle extras) {
        Bundle bundle = new Bundle();
        if (!checkCallerSignature()) {
            DraleRiaLog.warn("CarParkProvider", "illegal request Signature Fail");
            return bundle;
        }
        DraleRiaLog.info("CarParkProvider", "call method = " + method);
        // Unknown method names fall through to the empty bundle.
        if ("getParkingInfo".equals(method)) {
            BdReporter.reportCarParkingEvent(2);
            String parkingInfo = ParkingInfoMgr.getInstance().getParkingInfo();
            byte[] zipData = ParkingInfoMgr.getInstance().getZipData();
            // Both parts must be present; with either missing the caller gets an empty bundle
            // rather than partial data.
            if (TextUtils.isEmpty(parkingInfo) || zipData == null || zipData.length == 0) {
                DraleRiaLog.warn("CarParkProvider", "call: get parking info null");
                return bundle;
            }
            bundle.putString("carParking", parkingInfo);
            // carImage is always sent as an empty string.
            bundle.putString("carImage", "");
            bundle.putByteArray("zipData", zipData);
            return bundle;
        } else if ("requestFinish".equals(method)) {
            ParkingInfoMgr.getInstance().finishRequest();
        }
        return bundle;
    }

    private boolean checkCallerSignature() {
        // getCallingUid gives the uid of the process making the current IPC call, so the check
        // concerns the remote app rather than this one.
        int uid = Binder.getCallingUid();
        String pkg = PackageNameUtil.getPackageName(uid);
        DraleRiaLog.info("CarParkProvider", "checkPermission: Calling app pkgName = " + pkg);
        // An unresolved package or one outside supportedApps is rejected before any signature
        // lookup.
        if (TextUtils.isEmpty(pkg) || !supportedApps.containsKey(pkg)) {
            DraleRiaLog.warn("CarParkProvider", "checkPermission: This app does not support");
            return false;
        }
        Context context = CarApplication.getAppContext();
        if (context == null) {
            DraleRiaLog.warn("CarParkProvider", "checkPermission: context is null");
            return false;
        }
        // A match needs the package's signature string to equal the resource text exactly.
        boolean isSignatureMatch = TextUtils.equals(CommonUtil.getAppSignature(context, pkg),
                context.getString(supportedApps.get(pkg)));
        return isSignatureMatch;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return "";
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return Uri.EMPTY;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri,  ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
