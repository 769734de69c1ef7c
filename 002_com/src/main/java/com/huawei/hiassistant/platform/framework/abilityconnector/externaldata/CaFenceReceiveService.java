/*
 * Handles fence events that arrive as intents on the IntentService worker thread, choosing the
 * action by the "identifier" extra. For the offline-report time fence, it unregisters that fence,
 * clears offline report mode and calls reportToCloud. It then sends a UI message over the
 * framework bus to the north interface. Any other identifier is only logged.
 */
package com.huawei.hiassistant.platform.framework.abilityconnector.externaldata;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.bean.ui.UiMessageType;
import com.huawei.hiassistant.platform.base.bean.ui.UiPayload;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.module.PlatformModule;
import com.huawei.hiassistant.platform.base.policy.OfflineReportManager;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.platform.framework.bus.FrameworkBus;

/**
 * 接收围栏事件，若为离线上报时间围栏则执行离线上报并发送UI消息
 *
 */
public class CaFenceReceiveService extends IntentService {
    private static final String TAG = CaFenceReceiveService.class.getSimpleName();

    /**
     * 离线上报时间围栏标识
     */
    private static final String OFFLINE_REPORT_TIME_FENCE = "offlineReportTimeFence";

    public CaFenceReceiveService() {
        super("CaFenceReceiveService");
    }

    private void handleOfflineReportFence() {
        ModuleInstanceFactory.Ability
            .externalDataService()
            .unRegisterFence(OFFLINE_REPORT_TIME_FENCE);
        // Switched off only when set, so the report always runs with offline mode cleared.
        if (OfflineReportManager.getInstance().isOfflineReportMode()) {
            OfflineReportManager.getInstance().setOfflineReportMode(false);
        }
        OfflineReportManager.getInstance().reportToCloud();
        // 通过框架发送UI消息到北向接口
        VoiceKitMessage uiMessage =
                VoiceKitMessage.buildUiMessage(UiMessageType.OFFLINE_REPORT_CA_RECEIVE, new UiPayload());
        FrameworkBus.msg()
                .sendMsg(PlatformModule.ABILITY_CONNECTOR, PlatformModule.NORTH_INTERFACE,
                        107019, uiMessage);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) {
            KitLog.warn(TAG, "onHandleIntent intent is null");
            return;
        }
        // The default of "" sends a missing extra to the default branch instead of giving the
        // switch a null.
        String identifier = SecureIntentUtil.getSecureIntentString(intent, "identifier",
                "");
        switch (identifier) {
            case OFFLINE_REPORT_TIME_FENCE:
                handleOfflineReportFence();
                break;
            default:
                KitLog.info(TAG, "onHandleIntent others");
                break;
        }
    }
}
