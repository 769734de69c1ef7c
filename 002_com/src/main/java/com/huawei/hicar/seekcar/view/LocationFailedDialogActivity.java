/*
 * Dialog with only a message and a confirm button, both from fixed string resources, with no title
 * and no button handling of its own.
 */
package com.huawei.hicar.seekcar.view;

import com.huawei.draleria.R;
import com.huawei.draleria.common.dialog.mobile.BaseDialogActivity;

import java.util.Optional;

import unnamed.DialogConfig;

public class LocationFailedDialogActivity extends BaseDialogActivity {
    @Override
    protected Optional<DialogConfig> getDefaultConfigBuilder() {
        return Optional.ofNullable(new DialogConfig.Builder().setMessageRes(R.string.location_failed_dialog_activity_string_2)
            .setPositiveRes(R.string.location_failed_dialog_activity_string).build());
    }
}
