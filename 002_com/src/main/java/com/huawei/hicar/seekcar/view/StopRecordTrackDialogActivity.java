/*
 * Asks the user to confirm stopping track recording. Confirming sends a start request to
 * SeekCarService with action 1 and reports whether the dialog came from the notification or from
 * the button; either button then closes the dialog. While open, it listens through SeekCarConfig
 * and closes itself when the user gets in the car or the PDR status is no longer RECORDING.
 */
package com.huawei.hicar.seekcar.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.huawei.android.content.IntentExEx;
import com.huawei.hicar.R;
import com.huawei.draleria.common.dialog.mobile.BaseDialogActivity;
import com.huawei.draleria.seekcar.SeekCarReportHelper;
import com.huawei.draleria.seekcar.SeekCarService;
import com.huawei.hicar.seekcar.manager.SeekCarListener;
import com.huawei.hicar.seekcar.trackdata.TrackDataHolder;

import java.util.Optional;

import unnamed.BaseDialogParams;
import app.util3.IntentWrapperUtils;
import unnamed.SeekCarConfig;

public class StopRecordTrackDialogActivity extends BaseDialogActivity implements SeekCarListener {
    @Override
    protected Optional<BaseDialogParams> buildDialogParams() {
        return Optional.ofNullable(new BaseDialogParams.Builder()
                .setTitleRes(R.string.stop_record_track_title)
                .setContentRes(R.string.stop_record_track_content)
                .setPositiveRes(R.string.stop_record_track_stop)
                .setNegativeRes(R.string.stop_record_track_cancel)
                .build());
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Registered here and removed in onDestroy, so the callbacks stop reaching this dialog
        // once it is destroyed.
        SeekCarConfig.getInstance().addSeekCarListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SeekCarConfig.removeSeekCarListener(this);
    }

    @Override
    protected void onNegativeButtonClick() {
        super.onNegativeButtonClick();
        finish();
    }

    @Override
    protected void onPositiveButtonClick() {
        super.onPositiveButtonClick();
        // The service request goes out before reporting and finish(), so it is sent even though
        // the activity then closes.
        startStopService();
        if (IntentWrapperUtils.getBooleanExtra(getIntent(), "IS_FROM_NOTIFICATION", false)) {
            SeekCarReportHelper.reportClickRecordTrackNotify(SeekCarReportHelper.ReportRecordTrackAction.NOTIFICATION_STOP_ACTION.getValue());
        } else {
            SeekCarReportHelper.reportClickRecordTrack(SeekCarReportHelper.ReportRecordTrackBtn.STOP_ACTION.getValue());
        }
        finish();
    }

    private void startStopService() {
        Intent stopIntent = new Intent(this, SeekCarService.class);
        stopIntent.putExtra("action", 1);
        IntentExEx.addHwFlags(stopIntent, 16);
        startService(stopIntent);
    }

    @Override
    public void onGetInCar() {
        // finish is posted to the UI thread rather than called on the callback's thread.
        runOnUiThread(this::finish);
    }

    @Override
    public void onPrdStatusChanged(TrackDataHolder.PdrStatus status) {
        runOnUiThread(() -> finishIfNotRecording(status));
    }

    private void finishIfNotRecording(TrackDataHolder.PdrStatus status) {
        // Any status other than RECORDING closes the dialog, for example a change from RECORDING
        // to another state; a RECORDING update leaves it open.
        if (status != TrackDataHolder.PdrStatus.RECORDING) {
            finish();
        }
    }
}
