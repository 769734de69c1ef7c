package com.huawei.draleria.common.app;

import android.app.Activity;
import android.os.BadParcelableException;

import com.huawei.draleria.common.Logger;

public class SafeBaseActivity extends Activity {
    private static final String TAG = "SafeBaseActivity ";

    @Override
    public void finish() {
        try {
            super.finish();
        } catch (BadParcelableException parcelable) {
            Logger.error(TAG, "finish has an exception");
        }
    }
}
