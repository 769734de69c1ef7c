package com.huawei.draleria.common.permission;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.huawei.draleria.base.app.SafeBaseActivity;

import utils.ActivityUtils;
import app.util3.DraleRiaLog;

/**
 * Requests the voice permissions with request code 1 as soon as it is created, and closes itself
 * either when the request call reports -1 or when an activity result for code 1 arrives; both
 * steps are logged lazily.
 */
public class VoicePermissionRequestActivity extends SafeBaseActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 matches the one passed to requestPermissions in onCreate.
        if (requestCode == 1) {
            // The supplier defers building the message until the logger runs it.
            DraleRiaLog.infoLazy(() -> getFinishLog());
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DraleRiaLog.infoLazy(() -> getStartLog());
        if (ActivityUtils.requestPermissions(this, ActivityUtils.getVoicePermissions(), 1) == -1) {
            finish();
        }
    }

    private static String getStartLog() {
        return "VoicePermissionRequestActivitystart VoicePermissionRequestActivity";
    }

    private static String getFinishLog() {
        return "VoicePermissionRequestActivityfinish VoicePermissionRequestActivity";
    }
}
