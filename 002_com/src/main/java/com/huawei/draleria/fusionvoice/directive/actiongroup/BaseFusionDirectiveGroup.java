/*
 * Gives the directive groups two shared steps: finishing a directive and logging its use.
 * doCallback first tells the optional TTS callback it is done, then sends the result code, domain
 * and data back through the car data channel's fusion voice manager. When no channel is found
 * nothing is sent and only an error is logged. recordReport fills a JSON template with the
 * connected device's module id, the intent and an app name, and passes it to the reporter.
 */
package com.huawei.draleria.fusionvoice.directive.actiongroup;

import android.os.Bundle;

import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.base.voice.media.DirectiveTtsCallback;
import com.huawei.draleria.fusionvoice.directive.executor.DirectiveGroupInterface;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import app.cardata.CarDataChannelManager;
import app.util3.DraleRiaLog;

import java.util.Locale;
import app.exception.CarChannelNotFoundException;

/**
 * Fusion语音能力分发的第二层
 *
 */
public class BaseFusionDirectiveGroup implements DirectiveGroupInterface {
    private static final String TAG = "BaseFusionDirectiveGroup ";
    /**
     * Three %s slots, in the order module id, intent, app name; e.g. "", "PlayMusic", "x" gives
     * {"MODULEID":"","INTENTNAME":"PlayMusic","APPNAME":"x"}.
     */
    private static final String FORMAT_REPORT_FUSION = "{\"MODULEID\":\"%s\",\"INTENTNAME\":\"%s\",\"APPNAME\":\"%s\"}";

    /**
     * 回调执行结果
     *
     * @param resultCode    返回的结果码
     * @param domain        结果对应的domain
     * @param resultData    结果的数据
     * @param callback      回调
     */
    protected void doCallback(int resultCode, String domain, Bundle resultData, DirectiveTtsCallback callback) {
        DraleRiaLog.d(TAG, "doCallback resultCode: " + resultCode);
        if (callback != null) {
            callback.onTtsComplete();
        }
        try {
            CarDataChannelManager.getInstance().getFusionVoiceManager().sendResponse(resultCode, domain, resultData);
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error(TAG, "doCallback: CarChannelNotFoundException");
        }
    }

    /**
     * 统一语音能力记录打点
     *
     * @param intent      指令意图
     * @param packageName 应用名
     */
    protected void recordReport(String intent, String packageName) {
        DeviceInfo info = ConnectionManager.getInstance().getCurrentDevice();
        // Stays empty when no device is connected, so a report is still sent.
        String moduleId = "";
        if (info != null) {
            moduleId = info.getDetails().get("CAR_MODE_ID");
        }
        String content = String.format(Locale.ENGLISH, FORMAT_REPORT_FUSION, moduleId, intent, packageName);
        BdReporter.reportE(AppContext.getAppContext(), 184, content);
    }
}
