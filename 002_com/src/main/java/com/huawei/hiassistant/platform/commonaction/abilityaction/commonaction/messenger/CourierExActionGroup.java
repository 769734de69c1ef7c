/*
 * Handles CourierEx and CheckFaExist commands. processCourierEx stores the payload in the shared
 * cachePayload field. For the FeatureAbility or Application formats, courierExAbility then packs
 * the call parameters into a Bundle and sends them to the target package with a 5000 ms timeout.
 * When the data is invalid or the send fails, it speaks a cannot-execute message instead.
 * checkFaExist asks the FA ability proxy whether a package module is installed, resolves its
 * version, and may write the result into the voice context of the dialog's recognize session.
 */
package com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.messenger;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.action.Action;
import com.huawei.hiassistant.platform.base.action.OperateType;
import com.huawei.hiassistant.platform.base.bean.CommandContextType;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.bean.recognize.common.CourierEx;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.fa.FaAbilityProxyFactory;
import com.huawei.hiassistant.platform.base.module.IntentionExecutorInterface;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.platform.base.util.common.PackageNameManager;
import com.huawei.hiassistant.platform.commonaction.R;
import com.huawei.hiassistant.platform.commonaction.payload.command.CheckFaExist;
import com.huawei.hiassistant.platform.commonaction.util.CommonUtil;

import java.util.Optional;

/**
 * 元服务
 */

public class CourierExActionGroup extends BaseMessengerActionGroup {
    private static final String TAG = "CourierExActionGroup";

    public CourierExActionGroup() {
        this.type = CommandContextType.COURIEREX;
    }

    /**
     * Returns 3 when the action is empty and 1 in every other case, whether or not the send
     * succeeded; failures reach the user by speech rather than through the return value. The
     * validity check and the send read this.cachePayload, which processCourierEx sets to this same
     * payload before calling.
     */
    private int courierExAbility(CourierEx cachePayload) {
        String action = cachePayload.getAction();
        if (TextUtils.isEmpty(action)) {
            KitLog.error(TAG, "courierExAbility action is null!");
            return 3;
        }
        // A missing type defaults to json, and transformCallParams converts the params using that
        // type. An empty result or an empty JSON object "{}" counts as invalid data.
        String callParamsType = cachePayload.getCallParamsType() == null ? "json" : cachePayload.getCallParamsType();
        String callParams = transformCallParams(cachePayload.getCallParams(), callParamsType);
        if (TextUtils.isEmpty(this.cachePayload.getAction()) || TextUtils.isEmpty(callParams)
                || "{}".equals(callParams)) {
            KitLog.error(TAG, "messenger data is invalid");
            displayAndSpeakRobotContent(
                    IAssistantConfig.getInstance().getString(R.string.can_not_execute_text));
            return 1;
        }

        Bundle bundle = new Bundle();
        bundle.putString("callParams", callParams);
        bundle.putString("callParamsType", callParamsType);
        // retContent is added only when present, serialized to JSON by GsonUtils.
        this.cachePayload.getRetContent()
                .ifPresent(object -> bundle.putString("retContent", GsonUtils.toJson(object)));

        boolean isSendMsgSuccess = sendMessage(action,
                PackageNameManager.getCurrentPackageName(this.cachePayload.getPackageName()), bundle, true, 5000L);
        if (!isSendMsgSuccess) {
            // Under ContinueIfMatch the intention executor callback also receives CALLBACK_RESULT
            // with FALSE before the message is spoken.
            if (TextUtils.equals(cachePayload.getActionConfig(), "ContinueIfMatch")) {
                this.intentionExecutorCallBack.onExecutorResult(IntentionExecutorInterface.ExecutorCode.CALLBACK_RESULT,
                        Boolean.FALSE);
            }
            displayAndSpeakRobotContent(
                    IAssistantConfig.getInstance().getString(R.string.can_not_execute_text));
        }
        return 1;
    }


    /**
     * Fallback version lookup through PackageManager. An unknown package is logged and yields an
     * empty string instead of propagating the exception.
     */
    private String getFaVersionName(String bundleName) {
        KitLog.info(TAG, "getFAVersionName");
        String versionName = "";
        try {
            versionName = IAssistantConfig.getInstance().getAppContext().getPackageManager().getPackageInfo(bundleName, 0).versionName;
            KitLog.debug(TAG, "versionName = " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            KitLog.error(TAG, "NameNotFoundException");
        }
        return versionName;
    }

    /**
     * Builds a JSON object with the package, module, ability, existence flag and version, wraps it
     * with CommonUtil.buildVoiceContext as System/FaInfo, and passes it to the recognize module's
     * updateVoiceContext. The target is the dialog's shared recognize_session, or null when no
     * session is stored.
     */
    private void uploadFaInfoToDm(String bundleName, String moduleName, String abilityName, boolean appExist,String versionName) {
        JsonObject faData = new JsonObject();
        faData.addProperty("packageName", bundleName);
        faData.addProperty("moduleName", moduleName);
        faData.addProperty("abilityName", abilityName);
        faData.addProperty("appExist", appExist);
        faData.addProperty("versionName", versionName);
        Optional<Session> sessionOptional = getSharedDataInDialog("recognize_session", Session.class);
        ModuleInstanceFactory.Ability.recognize().updateVoiceContext(sessionOptional.orElse(null),String.valueOf(CommonUtil.buildVoiceContext("System",
                "FaInfo",
                faData)));
    }

    @Action(name = "CheckFaExist", nameSpace = "Command")
    public int checkFaExist(CheckFaExist cachePayload) {
        KitLog.info(TAG, "check fa begin:");
        if (cachePayload == null) {
            KitLog.error(TAG, "fa info is null");
            return 0;
        }
        String packageName = cachePayload.getPackageName();
        String moduleName = cachePayload.getModuleName();
        boolean isInstalledAndSupportAgentSyncAbility = false;
        String versionName = "";
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(moduleName)) {
            KitLog.info(TAG, "fa info is empty");
        } else {
            Bundle ret = FaAbilityProxyFactory.getFaAbility()
                    .getModuleInstalledAndVersion(packageName, moduleName);
            isInstalledAndSupportAgentSyncAbility = SecureIntentUtil.getSecureBundleBoolean(ret, "isInstalled", false);
            // The version is taken from the proxy's result Bundle first, and only when that is
            // empty is PackageManager asked directly.
            if (isInstalledAndSupportAgentSyncAbility) {
                versionName = SecureIntentUtil.getSecureBundleString(ret, "versionName","");
                if (TextUtils.isEmpty(versionName)) {
                    versionName = getFaVersionName(packageName);
                }
            }
        }
        // Uploads when no actionConfig is set, or when it is ContinueIfExist and the module is
        // missing. For example, ContinueIfExist with the module installed uploads nothing and
        // returns 0, while the same config with the module missing uploads appExist=false and
        // returns 2. Any other config never uploads.
        if (TextUtils.isEmpty(cachePayload.getActionConfig())
                || (TextUtils.equals(cachePayload.getActionConfig(), "ContinueIfExist")
                && !isInstalledAndSupportAgentSyncAbility)) {
            uploadFaInfoToDm(packageName, moduleName, cachePayload.getAbilityName(),
                    isInstalledAndSupportAgentSyncAbility, versionName);
        }
        return isInstalledAndSupportAgentSyncAbility ? 0 : 2;
    }

    @Override
    public void clear() {
        super.clear();
        KitLog.info(TAG, "[clear]");
        unBindService(true);
    }

    @Action(name = "CourierEx", nameSpace = "Command", operateType = OperateType.OPER_APP)
    public int processCourierEx(CourierEx cachePayload) {
        KitLog.info(TAG, "processCourierEx called");
        if (cachePayload == null) {
            KitLog.error(TAG, "courierEx is null!");
            return 3;
        }
        // Must be set before courierExAbility runs, because that method reads this field.
        this.cachePayload = cachePayload;
        int resultExecute = 0;
        String format = cachePayload.getFormat();
        int isDis = cachePayload.getIsDis();
        // The format match is case-sensitive. Any other or null format only logs an error and
        // leaves the result at 0.
        if (TextUtils.equals(format, "FeatureAbility") || TextUtils.equals(format, "Application")) {
            resultExecute = courierExAbility(cachePayload);
        } else {
            KitLog.error(TAG, "format is error!");
        }
        // The release-engine message is sent after execution whatever the format or send outcome
        // was.
        if (isDis == 1) {
            KitLog.info(TAG, "processCourierEx isDis is 1");
            sendReleaseEngineMessage("RELEASE_ENGINE");
        }
        return resultExecute;
    }
}
