package com.huawei.hiassistant.platform.framework.abilityconnector.decisionservice;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.decision.DecisionCallback;
import com.huawei.decision.DecisionServiceSdk;
import com.huawei.decision.DecisionServiceSdkListener;
import com.huawei.decision.DeprecatedCallback;
import com.huawei.hiassistant.platform.base.VoiceKitSdkContext;
import com.huawei.hiassistant.platform.base.bean.VoicekitCallbackInfo;
import com.huawei.hiassistant.platform.base.bean.decision.DsResultPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.module.PlatformModule;
import com.huawei.hiassistant.platform.base.module.ability.DecisionCallbackAdapter;
import com.huawei.hiassistant.platform.base.module.ability.DecisionServiceAbilityInterface;
import com.huawei.hiassistant.platform.base.northinterface.postoperation.VoicekitCallback;
import com.huawei.hiassistant.platform.base.util.OperationReportUtils;
import com.huawei.hiassistant.platform.base.util.AbilityConnectorThread;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.platform.framework.bus.FrameworkBus;
import com.huawei.hiassistant.platform.framework.decision.DecisionIntentBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * DecisionServiceAbilityProxy
 */
public class DecisionServiceAbilityProxy implements DecisionServiceAbilityInterface {

    private static final String TAG = "DecisionServiceAbilityProxy";

    /**
     * 初始化同步等待阻塞实例
     */
    private CountDownLatch initLatch;

    /**
     * Event names from the SubActiveSuggest bundle whose flag is true; filled only by
     * registerSuggestEvents during construction and used as the first registration list.
     */
    private final List<String> registeredEvents = new ArrayList<>();

    /**
     * Becomes true only when the service answers the event registration with result code 0; it
     * ends the retry loop and is the value cancelRegisterTask publishes. destroy sets it back to
     * false.
     */
    private volatile boolean registerFinished = false;

    /**
     * Counts registration attempts that got a response or were refused; the loop stops once it
     * exceeds 10. Only the constructor and destroy reset it.
     */
    private volatile int registerRetryCount;

    /**
     * Set only in the create listener's onSuccess and cleared by destroy after release; callers
     * copy it into a local so that the null check and the call use the same reference.
     */
    private DecisionServiceSdk decisionServiceSdk;

    /**
     * 初始化引擎是否完成
     */
    private volatile boolean engineInitialized = false;

    /**
     * Serialises the initialisation check, synchronous creation and destroy; because creation
     * finishes asynchronously, a second create can still start before the first reports, which
     * onSuccess handles by releasing the extra SDK.
     */
    private final Object lock = new Object();

    /**
     * Registration from stored user data starts right here, so constructing the proxy can already
     * trigger lazy SDK creation through dispatchDsMessage or executeEvent.
     */
    public DecisionServiceAbilityProxy() {
        KitLog.debug(TAG, "DecisionServiceAbilityProxy");
        registerRetryCount = 0;
        registerIfNeed();
    }

    /**
     * Each of the three bundles is acted on only when present and holding at least one key:
     * suggest events start the retry loop, while rule IDs and rule groups go through their update
     * methods; the three steps do not depend on each other.
     */
    private void registerIfNeed() {
        KitLog.info(TAG, "decision registerIfNeed");
        VoiceKitSdkContext.getInstance().get("Constants.UserData.SubActiveSuggest", Bundle.class)
                .filter(DecisionServiceAbilityProxy::isSubActiveSuggestNotEmpty)
                .ifPresent(this::registerSuggestEvents);
        VoiceKitSdkContext.getInstance().get("Constants.UserData.ActiveSuggestRuleId", Bundle.class)
                .filter(DecisionServiceAbilityProxy::isRuleIdBundleNotEmpty)
                .ifPresent(this::forwardRuleIds);
        VoiceKitSdkContext.getInstance().get("Constants.UserData.ActiveSuggestRuleGroup", Bundle.class)
                .filter(DecisionServiceAbilityProxy::isRuleGroupBundleNotEmpty)
                .ifPresent(this::updateRuleGroups);
    }

    /**
     * The three predicates are the same key-count check; an absent bundle never reaches them
     * because the Optional is already empty before filter.
     */
    private static boolean isSubActiveSuggestNotEmpty(Bundle bundle) {
        return bundle.keySet().size() > 0;
    }

    private static boolean isRuleIdBundleNotEmpty(Bundle bundle) {
        return bundle.keySet().size() > 0;
    }

    private static boolean isRuleGroupBundleNotEmpty(Bundle bundle) {
        return bundle.keySet().size() > 0;
    }

    @Override
    public final void initDecisionServiceEngine() {
        KitLog.debug(TAG, "initDecisionServiceEngine");
        // Returns at once when already initialised; otherwise it starts creation without waiting,
        // so the engine may still be uninitialised on return and later calls fall back to the
        // synchronous wait.
        if (engineInitialized) {
            KitLog.info(TAG, "ignore duplicate init");
            return;
        }
        synchronized (lock) {
            createDecisionSdk();
        }
    }

    @Override
    public void updateRuleGroupRegisterState(Bundle bundle) {
        KitLog.debug(TAG, "updateRuleGroupRegisterState");
        if (bundle == null) {
            KitLog.warn(TAG, "group param is null");
            return;
        }
        // The register and unregister lists are handled independently, each producing its own
        // group intent and dispatch, and a missing or empty list is skipped; for example
        // registerGroup with two IDs and no unRegisterGroup sends exactly one register message.
        List<String> registerGroupIds = SecureIntentUtil.getSecureBundleArrayList(bundle, "registerGroup");
        if (registerGroupIds != null && registerGroupIds.size() > 0) {
            Intent registerIntent = DecisionIntentBuilder.buildGroupIntent(registerGroupIds, "register");
            KitLog.debug(TAG, "register session is " + registerIntent.getStringExtra("session") +
                    ", register content is " + registerIntent.getStringExtra("content"));
            dispatchDsMessage(registerIntent, new RuleRegisterCallback());
        }
        List<String> unRegisterGroupIds = SecureIntentUtil.getSecureBundleArrayList(bundle, "unRegisterGroup");
        if (unRegisterGroupIds != null && unRegisterGroupIds.size() > 0) {
            Intent unregisterIntent = DecisionIntentBuilder.buildGroupIntent(unRegisterGroupIds,
                    "unregister");
            KitLog.debug(TAG, "session is " + unregisterIntent.getStringExtra("session") + ", content is " + unregisterIntent.getStringExtra("content"));
            dispatchDsMessage(unregisterIntent, new RuleRegisterCallback());
        }
        // 记录注册上报信息
        OperationReportUtils.getInstance().getDsRegisterRecord().setReceiver("NativeIntentAnalysis");
        // The report record is stamped even when both lists were empty and nothing was sent.
        OperationReportUtils.getInstance().getDsRegisterRecord().setTimestamp(System.currentTimeMillis());
    }

    @Override
    public void updateRuleIdsRegisterState(Bundle bundle) {
        KitLog.debug(TAG, "updateRuleIdsRegisterState");
        // The built intent goes through dispatchDsMessage, so an intent whose session or content
        // JSON fails validation ends as a -3 error to the RuleRegisterCallback.
        Intent intent = DecisionIntentBuilder.buildRuleIdIntent(bundle);
        KitLog.debug(TAG, "session is " + intent.getStringExtra("session") + ", content is " + intent.getStringExtra("content"));
        dispatchDsMessage(intent, new RuleRegisterCallback());
        OperationReportUtils.getInstance().getDsRegisterRecord().setReceiver("NativeIntentAnalysis");
        OperationReportUtils.getInstance().getDsRegisterRecord().setTimestamp(System.currentTimeMillis());
    }

    @Override
    public void updateServiceRegisterState(Bundle bundle) {
        KitLog.info(TAG, "decision updateServiceRegisterState");
        if (bundle == null) {
            KitLog.info(TAG, "decision updateServiceRegisterState params is null");
            return;
        }
        // The split and the SDK calls run on the decision thread, so the caller never blocks on
        // the up to 100 ms initialisation wait inside executeEvent.
        AbilityConnectorThread.Decision.THREAD.post(() -> dispatchServiceRegistration(bundle));
    }

    private void dispatchServiceRegistration(Bundle bundle) {
        List<String> subscribeEventNames = new ArrayList<>();
        List<String> unsubscribeEventNames = new ArrayList<>();
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            // Each key is an event name and its boolean value picks the side, with true as the
            // default passed in; for example {a=true, b=false} subscribes [a] and unsubscribes
            // [b].
            if (SecureIntentUtil.getSecureBundleBoolean(bundle, key, true)) {
                subscribeEventNames.add(key);
            } else {
                unsubscribeEventNames.add(key);
            }
        }
        // The builders return Optional, so a side for which no parameters are built makes no SDK
        // call.
        DecisionIntentBuilder.buildRegisterParams(subscribeEventNames).ifPresent(intent ->
                subscribeServiceEvents(subscribeEventNames, intent));
        DecisionIntentBuilder.buildUnregisterParams(unsubscribeEventNames).ifPresent(intent ->
                unsubscribeServiceEvents(unsubscribeEventNames, intent));
    }

    private void subscribeServiceEvents(List<String> eventNames, Map intent) {
        // Sent without a result callback and with timeout -1; the boolean only says whether the
        // call was accepted and is only logged.
        boolean isSubscribeDone = executeEvent(
                "huawei.intent.action.EventRegister",
                "VAssiatant",
                intent,
                false);
        KitLog.info(TAG, "updateServiceRegisterState register service eventNames:"
                + Arrays.toString(eventNames.toArray(new String[0]))
                + ", isSubscribeDone:" + isSubscribeDone);
    }

    private void unsubscribeServiceEvents(List<String> unsubscribeEvents, Map intent) {
        // Same call shape as subscribing, but under the event name unsubscribeEvents.
        boolean isUnsubscribeDone = executeEvent(
                "unsubscribeEvents",
                "VAssiatant",
                intent,
                false);
        KitLog.info(TAG, "updateServiceRegisterState unregister service eventNames:"
                + Arrays.toString(unsubscribeEvents.toArray(new String[0]))
                + ", isUnsubscribeDone:" + isUnsubscribeDone);
    }

    @Override
    public void dispatchDsMessage(Intent intent, VoicekitCallback callback) {
        KitLog.info(TAG, "dispatchDsMessage");
        // Validation also rejects a null callback, so every later path has a callback to report
        // to; invalid input ends with sub code -3 before any SDK work.
        if (!isValidDispatchIntent(intent, callback)) {
            sendErrorResult(callback, -3);
            return;
        }
        synchronized (lock) {
            // A failed create, or one slower than the 100 ms wait, leaves engineInitialized false
            // and produces sub code -4; concurrent callers queue on the lock behind one
            // synchronous attempt.
            if (!engineInitialized) {
                initDecisionSdkSync();
                if (!engineInitialized) {
                    KitLog.warn(TAG, "DS init fail");
                    sendErrorResult(callback, -4);
                    return;
                }
            }
        }
        // destroy can clear the field after the lock is released, and that case produces sub code
        // -5.
        DecisionServiceSdk decisionService = decisionServiceSdk;
        if (decisionService == null) {
            KitLog.error(TAG, "decisionService null");
            sendErrorResult(callback, -5);
            return;
        }
        // On a result the raw service string is handed on under key dsResult with result code 0;
        // on timeout the caller gets -1 with sub code -2.
        boolean result = decisionService.dispatchMessage(intent, new DecisionCallback() {
            @Override
            public void onResult(String data) {
                KitLog.debug(TAG, "dispatchMessage onResult:{}", data);
                Bundle resultBundle = new Bundle();
                resultBundle.putString("dsResult", data);
                VoicekitCallbackInfo info = new VoicekitCallbackInfo(0, resultBundle);
                Optional.ofNullable(callback).ifPresent(c -> invokeCallback(info, c));
            }

            @Override
            public void onTimeout() {
                KitLog.warn(TAG, "dispatchMessage onTimeout");
                sendErrorResult(callback, -2);
            }

            private static void invokeCallback(VoicekitCallbackInfo info, VoicekitCallback c) {
                c.onCallback(info);
            }
        });
        KitLog.info(TAG, "dispatchMessage isSuccess:" + result);
        // A false return means the SDK did not take the message and the caller gets sub code -6;
        // with -2 for timeout, -3 for invalid input, -4 for failed init and -5 for a missing SDK,
        // each failure case has its own sub code.
        if (!result) {
            sendErrorResult(callback, -6);
        }
    }

    @Override
    public boolean executeEvent(String eventName, String appName, Map<String, Object> extras, boolean isNeedCallback) {
        KitLog.info(TAG, "executeEvent: isNeedCallback is " + isNeedCallback + " eventName=" + eventName);
        synchronized (lock) {
            if (!engineInitialized) {
                initDecisionSdkSync();
                if (!engineInitialized) {
                    KitLog.warn(TAG, "DS init fail");
                    return false;
                }
            }
        }
        DecisionServiceSdk decisionService = decisionServiceSdk;
        if (decisionService == null) {
            return false;
        }
        boolean isSuccess;
        // With a callback the service gets 100 ms to answer before the timeout branch runs;
        // without one the call is sent with timeout -1 and no callback.
        if (isNeedCallback) {
            DeprecatedCallback decisionServiceAbilityCallback = createRegisterCallback(extras);
            isSuccess = decisionService.executeEvent(eventName, appName, extras, decisionServiceAbilityCallback
                    , 100L);
        } else {
            isSuccess = decisionService.executeEvent(eventName, appName, extras, null, -1L);
        }
        KitLog.info(TAG, "executeEvent result : " + isSuccess);
        return isSuccess;
    }

    private DeprecatedCallback createRegisterCallback(Map<String, Object> extras) {
        return new DeprecatedCallback() {
            @Override
            public void onResult(Map map) throws RemoteException {
                KitLog.info(TAG, "onResult");
                // The reply map is merged with the caller's extras, where extras win on equal
                // keys, and posted from ABILITY_CONNECTOR to DATA_PROCESS as message 307104, so
                // the receiver sees both the reply and the request context.
                map.putAll(extras);
                FrameworkBus.msg().sendMsg(
                        PlatformModule.ABILITY_CONNECTOR,
                        PlatformModule.DATA_PROCESS,
                        307104,
                        map);
            }

            @Override
            public void onTimeout() {
                // On timeout the same message ID carries only the extras, so DATA_PROCESS gets one
                // message in either case.
                KitLog.info(TAG, "onTimeout");
                FrameworkBus.msg().sendMsg(
                        PlatformModule.ABILITY_CONNECTOR,
                        PlatformModule.DATA_PROCESS,
                        307104,
                        extras);
            }
        };
    }

    @Override
    public boolean executeEvent(String eventName, String appName, Map<String, Object> extra, DecisionCallbackAdapter callback, long timeout) {
        KitLog.info(TAG, "executeEvent " + eventName + " dataId=" + appName + " timeout=" + timeout);
        synchronized (lock) {
            if (!engineInitialized) {
                initDecisionSdkSync();
                if (!engineInitialized) {
                    KitLog.warn(TAG, "DS init fail");
                    return false;
                }
            }
        }
        DecisionServiceSdk decisionService = decisionServiceSdk;
        if (decisionService == null) {
            return false;
        }
        boolean isSuccess;
        // A null adapter ignores the given timeout and sends with -1 and no callback; otherwise
        // the adapter is wrapped so results and timeouts reach it unchanged, with the caller's
        // timeout.
        if (callback == null) {
            isSuccess = decisionService.executeEvent(eventName, appName, extra, null, -1L);
        } else {
            DeprecatedCallback decisionServiceAbilityCallback = new DeprecatedCallback() {
                @Override
                public void onTimeout() {
                    KitLog.info(TAG, "executeEvent onTimeout");
                    callback.onTimeout();
                }

                @Override
                public void onResult(Map map) throws RemoteException {
                    callback.onResult(map);
                }
            };
            isSuccess = decisionService.executeEvent(eventName, appName, extra,
                    decisionServiceAbilityCallback, timeout);
        }
        KitLog.info(TAG, "executeEvent result : " + isSuccess);
        return isSuccess;
    }

    @Override
    public void destroy() {
        KitLog.info(TAG, "destroy");
        synchronized (lock) {
            // Inactivation has to come before release and before the field is cleared, because
            // inactivateDs sends its event through the stored SDK and does nothing once the field
            // is null.
            inactivateDs();
            // registerFinished is reset before cancelRegisterTask so that platform state is told
            // registration is no longer done.
            registerFinished = false;
            registerRetryCount = 0;
            cancelRegisterTask();
            engineInitialized = false;
            DecisionServiceSdk decisionService = decisionServiceSdk;
            if (decisionService != null) {
                decisionService.release();
                decisionServiceSdk = null;
            }
            // Leaves the latch at zero, so the next initDecisionSdkSync makes a fresh one.
            if (initLatch != null) {
                initLatch.countDown();
            }
        }
    }

    @Override
    public boolean isInitEngineFinished() {
        return engineInitialized;
    }

    private void initDecisionSdkSync() {
        KitLog.warn(TAG, "initDsSync");
        boolean isAwait = false;
        // Runs with the lock held; a new latch with a count of one is made when none exists or the
        // last one was already released, while a latch still at one from an earlier timed-out wait
        // is reused, so that create's late callback can also release this wait.
        if (initLatch == null || initLatch.getCount() == 0) {
            initLatch = new CountDownLatch(1);
        }
        createDecisionSdk();
        try {
            // The wait result is only logged; callers decide by rereading engineInitialized, so a
            // create that completes after the 100 ms still marks the engine ready for the next
            // call, and an interrupt ends the wait like a timeout.
            isAwait = initLatch.await(100L, TimeUnit.MILLISECONDS);
            KitLog.info(TAG, "executeEventSync isAwait:" + isAwait);
        } catch (InterruptedException e) {
            KitLog.warn(TAG, "executeEventSync error");
        }
    }

    private void createDecisionSdk() {
        // Results arrive only through this listener, which is the only place engineInitialized
        // becomes true.
        DecisionServiceSdk.create(IAssistantConfig.getInstance().getAppContext(), null,
                new DecisionServiceSdkListener() {
                    @Override
                    public void onError(int error, String errorMsg) {
                        KitLog.warn(TAG, "decisionServiceSdk onError, error:" + error);
                        // An error leaves the engine uninitialised and releases the waiter early
                        // instead of letting it sit out the full 100 ms.
                        engineInitialized = false;
                        if (initLatch != null) {
                            initLatch.countDown();
                        }
                    }

                    @Override
                    public void onSuccess(DecisionServiceSdk sdk) {
                        KitLog.info(TAG, "onSuccess");
                        DecisionServiceSdk current = decisionServiceSdk;
                        if (current != null && current != sdk) {
                            // An earlier create already supplied the SDK, so the extra instance is
                            // released and the stored one is kept and counts as initialised.
                            sdk.release();
                            engineInitialized = true;
                            if (initLatch != null) {
                                initLatch.countDown();
                            }
                            return;
                        }
                        // The first SDK is stored and flagged ready, then activated by sending the
                        // activate event, and only after that is the waiter released.
                        decisionServiceSdk = sdk;
                        engineInitialized = true;
                        activateDs();
                        if (initLatch != null) {
                            initLatch.countDown();
                        }
                    }
                });
    }

    private void activateDs() {
        KitLog.debug(TAG, "dsActivate");
        // Activation and inactivation are events sent with no callback to the stored SDK under app
        // name hivoice with an empty extras map; their results are only logged.
        Optional.ofNullable(decisionServiceSdk).ifPresent(DecisionServiceAbilityProxy::activateSdk);
    }

    private void inactivateDs() {
        KitLog.debug(TAG, "dsInactivate");
        Optional.ofNullable(decisionServiceSdk).ifPresent(DecisionServiceAbilityProxy::inactivateSdk);
    }

    private static void activateSdk(DecisionServiceSdk decisionServiceSdk) {
        boolean activateResult = decisionServiceSdk.executeEvent("com.huawei.intent.intents.activate", "hivoice", new HashMap(), null, -1L);
        KitLog.debug(TAG, "DecisionService activate:" + activateResult);
    }

    private static void inactivateSdk(DecisionServiceSdk decisionServiceSdk) {
        boolean inactivateResult = decisionServiceSdk.executeEvent("com.huawei.intent.intents.inactivate", "hivoice", new HashMap(), null, -1L);
        KitLog.debug(TAG, "DecisionService inactivate:" + inactivateResult);
    }

    /**
     * Example: after attempts counted at 0 through 10 the count reaches 11, which is over 10, so
     * the loop ends after eleven attempts; a success ends it at once through registerFinished.
     */
    private boolean isRegisterExhausted() {
        return registerRetryCount > 10
                || registerFinished;
    }

    private void registerSuggestEvents(Bundle subscribeEventsSet) {
        Set<String> keys = subscribeEventsSet.keySet();
        for (String key: keys) {
            // Only keys whose value is true are collected, with false as the default, which is the
            // opposite default from dispatchServiceRegistration; if none are collected, no
            // registration loop starts.
            if (SecureIntentUtil.getSecureBundleBoolean(subscribeEventsSet, key, false)) {
                registeredEvents.add(key);
            }
        }
        if (registeredEvents == null || registeredEvents.size() == 0) {
            KitLog.info(TAG, "event is empty");
            return;
        }
        KitLog.debug(TAG, TAG + " register events:{}", Arrays.toString(registeredEvents.toArray(new String[0])));
        DecisionIntentBuilder.buildRegisterParams(registeredEvents).ifPresent(this::registerEventsTask);
    }

    private void forwardRuleIds(Bundle ruleIdBundle) {
        updateRuleIdsRegisterState(ruleIdBundle);
    }

    private void updateRuleGroups(Bundle ruleGroupBundle) {
        updateRuleGroupRegisterState(ruleGroupBundle);
    }

    /**
     * Nothing is stopped here; it only writes the current registerFinished to platform state: true
     * after a success, false when the loop gives up or on destroy.
     */
    private void cancelRegisterTask() {
        KitLog.info(TAG, "cancel register task " + registerFinished);
        ModuleInstanceFactory.State.platformState().setRegisterDecision(registerFinished);
    }

    /**
     * 校验dispatch数据合法性
     *
     * @param intent intent
     * @param callback 回调
     * @return 合法性校验
     */
    private boolean isValidDispatchIntent(Intent intent, VoicekitCallback callback) {
        if (intent == null || callback == null) {
            KitLog.error(TAG, "dispatchMessage intent or callback is Null");
            return false;
        }
        // The session and content extras are JSON strings mapped onto beans; a null bean from
        // either is rejected by the checks below.
        DecisionMessageBean.DecisionMessageSession session = GsonUtils.toBean(SecureIntentUtil.getSecureIntentString(intent,
                "session"), DecisionMessageBean.DecisionMessageSession.class);
        DecisionMessageBean.DecisionMessageContent content = GsonUtils.toBean(SecureIntentUtil.getSecureIntentString(intent,
                "content"), DecisionMessageBean.DecisionMessageContent.class);
        return isValidSession(session) && isValidContent(content);
    }

    /**
     * 获取session信息合法性
     *
     * @param session session
     * @return session是否合法
     */
    private boolean isValidSession(DecisionMessageBean.DecisionMessageSession session) {
        if (session == null) {
            KitLog.error(TAG, "dispatchMessage params error: session is invalid");
            return false;
        }
        // All five session strings must be non-empty: message name, session ID, version, sender
        // and receiver.
        if (TextUtils.isEmpty(session.getMessageName())
                || TextUtils.isEmpty(session.getSessionId())
                || TextUtils.isEmpty(session.getVersion())) {
            KitLog.error(TAG, "dispatchMessage session error: values");
            return false;
        }
        if (TextUtils.isEmpty(session.getSender())
                || TextUtils.isEmpty(session.getReceiver())) {
            KitLog.error(TAG, "dispatchMessage session error: sender or receiver");
            return false;
        }
        return true;
    }

    /**
     * 获取content信息合法性
     *
     * @param content content
     * @return content是否合法
     */
    private boolean isValidContent(DecisionMessageBean.DecisionMessageContent content) {
        if (content == null) {
            KitLog.error(TAG, "dispatchMessage params error: content is invalid");
            return false;
        }
        if (TextUtils.isEmpty(content.getContentVersion())
                || content.getContentDatas() == null
                || content.getContentDatas().isEmpty()) {
            KitLog.error(TAG, "dispatchMessage content error: data empty");
            return false;
        }
        // Only the first element of contentDatas is inspected; it needs a header with namespace
        // and name and a payload holding a JSON object.
        HeaderPayload data = content.getContentDatas().get(0);
        if (data == null || data.getHeader() == null
                || TextUtils.isEmpty(data.getHeader().getNamespace())
                || TextUtils.isEmpty(data.getHeader().getName())) {
            KitLog.error(TAG, "dispatchMessage content error: header");
            return false;
        }
        if (data.getPayload() == null || data.getPayload().getJsonObject() == null) {
            KitLog.error(TAG, "dispatchMessage content error: payload");
            return false;
        }
        return true;
    }

    /**
     * 回调错误结果
     */
    private void sendErrorResult(VoicekitCallback callback, int subResultCode) {
        // Every error uses result code -1 with a null bundle, and the specific reason is carried
        // in the sub code.
        VoicekitCallbackInfo info = new VoicekitCallbackInfo(-1, null);
        info.setSubResultCode(subResultCode);
        Optional.ofNullable(callback).ifPresent(c -> invokeCallback(info, c));
    }

    private static void invokeCallback(VoicekitCallbackInfo info, VoicekitCallback c) {
        c.onCallback(info);
    }

    private void registerEventsTask(Map header) {
        startRegisterTask(header);
    }

    private void startRegisterTask(final Map header) {
        // Checked at the start of every attempt, including the first, so the loop ends here once
        // registration has succeeded or the count is over 10, and the final state is then
        // published.
        if (isRegisterExhausted()) {
            KitLog.info(TAG, "register fail;end " + registerRetryCount);
            cancelRegisterTask();
            return;
        }
        KitLog.info(TAG, "start register task; " + registerRetryCount);
        // The adapter's onTimeout does nothing, so the loop moves on only through onResult or a
        // false return.
        boolean success = executeEvent("huawei.intent.action.EventRegister", "VAssiatant", header,
                new DecisionCallbackAdapter() {
                    @Override
                    public void onTimeout() {
                    }

                    @Override
                    public void onResult(Map map) throws RemoteException {
                        KitLog.info(TAG, "register task;result " + registerRetryCount);
                        registerRetryCount++;
                        // Every response counts as an attempt whether or not it reports success,
                        // and it is examined 2 s later on the decision thread.
                        AbilityConnectorThread.Decision.THREAD.postDelayed(() -> handleRegisterResponse(map, header),
                                2000L);
                    }
                }, -1L);
        // A refused send or a failed initialisation also counts as an attempt and is retried with
        // the same header after 2 s, through a null response.
        if (!success) {
            registerRetryCount++;
            AbilityConnectorThread.Decision.THREAD.postDelayed(() -> onRegisterTimeout(header), 2000L);
        }
    }

    private void onRegisterTimeout(Map header) {
        handleRegisterResponse(null, header);
    }

    private void handleRegisterResponse(Map map, Map header) {
        // A null map, or a response value that is missing, not a string or empty, retries with the
        // same header.
        if (map == null) {
            startRegisterTask(header);
            return;
        }
        String response = null;
        Object object = map.get("response");
        if (object instanceof String) {
            response = (String) object;
        }
        if (TextUtils.isEmpty(response)) {
            startRegisterTask(header);
        } else {
            // A parsed response decides success or a narrowed retry; if parseResponse yields
            // nothing, no retry is scheduled and the loop stops without publishing a result.
            DecisionIntentBuilder.parseResponse(response).map(DecisionServiceAbilityProxy::parsePayload)
                    .ifPresent(this::handleRegisterPayload);
        }
    }

    /**
     * Maps the parsed JSON onto DsResultPayload with Gson; its resultCode and resultData drive
     * handleRegisterPayload.
     */
    private static DsResultPayload parsePayload(JsonObject jsonObject) {
        return GsonUtils.toBean(jsonObject, DsResultPayload.class);
    }

    private void handleRegisterPayload(DsResultPayload data) {
        // Result code 0 means done; any other code re-registers only the events named in
        // resultData and keeps the retry count, so the eleven-attempt limit also covers retries of
        // the narrowed list.
        if (data.getResultCode() == 0) {
            registerFinished = true;
            KitLog.info(TAG, "register task success;" + registerRetryCount);
            cancelRegisterTask();
        } else {
            DecisionIntentBuilder.buildRegisterParams(data.getResultData().stream().map(DecisionServiceAbilityProxy::getEventName)
                    .collect(Collectors.toList())).ifPresent(this::restartRegisterTask);
        }
    }

    private static String getEventName(DsResultPayload.DsEventResult result) {
        return result.getEvent();
    }

    private void restartRegisterTask(Map intent) {
        startRegisterTask(intent);
    }
}
