package unnamed;

import android.app.Activity;

import com.huawei.hicar.seekcar.manager.SeekCarListener;
import com.huawei.hicar.seekcar.trackdata.TrackDataHolder;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.util3.DraleRiaLog;

/**
 * 寻车状态管理：轨迹数据、寻车回调和当前寻车页面
 *
 */
public class SeekCarConfig {
    private static final String TAG = "SeekCar: SeekCarConfig ";

    private static SeekCarConfig sInstance;

    private final TrackDataHolder trackDataHolder = new TrackDataHolder();

    private final List<SeekCarListener> seekCarListeners = new CopyOnWriteArrayList<>();

    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    private SeekCarConfig() {
    }

    /**
     * 获取单例
     *
     * @return SeekCarConfig实例
     */
    public static synchronized SeekCarConfig getInstance() {
        if (sInstance == null) {
            sInstance = new SeekCarConfig();
        }
        return sInstance;
    }

    /**
     * 移除寻车回调
     *
     * @param listener 寻车回调
     */
    public static void removeSeekCarListener(SeekCarListener listener) {
        getInstance().seekCarListeners.remove(listener);
    }

    /**
     * 页面退出时清除当前寻车页面，其他页面已成为当前页面时不清除
     *
     * @param activity 退出的页面
     */
    public static void clearCurrentActivity(Activity activity) {
        SeekCarConfig config = getInstance();
        synchronized (config) {
            if (config.currentActivity.get() == activity) {
                config.currentActivity = new WeakReference<>(null);
            }
        }
    }

    /**
     * 获取轨迹数据
     *
     * @return 轨迹数据
     */
    public TrackDataHolder getTrackDataHolder() {
        return trackDataHolder;
    }

    /**
     * 是否有可查看或回溯的录制记录
     *
     * @return true表示有记录
     */
    public boolean isRecordAvailable() {
        return trackDataHolder.getPdrStatus() != TrackDataHolder.PdrStatus.IDLE;
    }

    /**
     * 结束轨迹录制，录制中的记录变为可回溯的记录
     */
    public void stopRecording() {
        if (trackDataHolder.getPdrStatus() != TrackDataHolder.PdrStatus.RECORDING) {
            DraleRiaLog.warn(TAG, "stopRecording not recording");
            return;
        }
        updatePdrStatus(TrackDataHolder.PdrStatus.RECORDED);
    }

    /**
     * 添加寻车回调
     *
     * @param listener 寻车回调
     */
    public void addSeekCarListener(SeekCarListener listener) {
        if (listener != null && !seekCarListeners.contains(listener)) {
            seekCarListeners.add(listener);
        }
    }

    /**
     * 设置当前寻车页面
     *
     * @param activity 寻车页面
     */
    public synchronized void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    private void updatePdrStatus(TrackDataHolder.PdrStatus status) {
        DraleRiaLog.debug(TAG, "pdr status " + trackDataHolder.getPdrStatus() + " -> " + status);
        trackDataHolder.setPdrStatus(status);
        for (SeekCarListener listener : seekCarListeners) {
            listener.onPrdStatusChanged(status);
        }
    }
}
