/*
 * Shows the track-recording screen. It builds a track view controller over the layout's bottom
 * control panel, forwards the activity's create, start and stop calls to it, and releases it when
 * the window detaches. pdrStatus starts from the shared TrackDataHolder. Later status updates are
 * handled on the UI thread: repeats and the target status are dropped, and other changes reach an
 * overridable hook only while the activity is stopped.
 */
package com.huawei.hicar.seekcar.view;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.huawei.hicar.R;
import com.huawei.draleria.seekcar.SeekCarReportHelper;
import com.huawei.hicar.seekcar.trackdata.TrackDataHolder;
import com.huawei.hicar.seekcar.view.controller.BaseTrackViewController;

import app.util3.IntentWrapperUtils;
import app.util3.DraleRiaLog;
import unnamed.RecordTrackViewController;
import unnamed.SeekCarConfig;

public class SeekRecordActivity extends SeekBaseActivity {
    protected TrackDataHolder.PdrStatus pdrStatus;
    protected BaseTrackViewController trackViewController;
    private boolean stopped = false;

    @Override
    public String getTag() {
        return "SeekCar: SeekRecordActivity ";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initTrackView, which looks up the bottom control panel in
        // it, and the controller must exist before its own onCreate is called.
        setContentView(getLayoutId());
        initTrackView();
        trackViewController.onCreate();
        if (IntentWrapperUtils.getBooleanExtra(getIntent(), "IS_FROM_NOTIFICATION", false)) {
            SeekCarReportHelper.reportClickRecordTrackNotify(
                        SeekCarReportHelper.ReportRecordTrackAction.NOTIFICATION_ACTION.getValue());
        }
        SeekCarConfig instance = SeekCarConfig.getInstance();
        TrackDataHolder trackDataHolder = instance.getTrackDataHolder();
        this.pdrStatus = trackDataHolder.getPdrStatus();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        trackViewController.release();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // stopped is cleared here and set in onStop, so applyPdrStatus can tell whether the screen
        // is currently visible.
        stopped = false;
        trackViewController.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
        trackViewController.onStop(false);
    }

    @Override
    public void onPrdStatusChanged(TrackDataHolder.PdrStatus status) {
        runOnUiThread(() -> applyPdrStatus(status));
    }

    protected TrackDataHolder.PdrStatus getTargetPdrStatus() {
        return TrackDataHolder.PdrStatus.RECORDING;
    }

    private void applyPdrStatus(TrackDataHolder.PdrStatus pdrStatus) {
        // Example: with pdrStatus RECORDING, a first non-RECORDING update is stored and, if
        // stopped, reaches the hook. The same update arriving again returns here, so the hook runs
        // once per change.
        if (this.pdrStatus == pdrStatus) {
            return;
        }
        this.pdrStatus = pdrStatus;
        if (pdrStatus == getTargetPdrStatus()) {
            DraleRiaLog.debug("SeekCar: SeekRecordActivity ", "onPrdStatusChanged");
            return;
        }
        // Only react to the status change while the activity is not visible
        if (stopped) {
            onPdrStatusChangedWhileStopped();
        }
    }

    protected int getLayoutId() {
        return R.layout.activity_record_track;
    }

    protected void initTrackView() {
        trackViewController = new RecordTrackViewController(findViewById(R.id.bottom_control_panel));
    }

    public void onPdrStatusChangedWhileStopped() {
        DraleRiaLog.debug("SeekCar: SeekRecordActivity ", "onPrdStatusChanged");
    }
}
