package unnamed;

import android.view.View;

import com.huawei.hicar.seekcar.trackdata.TrackDataHolder;
import com.huawei.hicar.seekcar.view.controller.BaseTrackViewController;

import app.util3.DraleRiaLog;

/**
 * 录制轨迹页面底部控制面板的控制器：录制进行中时显示面板
 *
 */
public class RecordTrackViewController extends BaseTrackViewController {
    private static final String TAG = "SeekCar: RecordTrackViewController ";

    public RecordTrackViewController(View controlPanel) {
        super(controlPanel);
    }

    @Override
    public void onCreate() {
        updatePanel();
    }

    @Override
    public void onStart() {
        updatePanel();
    }

    private void updatePanel() {
        if (trackView == null) {
            DraleRiaLog.warn(TAG, "control panel is null");
            return;
        }
        TrackDataHolder.PdrStatus status = SeekCarConfig.getInstance().getTrackDataHolder().getPdrStatus();
        trackView.setVisibility(status == TrackDataHolder.PdrStatus.RECORDING ? View.VISIBLE : View.GONE);
    }
}
