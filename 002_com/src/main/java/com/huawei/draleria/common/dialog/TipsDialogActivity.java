/*
 * Hosts a tips dialog fragment chosen by the intent's dialog name, and finishes at once for any
 * name it does not handle.
 */
package com.huawei.draleria.common.dialog;

import android.os.Bundle;

import com.huawei.draleria.R;
import com.huawei.draleria.settings.BaseActivity;

import app.dialog.AppChangeDialogFragment;
import app.util3.IntentWrapperUtils;

/**
 * 用于显示提示弹窗的activity
 */
public class TipsDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips_dialog);
        backgroundApplied = true;

        String name = IntentWrapperUtils.getStringExtra(getIntent(), "intent_key_dialog_name");
        switch (name) {
            case "AppChangeScreenDialogFragment":
                // The lookup by tag keeps a recreated activity from adding a second copy of the
                // restored fragment.
                if (getSupportFragmentManager().findFragmentByTag("TAG") == null) {
                    (new AppChangeDialogFragment()).show(getSupportFragmentManager(), "TAG");
                }
                break;
            default:
                finish();
                break;
        }
    }
}
