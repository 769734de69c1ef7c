/*
 * Dialog that asks the user to adopt the seek-car feature, with a custom layout and no cancel on
 * outside touch. Positive first needs location permission, requested with code 8, and then a
 * signed statement, obtained through PrePermissionActivity with code 1, before handleAgreed
 * records consent. onActivityResult resumes each step and routes any refusal to
 * onNegativeButtonClick. connectType decides the ending: a valid type is stored in SeekCarConfig,
 * while -1 returns an activity result to the caller instead.
 */
package com.huawei.hicar.seekcar.view;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;

import com.huawei.draleria.R;
import com.huawei.draleria.common.dialog.mobile.BaseDialogActivity;
import com.huawei.draleria.mobile.PrePermissionActivity;
import com.huawei.draleria.mobile.utils.PermissionReqUtils;
import com.huawei.draleria.seekcar.SeekCarReportHelper;

import java.util.Optional;

import unnamed.DialogConfig;
import app.util3.IntentWrapperUtils;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import unnamed.SeekCarConfig;
import unnamed.ShortcutHelper;

public class RecommendDialogActivity extends BaseDialogActivity {
    /**
     * -1 when the intent has no "seek_car_connect_type" extra; that value switches both outcomes
     * to returning a result.
     */
    private int connectType;

    @Override
    protected Optional<View> getContentView() {
        return Optional.of(LayoutInflater.from(this).inflate(R.layout.seek_car_recommend_dialog, null));
    }

    @Override
    protected Optional<DialogConfig> getDefaultConfigBuilder() {
        // Read here rather than in onCreate, so connectType holds the extra only once the dialog
        // config has been built; the button and result handlers read it after that.
        this.connectType = IntentWrapperUtils.getIntExtra(getIntent(), "seek_car_connect_type", -1);
        return Optional.ofNullable(new DialogConfig.Builder().setPositiveRes(R.string.voice_no_location_permission)
            .setNegativeRes(R.string.recommend_connect_car_fragment_string_4)
            .setCancelable(false)
            .setLayoutRes(R.layout.seek_car_recommend_dialog)
            .build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DraleRiaLog.debug("SeekCar: RecommendDialogActivity ", "requestCode: " + requestCode + ", resultCode: " + resultCode);
        
        // Return from the location permission request; result 201 continues to the statement
        // check, and anything else counts as a refusal.
        if (requestCode == 8) {
            if (resultCode == 201) {
                checkStatementAndProceed();
            } else {
                onNegativeButtonClick();
            }
            return;
        }

        // Any code other than 8 or 1 is logged and ignored, leaving the dialog open.
        if (requestCode != 1) {
            DraleRiaLog.error("SeekCar: RecommendDialogActivity ", "invalid request code:" + requestCode);
            return;
        }

        // -1 is Activity.RESULT_OK from PrePermissionActivity; anything else counts as a refusal.
        if (resultCode == -1) {
            handleAgreed();
        } else {
            onNegativeButtonClick();
        }
    }

    private void checkStatementAndProceed() {
        // Without a signed statement the flow continues in onActivityResult with request code 1;
        // otherwise it finishes here at once.
        if (SeekCarConfig.isStatementNotSigned()) {
            DraleRiaLog.error("SeekCar: RecommendDialogActivity ", "statement is not signed");
            Intent intent = new Intent(this, PrePermissionActivity.class);
            intent.putExtra("launch_from_seekcar", true);
            ComponentUtils2.startActivityForResultSafely(this, intent, 1);
        } else {
            handleAgreed();
        }
    }

    private void handleAgreed() {
        DraleRiaLog.debug("SeekCar: RecommendDialogActivity ", "onResult, mConnectType = " + this.connectType);
        // Agreement is saved and the shortcut updated before the branch, so they happen in both
        // outcomes.
        SeekCarConfig.getInstance().saveAgreeRecommendSp("has_seek_car_recommend");
        ShortcutHelper.updateShortcut(this, true, "DraleRia_shortcut_for_seek_car");
        // A known connect type is persisted; with -1 the caller gets RESULT_OK instead.
        if (this.connectType != -1) {
            SeekCarConfig.getInstance().setConnectType(this.connectType);
        } else {
            setResult(-1);
        }
        finish();
    }

    @Override
    protected void onNegativeButtonClick() {
        // Also reached from onActivityResult on refusal, so a denied permission or unsigned
        // statement reports click 1 as well.
        super.onNegativeButtonClick();
        SeekCarReportHelper.reportClickFirstUse(1);
        DraleRiaLog.debug("SeekCar: RecommendDialogActivity ", "onNegativeButtonClick, mConnectType = " + this.connectType);
        if (this.connectType == -1) {
            SeekCarConfig.getInstance().clearConnectType();
            // 0 is Activity.RESULT_CANCELED, paired with clearing any stored connect type.
            setResult(0);
        } else {
            SeekCarConfig.getInstance().saveRefuseBluetoothRecommendSp("has_seek_car_recommend");
        }
        finish();
    }

    @Override
    protected void onPositiveButtonClick() {
        // Reported before the permission check, so every tap counts even when the permission
        // request follows.
        SeekCarReportHelper.reportClickFirstUse(0);
        if (!PermissionReqUtils.hasLocationPermissions()) {
            DraleRiaLog.error("SeekCar: RecommendDialogActivity ", "not AgreeLocationPermission");
            PermissionReqUtils.requestPermissions(this, PermissionReqUtils.Type.LOCATION, 8);
            // Stops here; the flow resumes in onActivityResult with request code 8.
            return;
        }
        DraleRiaLog.debug("SeekCar: RecommendDialogActivity ", "onPositiveButtonClick");
        checkStatementAndProceed();
    }
}
