package unnamed;

import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.huawei.draleria.base.entity.seekcar.TrackPoint;
import com.huawei.hicar.R;
import com.huawei.hicar.seekcar.trackdata.TrackDataHolder;
import com.huawei.hicar.seekcar.view.BaseTrackLayer;
import com.huawei.hicar.seekcar.view.controller.BaseTrackViewController;

import java.util.List;

import app.util3.DraleRiaLog;

/**
 * 录制状态下的轨迹控制器：绘制录制的轨迹，车辆在起点，当前位置在终点；记录停车楼层和最后的精确室内位置
 *
 */
public class DefaultTrackViewController extends BaseTrackViewController {
    private static final String TAG = "SeekCar: DefaultTrackViewController ";

    protected BaseTrackLayer trackLayer;

    public DefaultTrackViewController(View trackContainer) {
        super(trackContainer);
    }

    @Override
    public void init() {
        if (trackView == null) {
            DraleRiaLog.warn(TAG, "init track container is null");
            return;
        }
        trackLayer = trackView.findViewById(R.id.track_layer);
        drawTrack();
    }

    @Override
    public void onStart() {
        drawTrack();
    }

    @Override
    public void onFloorChange(int lastFloor, int currentFloor) {
        TrackDataHolder holder = SeekCarConfig.getInstance().getTrackDataHolder();
        // The first known floor of a recording is the floor the car is parked on.
        if (isRecording(holder) && holder.isFloorUnknown() && currentFloor != Integer.MIN_VALUE) {
            holder.setParkFloor(new FloorInfo(currentFloor, null));
        }
    }

    @Override
    public void onLocationChange(LatLng point, boolean isPhoneUser) {
        // Only accurate indoor fixes of a recording are kept; the elevator screen later guides back
        // to the last one.
        TrackDataHolder holder = SeekCarConfig.getInstance().getTrackDataHolder();
        if (point != null && isPhoneUser && isRecording(holder)) {
            holder.setLastUserLatLng(point);
        }
    }

    private static boolean isRecording(TrackDataHolder holder) {
        return holder.getPdrStatus() == TrackDataHolder.PdrStatus.RECORDING;
    }

    @Override
    public void release() {
        super.release();
        trackLayer = null;
    }

    /**
     * 绘制录制的轨迹
     */
    protected void drawTrack() {
        if (trackLayer == null) {
            return;
        }
        List<TrackPoint> trackPoints = SeekCarConfig.getInstance().getTrackDataHolder().getTrackPoints();
        if (trackPoints.isEmpty()) {
            DraleRiaLog.warn(TAG, "drawTrack no track point");
            return;
        }
        trackLayer.updateTrackLine(trackPoints);
        trackLayer.addAnchor(trackPoints.get(0), R.drawable.car_sign);
        trackLayer.addCurrentLocation(trackPoints.get(trackPoints.size() - 1), R.drawable.seek_compass_location);
    }
}
