package app.feature;

import com.huawei.draleria.base.voice.FullduplexState;

import app.fullduplex.FullDuplexConfigManager;
import app.util3.DraleRiaLog;

/**
 * 语音全双工特性开关：是否支持全双工、是否开启、续说时间，取自当前车机的全双工配置
 */
public class FeatureManager {
    private static final String TAG = "FeatureManager ";

    private static FeatureManager instance;

    private FeatureManager() {
    }

    /**
     * 获取实例
     *
     * @return FeatureManager实例
     */
    public static synchronized FeatureManager getInstance() {
        if (instance == null) {
            instance = new FeatureManager();
        }
        return instance;
    }

    /**
     * 当前车机是否支持全双工（配置要求检测全双工）
     *
     * @return true 支持
     */
    public boolean isFullDuplexSupported() {
        return FullDuplexConfigManager.getInstance().isFullDuplexSupported();
    }

    /**
     * 当前连接下全双工是否可用
     *
     * @return true 可用
     */
    public boolean isFullDuplexEnabled() {
        return FullDuplexConfigManager.getInstance().isFullDuplexAvailable();
    }

    /**
     * 全双工特性是否开启，同 {@link #isFullDuplexEnabled()}
     *
     * @return true 开启
     */
    public boolean isEnabled() {
        return isFullDuplexEnabled();
    }

    /**
     * 拒识只在全双工可用时支持
     *
     * @return true 支持拒识
     */
    public boolean isRejectionSupported() {
        return isFullDuplexEnabled();
    }

    /**
     * 续说时间（秒），无全双工状态时为0
     *
     * @return 续说时间
     */
    public long getContinueTime() {
        long time = FullDuplexConfigManager.getInstance().getFullduplexState()
                .map(FullduplexState::getContinueSpeechTime).orElse(0L);
        DraleRiaLog.debug(TAG, "continue time " + time);
        return time;
    }

    /**
     * 是否为连续对话：全双工可用且续说时间大于0
     *
     * @return true 连续对话
     */
    public boolean isContinueSpeech() {
        return isFullDuplexEnabled() && getContinueTime() > 0;
    }
}
