package unnamed;

import android.view.View;

import com.huawei.hicar.seekcar.view.TrackContainer;
import com.huawei.hicar.seekcar.view.controller.BaseTrackViewController;

import java.util.Optional;

import app.util3.DraleRiaLog;

/**
 * 回溯页面的轨迹容器控制器：按当前寻车状态初始化轨迹容器，并随页面启动和停止它
 *
 */
public class TrackViewHolder extends BaseTrackViewController {
    private static final String TAG = "SeekCar: TrackViewHolder ";

    public TrackViewHolder(View trackContainer) {
        super(trackContainer);
    }

    @Override
    public void onCreate() {
        getContainer().ifPresent(container ->
                container.setPdrStatus(SeekCarConfig.getInstance().getTrackDataHolder().getPdrStatus()));
    }

    @Override
    public void onStart() {
        getContainer().ifPresent(TrackContainer::start);
    }

    @Override
    public void onStop(boolean isFinishing) {
        getContainer().ifPresent(TrackContainer::stop);
    }

    private Optional<TrackContainer> getContainer() {
        if (!(trackView instanceof TrackContainer)) {
            DraleRiaLog.warn(TAG, "track container is missing");
            return Optional.empty();
        }
        return Optional.of((TrackContainer) trackView);
    }
}
