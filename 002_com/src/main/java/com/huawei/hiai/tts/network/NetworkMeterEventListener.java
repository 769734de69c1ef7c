package com.huawei.hiai.tts.network;

import com.huawei.hiai.tts.utils.TLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.EventListener;

/**
 * Meters the calls of the speech client: logs how long each call took, and each failure.
 */
public class NetworkMeterEventListener extends EventListener {
    private static final String TAG = "NetworkMeterEventListener";

    private long mCallStartTime;

    @Override
    public void callStart(Call call) {
        mCallStartTime = System.currentTimeMillis();
    }

    @Override
    public void callEnd(Call call) {
        TLog.i(TAG, "call end, cost " + (System.currentTimeMillis() - mCallStartTime) + " ms");
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        TLog.e(TAG, "call failed after " + (System.currentTimeMillis() - mCallStartTime) + " ms: "
                + ioe.getClass().getSimpleName());
    }
}
