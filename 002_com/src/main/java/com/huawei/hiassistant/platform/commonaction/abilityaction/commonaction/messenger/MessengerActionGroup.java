/*
 * Handles Messenger commands that pass call parameters to another app's action. processMessenger
 * may first rewrite the package and action names, then stores the payload in the shared
 * cachePayload field. It also checks that the installed target app meets the requested version; if
 * not, it hands a retCode Bundle to ProcessorController instead of sending. Otherwise
 * messengerApplication builds the parameter Bundle and sends it with a timeout that depends on
 * actionConfig, speaking a cannot-execute message on invalid data or a failed send.
 */
package com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.messenger;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.action.Action;
import com.huawei.hiassistant.platform.base.action.OperateType;
import com.huawei.hiassistant.platform.base.bean.CommandContextType;
import com.huawei.hiassistant.platform.base.bean.recognize.common.Messenger;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.module.IntentionExecutorInterface;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.PackageUtil;
import com.huawei.hiassistant.platform.base.util.PropertyUtil;
import com.huawei.hiassistant.platform.base.util.common.HonorNameManager;
import com.huawei.hiassistant.platform.base.util.common.PackageNameManager;
import com.huawei.hiassistant.platform.commonaction.R;
import com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.ActionGroupCallback;
import com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.dispatch.ProcessorController;

import java.util.Optional;

/**
 * Messenger
 *
 */
public class MessengerActionGroup extends BaseMessengerActionGroup {
    private static final String TAG = "MessengerActionGroup";

    /**
     * Timeout in milliseconds for ContinueIfMatch sends; every other config uses 5000 ms.
     */
    private static final int DTE_MESSAGE_TIME_OUT = 8000;

    /**
     * String codes returned by checkDstAppIsSupported; any code other than RET_CODE_OK routes the
     * command to ProcessorController instead of sending.
     */
    private static final String RET_CODE_SYSTEM_APP_VERSION_NOT_MATCH = "3";
    private static final String RET_CODE_OK = "0";

    public MessengerActionGroup() {
        this.type = CommandContextType.MESSAGER;
    }

    /**
     * Returns the mismatch code only when a required version is given and the installed version
     * compares lower, for example installed 10.0 against required 11.0. An empty required version
     * always passes.
     */
    private String checkDstAppIsSupported(Messenger messenger) {
        String dstAppVersion = PackageUtil.getAppVersion(IAssistantConfig.getInstance().getAppContext(),
                messenger.getPackageName());
        if (!TextUtils.isEmpty(messenger.getPackageVersion())
            && PackageUtil.comparePackageVersion(dstAppVersion, messenger.getPackageVersion()) < 0) {
            return RET_CODE_SYSTEM_APP_VERSION_NOT_MATCH;
        }
        return RET_CODE_OK;
    }

    /**
     * Returns 3 for an empty action and 1 in all other cases, including invalid params and failed
     * sends, which are reported by speech instead.
     */
    private int messengerApplication(Messenger messenger) {
        KitLog.debug(TAG, "Messenger :"
                + Optional.ofNullable(messenger).map(Messenger::toString).orElse("null"));
        if (TextUtils.isEmpty(messenger.getAction())) {
            KitLog.error(TAG, "action is null!");
            return 3;
        }

        // A missing type defaults to json, and params that convert to an empty string or "{}" are
        // rejected.
        String callParamsType = messenger.getCallParamsType() == null ? "json" : messenger.getCallParamsType();
        String callParams = transformCallParams(messenger.getCallParams(), callParamsType);
        if (TextUtils.isEmpty(messenger.getAction()) || TextUtils.isEmpty(callParams) || "{}".equals(callParams)) {
            KitLog.error(TAG, "messenger data is invalid");
            displayAndSpeakRobotContent(IAssistantConfig.getInstance().getString(R.string.can_not_execute_text));
            return 1;
        }

        Bundle bundle = new Bundle();
        bundle.putString("callParams", callParams);
        bundle.putString("callParamsType", callParamsType);
        messenger.getRetContent().ifPresent(object -> bundle.putString("retContent", GsonUtils.toJson(object)));

        // The target package is resolved through PackageNameManager before sending.
        String packageName = PackageNameManager.getCurrentPackageName(messenger.getPackageName());

        // ContinueIfMatch uses the longer timeout
        long timeOut = TextUtils.equals(messenger.getActionConfig(), "ContinueIfMatch") ? DTE_MESSAGE_TIME_OUT
                : 5000L;
        boolean isSendMsgSuccess = sendMessage(messenger.getAction(), packageName, bundle, timeOut);
        // On failure under ContinueIfMatch, the executor callback also receives FALSE as its
        // CALLBACK_RESULT before the message is spoken.
        if (!isSendMsgSuccess) {
            if (TextUtils.equals(messenger.getActionConfig(), "ContinueIfMatch")) {
                this.intentionExecutorCallBack.onExecutorResult(IntentionExecutorInterface.ExecutorCode.CALLBACK_RESULT,
                        Boolean.FALSE);
            }
            displayAndSpeakRobotContent(IAssistantConfig.getInstance().getString(R.string.can_not_execute_text));
        }
        return 1;
    }

    @Override
    public void clear() {
        super.clear();
        KitLog.info(TAG, "[clear]");
        unBindService(false);
    }

    @Action(name = "Messenger", nameSpace = "Command", operateType = OperateType.OPER_APP)
    public int processMessenger(Messenger messenger) {
        KitLog.info(TAG, "processMessenger called");
        if (messenger == null) {
            KitLog.error(TAG, "messenger is null!");
            return 3;
        }
        int resultExecute = 0;

        // When both the product check and the SDK check pass, package and action are mapped
        // through HonorNameManager before the version check, so the check and the send both use
        // the mapped names.
        if (PropertyUtil.isHonorProduct() && PropertyUtil.isAndroidSdkGreaterThanS()) {
            KitLog.debug(TAG, "processMessenger honor");
            messenger.setPackageName(HonorNameManager.getHonorPackageName(messenger.getPackageName()));
            messenger.setAction(HonorNameManager.getHonorAction(messenger.getAction()));
        }

        // Must be set before the early dispatch, because that path passes this.cachePayload to
        // ProcessorController.
        this.cachePayload = messenger;
        String retCode = checkDstAppIsSupported(messenger);
        if (!RET_CODE_OK.equals(retCode)) {
            KitLog.warn(TAG, "dst app do not support this operation.");
            Bundle bundle = new Bundle();
            bundle.putString("retCode", retCode);
            return ProcessorController.dispatch(bundle, this.type, this.cachePayload, new ActionGroupCallback(this));
        }

        // An empty format is treated as application, and the comparison ignores case.
        if (TextUtils.isEmpty(messenger.getFormat()) || TextUtils.equals(messenger.getFormat().toLowerCase(), "application")) {
            resultExecute = messengerApplication(messenger);
        } else {
            KitLog.error(TAG, "format is error!");
        }

        // Reached only when the version check passed, since the mismatch path has already
        // returned; it runs whatever messengerApplication returned.
        if (messenger.getIsDis() == 1) {
            KitLog.info(TAG, "isDis is 1");
            sendReleaseEngineMessage("RELEASE_ENGINE");
        }

        return resultExecute;
    }
}
