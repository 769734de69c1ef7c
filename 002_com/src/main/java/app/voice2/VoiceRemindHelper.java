package app.voice2;

import android.text.TextUtils;

import app.assistant.AssistantManager;
import app.util3.DraleRiaLog;
import app.util3.NetworkUtil2;

import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.constant.VoiceEvent$ClickEventType;
import com.huawei.draleria.base.entity.BaseAppInfo;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.hicar.common.voice.VoiceStringUtil;
import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;
import com.huawei.draleria.R;
import com.huawei.hicar.voicemodule.client.VoiceClientProxy;
import com.huawei.draleria.voicemodule.client.VoiceContactsManager;

import app.thread.TaskExecutor;

import draleria.voice.bridge.VoiceReportHelper;

import java.util.List;
import java.util.Optional;

import voice.tts.VoiceTtsManager;

import app.voicelist.FloatWindowManager;
import com.huawei.draleria.base.constant.BdVoiceConstant$ActiveVoiceServiceType;

/**
 * 语音提醒辅助功能
 */
public class VoiceRemindHelper {
    private static final String TAG = "VoiceRemindHelper ";

    /**
     * One shared instance, so removeCallbacks can cancel a reminder that is still pending.
     */
    private static Runnable remindRunnable = () -> startActiveVoiceService();

    /**
     * 处理多语音点击事件
     *
     * @param clickEventType 点击类型
     */
    public static void handleClickEvent(@VoiceEvent$ClickEventType final int clickEventType) {
        // Any pending reminder is cancelled first, so in a burst of clicks only the last one can
        // start it, 300 ms after that click. A click that handleClickType consumes leaves nothing
        // scheduled.
        TaskExecutor.getInstance().getMainHandler().removeCallbacks(remindRunnable);
        if (handleClickType(clickEventType)) {
            return;
        }
        TaskExecutor.getInstance().getMainHandler().postDelayed(remindRunnable, 300);
    }

    private static boolean hasNavigationApp() {
        Optional<BaseAppInfo> navApp = ExternalFeatureProxy2.getInstance().getDefaultCarMapAppInfo();
        return navApp.isPresent() && !TextUtils.isEmpty(navApp.get().getPackageName());
    }

    private static boolean shouldSkipCallRemind() {
        if (VoiceContactsManager.getInstance().getBoolean("click_call_speak_state", false)) {
            return true;
        }
        DraleRiaLog.info(TAG, "call state is not remind");
        int callCount = VoiceContactsManager.getInstance().getInt("click_call_count", 0);
        // Reminds only while the count is at most 10 and bit 0x40000000 is clear. A count of 10
        // still reminds; 11 marks the call reminder spoken, and the flag check above then skips it
        // every time.
        if ((callCount & 0x40000000) == 0 && callCount <= 10) {
            return false;
        }
        markCallSpoken();
        return true;
    }

    private static boolean shouldSkipNavigationRemind() {
        if (VoiceContactsManager.getInstance().getBoolean("click_navigation_speak_state", false)) {
            return true;
        }
        DraleRiaLog.info(TAG, "nav state is not remind");
        int navCount = VoiceContactsManager.getInstance().getInt("click_navigation_count", 0);
        if ((navCount & 0x40000000) == 0 && navCount <= 10) {
            // Within the limit, navigation is still skipped when there is no default car map app
            // or one is already navigating.
            return !hasNavigationApp() || isNavigationAppRunning();
        }
        markNavigationSpoken();
        return true;
    }

    private static boolean handleClickType(@VoiceEvent$ClickEventType final int clickEventType) {
        if (!NetworkUtil2.isNetworkConnected(AppContext.getAppContext())) {
            DraleRiaLog.info(TAG, "network disconnected");
            return true;
        }
        // No network, a background call or a non-zero phone state skips every click type,
        // including 1 and 2, so nothing is marked.
        if (ExternalFeatureProxy2.getInstance().isCallInBackground()
                || ExternalFeatureProxy2.getInstance().getPhoneState() != 0) {
            return true;
        }
        switch (clickEventType) {
            // Types 1 and 2 mark the navigation or call reminder as spoken. Types 3 and 4 skip
            // while voice is active. Any other type schedules the reminder.
            case 1:
                markNavigationSpoken();
                return true;
            case 2:
                markCallSpoken();
                return true;
            case 3:
                return AssistantManager.getInstance().isAssistantActive() || shouldSkipNavigationRemind();
            case 4:
                return AssistantManager.getInstance().isAssistantActive() || shouldSkipCallRemind();
            default:
                return false;
        }
    }

    private static boolean isNavigationAppRunning() {
        List<BaseAppInfo> carMapList = ExternalFeatureProxy2.getInstance().getCarMapAppList();
        if (carMapList.isEmpty()) {
            return false;
        }
        for (BaseAppInfo appInfo : carMapList) {
            if (appInfo != null && !TextUtils.isEmpty(appInfo.getPackageName())) {
                if (TextUtils.equals(appInfo.getPackageName(),
                        ExternalFeatureProxy2.getInstance().getCurrentNavPkgName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void activateNavigation() {
        // Runs as the callback passed to speakInOrder. Marking it spoken keeps the navigation
        // reminder from repeating.
        AssistantManager.getInstance().setStateWithoutIntent(0);
        markNavigationSpoken();
        VoiceReportHelper.reportActiveVoiceService(BdVoiceConstant$ActiveVoiceServiceType.CLICK_NAVIGATION, 1);
    }

    private static void activateCall() {
        AssistantManager.getInstance().setStateWithoutIntent(0);
        markCallSpoken();
        VoiceReportHelper.reportActiveVoiceService(BdVoiceConstant$ActiveVoiceServiceType.CLICK_CALL, 1);
    }

    /**
     * The reminder ignores the click type. It speaks only when the dock state is CAR_NAV or
     * CAR_PHONE and otherwise does nothing.
     */
    private static void startActiveVoiceService() {
        DraleRiaLog.info(TAG, "start active voice service");
        VoiceClientProxy.getInstance().setFinished(true);
        FloatWindowManager.getInstance().showInitialState();
        // 判断卡片
        DockState dockState = ExternalFeatureProxy2.getInstance().getDockState();
        if (dockState == DockState.CAR_NAV) {
            VoiceTtsManager.getInstance().speakInOrder(
                    VoiceStringUtil.getRandomString(R.array.active_voice_navigation),
                    () -> activateNavigation());
        }

        if (dockState == DockState.CAR_PHONE) {
            VoiceTtsManager.getInstance().speakInOrder(
                    VoiceStringUtil.getRandomString(R.array.active_voice_call),
                    () -> activateCall());
        }
    }

    private static void markCallSpoken() {
        VoiceContactsManager.getInstance()
                .putBoolean("click_call_speak_state", true);
    }

    private static void markNavigationSpoken() {
        VoiceContactsManager.getInstance()
                .putBoolean("click_navigation_speak_state", true);
    }
}
