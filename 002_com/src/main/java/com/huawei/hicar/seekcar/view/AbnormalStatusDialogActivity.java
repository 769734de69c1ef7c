/*
 * Shows a dialog with a fixed title and confirm button, and a message taken from the string
 * resource id in the "notice_text_res" intent extra, falling back to R.string.stop_watch.
 */
package com.huawei.hicar.seekcar.view;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.huawei.draleria.R;
import com.huawei.draleria.common.dialog.mobile.BaseDialogActivity;

import java.util.Optional;

import unnamed.DialogConfig;
import app.util3.IntentWrapperUtils;

public class AbnormalStatusDialogActivity extends BaseDialogActivity {
    private int noticeTextRes;

    @Override
    protected Optional<DialogConfig> getDefaultConfigBuilder() {
        return Optional.ofNullable(new DialogConfig.Builder().setTitleRes(R.string.abnormal_status_dialog_activity_string)
            .setMessageRes(this.noticeTextRes).setPositiveRes(R.string.location_failed_dialog_activity_string).build());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned before super.onCreate, because getDefaultConfigBuilder reads noticeTextRes and
        // needs the intent value when the dialog config is built.
        this.noticeTextRes = IntentWrapperUtils.getIntExtra(getIntent(), 
            "notice_text_res", R.string.stop_watch);
        super.onCreate(savedInstanceState);
    }
}
