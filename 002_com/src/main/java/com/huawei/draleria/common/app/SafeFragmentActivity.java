/*
 * FragmentActivity base whose finish catches a BadParcelableException raised by the superclass
 * finish and logs an error rather than rethrowing it.
 */
package com.huawei.draleria.common.app;

import android.os.BadParcelableException;

import androidx.fragment.app.FragmentActivity;

import app.util3.DraleRiaLog;

public class SafeFragmentActivity extends FragmentActivity {
    @Override
    public void finish() {
        try {
            super.finish();
        } catch (BadParcelableException parcelable) {
            DraleRiaLog.error("SafeFragmentActivity ", "finish has an exception");
        }
    }
}
