/*
 * Maps app-related voice commands onto ExternalFeatureProxy2.controlApp calls, each with a numeric
 * code and an AppBean: openApp passes 1, closeApp 2, processDeeplink 3, returnApp 5, appJump 6 and
 * exeNativeSkill 7. Every controlApp call gets the listener from getAppControlListener, which
 * speaks the result, reports statistics and may switch the assistant to idle. openApp caches the
 * payload's first non-empty TTS text in mResponseTts, so a successful result without its own text
 * can speak it. checkAppExist sends no app command; it schedules uploadAppInfoToDm, which pushes
 * an AppInfo voice context through VoiceClientProxy after a delay.
 */
package com.huawei.hicar.voicemodule.action;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import draleria.voice.bridge.VoiceReportHelper;

import app.assistant.AssistantManager;

import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.action.Action;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceContext;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Header;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.commonaction.payload.command.CheckAppExist;
import com.huawei.draleria.base.entity.AppBean;
import com.huawei.draleria.base.voice.AppControlDirectiveListener;
import com.huawei.draleria.base.voice.media.DirectiveTtsCallback;
import com.huawei.hicar.voicemodule.R;
import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;
import com.huawei.draleria.voicemodule.intent.SessionManager;
import com.huawei.draleria.voicemodule.intent.common.payload.AppResponse;
import com.huawei.draleria.voicemodule.intent.common.payload.DeepLink;
import com.huawei.draleria.voicemodule.intent.common.payload.InstallationGuidePayload;
import com.huawei.draleria.voicemodule.intent.common.payload.OpenAppPayload;
import com.huawei.draleria.voicemodule.intent.video.bean.StartApp;
import com.huawei.hicar.voicemodule.client.VoiceClientProxy;

import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.Locale;

import app.voicelist.VideoInfoList;

import voice.assistant.VoiceThreadPoolManager;
import app.util3.BundleUtils2;
import com.huawei.hicar.common.voice.VoiceStringUtil;

/**
 * Action group for app control directives
 */
public class AppDirectiveGroup extends VoiceActionGroup {
    private static final String TAG = "AppDirectiveGroup ";

    // 200 msec
    private static final long UPLOAD_APP_INFO_TO_DM_DELAY = 200;

    /**
     * Written only by openApp and read by doTts on success. It is not cleared after use, so it
     * stays in effect until the next openApp overwrites it.
     */
    private String mResponseTts = "";

    /**
     * Text is chosen in this order: the bundle's responseText, then, on resultCode 0, the text
     * cached by openApp or a random voice_all_right_array phrase; any other code speaks the
     * generic error string. If isNeedBroadcast is false (it defaults to true), nothing is spoken
     * and controlExecuteAction(true) is called instead.
     */
    private void doTts(int resultCode, Bundle bundle, DirectiveTtsCallback directiveTtsCallback) {
        String responseTts = BundleUtils2.getString(bundle, "responseText");
        boolean isNeedTts = BundleUtils2.getBoolean(bundle, "isNeedBroadcast", true);
        DraleRiaLog.info(TAG, "responseTts: " + responseTts + " isNeedTts: " + isNeedTts);
        if (!isNeedTts) {
            controlExecuteAction(true);
            return;
        }
        if (TextUtils.isEmpty(responseTts)) {
            // 如果获取不到打开类任务成功时的tts，则播报默认tts
            if (resultCode == 0) {
                responseTts = TextUtils.isEmpty(mResponseTts) ? VoiceStringUtil.getRandomString(R.array.voice_all_right_array) : mResponseTts;
            } else {
                responseTts = VoiceStringUtil.getString2(R.string.there_seems_to_be_something_wrong);
            }
        }
        textToSpeak(responseTts, directiveTtsCallback);
    }

    @Nullable
    private String getResponseTts(final OpenAppPayload openAppPayload) {
        // Returns the TTS text of the first non-null response that has non-empty text, or null if
        // none does.
        String ttsText = null;
        for (AppResponse response : openAppPayload.getResponses()) {
            if (response != null && !TextUtils.isEmpty(response.getTtsText())) {
                ttsText = response.getTtsText();
                break;
            }
        }
        return ttsText;
    }

    private void handleControlApp(final int action, final OpenAppPayload openAppPayload) {
        // Used by open, exit and return. Only the package name and app name go into the AppBean;
        // the action code selects the operation.
        ExternalFeatureProxy2.getInstance().controlApp(action,
            new AppBean.Builder().setPackageName(openAppPayload.getPackageName()).setAppName(
                openAppPayload.getAppName()).build(), getAppControlListener());
    }

    /**
     * isNeedIdle为true时表明需要进入到空闲态，false时则不做特殊处理
     */
    private void setAssistantState(Bundle bundle) {
        // A null bundle leaves the state unchanged. setStateWithoutIntent(0) is the same call that
        // dialogFinished in CommonDirectiveGroup uses to stop listening.
        if (bundle == null) {
            return;
        }
        boolean isNeedIdle = bundle.getBoolean("isNeedIdle", false);
        if (isNeedIdle) {
            DraleRiaLog.info(TAG, "need idle");
            AssistantManager.getInstance().setStateWithoutIntent(0);
        }
    }

    // 云端sdk的打开引导动作名
    @Action(name = "AppJump", nameSpace = "Command")
    public int appJump(final InstallationGuidePayload installationGuidePayload) {
        // A null payload returns 0 without any call. Otherwise only the keyword is sent, with code
        // 6.
        if (installationGuidePayload == null) {
            return 0;
        }
        ExternalFeatureProxy2.getInstance().controlApp(6,
            new AppBean.Builder().setKeyWord(installationGuidePayload.getKeyWord()).build(), getAppControlListener());
        return 1;
    }

    @Action(name = "CheckAppExist", nameSpace = "Command")
    public int checkAppExist(final CheckAppExist checkAppExist) {
        DraleRiaLog.info(TAG, "checkAppExist");
        if (checkAppExist == null) {
            DraleRiaLog.warn(TAG, "checkAppExist param null");
            return 0;
        }
        // The package name is read now, but getAppName is read only when the delayed task runs.
        // The upload always reports the app as existing and enabled and not double-opened.
        final String packageName = checkAppExist.getPackageName();
        VoiceThreadPoolManager.getInstance().getBackgroundHandler().postDelayed(
            () -> uploadAppInfoToDm(packageName, checkAppExist.getAppName(), true, true, false),
            UPLOAD_APP_INFO_TO_DM_DELAY);
        // The session is marked finished right away, before the delayed upload runs, and 0 is
        // returned.
        SessionManager.getInstance().setSessionFinished();
        return 0;
    }

    @Action(name = "ExitApp", nameSpace = "Command")
    public int closeApp(final OpenAppPayload openAppPayload) {
        DraleRiaLog.info(TAG, "exitApp");
        if (openAppPayload == null) {
            return 0;
        }
        handleControlApp(2, openAppPayload);
        return 1;
    }

    // 云端action名ExeNativeSkill
    @Action(name = "ExeNativeSkill", nameSpace = "Command")
    public int exeNativeSkill(final JsonObject jsonObject) {
        // The type exitVoiceApp is handled locally by interrupting continued speech and returns 0.
        // Every other type is forwarded to controlApp with code 7.
        String type = CommonWrapperUtil.getJsonString("type", jsonObject);
        if (TextUtils.equals(type, "exitVoiceApp")) {
            AssistantManager.getInstance().interruptContinueSpeech();
            return 0;
        }
        ExternalFeatureProxy2.getInstance().controlApp(7,
            new AppBean.Builder().setExeNativeSkillType(type).build(), getAppControlListener());
        return 1;
    }

    @Action(name = "OpenApp", nameSpace = "Command")
    public int openApp(final OpenAppPayload openAppPayload) {
        if (openAppPayload == null) {
            return 0;
        }
        // 提前获取打开任务成功时的tts
        mResponseTts = getResponseTts(openAppPayload);
        handleControlApp(1, openAppPayload);
        return 1;
    }

    // 深链
    @Action(name = "Deeplink", nameSpace = "Command")
    public int processDeeplink(final DeepLink deepLink) {
        if (deepLink == null) {
            return 0;
        }
        ExternalFeatureProxy2.getInstance().controlApp(3,
            new AppBean.Builder().setPackageName(deepLink.getPackageName()).setUrl(deepLink.getUrl()).build(),
            getAppControlListener());
        // The video list is recycled right after the dispatch, without waiting for the listener's
        // result.
        VideoInfoList.getInstance().recycleDataList();
        return 1;
    }

    // 启动主界面
    @Action(name = "StartAppMainActivity", nameSpace = "Command")
    public int startApp(final StartApp startApp) {
        DraleRiaLog.info(TAG, "startApp not support");
        // With an app name, the message is specify_app_not_support formatted with that name. With
        // a null payload or an empty name, it is a random voice_no_handle phrase.
        String errMsg = ((startApp == null || TextUtils.isEmpty(startApp.getAppName())) ? VoiceStringUtil.getRandomString(
            R.array.voice_no_handle) : String.format(Locale.ROOT,
            VoiceStringUtil.getString2(R.string.specify_app_not_support), startApp.getAppName()));
        if (startApp != null && !TextUtils.isEmpty(startApp.getAppName())) {
            DraleRiaLog.warn(TAG, "start App " + startApp.getAppName() + " not support");
        }
        // The app is never launched here; the handler only speaks the message and returns 1.
        sendTextToSpeak(errMsg);
        return 1;
    }

    /**
     * 检查到App信息后上传到云侧
     *
     * @param packageName App包名
     * @param appName     App名称
     * @param appExist    是否存在
     * @param appEnable   是否启用
     * @param isDoubleOpen 是否双开
     */
    public void uploadAppInfoToDm(String packageName, String appName, boolean appExist, boolean appEnable,
        boolean isDoubleOpen) {
        DraleRiaLog.info(TAG, "uploadAppInfoToDm");
        // The five fields become the payload of a header named AppInfo in namespace System. It is
        // the only item in the VoiceContext, which is serialized to JSON and passed to
        // updateVoiceContext.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("packageName", packageName);
        jsonObject.addProperty("appName", appName);
        jsonObject.addProperty("appExist", appExist);
        jsonObject.addProperty("appEnable", appEnable);
        jsonObject.addProperty("isDoubleOpen", isDoubleOpen);

        HeaderPayload headerPayload = new HeaderPayload();
        headerPayload.setHeader(new Header("AppInfo", "System"));
        headerPayload.getPayload().setJsonObject(jsonObject);
        VoiceContext voiceContext = new VoiceContext();
        voiceContext.getVoiceContexts().add(headerPayload);
        // Uses the recognize_session stored in the dialog's shared data, or a null session when
        // none is stored.
        voiceContext.setSession(getSharedDataInDialog("recognize_session", Session.class).orElse(null));
        VoiceClientProxy.getInstance().updateVoiceContext(GsonUtils.toJson(voiceContext));
    }

    private void doReport(Bundle bundle) {
        String reportInfo = "";
        ArrayList<Integer> integerArrayList = new ArrayList<>();
        if (bundle != null) {
            reportInfo = bundle.getString("reportInfo", "");
            // getIntegerArrayList returns null when the key is missing; the check below catches
            // that together with an empty list.
            integerArrayList = bundle.getIntegerArrayList("reportType");
        }

        if (integerArrayList == null || integerArrayList.size() == 0) {
            DraleRiaLog.warn(TAG, "integerArrayList is empty");
            return;
        }

        for (Integer num : integerArrayList) {
            if (num == null) {
                continue;
            }
            // Type 0 reports a start-app result of 1, type 1 reports 0, and type 2 reports a
            // driving-mode app. All of them use the same reportInfo. Null entries are skipped and
            // unknown types are only logged.
            switch (num) {
                case 0:
                    VoiceReportHelper.reportVoiceStartAppResult(reportInfo, 1);
                    break;
                case 1:
                    VoiceReportHelper.reportVoiceStartAppResult(reportInfo, 0);
                    break;
                case 2:
                    VoiceReportHelper.reportDrivingModeApp(reportInfo);
                    break;
                default:
                    DraleRiaLog.warn(TAG, "not support report type: " + num);
            }
        }
    }

    private AppControlDirectiveListener getAppControlListener() {
        // Speech is requested first, then reporting, then the idle switch. doReport and
        // setAssistantState each return early on a null bundle.
        return (resultCode, bundle, callback) -> {
            doTts(resultCode, bundle, callback);
            doReport(bundle);
            setAssistantState(bundle);
        };
    }

    @Action(name = "ReturnApp", nameSpace = "Command")
    public int returnApp(final OpenAppPayload openAppPayload) {
        if (openAppPayload == null) {
            return 0;
        }
        // Return uses code 5 with the same package and name bean as open and exit.
        handleControlApp(5, openAppPayload);
        return 1;
    }
}
