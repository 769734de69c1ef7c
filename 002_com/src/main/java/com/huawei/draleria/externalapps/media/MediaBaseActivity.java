/*
 * Serves as a launch trampoline: on creation it hands its intent to MediaActivityManager to open
 * the proper media screen, then finishes itself at once.
 */
package com.huawei.draleria.externalapps.media;

import android.content.Intent;
import android.os.Bundle;

import com.huawei.draleria.R;
import com.huawei.draleria.base.app.SafeBaseActivity;

import app.util3.DraleRiaLog;

public class MediaBaseActivity extends SafeBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            DraleRiaLog.warn(":MediaBase ", "onCreate, intent is null");
            finish();
            return;
        }
        setContentView(R.layout.activity_media_base);
        // With openDefault false, the manager never starts this intent directly; it reads the
        // realIntent, packageName and startWhere extras.
        MediaActivityManager.getInstance().startMediaActivity(intent, false);
        finish();
    }

    @Override
    public void onDestroy() {
        DraleRiaLog.info(":MediaBase ", "onDestroy");
        super.onDestroy();
    }
}
