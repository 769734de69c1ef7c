/*
 * Handles recognition events during continuous (full-duplex) dialogue: partial results, speech
 * start, recorder pause and resume, cloud results and domain results. Most of the work is posted
 * to the business thread through ThreadPoolManager, and each listener callback is posted to the
 * listener thread, so the listener receives results asynchronously. A cloud result is sorted into
 * an error, no-speech, bot, context-update or normal path. Normal results have their ASR text
 * stored on the Session and are passed to DomainClassifier. handleDomainResult turns a classified
 * session into the final message. These paths also drive the timeout timers and the delayed
 * restart of recognition.
 */
package com.huawei.deviceai.policy;

import android.content.Intent;
import android.text.TextUtils;

import com.huawei.deviceai.IDeviceAiRecognizeListener;
import com.huawei.deviceai.Session;
import com.huawei.deviceai.acquisition.AudioAcquisition;
import com.huawei.deviceai.message.DeviceAiMessage;
import com.huawei.deviceai.nlu.IDeviceAssistant;
import com.huawei.deviceai.nlu.cloudintent.VoiceKitProxy;
import com.huawei.deviceai.nlu.devicenlu.domain.DomainClassifier;
import com.huawei.deviceai.nlu.dialog.SessionManager;
import com.huawei.deviceai.nlu.intent.VoiceIntentManager;
import com.huawei.deviceai.threadpool.ThreadPoolManager;
import com.huawei.deviceai.util.CommonUtil;
import com.huawei.deviceai.util.LogUtils;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;

import java.util.UUID;

/**
 * 全双工策略
 *
 */
public class FullduplexPolicy {
    private static final String TAG = "FullduplexPolicy";
    /**
     * 延迟启动recognize
     */
    public static final long START_RECOGNIZE_DELAY_MILLS = 500L;
    /**
     * SUCCESS_CODE also serves as the zero used to test for an empty directive list. FAILURE_CODE
     * is the only error code that isNetworkError accepts.
     */
    private static final int SUCCESS_CODE = 0;
    private static final int FAILURE_CODE = 1;

    /**
     * 识别监听对象
     */
    protected IDeviceAiRecognizeListener mRecognizeListener;

    /**
     * Recognizer对象
     */
    protected IDeviceAssistant mAssistantRecognizer;

    /**
     * Converts the partial cloud result into a DeviceAiMessage tagged with the session id and
     * posts it to the listener. When the partial result already carries display text, the timeout
     * countdown is paused so it cannot expire while text is still arriving.
     */
    public void handleOnPartialResult(Session session) {
        VoiceKitMessage cloudResult = session.getCloudResult();
        final DeviceAiMessage message = CommonUtil.voiceKitMsg2DeviceAiMsg(cloudResult);
        message.setSessionId(session.getSessionId());
        String asrText = CommonUtil.getDisplayAsrText(cloudResult.getDirectives());
        if (!TextUtils.isEmpty(asrText)) {
            // 暂停倒计时
            ThreadPoolManager.getInstance().pauseTimeOutMessage();
        }
        // The listener is null-checked inside the lambda, so the check uses whatever listener is
        // set when the callback actually runs.
        ThreadPoolManager.getInstance().postListener(() -> {
            if (mRecognizeListener != null) {
                mRecognizeListener.onPartialResult(message);
            }
        });
    }

    /**
     * The timeout is paused as soon as speech begins, before the listener is told through
     * onSpeechStart(true).
     */
    public void handleOnSpeechStart() {
        LogUtils.i(TAG, "onSpeechStart pause time out");
        ThreadPoolManager.getInstance().pauseTimeOutMessage();
        ThreadPoolManager.getInstance().postListener(() -> {
            if (mRecognizeListener != null) {
                mRecognizeListener.onSpeechStart(true);
            }
        });
    }

    /**
     * Resuming the recorder is posted to the business thread rather than run on the caller's
     * thread; handleStopRecord pauses it the same way.
     */
    public void handleStartRecord() {
        LogUtils.i(TAG, "handleStartRecord");
        ThreadPoolManager.getInstance().postBusiness(() -> {
            AudioAcquisition.getInstance().resumeSoundRecorder();
        });

    }

    public void handleStopRecord() {
        LogUtils.i(TAG, "handleStopRecord");
        ThreadPoolManager.getInstance().postBusiness(() -> {
            AudioAcquisition.getInstance().pauseSoundRecorder();
        });
    }

    /**
     * Runs on the business thread and returns early if the assistant reports the recognition as
     * canceled. The checks are ordered. A missing or empty directive list is always an error, even
     * when errorCode is 0. Next come code 1, then 10005 with source type 1, then the customized
     * codes, and then 10006 or 11007, which can retry. Anything else is treated as a usable
     * result.
     */
    public void handleCloudResult(Session session) {
        ThreadPoolManager.getInstance().postBusiness(() -> {
            if (mAssistantRecognizer.isRecognizeCanceled()) {
                LogUtils.i(TAG, "is canceled recognize");
                return;
            }
            boolean isContinue = session.isContinueSpeech();
            VoiceKitMessage cloudResult = session.getCloudResult();
            int errorCodeInt = cloudResult.getErrorCode();
            int resultSourceType = cloudResult.getResultSourceType();
            LogUtils.i(TAG, "processOnCloudResult errorCode "
                    + errorCodeInt + " type:" + resultSourceType + " isContinueSpeech:" + isContinue);
            // 应答为空的处理
            if (cloudResult.getDirectives() == null || cloudResult.getDirectives().size() == SUCCESS_CODE) {
                if (SUCCESS_CODE == errorCodeInt) {
                    LogUtils.i(TAG, "filter invalid response");
                }
                // 服务异常
                notifyError(session);
            } else if (isNetworkError(errorCodeInt)) {
                LogUtils.i(TAG, "NetworkError");
                notifyError(session);
            } else if (10005 == errorCodeInt && resultSourceType == 1) {
                // 网络异常
                LogUtils.i(TAG, "NetworkError");
                notifyError(session);
            } else if (isCustomizedErrorCode(errorCodeInt)) {
                // 定制的错误码
                LogUtils.w(TAG, "error: erroneous broadcast");
                notifyError(session);
            } else if (isNoSpeechError(errorCodeInt)) {
                // 未检测到语音
                LogUtils.i(TAG, "no speech continue recognize");
                handleNoSpeechError(session, isContinue);
            } else {
                // A domain change ends the current dialog on the listener but does not stop
                // processing; the same result still goes through the branches below.
                if (VoiceIntentManager.getInstance().isChangeDomain(cloudResult)) {
                    LogUtils.i(TAG, "dialogFinished change domain");
                    ThreadPoolManager.getInstance().postListener(() -> mRecognizeListener.onDialogFinish());
                }
                // Bot and context-update intents skip domain classification and are answered
                // directly to the listener.
                if (VoiceIntentManager.getInstance().isBotIntent(cloudResult)) {
                    LogUtils.i(TAG, "isBot intent");
                    handleBotIntent(session, cloudResult);
                } else if (VoiceIntentManager.getInstance().isNeedUpdateContext(cloudResult)) {
                    LogUtils.i(TAG, "need update voice context");
                    handleUpdateContextIntent(session, isContinue, cloudResult);
                } else {
                    // When renewal is needed, the proxy receives a new random session id before
                    // this result is classified.
                    if (VoiceIntentManager.getInstance().isNeedRenewSession(cloudResult)) {
                        LogUtils.i(TAG, "need renew session");
                        renewSession();
                    }
                    String displayAsrText = CommonUtil.getDisplayAsrText(cloudResult.getDirectives());
                    LogUtils.d(TAG, "processOnCloudResult:" + displayAsrText);
                    // The display text is stored before the retry check, so a retried
                    // classification of this session carries the same ASR text.
                    session.setAsrResult(displayAsrText);
                    // A retry sends the session back to the cloud proxy instead of
                    // DomainClassifier. The session's retry flag limits this to one retry per
                    // session.
                    if (isNeedRetry(session, isContinue, cloudResult)) {
                        return;
                    }
                    DomainClassifier.getInstance().classify(session);
                }
            }
        });

    }

    /**
     * In continuous mode, no speech is not an error: the timeout countdown resumes and recognition
     * restarts with zero delay. Outside continuous mode it is reported like any other error.
     */
    private void handleNoSpeechError(Session session, boolean isContinue) {
        if (isContinue) {
            // 重新激活倒计时
            ThreadPoolManager.getInstance().resumeTimeOutMessage();
            // 重试收音
            ThreadPoolManager.getInstance().postStartRecognizeMsgDelay(isContinue, 0L);
        } else {
            notifyError(session);
        }
    }

    /**
     * Builds the result message and adjusts its navigation package if needed. It then decides
     * whether to keep listening, filters rejected intents and refreshes the matching timeout
     * before posting the result. Listening continues when the session is continuous, when the
     * result asks to start recording, or when it asks to keep listening while the session
     * manager's decision priority is needClarify.
     */
    public void handleDomainResult(Session session) {
        ThreadPoolManager.getInstance().postBusiness(() -> {
            LogUtils.i(TAG, "processOnDomainResult");
            boolean isContinue = session.isContinueSpeech();
            LogUtils.i(TAG, "isContinueSpeech:" + isContinue);
            session.getNluResult();
            boolean isSessionFinished = session.isSessionFinished();
            VoiceKitMessage voiceMsg = session.getCloudResult();

            final DeviceAiMessage voiceMessage = CommonUtil.voiceKitMsg2DeviceAiMsg(voiceMsg, false);
            voiceMessage.setSessionId(session.getSessionId());

            // This must run before notifyOnResult, because it may rewrite the navigation package
            // inside voiceMessage.
            updateContextIfNeed(isSessionFinished, isContinue, voiceMsg, voiceMessage);
            long delayMillis = START_RECOGNIZE_DELAY_MILLS;
            if (VoiceIntentManager.getInstance().isStartNavigate(voiceMsg)) {
                LogUtils.i(TAG, "startNavigate delay startRecognize");
                // For example, a navigation-start result in continuous mode restarts recognition
                // after 2000 ms instead of 500 ms.
                delayMillis = 2000L;
            }
            // 双轮次，切换识别场景等场景
            if (isContinue || VoiceIntentManager.getInstance().isStartRecord(voiceMsg) || (
                    VoiceIntentManager.getInstance().isContinueListening(voiceMsg) &&
                            TextUtils.equals(SessionManager.getInstance().getDecisionPriority(),
                                    "needClarify"))) {
                LogUtils.i(TAG, "need to continue listening");
                voiceMessage.setIsStillListening(true);
                // 启动识别
                ThreadPoolManager.getInstance().removeStartRecognizeMsg();
                ThreadPoolManager.getInstance().postStartRecognizeMsgDelay(isContinue, delayMillis);
            } else {
                LogUtils.e(TAG, "do not recognize again");
            }

            // Rejection applies only to finished continuous sessions. A restart may already have
            // been scheduled above. The ignored message still reaches onResult, marked as ignored,
            // after onIgnore.
            if (session.isSessionFinished() && isContinue && isNeedReject(session.getCloudResult())) {
                // 过滤掉该意图
                LogUtils.i(TAG, "reject intent");
                notifyIgnore(session.getAsrResult());
                voiceMessage.setIgnore(true);
                notifyOnResult(voiceMessage);
                return;
            }
            LogUtils.i(TAG, "have intent dispatch intent");
            // A finished session gets the normal timeout, while an unfinished multi-turn dialog
            // gets the long timeout.
            if (session.isSessionFinished()) {
                LogUtils.i(TAG, "SessionFinished go to continue speech state");
                ThreadPoolManager.getInstance().refreshTimeOutMessage();
            } else {
                LogUtils.i(TAG, "Session not finished go to dialog state");
                ThreadPoolManager.getInstance().refreshLongTimeOutMessage();
            }
            // 返回结果
            notifyOnResult(voiceMessage);
        });
    }

    /**
     * 连续对话时，收到需在导航中处理的意图且当前不在导航中，则重新分类一次
     */
    private boolean isNeedRetry(Session session, boolean isContinue, VoiceKitMessage voiceKitMsg) {
        // All four conditions must hold: the session has not been retried yet, the mode is
        // continuous, the intent must be handled in navigation, and the result carries the
        // not-in-navigate tip. Returning true makes handleCloudResult skip DomainClassifier.
        if (!session.isRetry()
                && isContinue
                && VoiceIntentManager.getInstance().isNeedInNavigateIntent(voiceKitMsg)
                && VoiceIntentManager.getInstance().isNotInNavigateTips(voiceKitMsg)) {
            LogUtils.i(TAG, "not in navigate now try");
            session.setRetry(true);
            VoiceKitProxy.getInstance().classify(session);
            return true;
        }
        return false;
    }

    /**
     * Acts only on a finished continuous session with a listener set. A result that names a
     * specific navigation app is left unchanged. Otherwise, if the response package differs from
     * the map package that the listener's context reports as running, the message is pointed at
     * the running package. For example, response package A with B running sets B.
     */
    private void updateContextIfNeed(boolean isSessionFinished, boolean isContinue,
                                     VoiceKitMessage voiceMsg, DeviceAiMessage voiceMessage) {
        // 对话过程中不做特殊处理
        if (!isSessionFinished || !isContinue) {
            return;
        }
        // 监听为空则不处理
        if (mRecognizeListener == null) {
            return;
        }
        String specifyAppName = VoiceIntentManager.getInstance().getNavigateAppName(voiceMsg);
        if (!TextUtils.isEmpty(specifyAppName)) {
            LogUtils.i(TAG, "specify app name :" + specifyAppName);
            return;
        }
        String responsePackageName = VoiceIntentManager.getInstance().getNavigatePackageName(voiceMsg);
        LogUtils.w(TAG, "responsePackageName:" + responsePackageName);
        if (TextUtils.isEmpty(responsePackageName)) {
            return;
        }

        // 获取当前地图Context
        String context = mRecognizeListener.getRecognizeContext();
        String currentRunningPackageName = VoiceIntentManager.getInstance().getRunningMapPackageName(context);
        LogUtils.w(TAG, "currentRunningPackageName:" + currentRunningPackageName);

        // 若返回的packageName与当前运行的地图不一致，则更新导航包名
        if (!TextUtils.equals(responsePackageName, currentRunningPackageName)) {
            LogUtils.i(TAG, "not same navigate package update it");
            CommonUtil.updateNavigatePackage(voiceMessage, currentRunningPackageName);
        }
    }

    /**
     * Only these two codes take the no-speech path, which can retry instead of failing.
     */
    private boolean isNoSpeechError(int errorCode) {
        // no Speech
        return errorCode == 10006 || errorCode == 11007;
    }

    /**
     * These fixed codes are logged as a warning and then reported through notifyError.
     */
    private boolean isCustomizedErrorCode(int errorCode) {
        return errorCode == 6 || errorCode == 100 || errorCode == 11001 ||
                errorCode == 11008 || errorCode == 11015;
    }

    /**
     * Only code 1 matches here; code 10005 is checked separately in handleCloudResult together
     * with the result source type.
     */
    private boolean isNetworkError(int errorCode) {
        return errorCode == FAILURE_CODE;
    }

    private void notifyOnResult(final DeviceAiMessage result) {
        ThreadPoolManager.getInstance().postListener(() -> {
            if (mRecognizeListener != null) {
                mRecognizeListener.onResult(result);
            }
        });
    }

    /**
     * The listener's isDealSeeAskTalk decides whether the error is handled as a talk result. If it
     * is, recognition restarts after 500 ms in continuous mode and the timeout is refreshed. If it
     * is not, the pending restart and the timeout are removed, the recorder stops, and the message
     * is sent with still-listening set to false.
     */
    private void notifyError(Session session) {
        LogUtils.i(TAG, "notifyError");
        final DeviceAiMessage errorMessage = CommonUtil.voiceKitMsg2DeviceAiMsg(session.getCloudResult());
        boolean isContinue = session.isContinueSpeech();
        errorMessage.setIsStillListening(isContinue);
        errorMessage.setSessionId(session.getSessionId());

        boolean isDealAsTalk = mRecognizeListener != null &&
                mRecognizeListener.isDealSeeAskTalk(errorMessage);
        LogUtils.i(TAG, "isDealMelroTo:" + isDealAsTalk);
        // 在error中也需要判断是能做大家说处理
        if (isDealAsTalk) {
            // 连续对话时重新启动识别
            if (isContinue) {
                ThreadPoolManager.getInstance().removeStartRecognizeMsg();
                ThreadPoolManager.getInstance().postStartRecognizeMsgDelay(isContinue, START_RECOGNIZE_DELAY_MILLS);
            }
            // 对话是否已经结束
            if (session.isSessionFinished()) {
                LogUtils.i(TAG, "SessionFinished go to continue speech state");
                ThreadPoolManager.getInstance().refreshTimeOutMessage();
            } else {
                LogUtils.i(TAG, "Session not finished go to dialog state");
                ThreadPoolManager.getInstance().refreshLongTimeOutMessage();
            }
            notifyOnResult(errorMessage);
        } else {
            ThreadPoolManager.getInstance().removeStartRecognizeMsg();
            // 取消超时处理
            ThreadPoolManager.getInstance().removeTimeOutMessage();
            AudioAcquisition.getInstance().stopSoundRecorder();
            errorMessage.setIsStillListening(false);
            notifyOnResult(errorMessage);
        }
    }

    /**
     * Resumes the timeout countdown, then tells the listener on its own thread that this ASR text
     * was ignored.
     */
    private void notifyIgnore(String asrResult) {
        ThreadPoolManager.getInstance().resumeTimeOutMessage();
        ThreadPoolManager.getInstance().postListener(() -> {
            if (mRecognizeListener != null) {
                mRecognizeListener.onIgnore(asrResult);
            }
        });
    }

    /**
     * 是否过滤该Intent
     *
     * @param voiceKitMsg 云端结果信息
     * @return 是否过滤
     */
    private boolean isNeedReject(VoiceKitMessage voiceKitMsg) {
        // Missing or empty directives are rejected only when errorCode is 0. Otherwise the reject
        // list takes priority over the allow list, and an intent on neither list is rejected, so
        // only allowed intents pass.
        int errorCode = voiceKitMsg.getErrorCode();
        // 针对应答为空的处理
        if (voiceKitMsg.getDirectives() == null || voiceKitMsg.getDirectives().size() == SUCCESS_CODE) {
            if (SUCCESS_CODE == errorCode) {
                LogUtils.i(TAG, "filter invalid response");
                return true;
            }
            return false;
        }
        String intentName = VoiceIntentManager.getInstance().getIntentName(voiceKitMsg);
        LogUtils.i(TAG, "intent is:" + intentName);
        if (VoiceIntentManager.getInstance().isRejectIntent(voiceKitMsg)) {
            return true;
        }
        if (VoiceIntentManager.getInstance().isAllowIntent(voiceKitMsg)) {
            return false;
        }
        LogUtils.i(TAG, "is Need reject intent :" + intentName);
        return true;
    }

    /**
     * A bot intent ends listening: the recorder stops, the timeout is cancelled and the message is
     * sent with still-listening set to false.
     */
    private void handleBotIntent(Session session, VoiceKitMessage cloudResult) {
        // Bot意图
        DeviceAiMessage botMessage = CommonUtil.voiceKitMsg2DeviceAiMsg(cloudResult, true);
        botMessage.setSessionId(session.getSessionId());
        AudioAcquisition.getInstance().stopSoundRecorder();
        botMessage.setIsStillListening(false);
        // 取消超时处理
        ThreadPoolManager.getInstance().removeTimeOutMessage();
        notifyOnResult(botMessage);
    }

    /**
     * Context-update results keep listening in continuous mode or when recording is requested,
     * restarting after 1500 ms. The timeout refresh follows the same finished or unfinished rule
     * as domain results.
     */
    private void handleUpdateContextIntent(Session session, boolean isContinue, VoiceKitMessage cloudResult) {
        // 更新Context
        DeviceAiMessage updateMessage = CommonUtil.voiceKitMsg2DeviceAiMsg(cloudResult, false);
        updateMessage.setSessionId(session.getSessionId());
        if (isContinue || VoiceIntentManager.getInstance().isStartRecord(cloudResult)) {
            LogUtils.i(TAG, "need to start recognize again");
            updateMessage.setIsStillListening(true);
            ThreadPoolManager.getInstance().postStartRecognizeMsgDelay(isContinue,
                    START_RECOGNIZE_DELAY_MILLS * 3);
        }
        if (session.isSessionFinished()) {
            LogUtils.i(TAG, "SessionFinished go to continue speech state");
            ThreadPoolManager.getInstance().refreshTimeOutMessage();
        } else {
            LogUtils.i(TAG, "Session not finished go to dialog state");
            ThreadPoolManager.getInstance().refreshLongTimeOutMessage();
        }
        notifyOnResult(updateMessage);
    }

    /**
     * Sends the proxy an Intent that carries a newly generated random UUID under the sessionId
     * extra.
     */
    private void renewSession() {
        Intent intent = new Intent();
        intent.putExtra("sessionId", UUID.randomUUID().toString());
        VoiceKitProxy.getInstance().renewSession(intent);
    }

    /**
     * 初始化监听对象
     *
     * @param listener 识别监听对象
     */
    public void initPolicy(IDeviceAiRecognizeListener listener) {
        // The listener field is read inside posted lambdas, so replacing it also affects callbacks
        // that have been posted but have not run yet.
        this.mRecognizeListener = listener;
    }

    /**
     * 设置识别对象
     *
     * @param recognizer 语音助手类
     */
    public void setRecognizer(IDeviceAssistant recognizer) {
        // handleCloudResult calls this recognizer without a null check, so it must be set before
        // any cloud result is handled.
        this.mAssistantRecognizer = recognizer;
    }
}
