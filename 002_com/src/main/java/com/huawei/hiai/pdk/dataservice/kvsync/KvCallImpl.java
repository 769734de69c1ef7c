package com.huawei.hiai.pdk.dataservice.kvsync;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hiai.pdk.dataservice.AbsCallImpl;
import com.huawei.hiai.pdk.dataservice.IdsCommonResponseData;
import com.huawei.hiai.pdk.dataservice.util.GenerateResponse;

import java.util.HashMap;
import java.util.Optional;

/**
 * One key-value call on a table of the data service.
 */
class KvCallImpl extends AbsCallImpl {
    private final HashMap<String, Object> mValues;

    KvCallImpl(CommonKvBuilder.KvBaseBuilder<?> builder) {
        mIdsCommonData = builder.getIdsCommonData();
        setMethod(builder.getMethod());
        mValues = builder.getValues() == null ? new HashMap<>() : new HashMap<>(builder.getValues());
    }

    @Override
    public Optional<IdsCommonResponseData> call(Context context) {
        if (!checkBasicInfo(context)) {
            return Optional.of(GenerateResponse.paramInvalidResponse());
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("idscommondata", mIdsCommonData);
        bundle.putSerializable("values", mValues);
        return callProvider(context, bundle);
    }
}
