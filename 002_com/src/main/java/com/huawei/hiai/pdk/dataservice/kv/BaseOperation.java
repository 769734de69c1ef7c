package com.huawei.hiai.pdk.dataservice.kv;

import android.content.Context;

import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.IdsResponseData;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.List;
import java.util.Optional;

/**
 * An operation on the data service, made by a builder around one {@link InterfaceCallImpl}.
 */
public abstract class BaseOperation {
    /**
     * What a modify operation returns when the data service gives no response.
     */
    public static final int ERROR_NO_RESPONSE = -1;

    private static final String TAG = "BaseOperation";

    private final InterfaceCallImpl mInterfaceCall;

    protected BaseOperation(InterfaceCallImpl interfaceCall) {
        mInterfaceCall = interfaceCall;
    }

    protected InterfaceCallImpl getInterfaceCall() {
        return mInterfaceCall;
    }

    protected Optional<IdsResponseData> callBaseWithIdsResponseData(Context context) {
        return mInterfaceCall.call(context);
    }

    /**
     * A query: its result is the values of the response.
     */
    public abstract static class BaseQueryOperation extends BaseOperation {
        protected BaseQueryOperation(InterfaceCallImpl interfaceCall) {
            super(interfaceCall);
        }

        /**
         * Runs the query.
         *
         * @param context context
         * @return the values found; null without a response or with a failed one
         */
        protected List<IdsMainData.IdsDataValues> callBase(Context context) {
            Optional<IdsResponseData> response = callBaseWithIdsResponseData(context);
            if (!response.isPresent()) {
                return null;
            }
            if (response.get().getRetCode() != 0) {
                HiAILog.e(TAG, "query failed: " + response.get().getRetCode());
                return null;
            }
            return response.get().getIdsDataValues();
        }
    }

    /**
     * An update or delete: its result is the return code of the response.
     */
    public abstract static class BaseModifyOperation extends BaseOperation {
        protected BaseModifyOperation(InterfaceCallImpl interfaceCall) {
            super(interfaceCall);
        }

        /**
         * Runs the change.
         *
         * @param context context
         * @return the service's return code (0 on success), or ERROR_NO_RESPONSE
         */
        protected int callBase(Context context) {
            return callBaseWithIdsResponseData(context).map(IdsResponseData::getRetCode).orElse(ERROR_NO_RESPONSE);
        }
    }
}
