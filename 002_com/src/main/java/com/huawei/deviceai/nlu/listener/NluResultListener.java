/*
 * Adapts natural language understanding callbacks to the control policy given to the constructor,
 * which the RecognizeListenerWrapper base holds as mControlPolicy. Initialization is forwarded as
 * is, and a domain result is forwarded with its session. When the policy is null, both callbacks
 * do nothing.
 */
package com.huawei.deviceai.nlu.listener;

import com.huawei.deviceai.Session;
import com.huawei.deviceai.listener.RecognizeListenerWrapper;
import com.huawei.deviceai.nlu.NluResult;
import com.huawei.deviceai.policy.IRecognizeControlPolicy;
import com.huawei.deviceai.util.LogUtils;

/**
 * 用于监听 自然语言理解结果。
 *
 */
public class NluResultListener extends RecognizeListenerWrapper implements INluListener {
    private static final String TAG = "NluResultListener";

    @Override
    public void onInit() {
        if (mControlPolicy != null) {
            mControlPolicy.processOnInit();
        }
    }

    @Override
    public void onNluResult(Session context, NluResult.ResultType resultType) {
        LogUtils.i(TAG, "onNluResult :" + resultType);
        if (mControlPolicy != null) {
            // Only NLU_DOMAIN_RESULT reaches the policy; any other result type is logged as an
            // error and dropped.
            if (resultType == NluResult.ResultType.NLU_DOMAIN_RESULT) {
                mControlPolicy.processOnDomainResult(context);
            } else {
                LogUtils.e(TAG,"something error error result type");
            }
        }
    }

    public NluResultListener(IRecognizeControlPolicy mControlPolicy) {
        super(mControlPolicy);
    }

}
