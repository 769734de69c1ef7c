package com.huawei.hiai.pdk.dataservice.kv;

import android.content.Context;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Bundle;

import com.huawei.hiai.pdk.dataservice.IDataServiceCallback;
import com.huawei.hiai.pdk.dataservice.IdsControls;
import com.huawei.hiai.pdk.dataservice.IdsEntitiesMetadata;
import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.IdsRequestData;
import com.huawei.hiai.pdk.dataservice.IdsResponseData;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.Optional;

/**
 * One call of the device's data service (its content provider): the method, the args ("local",
 * "cache" or "cloud") and what is sent with them.
 */
public class InterfaceCallImpl {
    private static final String TAG = "InterfaceCallImpl";

    private static final Uri DATA_SERVICE_URI = Uri.parse("content://com.huawei.provider.hiaiengine");

    private String mMethod;
    private String mArgs;
    private IdsMainData mIdsMainData;
    private IdsEntitiesMetadata mIdsEntitiesMetadata;
    private IdsControls mIdsControls;
    private IDataServiceCallback.Stub mCallback;

    private InterfaceCallImpl() {
    }

    public IdsMainData getIdsMainData() {
        return mIdsMainData;
    }

    public IdsEntitiesMetadata getIdsEntitiesMetadata() {
        return mIdsEntitiesMetadata;
    }

    public IDataServiceCallback.Stub getCallback() {
        return mCallback;
    }

    /**
     * Sends the request to the data service, with the callback of a cloud call as a binder.
     *
     * @param context context
     * @return the service's response; empty when the service is not there or gives no response
     */
    public Optional<IdsResponseData> call(Context context) {
        if (context == null) {
            HiAILog.e(TAG, "context is null");
            return Optional.empty();
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("idsrequestdata", new IdsRequestData(mIdsMainData, mIdsEntitiesMetadata, mIdsControls));
        if (mCallback != null) {
            bundle.putBinder("idscallback", mCallback.asBinder());
        }
        Bundle response;
        try {
            response = context.getContentResolver().call(DATA_SERVICE_URI, mMethod, mArgs, bundle);
        } catch (IllegalArgumentException | BadParcelableException e) {
            HiAILog.e(TAG, "data service call failed: " + e.getClass().getSimpleName());
            return Optional.empty();
        }
        if (response == null) {
            HiAILog.e(TAG, "Ids Response bundle is null");
            return Optional.empty();
        }
        response.setClassLoader(getClass().getClassLoader());
        return Optional.ofNullable(response.getParcelable("idsresponsedata"));
    }

    /**
     * Builds an {@link InterfaceCallImpl}.
     */
    public static class Builder {
        private final InterfaceCallImpl mCall = new InterfaceCallImpl();

        public Builder setMethod(String method) {
            mCall.mMethod = method;
            return this;
        }

        public Builder setArgs(String args) {
            mCall.mArgs = args;
            return this;
        }

        public Builder setIdsMainData(IdsMainData idsMainData) {
            mCall.mIdsMainData = idsMainData;
            return this;
        }

        public Builder setIdsEntitiesMetadata(IdsEntitiesMetadata idsEntitiesMetadata) {
            mCall.mIdsEntitiesMetadata = idsEntitiesMetadata;
            return this;
        }

        public Builder setIdsControls(IdsControls idsControls) {
            mCall.mIdsControls = idsControls;
            return this;
        }

        public Builder setDataServiceCallback(IDataServiceCallback.Stub callback) {
            mCall.mCallback = callback;
            return this;
        }

        public InterfaceCallImpl build() {
            return mCall;
        }
    }
}
