package com.huawei.hiai.pdk.dataservice.authority;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hiai.pdk.dataservice.AbsCallImpl;
import com.huawei.hiai.pdk.dataservice.IdsCommonResponseData;
import com.huawei.hiai.pdk.dataservice.util.GenerateResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Grants, takes back or queries other packages' access to a table, through the data service.
 */
class AuthorityCallImpl extends AbsCallImpl {
    private final Map<String, Integer> mAuthority;

    AuthorityCallImpl(AuthorityRequest.AuthorityBaseBuilder<?> builder) {
        mIdsCommonData = builder.getIdsCommonData();
        setMethod(builder.getMethod());
        mAuthority = new HashMap<>(builder.getAuthority());
    }

    @Override
    public Optional<IdsCommonResponseData> call(Context context) {
        if (!checkBasicInfo(context)) {
            return Optional.of(GenerateResponse.paramInvalidResponse());
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("authorityrequest", new AuthorityRequest(mIdsCommonData, mAuthority));
        return callProvider(context, bundle);
    }
}
