package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.huawei.hicar.seekcar.manager.SeekCarListener;
import com.huawei.hicar.seekcar.trackdata.TrackDataHolder;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.client.control.park.notification.ParkNotificationManager;
import com.huawei.draleria.seekcar.SeekCarForegroundService;
import com.huawei.draleria.seekcar.pdr.PdrRecorder;
import com.huawei.draleria.settings.notice.StatementManager;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import app.mobile.SettingsHelper;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;

/**
 * 寻车状态管理：轨迹数据、寻车回调和当前寻车页面
 *
 */
public class SeekCarConfig {
    private static final String TAG = "SeekCar: SeekCarConfig ";

    private static final String CONNECT_TYPE_KEY = "seek_car_connect_type";

    private static SeekCarConfig sInstance;

    private final TrackDataHolder trackDataHolder = new TrackDataHolder();

    private final PdrRecorder pdrRecorder = new PdrRecorder(trackDataHolder);

    private final List<SeekCarListener> seekCarListeners = new CopyOnWriteArrayList<>();

    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    private final Runnable autoStopRunnable = this::stopSeekCar;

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
     * 寻车声明是否未签署
     *
     * @return true表示未签署任何声明
     */
    public static boolean isStatementNotSigned() {
        return !StatementManager.getInstance().hasAnyAgreement();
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
     * 开始录制停车后的行走轨迹，丢弃之前的记录；录制中显示前台通知
     *
     * @param context 上下文
     */
    public void startRecording(Context context) {
        if (trackDataHolder.getPdrStatus() == TrackDataHolder.PdrStatus.RECORDING) {
            DraleRiaLog.warn(TAG, "startRecording already recording");
            return;
        }
        trackDataHolder.clear();
        updatePdrStatus(TrackDataHolder.PdrStatus.RECORDING);
        pdrRecorder.start(context);
        startForegroundTask(context, 0, "ntf_type_pdr_take_picture");
    }

    /**
     * 结束轨迹录制，录制中的记录变为可回溯的记录
     */
    public void stopRecording() {
        if (trackDataHolder.getPdrStatus() != TrackDataHolder.PdrStatus.RECORDING) {
            DraleRiaLog.warn(TAG, "stopRecording not recording");
            return;
        }
        Context context = CarApplication.getAppContext();
        pdrRecorder.stop(context);
        updatePdrStatus(TrackDataHolder.PdrStatus.RECORDED);
        startForegroundTask(context, 2, null);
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

    /**
     * 获取当前寻车页面
     *
     * @return 当前寻车页面，没有时为空
     */
    public synchronized Optional<Activity> getCurrentActivity() {
        return Optional.ofNullable(currentActivity.get());
    }

    /**
     * 开始沿录制记录回溯
     */
    public void prepareBacktrack() {
        if (trackDataHolder.getPdrStatus() == TrackDataHolder.PdrStatus.IDLE) {
            DraleRiaLog.warn(TAG, "prepareBacktrack no record");
            return;
        }
        updatePdrStatus(TrackDataHolder.PdrStatus.BACKTRACK);
        startForegroundTask(CarApplication.getAppContext(), 0, "ntf_type_pdr_backtracking");
    }

    /**
     * 结束寻车：取消自动结束定时器，移除回溯通知，丢弃录制记录
     */
    public void stopSeekCar() {
        setAutoStopTimeout(-1L);
        ParkNotificationManager.removeNotification("ntf_type_pdr_backtracking");
        if (trackDataHolder.getPdrStatus() == TrackDataHolder.PdrStatus.IDLE) {
            return;
        }
        Context context = CarApplication.getAppContext();
        pdrRecorder.stop(context);
        trackDataHolder.clear();
        updatePdrStatus(TrackDataHolder.PdrStatus.IDLE);
        startForegroundTask(context, 4, null);
    }

    /**
     * 寻车前台服务的操作：0开始一个任务（带通知类型），2录制结束通知，4结束全部任务
     */
    private static void startForegroundTask(Context context, int action, String notificationType) {
        Intent intent = new Intent(context, SeekCarForegroundService.class);
        intent.putExtra("action", action);
        if (notificationType != null) {
            intent.putExtra("ntf_type", notificationType);
        }
        context.startForegroundService(intent);
    }

    /**
     * 设置自动结束寻车的定时器
     *
     * @param timeoutMillis 大于0时在该时长后结束寻车，否则取消未触发的定时器
     */
    public void setAutoStopTimeout(long timeoutMillis) {
        TaskExecutor.getInstance().getMainHandler().removeCallbacks(autoStopRunnable);
        if (timeoutMillis > 0) {
            TaskExecutor.getInstance().getMainHandler().postDelayed(autoStopRunnable, timeoutMillis);
        }
    }

    /**
     * 保存用户同意寻车推荐
     *
     * @param key 推荐记录的键
     */
    public void saveAgreeRecommendSp(String key) {
        SettingsHelper.putBoolean(key, true);
    }

    /**
     * 保存用户拒绝蓝牙连接时的寻车推荐，拒绝后不再推荐
     *
     * @param key 推荐记录的键
     */
    public void saveRefuseBluetoothRecommendSp(String key) {
        SettingsHelper.putBoolean(key, false);
    }

    /**
     * 保存开启寻车的连接方式
     *
     * @param connectType 连接方式
     */
    public void setConnectType(int connectType) {
        SettingsHelper.putInt(CONNECT_TYPE_KEY, connectType);
    }

    /**
     * 清除开启寻车的连接方式
     */
    public void clearConnectType() {
        SettingsHelper.remove(CONNECT_TYPE_KEY);
    }
}
