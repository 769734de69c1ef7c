package unnamed;

import android.view.View;
import android.widget.TextView;

import com.huawei.hicar.R;
import com.huawei.hicar.seekcar.view.TrackContainer;

import java.util.Locale;

/**
 * 回溯状态下的轨迹控制器：绘制录制的轨迹，并随手机朝向转动轨迹、显示朝向角度
 *
 */
public class BacktrackViewController extends DefaultTrackViewController {
    private TextView compassDegreeView;

    public BacktrackViewController(View trackContainer) {
        super(trackContainer);
    }

    @Override
    public void init() {
        super.init();
        if (trackView != null) {
            compassDegreeView = trackView.findViewById(R.id.text_compass_degree);
        }
    }

    @Override
    public void onOptionChanged(TrackContainer.DegreeData degreeData) {
        if (trackLayer != null) {
            trackLayer.onDegreeChanged(degreeData.degree);
        }
        if (compassDegreeView != null) {
            compassDegreeView.setText(String.format(Locale.ROOT, "%d°", Math.round(degreeData.degree) % 360));
        }
    }

    @Override
    public void release() {
        super.release();
        compassDegreeView = null;
    }
}
