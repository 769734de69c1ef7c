/*
 * Turns voice-assistant events into BdReporter.reportE calls, each with a fixed numeric event id
 * and a JSON-fragment format string whose %d and %s placeholders are filled from the arguments.
 * Methods that take an enum or a string first reject null or empty input with a warning log and
 * report nothing, while the plain-int methods report whatever value they get. Some reports add
 * live state read from ExternalFeatureProxy2 at the moment of reporting, such as phone state,
 * driving mode, or whether the current mode is PHONE_ALONE. The class holds no state, so calls are
 * independent.
 */
package draleria.voice.bridge;

import android.text.TextUtils;

import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;

import app.util3.DraleRiaLog;
import com.huawei.draleria.base.constant.BdVoiceConstant$ActiveVoiceServiceType;
import com.huawei.draleria.base.constant.BdVoiceConstant$VoiceServicesState;
import com.huawei.draleria.base.constant.BdVoiceConstant$VoiceState;
import com.huawei.draleria.base.constant.BdVoiceConstant$VoiceWakeUpMode;

/**
 * 语音相关上报辅助类
 *
 */
public class VoiceReportHelper {
    /**
     * 上报语音助手激活类型及计数
     */
    public static void reportActiveVoiceService(BdVoiceConstant$ActiveVoiceServiceType type, int count) {
        // type.getValue() fills the first placeholder, so a null type is logged and skipped
        // instead.
        if (type == null) {
            DraleRiaLog.warn("VoiceReportHelper", "reportActiveVoiceService fail");
            return;
        }

        // 上报激活语音服务的类型及次数
        BdReporter.reportE(AppContext.getAppContext(), 90, "\"type\":%d,\"count\":%d", type.getValue(),
                count);
    }

    /**
     * 上报语音打开车机APP
     */
    public static void reportDrivingModeApp(String packageName) {
        // An empty or null package name becomes the text "null", so both cases are reported the
        // same way and the call still goes out.
        String appName = TextUtils.isEmpty(packageName) ? "null" : packageName;
        // The type field is always the constant 9 here, and phone state and driving mode are not
        // parameters but read from ExternalFeatureProxy2 when the report is built.
        BdReporter.reportE(AppContext.getAppContext(), 13,
                "\"type\":%d,\"call\":%d,\"app\":\"%s\",\"drivingMode\":%d", 9,
                ExternalFeatureProxy2.getInstance().getPhoneState(), appName,
                ExternalFeatureProxy2.getInstance().getDrivingMode());
    }

    /**
     * 上报车机语音激活类型
     *
     * @param type       VoiceState类型
     * @param wakeupMode WakeupMode类型
     */
    public static void reportAlmeDexActive(BdVoiceConstant$VoiceState type,
            BdVoiceConstant$VoiceWakeUpMode wakeupMode) {
        // Both enums are dereferenced for their values, so either being null aborts the report.
        if (type == null || wakeupMode == null) {
            DraleRiaLog.warn("VoiceReportHelper", "reportAlmeDexActive fail");
            return;
        }
        // Mode is 1 only when the current mode is PHONE_ALONE; every other mode, or a null mode,
        // gives 0.
        int mode = ExternalFeatureProxy2.getInstance().getCurrentModeName() == ModeName.PHONE_ALONE ? 1 : 0;
        BdReporter.reportE(AppContext.getAppContext(), 28, "\"type\":%d,\"method\":%d,\"mode\":%d",
                type.getValue(), wakeupMode.getValue(), mode);
    }

    /**
     * 上报车机语音服务类型
     *
     * @param travelSign 语音服务状态
     */
    public static void reportAlmeDexServiceType(BdVoiceConstant$VoiceServicesState travelSign) {
        if (travelSign == null) {
            DraleRiaLog.warn("VoiceReportHelper", "reportAlmeDexServiceType fail");
            return;
        }
        BdReporter.reportE(AppContext.getAppContext(), 29, "\"service\":%d", travelSign.getValue());
    }

    /**
     * 上报提示音类型
     *
     * @param type 类型
     */
    public static void reportTone(int type) {
        BdReporter.reportE(AppContext.getAppContext(), 160, "\"tone\":%d", type);
    }

    /**
     * 上报当前使用的功能
     *
     * @param edition        功能
     * @param cardVersionNum 类型
     */
    public static void reportFunc(int edition, int cardVersionNum) {
        BdReporter.reportE(AppContext.getAppContext(), 122, "\"func\":%d,\"type\":%d", edition,
                cardVersionNum);
    }

    /**
     * 所见即所说上报方法
     *
     * @param msg 所见即所说动作
     */
    public static void reportMelroTo(String msg) {
        if (TextUtils.isEmpty(msg)) {
            DraleRiaLog.warn("VoiceReportHelper", "reportMelroTo fail");
            return;
        }
        BdReporter.reportE(AppContext.getAppContext(), 95, "\"action\":\"%s\"", msg);
    }

    /**
     * 语音导航目的地识别上报
     *
     * @param destType 导航目的地类型
     */
    public static void reportDest(int destType) {
        BdReporter.reportE(AppContext.getAppContext(), 96, "\"dest\":%d", destType);
    }

    /**
     * 语音事件上报
     *
     * @param voiceEventId 事件id
     * @param sessionId    session id
     */
    public static void reportVoiceEvent(int voiceEventId, long sessionId) {
        // sessionId is a long and %d formats it in full, so large session ids are not truncated.
        BdReporter.reportE(AppContext.getAppContext(), 94, "\"event\":%d,\"sessionId\":%d",
                voiceEventId, sessionId);
    }

    /**
     * 上报语音拉起应用的结果
     *
     * @param packageName 包名
     * @param result      拉起结果
     */
    public static void reportVoiceStartAppResult(String packageName, int result) {
        // Unlike reportDrivingModeApp, an empty package name is dropped here rather than reported
        // as "null".
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn("VoiceReportHelper", "reportVoiceStartAppResult fail");
            return;
        }
        BdReporter.reportE(AppContext.getAppContext(), 87, "\"app\":\"%s\",\"result\":%d", packageName,
                result);
    }
}
