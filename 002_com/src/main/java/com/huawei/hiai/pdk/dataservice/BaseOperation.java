package com.huawei.hiai.pdk.dataservice;

import android.content.Context;

import java.util.Optional;

/**
 * An operation that a builder made: runs its call on the data service.
 */
public class BaseOperation {
    private final AbsCallImpl mCallImpl;

    public BaseOperation(AbsCallImpl callImpl) {
        mCallImpl = callImpl;
    }

    /**
     * Runs the call.
     *
     * @param context context
     * @return the service's response, empty when it gives none
     */
    public Optional<IdsCommonResponseData> execute(Context context) {
        return mCallImpl.call(context);
    }
}
