package com.huawei.hiai.pdk.dataservice.dds;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;

import com.huawei.hiai.pdk.dataservice.AbsCallImpl;
import com.huawei.hiai.pdk.dataservice.IdsCommonResponseData;
import com.huawei.hiai.pdk.dataservice.util.GenerateResponse;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.io.Serializable;
import java.util.Map;
import java.util.Optional;

/**
 * One call on a distributed store of the data service: the store id and the values of the call
 * (a binder, such as a change observer, goes as a binder).
 */
class DdsCallImpl extends AbsCallImpl {
    private static final String TAG = "DdsCallImpl";

    private final String mStoreId;

    private final Map<String, Object> mValues;

    DdsCallImpl(DdsBaseBuilder<?> builder) {
        mIdsCommonData = builder.getIdsCommonData();
        setMethod(builder.getMethod());
        mStoreId = builder.getStoreId();
        mValues = builder.getValues();
    }

    @Override
    public Optional<IdsCommonResponseData> call(Context context) {
        if (!checkBasicInfo(context)) {
            return Optional.of(GenerateResponse.paramInvalidResponse());
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("idscommondata", mIdsCommonData);
        bundle.putString("storeId", mStoreId);
        Bundle values = new Bundle();
        for (Map.Entry<String, Object> entry : mValues.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof IBinder) {
                values.putBinder(entry.getKey(), (IBinder) value);
            } else if (value instanceof Serializable) {
                values.putSerializable(entry.getKey(), (Serializable) value);
            } else {
                HiAILog.e(TAG, "value can't be sent: " + entry.getKey());
            }
        }
        bundle.putBundle("values", values);
        return callProvider(context, bundle);
    }
}
