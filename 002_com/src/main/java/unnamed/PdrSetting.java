package unnamed;

/**
 * PDR推算的设置：推算周期，是否把结果写入CSV文件，文件目录，是否为寻车（回溯）模式
 *
 */
public class PdrSetting {
    /**
     * One PDR result a second, the window the model infers over.
     */
    private static final long DEFAULT_PERIOD_MILLIS = 1000;

    private final long periodMillis;

    private final boolean isRecordEnabled;

    private final String recordDir;

    private final boolean isSeekMode;

    /**
     * 默认设置：每秒推算一次，不写文件
     */
    public PdrSetting() {
        this(DEFAULT_PERIOD_MILLIS, false, "", false);
    }

    public PdrSetting(long periodMillis, boolean isRecordEnabled, String recordDir, boolean isSeekMode) {
        this.periodMillis = periodMillis;
        this.isRecordEnabled = isRecordEnabled;
        this.recordDir = recordDir;
        this.isSeekMode = isSeekMode;
    }

    public long getPeriodMillis() {
        return periodMillis;
    }

    public boolean isRecordEnabled() {
        return isRecordEnabled;
    }

    public String getRecordDir() {
        return recordDir;
    }

    public boolean isSeekMode() {
        return isSeekMode;
    }
}
