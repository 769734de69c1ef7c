/*
 * Activity whose finish catches a BadParcelableException thrown by the framework's finish and logs
 * it instead of letting it propagate.
 */
package com.huawei.draleria.base.app;

import android.app.Activity;
import android.os.BadParcelableException;

import app.util3.DraleRiaLog;

public class SafeBaseActivity extends Activity {
    @Override
    public void finish() {
        try {
            super.finish();
        } catch (BadParcelableException e) {
            DraleRiaLog.error("SafeBaseActivity ", "finish has an exception");
        }
    }
}
