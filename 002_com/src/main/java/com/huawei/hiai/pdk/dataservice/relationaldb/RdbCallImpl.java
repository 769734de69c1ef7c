package com.huawei.hiai.pdk.dataservice.relationaldb;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hiai.pdk.dataservice.AbsCallImpl;
import com.huawei.hiai.pdk.dataservice.IdsCommonResponseData;
import com.huawei.hiai.pdk.dataservice.relationaldb.bean.SearchCriteria;
import com.huawei.hiai.pdk.dataservice.util.GenerateResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Inserts, deletes, updates or queries rows of a relational table, through the data service.
 */
class RdbCallImpl extends AbsCallImpl {
    private final List<Map<String, Object>> mValues;

    private final SearchCriteria mSearchCriteria;

    RdbCallImpl(RdbBaseBuilder<?> builder) {
        mIdsCommonData = builder.getIdsCommonData();
        setMethod(builder.getMethod());
        mValues = builder.getValues();
        mSearchCriteria = builder.getSearchCriteria();
    }

    @Override
    public Optional<IdsCommonResponseData> call(Context context) {
        if (!checkBasicInfo(context)) {
            return Optional.of(GenerateResponse.paramInvalidResponse());
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("idscommondata", mIdsCommonData);
        bundle.putParcelable("searchcriteria", mSearchCriteria);
        if (mValues != null) {
            ArrayList<HashMap<String, Object>> values = new ArrayList<>(mValues.size());
            mValues.forEach(row -> values.add(new HashMap<>(row)));
            bundle.putSerializable("values", values);
        }
        return callProvider(context, bundle);
    }
}
