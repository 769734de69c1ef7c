/*
 * Runs the address-extraction story: it turns on an accessibility service, runs one reasoning task
 * once the service is usable, and hands the result to BusinessAgent's callback before turning the
 * service off again. processRequest enters handleRequestOnce, which either recognizes at once or
 * posts a delayed task on the main looper. The connection callback cancels both delayed tasks. The
 * restart task disables the service and runs handleRequestOnce a second time with alreadyRestart
 * true. That second pass then recognizes after a further delay. The request and session fields
 * hold the latest call's values and every later step reads them.
 */
package com.huawei.perception.reasoning;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.List;
import java.util.UUID;

public class AddressBusiness extends BaseStory {
    private static final String TAG = "Reasoning-AB";

    /**
     * Delay in milliseconds before either the restart task or the end task runs on the main
     * thread.
     */
    private static final long RESTART_DELAY_MS = 300;

    /**
     * Written by handleRequestOnce and read later by the delayed tasks and the connection
     * callback, so their flagged value always comes from the latest request.
     */
    private UserRequest request;

    private RequestVisitor session;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Kept as a field so removeCallbacks can cancel the same Runnable instance that postDelayed
     * queued.
     */
    private Runnable restartTask = this::onRestartTask;

    private Runnable endTask = this::onEndTask;

    public AddressBusiness() {

    }

    /**
     * @param input 原始请求
     * @param alreadyRestart 是否已经重启
     */
    private void handleRequestOnce(UserRequest input, RequestVisitor session, boolean alreadyRestart) {
        PerceptionLog.info(TAG, "isAlreadyRestart:" + alreadyRestart);
        if (input == null) {
            PerceptionLog.warn(TAG, "userRequest is null");
            return;
        }
        // Stored before enabling the service because onServiceConnected may fire later and
        // dereferences request.flagged.
        request = input;
        this.session = session;
        boolean isAlreadyOpen = AccessibilityController.enableService(
                ConfigManager.getInstance().getAppContext(), this::onServiceConnected);
        // A true result from enableService is taken to mean the service is already usable, so
        // recognition runs now; otherwise the method relies on the connection callback or a timed
        // task.
        if (isAlreadyOpen) {
            PerceptionLog.info(TAG, "isAlreadyOpen");
            recognize(request.flagged);
        } else {
            // alreadyRestart is true only when called from onRestartTask, so the disable-and-retry
            // cycle happens at most once per request.
            if (alreadyRestart) {
                // 直接尝试识别，不再等待服务连接回调
                boolean delay = mainHandler.postDelayed(endTask, RESTART_DELAY_MS);
                PerceptionLog.info(TAG, "end:" + delay);
            } else {
                // 等待服务连接回调
                boolean delay = mainHandler.postDelayed(restartTask, RESTART_DELAY_MS);
                PerceptionLog.info(TAG, "restart:" + delay);
            }
        }
    }

    /**
     * Removing both pending tasks stops a timer from starting a second recognition after the
     * connection has already started one.
     */
    private void onServiceConnected() {
        PerceptionLog.info(TAG, "onServiceConnectedSuccess");
        mainHandler.removeCallbacks(restartTask);
        mainHandler.removeCallbacks(endTask);
        recognize(request.flagged);
    }

    private void onEndTask() {
        PerceptionLog.info(TAG, "end start");
        recognize(request.flagged);
    }

    /**
     * Runs 300 ms after the first attempt; if the service is enabled by then, nothing happens here
     * and recognition waits on onServiceConnected, otherwise the service is cycled and the request
     * is handled again.
     */
    private void onRestartTask() {
        PerceptionLog.info(TAG, "restart start");
        boolean serviceEnabled = AccessibilityController
                .isServiceEnabled(ConfigManager.getInstance().getAppContext());
        if (!serviceEnabled) {
            AccessibilityController.disableService(ConfigManager.getInstance().getAppContext());
            handleRequestOnce(request, session, true);
        }
    }

    @Override
    public boolean supports(String intent) {
        // True only for the intent equal to EXTRACT_ADDRESS_KEY; null or any other string gives
        // false.
        return TextUtils.equals(BusinessFactory.EXTRACT_ADDRESS_KEY, intent);
    }

    @Override
    public void processRequest(UserRequest request, RequestVisitor session) {
        handleRequestOnce(request, session, false);
    }

    private void recognize(boolean isForceReturn) {
        // Each call starts a separate reasoning task under a fresh random UUID; isForceReturn is
        // the request's flagged value.
        ReasoningState state = new ReasoningState(UUID.randomUUID().toString());
        state.setForceReturn(isForceReturn);
        // 地址请求
        ReasoningManager.getInstance().runTask(state, new ReasoningManager.ReasoningCallback() {
            @Override
            public void onSuccess(int searchMapType, List<ReasoningResult> reasoningResults,
                                  String outcome, String place) {
                // The result is passed on before the outcome, and both are posted to the agent's
                // handler in that order; sendOutcome also lets the agent dispatch its next queued
                // request.
                PerceptionLog.info(TAG, "suc err code: " + searchMapType);
                SceneReporter.getInstance().reportAddresses(reasoningResults);
                BusinessAgent.getInstance().getCallback().onResult(searchMapType,
                        reasoningResults,
                        place);
                BusinessAgent.getInstance().getCallback().sendOutcome(outcome, false, null);
                AccessibilityController.disableService(ConfigManager.getInstance().getAppContext());
            }

            @Override
            public void onFail(int searchMapType, String outcome, String place) {
                PerceptionLog.info(TAG, "fal err code: " + searchMapType);
                // Failure mirrors success with a null result list, and the service is still
                // disabled afterwards.
                SceneReporter.getInstance().reportAddresses(null);
                BusinessAgent.getInstance().getCallback()
                        .onResult(searchMapType, null, place);
                BusinessAgent.getInstance().getCallback().sendOutcome(outcome, false, null);
                AccessibilityController.disableService(ConfigManager.getInstance().getAppContext());
            }

            @Override
            public void onIntent(Bundle bundle) {
                // Bundles are forwarded without ending the task or disabling the service.
                BusinessAgent.getInstance().getCallback().onBundle(bundle);
            }
        });
    }
}
