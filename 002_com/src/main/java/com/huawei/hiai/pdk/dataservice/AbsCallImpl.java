/*
 * Base for requests sent to a content provider through ContentResolver.call. A subclass sets
 * mMethod and mIdsCommonData, can check them with checkBasicInfo, then passes a Bundle to
 * callProvider. callProvider turns each outcome into an Optional: a rejected URI or an exception
 * from the call becomes a param-invalid response, and a null reply bundle becomes empty.
 */
package com.huawei.hiai.pdk.dataservice;

import android.content.Context;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiai.pdk.dataservice.util.GenerateResponse;
import com.huawei.hiai.pdk.dataservice.util.SecurityUtil;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.Optional;

public abstract class AbsCallImpl {
    private static final String TAG = "AbsCallImpl";
    protected IdsCommonData mIdsCommonData;
    protected String mMethod;

    public abstract Optional<IdsCommonResponseData> call(Context context);

    protected void setMethod(String method) {
        this.mMethod = method;
    }

    /**
     * mMethod is sent as the provider method name and "local" as its argument, so setMethod must
     * run first. A reply bundle always yields a present Optional, and only a null bundle yields
     * empty.
     */
    protected Optional<IdsCommonResponseData> callProvider(Context context, Bundle bundle) {
        Bundle response;
        Uri uriString = Uri.parse("content://com.huawei.provider.hiaiengine");
        if (!SecurityUtil.isUriValid(uriString, context)) {
            HiAILog.e(TAG, "check url failed");
            return Optional.of(GenerateResponse.paramInvalidResponse());
        }
        try {
            response = context.getContentResolver().call(uriString, this.mMethod, "local", bundle);
        } catch (IllegalArgumentException e) {
            HiAILog.e(TAG, "IllegalArgumentException");
            return Optional.of(GenerateResponse.paramInvalidResponse());
        } catch (BadParcelableException e) {
            HiAILog.e(TAG, "BadParcelableException");
            return Optional.of(GenerateResponse.paramInvalidResponse());
        }
        if (response == null) {
            HiAILog.e(TAG, "Ids Response bundle is null");
            return Optional.empty();
        }
        // The bundle needs this class loader to unmarshal the IdsCommonResponseData parcelable in
        // the next step.
        response.setClassLoader(getClass().getClassLoader());
        IdsCommonResponseData idsCommonResponseData = (IdsCommonResponseData) response.getParcelable("idscommonresponsedata");
        // A reply without this entry is reported as param-invalid, so callers cannot tell it apart
        // from a rejected URI.
        if (idsCommonResponseData == null) {
            idsCommonResponseData = GenerateResponse.paramInvalidResponse();
        }
        return Optional.of(idsCommonResponseData);
    }

    /**
     * TextUtils.isEmpty counts both null and "" as missing. Any one missing field among request
     * id, table name, caller, package name and method fails the whole check.
     */
    protected boolean checkBasicInfo(Context context) {
        if (context == null) {
            HiAILog.e(TAG, "context is null");
            return false;
        }
        IdsCommonData idsCommonData = this.mIdsCommonData;
        if (idsCommonData == null || TextUtils.isEmpty(idsCommonData.getRequestId()) || TextUtils.isEmpty(this.mIdsCommonData.getTableName()) || TextUtils.isEmpty(this.mIdsCommonData.getCaller()) || TextUtils.isEmpty(this.mIdsCommonData.getPackageName()) || TextUtils.isEmpty(this.mMethod)) {
            HiAILog.e(TAG, "param invalid");
            return false;
        }
        return true;
    }
}
