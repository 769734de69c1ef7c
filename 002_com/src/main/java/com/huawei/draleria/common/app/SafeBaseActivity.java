/*
 * Activity base whose finish catches a BadParcelableException thrown by the platform finish and
 * logs it instead of letting it propagate.
 */
package com.huawei.draleria.common.app;

import android.app.Activity;
import android.os.BadParcelableException;

import app.util3.DraleRiaLog;

public class SafeBaseActivity extends Activity {
    private static final String TAG = "SafeBaseActivity ";

    @Override
    public void finish() {
        try {
            super.finish();
        } catch (BadParcelableException parcelable) {
            DraleRiaLog.error(TAG, "finish has an exception");
        }
    }
}
