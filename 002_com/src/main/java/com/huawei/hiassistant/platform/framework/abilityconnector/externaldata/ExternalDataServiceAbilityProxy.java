/*
 * Serves the platform's external-data ability: it answers snapshot requests for awareness data and
 * user profile fields, and registers or removes awareness fences. Snapshot requests are checked on
 * the calling thread, then built on the shared thread pool and handed to the callback as a JSON
 * array with one entry per source asked for. Every path that uses the fence registry does so under
 * one lock and creates the AwarenessDataManager on first use, so registration, removal, snapshot
 * queries and destroy cannot interleave. Time fences report their trigger to CaFenceReceiveService
 * through a PendingIntent carrying the fence identifier.
 */
package com.huawei.hiassistant.platform.framework.abilityconnector.externaldata;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.huawei.hiai.awareness.client.AwarenessFence;
import com.huawei.hiassistant.platform.base.bean.AwarenessFenceParam;
import com.huawei.hiassistant.platform.base.bean.AwarenessReqParam;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.module.ability.ExternalDataServiceAbilityInterface;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.List;
import java.util.Optional;

/**
 * 外部能力接口实现类
 */
public class ExternalDataServiceAbilityProxy implements ExternalDataServiceAbilityInterface {
    private static final String TAG = "ExternalDataServiceAbilityProxy";

    /**
     * Guards creation of fenceRegistry and every call on it; being static, it is shared by all
     * instances of this class, while fenceRegistry itself belongs to one instance.
     */
    private static final Object LOCK = new Object();

    /**
     * Stays null until a method first needs it; destroy disconnects it but keeps the same instance
     * in place.
     */
    private AwarenessDataManager fenceRegistry;

    @Override
    public boolean isInitEngineFinished() {
        return false;
    }

    @Override
    public void destroy() {
        KitLog.info(TAG, "destroy");
        // If nothing was ever registered or queried, the registry is still null and there is
        // nothing to disconnect.
        synchronized (LOCK) {
            if (fenceRegistry != null) {
                fenceRegistry.disconnectAwareness();
            }
        }
    }

    @Override
    public void getAwareAndUserProfileShot(List<AwarenessReqParam> awarenessReqParamList,
        String userProfileFields, AwareAndUserProfileCallBack callBack) {
        KitLog.info(TAG, "getAwareAndUserProfileShot");
        // The call ends here only when both inputs are empty, and the callback then gets an empty
        // array on the caller's thread instead of from the pool; a null list with fields "a,b"
        // still goes on and yields just the pengine entry.
        if ((awarenessReqParamList == null || awarenessReqParamList.isEmpty()) && TextUtils.isEmpty(userProfileFields)) {
            KitLog.warn(TAG, "params empty");
            if (callBack != null) {
                callBack.onResult(new JsonArray());
            }
            return;
        }
        // The query runs off the caller's thread, so the callback fires later on a pool thread.
        ModuleInstanceFactory.Tools.THREAD_POOL.execute(
            () -> queryAndReport(awarenessReqParamList, userProfileFields, callBack));
    }

    private void queryAndReport(List<AwarenessReqParam> awarenessReqParamList, String userProfileFields,
        AwareAndUserProfileCallBack callBack) {
        long start = SystemClock.elapsedRealtime();
        JsonArray currentFrameResult = buildResult(awarenessReqParamList, userProfileFields);
        if (callBack != null) {
            callBack.onResult(currentFrameResult);
        }
        KitLog.debug(TAG, "cost:{} result:{}", SystemClock.elapsedRealtime() - start, currentFrameResult);
    }

    @Override
    public void registerBatchAware(String awarenessParamList, AwareCallBackListener callBackListener) {
        KitLog.debug(TAG, "registerBatchAware:{}", awarenessParamList);
        // A missing listener ends the call before the JSON is parsed or the registry is created.
        if (callBackListener == null) {
            KitLog.warn(TAG, "dispatchAwareBatch no listener");
            return;
        }
        List<AwarenessFenceParam> fenceParamList =
            GsonUtils.toBean(awarenessParamList, new TypeToken<List<AwarenessFenceParam>>() {}.getType());
        // Unparseable or empty JSON, such as "[]", is reported to the listener as an empty string
        // instead of being dropped without notice.
        if (fenceParamList == null || fenceParamList.isEmpty()) {
            KitLog.warn(TAG, "param trans error");
            callBackListener.onResult("");
            return;
        }
        synchronized (LOCK) {
            if (fenceRegistry == null) {
                fenceRegistry = new AwarenessDataManager();
            }
            fenceRegistry.registerBatch(fenceParamList, callBackListener);
        }
    }

    @Override
    public void unRegisterBatchAware(String awarenessParamList) {
        KitLog.debug(TAG, "unRegisterBatchAware:{}", awarenessParamList);
        List<AwarenessFenceParam> fenceParamList =
            GsonUtils.toBean(awarenessParamList, new TypeToken<List<AwarenessFenceParam>>() {}.getType());
        // Bad input is only logged here, as this method has no listener to tell.
        if (fenceParamList == null || fenceParamList.isEmpty()) {
            KitLog.warn(TAG, "unRegisterBatchAware trans error");
            return;
        }
        synchronized (LOCK) {
            if (fenceRegistry == null) {
                fenceRegistry = new AwarenessDataManager();
            }
            fenceRegistry.unRegisterBatch(fenceParamList);
        }
    }

    @Override
    public void registerTimeFence(long delayTime, String identifier) {
        KitLog.debug(TAG, "registerTimeFence:{} {}", delayTime, identifier);
        // Rejects a zero or negative delay and an empty identifier; for example, delayTime 0
        // returns without registering anything.
        if (delayTime <= 0 || TextUtils.isEmpty(identifier)) {
            KitLog.warn(TAG, "registerTimeFence error");
            return;
        }
        String triggleMode = "instant";
        AwarenessFence delayTimeFence = AwarenessFence.create("time_fence")
            .putArg("mode", triggleMode)
            .putArg("time", delayTime);
        // The identifier set on the fence is what unRegisterFence later removes it by.
        delayTimeFence.setIdentifier(identifier);
        Context context = IAssistantConfig.getInstance().getAppContext();
        Intent intent = new Intent(context, CaFenceReceiveService.class);
        intent.putExtra("identifier", identifier);
        // Request code 0 with FLAG_UPDATE_CURRENT means an existing matching PendingIntent is
        // reused, with its extras replaced by this identifier.
        PendingIntent pendingIntent =
            PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        synchronized (LOCK) {
            if (fenceRegistry == null) {
                fenceRegistry = new AwarenessDataManager();
            }
            fenceRegistry.registerFenceByPendingIntent(delayTimeFence, pendingIntent);
        }
    }

    @Override
    public void unRegisterFence(String identifier) {
        KitLog.debug(TAG, "unRegisterFence:{}", identifier);
        if (TextUtils.isEmpty(identifier)) {
            KitLog.warn(TAG, "unRegisterFence error");
            return;
        }
        synchronized (LOCK) {
            // Removal still goes through the registry even if it was never used, creating it
            // first.
            if (fenceRegistry == null) {
                fenceRegistry = new AwarenessDataManager();
            }
            fenceRegistry.unRegisterFenceByIdentifier(identifier);
        }
    }

    /**
     * Entries are added in a fixed order: the awareness entry when the list is non-empty, then the
     * pengine entry when fields are given; one valid param plus fields "a" gives [{type:awareness,
     * params:[snapshot]}, {type:pengine, params:{...}}].
     */
    private JsonArray buildResult(List<AwarenessReqParam> awarenessReqParamList, String userProfileFields) {
        KitLog.debug(TAG, "getAwareAndUserProfile awarenessParam:{} userProfileParam：{}",
            GsonUtils.toJson(awarenessReqParamList), userProfileFields);
        String[] fields = null;
        if (!TextUtils.isEmpty(userProfileFields)) {
            // Split on commas without trimming, so "a, b" yields "a" and " b".
            fields = userProfileFields.split(",");
        }
        JsonArray currentFrameResult = new JsonArray();
        if (awarenessReqParamList != null && !awarenessReqParamList.isEmpty()) {
            // The lock is held while every snapshot is queried, because addAwarenessParam reads
            // fenceRegistry directly.
            synchronized (LOCK) {
                if (fenceRegistry == null) {
                    fenceRegistry = new AwarenessDataManager();
                }
                JsonObject awareJson = new JsonObject();
                awareJson.addProperty("type", "awareness");
                JsonArray awareParams = new JsonArray();
                // Null params and params with dataId 0 are skipped, yet the awareness entry is
                // still added, possibly with an empty params array.
                awarenessReqParamList.stream().filter(ExternalDataServiceAbilityProxy::isValidParam)
                    .forEach(param -> addAwarenessParam(awareParams, param));
                awareJson.add("params", awareParams);
                currentFrameResult.add(awareJson);
            }
        }
        if (fields != null && fields.length > 0) {
            JsonObject dialogueProfile = new JsonObject();
            dialogueProfile.addProperty("type", "pengine");
            // An empty or invalid string from the provider leaves the pengine entry with only its
            // type, and it is still added.
            Optional.ofNullable(UserProfileHelper.queryUserProfile(IAssistantConfig.getInstance().getAppContext(),
                    fields)).filter(ExternalDataServiceAbilityProxy::isValidJson)
                .ifPresent(r -> addPengineParams(dialogueProfile, r));
            currentFrameResult.add(dialogueProfile);
        }
        return currentFrameResult;
    }

    private static boolean isValidParam(AwarenessReqParam param) {
        // A dataId of 0 excludes the param from the snapshot query.
        return param != null && param.getDataId() != 0;
    }

    private void addAwarenessParam(JsonArray awareParams, AwarenessReqParam param) {
        // Must run under LOCK after fenceRegistry exists; buildResult ensures both.
        awareParams.add(fenceRegistry.querySnapshot(param.getDataId(), param.getMode()));
    }

    private static boolean isValidJson(String result) {
        return GsonUtils.isJsonValid(result);
    }

    private static void addPengineParams(JsonObject dialogueProfile, String result) {
        // Called only after isValidJson passes; the text must also be a JSON object, because
        // getAsJsonObject throws IllegalStateException for other JSON kinds.
        JsonObject attributeObj = JsonParser.parseString(result).getAsJsonObject();
        dialogueProfile.add("params", attributeObj);
    }
}
