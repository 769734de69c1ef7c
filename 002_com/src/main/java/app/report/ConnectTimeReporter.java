package app.report;

import android.os.SystemClock;

import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.hicar.mdmp.ConnectionManager;

import app.util3.DraleRiaLog;

/**
 * 连接耗时打点：记录一次连接从开始到各阶段的耗时、结果码和断开原因
 */
public class ConnectTimeReporter {
    private static final String TAG = "ConnectTimeReporter ";

    private static long startTime = SystemClock.elapsedRealtime();

    private static int reportType;

    private static int connectCode;

    private ConnectTimeReporter() {
    }

    /**
     * 开始计时，新的一次连接从这里算起，结果码清零
     */
    public static synchronized void startTiming() {
        startTime = SystemClock.elapsedRealtime();
        connectCode = 0;
    }

    /**
     * 设置连接类型：0 新设备，1 信任设备，2 无感连接
     *
     * @param type 连接类型
     */
    public static synchronized void setReportType(int type) {
        reportType = type;
    }

    /**
     * 记录连接结果码，0 表示连接成功，随后的阶段上报带上该结果码
     *
     * @param code 结果码
     */
    public static synchronized void reportConnect(int code) {
        connectCode = code;
    }

    /**
     * 上报连接到达某个阶段的耗时
     *
     * @param stage 阶段，见 BdReporter.CONNECT_COAST_*
     * @param detail 阶段说明或错误详情
     */
    public static synchronized void reportError(int stage, String detail) {
        long costTime = SystemClock.elapsedRealtime() - startTime;
        DraleRiaLog.info(TAG, "stage " + stage + " cost " + costTime + " code " + connectCode);
        BdReporter.reportE(AppContext.getAppContext(), BdReporter.ID_CONNECT_COAST_TIME, BdReporter.FORMAT_CONNECT_COAST,
                getModelId(), getSdkVersion(), costTime, connectCode, stage, 0, detail == null ? "" : detail,
                reportType);
    }

    /**
     * 上报断开原因与本次连接时长
     *
     * @param reason 断开原因
     */
    public static synchronized void reportDisconnect(int reason) {
        long costTime = SystemClock.elapsedRealtime() - startTime;
        DraleRiaLog.info(TAG, "disconnect reason " + reason + " after " + costTime);
        BdReporter.reportE(AppContext.getAppContext(), BdReporter.ID_CONNECT_DISCONNECT_REASON,
                BdReporter.FORMAT_DISCONNECT_TYPE, getModelId(), getSdkVersion(), costTime, reason, 0);
    }

    private static String getModelId() {
        DeviceInfo device = ConnectionManager.getInstance().getCurrentDevice();
        String modelId = device == null ? null : device.getDetail("CAR_MODE_ID");
        return modelId == null ? "" : modelId;
    }

    private static String getSdkVersion() {
        DeviceInfo device = ConnectionManager.getInstance().getCurrentDevice();
        return device == null ? "" : String.valueOf(device.getVersion());
    }
}
