/*
 * Trampoline activity that takes an Intent from its "realIntent" extra and launches it for a
 * result, then finishes as soon as any result comes back. A missing incoming Intent, a missing
 * wrapped Intent, or a wrapped Intent that resolves into this app's own package ends the activity
 * without launching anything.
 */
package com.huawei.hicar.externalapps.pwa;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import app.util3.ComponentUtils2;
import app.util3.IntentWrapperUtils;
import app.util3.DraleRiaLog;
import com.huawei.draleria.common.app.SafeBaseActivity;

import java.util.Optional;

public class StartPwaActivty extends SafeBaseActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        DraleRiaLog.info("StartPwaActivty ", "onActivityResult, requestCode:" + requestCode + " resultCode:" + resultCode);
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DraleRiaLog.info("StartPwaActivty ", "startPwa");
        Intent intent = getIntent();
        if (intent == null) {
            DraleRiaLog.error("StartPwaActivty ", "onCreate, intent is null");
            finish();
            return;
        }
        Optional<Intent> realIntent = IntentWrapperUtils.getParcelableExtra(intent, "realIntent");
        if (!realIntent.isPresent()) {
            DraleRiaLog.error("StartPwaActivty ", "onCreate, realIntent is null");
            finish();
            return;
        }
        Intent besureIntent = realIntent.get();
        ComponentName target = besureIntent.resolveActivity(getPackageManager());
        // When the wrapped Intent resolves to no activity, target is null and the launch still
        // goes ahead; only a match on this app's own package is refused.
        if (target != null && getPackageName().equals(target.getPackageName())) {
            DraleRiaLog.error("StartPwaActivty ", "onCreate, realIntent targets own package");
            finish();
            return;
        }
        // Clearing every URI grant flag means the launched component gets no URI permission
        // through this forwarded Intent, whatever flags the sender set.
        besureIntent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        // Request code 0 is never checked; whatever result arrives, onActivityResult finishes this
        // activity.
        ComponentUtils2.startActivityForResultSafely(this, besureIntent, 0);
        DraleRiaLog.info("StartPwaActivty ", "startPwa, realIntent:" + besureIntent);
    }
}
