/*
 * Entry point that starts SettingActivity and finishes itself at once. Only when the build is not
 * the variant checked here and the device is not foldable does it use new-task and clear-task
 * flags, so settings replaces the current task.
 */
package com.huawei.draleria.settings;

import android.content.Intent;
import android.os.Bundle;

import app.display4.FoldScreenUtils;
import app.util3.ProductFlavorChecker;

public class SettingActivityEntry extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, SettingActivity.class);
        if (!ProductFlavorChecker.isSuperHwMarketVariant() && !FoldScreenUtils.isFoldable()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intent);
        finish();
    }
}
