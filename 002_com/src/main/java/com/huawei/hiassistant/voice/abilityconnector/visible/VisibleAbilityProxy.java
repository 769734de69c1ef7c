/*
 * Bridges the voice kit's visible ability interface to the plugin-provided VisibleManager. Each
 * init, start, stop, release and refresh step is posted onto the single VisibleAbility connector
 * thread, so these steps run in the order they were requested. Init is asynchronous: initVisible
 * hands a listener to the manager, and that listener's onInit sets isInitSuccess and replays any
 * start request cached while init was pending. A start that arrives before init is stored in
 * startCacheBundle and retried once after a delay under startVisibleToken. Visible info pushed
 * through the listener is cached in atomic references, and syncGetVisibleInfo can block on a latch
 * until the next push or a configured timeout. Until registerCallback is called, and again after
 * destroy, a no-op callback absorbs all events.
 */
package com.huawei.hiassistant.voice.abilityconnector.visible;

import android.os.Bundle;

import com.huawei.hiassistant.platform.base.VoiceKitSdkContext;
import com.huawei.hiassistant.platform.base.module.ability.VisibleAbilityInterface;
import com.huawei.hiassistant.platform.base.util.AbilityConnectorThread;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.PluginUtil;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.visible.northinterface.VisibleManager;
import com.huawei.hiassistant.visible.northinterface.VisibleManagerListener;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 看见能力代理类
 */
public class VisibleAbilityProxy implements VisibleAbilityInterface {
    /**
     * Error code sent to the callback when the VisibleManager class is not present at init;
     * execute reports 1 in its own error bundle instead.
     */
    private static final int ERROR_CODE = -1;

    private static final String ERROR_MSG = "init failed";

    private static final String TAG = "VisibleAbilityProxy";

    /**
     * Delay in milliseconds before a start request that came in before init is retried by
     * startVisibleInner.
     */
    private static final int MAX_WAIT_TIME_FOR_INIT = 1000;

    /**
     * Class name probed through PluginUtil.hasClass; initVisible, destroy and releaseVisible reach
     * VisibleManager only when this class is present.
     */
    private static final String VISIBLE_CLASS_NAME = "com.huawei.hiassistant.visible.northinterface.VisibleManager";

    private static final String MSG_INIT_FAILED = "init failed";

    /**
     * Set to true only in the listener's onInit; destroy, releaseVisible and a failed class check
     * set it false. It is volatile because execute and isInitEngineFinished read it on the
     * caller's thread.
     */
    private volatile boolean isInitSuccess;

    /**
     * Mirrors the manager's onStart and onStop and is reset with isVisibleStopped on onRelease.
     * startVisible and stopVisible use the pair to answer a repeated request with an immediate
     * callback instead of calling the manager again.
     */
    private volatile boolean isVisibleStarted;

    private volatile boolean isVisibleStopped;

    /**
     * Bundle of the latest start request that arrived before init finished; onInit or the delayed
     * startVisibleInner hands it to the manager.
     */
    private Bundle startCacheBundle;

    /**
     * Latest visible info pushed by the listener; null means nothing has arrived since the last
     * reset, stop, release or destroy, which makes syncGetVisibleInfo wait.
     */
    private AtomicReference<String> cachedVisibleInfo = new AtomicReference<>(null);

    /**
     * Full info from onGetVisibleFullInfo; it starts as an empty string rather than null and is
     * only ever overwritten, never cleared.
     */
    private AtomicReference<String> cachedVisibleFullInfo = new AtomicReference<>("");

    /**
     * Message token for the delayed startVisibleInner post, so a newer start, a stop, a release or
     * onInit can cancel the pending retry.
     */
    private final Object startVisibleToken = new Object();

    /**
     * Token whose pending messages destroy, releaseVisible and stopVisible cancel on the connector
     * thread.
     */
    private final Object audioRecordToken = new Object();

    /**
     * 回调接口
     */
    private Callback visibleAbilityCallback;

    /**
     * Counted down by each notifyUpdated push. syncGetVisibleInfo swaps in a fresh latch once this
     * one has reached zero, so each wait blocks until the next push. It is volatile so the
     * listener sees the swapped instance.
     */
    private volatile CountDownLatch countDownLatch = new CountDownLatch(1);

    public VisibleAbilityProxy() {
        KitLog.info(TAG, "VisibleAbilityProxy create");
        // Starting with a no-op callback lets listener events arriving before registerCallback go
        // through without null checks.
        visibleAbilityCallback = createPseudoVisibleCallback();
    }

    @Override
    public Bundle execute(Bundle args) {
        // Before init completes the manager is not called at all, and the caller gets a bundle
        // whose errorCode is 1.
        if (!isInitSuccess) {
            KitLog.info(TAG, MSG_INIT_FAILED);
            Bundle result = new Bundle();
            result.putInt("errorCode", 1);
            return result;
        }
        return VisibleManager.getInstance().execute(args);
    }

    @Override
    public void initVisible(Bundle bundle, List list) {
        KitLog.info(TAG, "initVisible");
        AbilityConnectorThread.VisibleAbility.THREAD.post(() -> {
            // When the plugin class is absent, init fails at once through the callback with
            // ERROR_CODE and the manager is never touched.
            if (PluginUtil.hasClass(VISIBLE_CLASS_NAME)) {
                // After a successful init, a repeated call only re-reports onInit. The manager is
                // initialised at most once until destroy or releaseVisible clears the flag.
                if (isInitSuccess) {
                    KitLog.info(TAG, "visible is initialized, ignore this");
                    visibleAbilityCallback.onInit();
                    return;
                }
                // Copies a string vtId from the SDK context into the caller's bundle before it
                // reaches the manager.
                setVtIdIfExists(bundle);
                // The init result arrives later through VisibleManagerListenerImpl.onInit, not
                // from this call.
                VisibleManager.getInstance().initVisible(bundle, list, new VisibleManagerListenerImpl());
            } else {
                KitLog.error(TAG, MSG_INIT_FAILED);
                isInitSuccess = false;
                visibleAbilityCallback.onError(ERROR_CODE, ERROR_MSG);
            }
        });
    }

    @Override
    public boolean isAutoMode() {
        // Mode 0, or no mode stored in the visible context, means auto mode; any other value, such
        // as 1, gives false.
        int mode = VoiceKitSdkContext.getInstance().getVisibleContext("mode", Integer.class).orElse(0);
        boolean isAutoMode = (mode == 0);
        KitLog.debug(TAG, "isAutoMode {}", isAutoMode);
        return isAutoMode;
    }

    @Override
    public void startVisible(final Bundle bundle) {
        // Stored on the caller's thread before posting, so the params are in the SDK context even
        // when the start itself is deferred.
        VoiceKitSdkContext.getInstance().setVisibleParam(bundle);
        AbilityConnectorThread.VisibleAbility.THREAD.post(() -> {
            if (isVisibleStarted) {
                KitLog.warn(TAG, "visible is already started");
                visibleAbilityCallback.onStart();
                return;
            }
            // Before init only the newest bundle is kept, because the pending retry is cancelled
            // and reposted. Two quick starts therefore give one start with the second bundle, run
            // by onInit or after MAX_WAIT_TIME_FOR_INIT ms.
            if (!isInitSuccess) {
                KitLog.warn(TAG, "wait for init");
                AbilityConnectorThread thread = AbilityConnectorThread.VisibleAbility.THREAD;
                thread.getHandler().removeCallbacksAndMessages(startVisibleToken);
                startCacheBundle = bundle;
                thread.getHandler().postDelayed(this::startVisibleInner, startVisibleToken, MAX_WAIT_TIME_FOR_INIT);
            } else {
                VisibleManager.getInstance().startVisible(bundle);
            }
        });
    }

    @Override
    public String syncGetVisibleInfo() {
        // A visibleWaitTime of 0, or no value at all, disables waiting and returns whatever is
        // cached, possibly null.
        int waitTime = VoiceKitSdkContext.getInstance().get("visibleWaitTime", Integer.class).orElse(0);
        if (waitTime == 0) {
            return cachedVisibleInfo.get();
        }
        // Only waits when nothing is cached; a cached value is returned at once.
        if (cachedVisibleInfo.get() == null) {
            // A latch already counted down by an earlier push is replaced so that await really
            // blocks for the next notifyUpdated.
            if (countDownLatch.getCount() == 0) {
                countDownLatch = new CountDownLatch(1);
            }
            // Rechecks after the swap, since a push may have landed between the first check and
            // the new latch.
            if (cachedVisibleInfo.get() != null) {
                return cachedVisibleInfo.get();
            }
            // Waits at most waitTime ms, for example 300 ms. On timeout or interrupt the result is
            // still read from the cache and may be null.
            try {
                boolean isAwaitOk = countDownLatch.await(waitTime, TimeUnit.MILLISECONDS);
                KitLog.debug(TAG, "syncGetVisibleInfo isAwaitOk : {}", isAwaitOk);
            } catch (InterruptedException e) {
                KitLog.error(TAG, "error lock, time out");
            }
        }
        return cachedVisibleInfo.get();
    }

    @Override
    public void destroy() {
        AbilityConnectorThread.VisibleAbility.THREAD.post(() -> {
            // Resets the init state and swaps back to the no-op callback, so late listener events
            // reach no one. The manager is released only when the plugin class exists.
            isInitSuccess = false;
            startCacheBundle = null;
            VoiceKitSdkContext.getInstance().clearVisibleContexts();
            visibleAbilityCallback = createPseudoVisibleCallback();
            AbilityConnectorThread.VisibleAbility.THREAD.getHandler().removeCallbacksAndMessages(audioRecordToken);
            if (PluginUtil.hasClass(VISIBLE_CLASS_NAME)) {
                VisibleManager.getInstance().release();
            }
            KitLog.info(TAG, "destroy");
            cachedVisibleInfo.set(null);
        });
    }

    @Override
    public String getCachedVisibleFullInfo() {
        return cachedVisibleFullInfo.get();
    }

    @Override
    public String getCachedVisibleInfo() {
        return cachedVisibleInfo.get();
    }

    @Override
    public void getVisibleInfo() {
        // Asks the manager to refresh with update code 3; the new info comes back later through
        // the listener's notifyUpdated, not from this method.
        AbilityConnectorThread.VisibleAbility.THREAD.post(() -> {
            if (!isInitSuccess) {
                KitLog.info(TAG, MSG_INIT_FAILED);
                return;
            }
            VisibleManager.getInstance().notifyUpdated(3, new Bundle());
        });
    }

    @Override
    public void initConnector() {
        // Do nothing
    }

    @Override
    public boolean isInitEngineFinished() {
        // Mirrors isInitSuccess, so it turns false again after destroy or releaseVisible.
        return isInitSuccess;
    }

    @Override
    public void registerCallback(Callback callback) {
        // Assigned directly on the caller's thread, unlike destroy, which resets the callback on
        // the connector thread.
        visibleAbilityCallback = callback;
    }

    @Override
    public void releaseVisible() {
        AbilityConnectorThread.VisibleAbility.THREAD.post(() -> {
            // Unlike destroy, this keeps the registered callback, so a later initVisible reports
            // to the same listener.
            VoiceKitSdkContext.getInstance().clearVisibleContexts();
            AbilityConnectorThread thread = AbilityConnectorThread.VisibleAbility.THREAD;
            thread.getHandler().removeCallbacksAndMessages(startVisibleToken);
            thread.getHandler().removeCallbacksAndMessages(audioRecordToken);
            isInitSuccess = false;
            startCacheBundle = null;
            if (PluginUtil.hasClass(VISIBLE_CLASS_NAME)) {
                VisibleManager.getInstance().release();
            }
            cachedVisibleInfo.set(null);
        });
    }

    @Override
    public void reset() {
        // Clearing the cache makes the next syncGetVisibleInfo with a non-zero wait block for a
        // fresh push.
        AbilityConnectorThread.VisibleAbility.THREAD.post(() -> cachedVisibleInfo.set(null));
    }

    @Override
    public void stopVisible() {
        AbilityConnectorThread.VisibleAbility.THREAD.post(() -> {
            // Visible contexts are cleared even when the stop is answered early as already
            // stopped.
            VoiceKitSdkContext.getInstance().clearVisibleContexts();
            if (isVisibleStopped) {
                KitLog.warn(TAG, "visible is already stopped");
                visibleAbilityCallback.onStop();
                return;
            }
            AbilityConnectorThread thread = AbilityConnectorThread.VisibleAbility.THREAD;
            thread.getHandler().removeCallbacksAndMessages(startVisibleToken);
            thread.getHandler().removeCallbacksAndMessages(audioRecordToken);
            startCacheBundle = null;
            // Without init, the pending start is still cancelled, but the manager is not called
            // and no onStop is sent.
            if (!isInitSuccess) {
                KitLog.info(TAG, MSG_INIT_FAILED);
                return;
            }
            VisibleManager.getInstance().stopVisible();
            cachedVisibleInfo.set(null);
        });
    }

    @Override
    public void hideCornerMark() {
        AbilityConnectorThread.VisibleAbility.THREAD.post(() -> {
            if (!isInitSuccess) {
                KitLog.info(TAG, MSG_INIT_FAILED);
                return;
            }
            // Update code 4 goes to the manager only after init; otherwise the request is dropped.
            VisibleManager.getInstance().notifyUpdated(4, new Bundle());
        });
    }

    private void startVisibleInner() {
        // Runs once from the delayed post and does nothing unless init has succeeded and a bundle
        // is still cached.
        if (!isInitSuccess || startCacheBundle == null) {
            return;
        }
        VisibleManager.getInstance().startVisible(startCacheBundle);
    }

    private void setVtIdIfExists(Bundle bundle) {
        Object vtId = VoiceKitSdkContext.getInstance().get("vtId");
        if (vtId instanceof String) {
            bundle.putString("vtId", (String) vtId);
        }
    }

    /**
     * Every method is empty, so events sent to it are dropped.
     */
    private Callback createPseudoVisibleCallback() {
        return new Callback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
            }

            @Override
            public void notifyUpdated(int status, String visibleInfo) {
            }

            @Override
            public void onInit() {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
            }

            @Override
            public void showExecuteUi(int status, int errorCode, Bundle bundle) {
            }
        };
    }

    /**
     * Receives the manager's asynchronous events, updates the proxy's flags and caches, and passes
     * events on to whichever callback is registered at that moment.
     */
    private class VisibleManagerListenerImpl implements VisibleManagerListener {
        @Override
        public int showExecuteUi(int status, int errorCode, Bundle bundle) {
            visibleAbilityCallback.showExecuteUi(status, errorCode, bundle);
            // Returns 0 to the manager whatever the callback does.
            return 0;
        }

        @Override
        public void notifyUpdated(Bundle visibleInfoBundle) {
            // A missing visibleInfo becomes an empty string, so every push makes the cache
            // non-null and ends any syncGetVisibleInfo wait.
            String visibleInfo = SecureIntentUtil.getSecureBundleString(visibleInfoBundle, "visibleInfo", "");
            KitLog.info(TAG, "notifyUpdated visibleInfo");
            cachedVisibleInfo.set(visibleInfo);
            visibleAbilityCallback.notifyUpdated(1, visibleInfo);
            // The cache is set before the countdown, so a woken waiter reads the new value.
            countDownLatch.countDown();
        }

        @Override
        public void onInit() {
            // Marks init as done, cancels the delayed retry, and immediately starts with any
            // bundle cached while waiting, then clears it.
            isInitSuccess = true;
            visibleAbilityCallback.onInit();
            AbilityConnectorThread.VisibleAbility.THREAD.getHandler().removeCallbacksAndMessages(startVisibleToken);
            if (startCacheBundle != null) {
                VisibleManager.getInstance().startVisible(startCacheBundle);
                startCacheBundle = null;
            }
        }

        @Override
        public void onRelease() {
            // Only the start and stop flags are reset here; the init state and caches are left to
            // destroy and releaseVisible.
            isVisibleStarted = false;
            isVisibleStopped = false;
        }

        @Override
        public void onStart() {
            isVisibleStarted = true;
            isVisibleStopped = false;
            visibleAbilityCallback.onStart();
        }

        @Override
        public void onStop() {
            isVisibleStarted = false;
            isVisibleStopped = true;
            visibleAbilityCallback.onStop();
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            visibleAbilityCallback.onError(errorCode, errorMsg);
        }

        @Override
        public void onGetVisibleFullInfo(String fullInfo) {
            cachedVisibleFullInfo.set(fullInfo);
        }
    }
}
