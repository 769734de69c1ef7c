/*
 * A host activity that exists only to show the theme selection dialog fragment. It finishes at
 * once when it has no intent, and on destroy it unregisters the dialog's refresher from
 * ThemeDialogHelper.
 */
package com.huawei.hicar.settings.theme;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.huawei.hicar.R;
import app.util3.DraleRiaLog;
import com.huawei.draleria.settings.BaseActivity;

public class ThemeSelectDialogActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.backgroundApplied = true;
        if (getIntent() == null) {
            DraleRiaLog.error(":ThemeSelectDialogActivity ", "intent is null.");
            finish();
            return;
        }
        setContentView(R.layout.activity_vehicle_interaction);
        // The tag check stops a recreated activity, whose fragment manager restores the existing
        // dialog, from showing a second one.
        if (getSupportFragmentManager().findFragmentByTag("TAG") == null) {
            new ThemeSelectDialogFragment().show(getSupportFragmentManager(), "TAG");
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the refresher built from the fragment, so later refreshSelection calls only log.
        ThemeDialogHelper.getInstance().setSelectionAdapter(null);
        super.onDestroy();
    }
}
