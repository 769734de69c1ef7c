/*
 * FragmentActivity counterpart of the same idea: finish catches and logs a BadParcelableException
 * from the superclass finish, so a call to finish does not crash.
 */
package com.huawei.draleria.base.app;

import android.os.BadParcelableException;

import androidx.fragment.app.FragmentActivity;

import app.util3.DraleRiaLog;

public class SafeFragmentActivity extends FragmentActivity {
    private static final String TAG = "SafeFragmentActivity ";

    @Override
    public void finish() {
        try {
            super.finish();
        } catch (BadParcelableException e) {
            DraleRiaLog.error(TAG, "finish has an exception");
        }
    }
}
