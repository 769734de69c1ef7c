/*
 * Connects a voice assistant to a cloud recognizer. It gets an access token, sends event and text
 * requests over HTTP, and streams audio either as multipart HTTP uploads or over a websocket
 * through HttpReqSender. Every reply and failure goes through ResponseCallback and parseBoundary
 * (or handleOnError) to one HiVoiceRecognizerListener. A MainHandler on the main looper resends a
 * stalled audio request once and then gives up, and DmTimeoutChecker handles waits on the
 * websocket path. clientLock guards voiceRequestBundle, authRequest and sdkFactory. destroy sets
 * isReleased, which every async callback checks before acting.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.recognizer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.VoiceKitSdkContext;
import com.huawei.hiassistant.platform.base.bean.ErrorInfo;
import com.huawei.hiassistant.platform.base.bean.InteractionIdInfo;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.interrupt.InterruptInfo;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.util.OperationReportUtils;
import com.huawei.hiassistant.platform.base.report.fault.InteractionFaultReporter;
import com.huawei.hiassistant.platform.base.util.BaseUtils;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.NetworkUtil;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.platform.base.util.StringUtils;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.DmTimeoutChecker;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.api.AuthRequest;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.api.HiVoiceRecognizerListener;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.api.HiVoiceResult;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.HttpFailureException;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.HttpReqSender;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.HttpResponse;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.HttpRspCallback;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.StreamReadException;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.StreamRequestBodyProvider;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.at.AccessTokenListener;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.at.AccessTokenManager;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.request.RequestCall;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.request.StreamRequestBody;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.sdkimpl.ResponseListener;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.sdkimpl.SdkFactoryImpl;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.sdkimpl.WakeupWordUploader;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.sdkinterface.AudioInput;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.sdkinterface.SdkFactory;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.websocket.WssCloseException;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.websocket.WssRspCallBack;
import com.huawei.hms.network.httpclient.Submit;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Optional;

import javax.net.ssl.SSLException;

import org.apache.commons.fileupload.MultipartStream;
import org.json.JSONObject;

/**
 * recognizer client
 *
 */
public abstract class AbsHiVoiceClient implements HiVoiceClientInterface {
    /**
     * Bundle flag saying the current voice request has already been resent once; retrySend reads
     * it to choose between resending and giving up.
     */
    private static final String KEY_REQUEST_RETRY = "KIT_KEY_REQUEST_RETRY";
    /**
     * Handler message whose obj is the Session to retry; it is posted with a delay of
     * dmWaitTimeout by sendRetryMessage.
     */
    protected static final int MESSAGE_RETRY_SEND = 1002;
    /**
     * Handler message that drops any pending MESSAGE_RETRY_SEND and cancels dmTimeoutCheck once a
     * final reply has arrived.
     */
    protected static final int MESSAGE_REMOVE_RETRY = 1007;
    private static final String TAG = "AbsHiVoiceClient";
    /**
     * Shared by the websocket timeout path and by cancelRecognize, destroy and
     * MESSAGE_REMOVE_RETRY, which all cancel it.
     */
    protected final DmTimeoutChecker dmTimeoutCheck = new DmTimeoutChecker();
    /**
     * Guards voiceRequestBundle, authRequest and sdkFactory, which HTTP callback threads, the
     * main-looper handler and callers all touch.
     */
    protected final Object clientLock = new Object();
    protected SdkFactory sdkFactory;
    protected HttpReqSender httpReqSender;
    protected MainHandler handler;
    /**
     * Delay in milliseconds for the audio retry message, set by init from
     * "cloudBusinessRespTimeout" with a default of 4000.
     */
    protected int dmWaitTimeout;
    protected HiVoiceRecognizerListener hiVoiceRecognizerListener;
    /**
     * Volatile so that network callbacks running on other threads see destroy's write and stop
     * dispatching.
     */
    protected volatile boolean isReleased;
    /**
     * Set to true when audio is stopped by handlePostResponse or cancelRecognize, and set back to
     * false when sendWssAudioEvent starts a new recognition.
     */
    protected volatile boolean isSpeechEnd = false;
    /**
     * Bundle of the stream request in progress. The stream body provider compares identity against
     * it, so replacing it or setting it to null makes a pending upload supply no body.
     */
    protected Bundle voiceRequestBundle;
    /**
     * Request call from the most recent onResponse; getResult reads only its protocol metric.
     */
    private RequestCall requestCall;
    private Context context;
    /**
     * Set by the constructor and replaced for good whenever startAuth sees a non-empty
     * "recognizeUrl".
     */
    private String connectAddress;
    /**
     * The AuthRequest stored by the latest startAuth. Token callbacks compare their own request
     * against it and drop results that belong to an older one.
     */
    private AuthRequest authRequest;
    /**
     * Set by refreshLatestSession and cleared by cancelRecognize. isCurrentSession matches against
     * it, and every onError carries it, so onError may carry null.
     */
    private Session latestSession;
    /**
     * One fault record shared by the listener and the callbacks; each failure path fills fields
     * and then calls reportFault.
     */
    private final InteractionFaultReporter.InteractionFaultRecord interactionFaultRecord =
            InteractionFaultReporter.getInstance().getFaultRecord();

    /**
     * Shared by all HTTP event requests, through ResponseCallback and handleOnError. Failure codes
     * of update and wake-word events go to their own listener methods; all other codes are
     * normalised and passed to onError.
     */
    protected final ResponseListener postRequestListener = new ResponseListener() {
        @Override
        public void onFailed(int errorCode, String errorMessage, String event) {
            KitLog.error(TAG, "postRequestListener onFailed " + event);
            interactionFaultRecord.setRecognizeMode(ModuleInstanceFactory.Ability.recognize().getAbilityType())
                    .setRecognizeRetCode(errorCode).setErrorCode(errorCode).setDescription("onFailed " + errorMessage);
            InteractionFaultReporter.getInstance().reportFault();
            // A failed user-event update is reported as result -1 with no payload, not through
            // onError, and returns before handlePostResponse.
            if ("updateEvent".equals(event)) {
                KitLog.error(TAG, "process error");
                Optional.ofNullable(hiVoiceRecognizerListener).ifPresent(listener -> {
                    listener.onUserEventUpdateResult(-1, null);
                });
                return;
            }
            if ("wakeupWords".equals(event)) {
                KitLog.error(TAG, "EVENT_WAKEUP_WORDS error");
                Optional.ofNullable(hiVoiceRecognizerListener).ifPresent(listener -> {
                    listener.onUploadWakeupResult(errorCode);
                });
                return;
            }
            // map the failure code to the error reported to the listener
            if (errorCode == 802000 || errorCode == 801999) {
                // Both 802000 (produced by handleOnError for unmapped exceptions) and 801999 reach
                // the listener as 801999.
                callErrorListener(801999, errorMessage);
            } else if (errorCode == 801009) {
                callErrorListener(801009, errorMessage);
            } else if (errorCode == 20002) {
                callErrorListener(20002, errorMessage);
            } else if (errorCode == 1011) {
                callErrorListener(1011, errorMessage);
            } else {
                // Any other code falls through to 802001; for example, HTTP status 500 passed in
                // by onResponse is reported as 802001.
                callErrorListener(802001, errorMessage);
            }
            // Runs only after onError has been raised, and stops audio only for speechRecognize or
            // textRecognize events.
            handlePostResponse(event);
        }

        @Override
        public void onSucceed(int code, String event) {
            KitLog.debug(TAG, "postRequestListener onSucceed, event={}", event);
        }
    };

    /**
     * When the address is empty, the error is reported and the constructor returns before creating
     * sdkFactory, httpReqSender and handler, so those fields stay null.
     */
    AbsHiVoiceClient(Context inputContext, HiVoiceRecognizerListener inputHiVoiceRecognizerListener, String inputAddress) {
        context = inputContext;
        hiVoiceRecognizerListener = inputHiVoiceRecognizerListener;
        if (TextUtils.isEmpty(inputAddress)) {
            KitLog.error(TAG, "no connect address");
            callErrorListener(-10002, "input error");
            return;
        }
        connectAddress = inputAddress;
        sdkFactory = new SdkFactoryImpl();
        httpReqSender = new HttpReqSender();
        isReleased = false;
        // Bound to the main looper, so retry and remove-retry messages are handled on the main
        // thread in the order they were posted.
        handler = new MainHandler(Looper.getMainLooper());
    }

    /**
     * For auth type "common" the whole request must be equal; for any other type only the uid is
     * compared. Only the token failure callback uses this looser match.
     */
    private boolean checkAuthRequestIsSame(AuthRequest requestCatch, AuthRequest current) {
        if (TextUtils.equals(requestCatch.getAuthType(), "common")) {
            return requestCatch.equals(current);
        }
        return TextUtils.equals(requestCatch.getUid(), current.getUid());
    }

    /**
     * A System/ASRStarted payload is handled here and not forwarded as a partial result. The
     * method returns true even when handleASRStarted ignores it for a stale session.
     */
    private boolean checkResponseIsASRStarted(HiVoiceResult response) {
        if (response == null) {
            KitLog.warn(TAG, "checkResponseIsASRStarted response is null");
            return false;
        }
        VoiceKitMessage iaKitMessage = GsonUtils.toBean(response.getResultJson(), VoiceKitMessage.class);
        if (iaKitMessage == null) {
            KitLog.warn(TAG, "iaKitMessage is null");
            return false;
        }
        if (iaKitMessage.getVoicePayload("System", "ASRStarted") != null) {
            handleASRStarted(iaKitMessage.getSession());
            return true;
        }
        return false;
    }

    /**
     * The same check as checkResponseIsASRStarted, for a SpeechRecognizer/StopCapture payload,
     * which ends speech for a matching session.
     */
    private boolean checkResponseIsStopCapture(HiVoiceResult response) {
        if (response == null) {
            KitLog.warn(TAG, "checkResponseIsStopCapture response is null");
            return false;
        }
        VoiceKitMessage iaKitMessage = GsonUtils.toBean(response.getResultJson(), VoiceKitMessage.class);
        if (iaKitMessage == null) {
            KitLog.warn(TAG, "iaKitMessage is null");
            return false;
        }
        if (iaKitMessage.getVoicePayload("SpeechRecognizer", "StopCapture") != null) {
            handleStopCapture(iaKitMessage.getSession());
            return true;
        }
        return false;
    }

    /**
     * Called when the server answers HTTP 502. It clears backup audio, drops the active bundle so
     * the stream provider stops, and stops audio input; unlike handlePostResponse it leaves
     * isSpeechEnd unchanged.
     */
    private void cloudClose() {
        KitLog.debug(TAG, "cloudClose");
        cleanBackupData();
        synchronized (clientLock) {
            voiceRequestBundle = null;
            if (sdkFactory != null) {
                sdkFactory.stopAudioInput();
            }
        }
    }

    /**
     * A null body leaves resultJson unset. The protocol is copied only when every link from
     * requestCall to its metrics is non-null.
     */
    private HiVoiceResult getResult(JSONObject responseBody, String event) {
        final HiVoiceResult result = new HiVoiceResult();
        if (responseBody != null) {
            result.setResultJson(responseBody.toString());
        }

        // requestCall is the one stored by the most recent onResponse of any request that uses
        // this client.
        Optional.ofNullable(requestCall).ifPresent(requestCall -> {
            Optional.ofNullable(requestCall.getSubmit()).ifPresent(submit -> {
                Optional.ofNullable(submit.getRequestFinishedInfo()).ifPresent(requestFinishedInfo -> {
                    Optional.ofNullable(requestFinishedInfo.getMetrics()).ifPresent(metrics -> {
                        result.setProtocol(metrics.getProtocol());
                    });
                });
            });
        });

        result.setEvent(event);
        return result;
    }

    /**
     * Interactions of an older session are ignored. For the current one, the platform's interrupt
     * info is moved to status 1 (logged as INTERRUPT_STATUS_RUNNING) before onSpeechStart.
     */
    private void handleASRStarted(Session session) {
        if (!isCurrentSession(session)) {
            KitLog.warn(TAG, "handleASRStarted session are not the same");
            return;
        }
        InterruptInfo interruptInfo = ModuleInstanceFactory.State.platformState()
                .getInterruptInfo(InteractionIdInfo.build(session.getSessionId(), session.getInteractionId()));
        if (interruptInfo != null) {
            KitLog.info(TAG, "setInterruptStatus INTERRUPT_STATUS_RUNNING");
            interruptInfo.setInterruptStatus(1);
        }

        Optional.ofNullable(hiVoiceRecognizerListener).ifPresent(listener -> {
            listener.onSpeechStart(session);
        });
    }

    /**
     * A failure during switchRealMachine is reported only as onSwitchResult(-1); every other event
     * goes through onError with the given code.
     */
    private void handleAuthFailed(String event, int code, String message) {
        if ("switchRealMachine".equals(event)) {
            Optional.ofNullable(hiVoiceRecognizerListener).ifPresent(listener -> {
                listener.onSwitchResult(-1);
            });
        } else {
            callErrorListener(code, message);
        }
    }

    /**
     * Only speech and text recognition failures stop audio capture and mark speech as ended; other
     * events leave the audio path running.
     */
    private void handlePostResponse(String event) {
        if (isNeedClearAudio(event)) {
            KitLog.info(TAG, "response clear audio");
            cleanBackupData();
            synchronized (clientLock) {
                voiceRequestBundle = null;
                if (sdkFactory != null) {
                    sdkFactory.stopAudioInput();
                }
            }
            isSpeechEnd = true;
        }
    }

    /**
     * On a match, speech is ended as a VAD end (isVadEnd true) and the record's end type is set to
     * "3".
     */
    private void handleStopCapture(Session session) {
        if (isCurrentSession(session)) {
            KitLog.debug(TAG, "ids are the same.");
            executeSpeechEnd(session, true);
            OperationReportUtils.getInstance().getRecordTypeRecord()
                    .setEndType("3");
        } else {
            KitLog.debug(TAG, "ids are not the same");
        }
    }

    /**
     * The ASR flag comes from the "content-disposition" header, looked up with that exact key. A
     * missing header becomes the text "null", which does not contain "asr".
     */
    private boolean isAsrResponse(Map<String, String> headers) {
        if (headers == null) {
            return false;
        }

        String contentDispositionStr = String.valueOf(headers.get("content-disposition"));
        KitLog.debug(TAG, "isAsrResponse = {}", contentDispositionStr);

        return StringUtils.contains(contentDispositionStr, "asr");
    }

    /**
     * Besides returning true, it reports error -10002 to the listener for a null bundle or an
     * empty "requestBody".
     */
    private boolean isInvalidBundle(Bundle bundle) {
        if (bundle == null) {
            KitLog.error(TAG, "invalidBundle, " + "bundle is null");
            callErrorListener(-10002, "input error");
            return true;
        }

        String requestBody = BaseUtils.getStringFromBundle(bundle, "requestBody");
        if (TextUtils.isEmpty(requestBody)) {
            KitLog.error(TAG, "invalidBundle, " + "bundle's requestBody is null");
            callErrorListener(-10002, "input error");
            return true;
        }
        return false;
    }

    private boolean isNeedClearAudio(String event) {
        return "speechRecognize".equals(event)
                || "textRecognize".equals(event);
    }

    /**
     * Called only by parseBoundary for error code 0 on events other than updates and wake words.
     * ASR parts become partial results; any other part is the final result.
     */
    private void onRequestSuccess(Map<String, String> headers, JSONObject responseBody, String event) {
        if ("speechRecognize".equals(event)) {
            KitLog.debug(TAG, "onRequestSuccess event={}", event);
        } else {
            KitLog.info(TAG, "onRequestSuccess event=" + event);
        }
        final HiVoiceResult result = getResult(responseBody, event);
        // Control payloads (ASRStarted, StopCapture) are consumed here, so only real recognition
        // text reaches onPartialResult.
        if (isAsrResponse(headers)) {
            if (checkResponseIsASRStarted(result)) {
                KitLog.info(TAG, "response is ASRStarted");
                return;
            }
            if (checkResponseIsStopCapture(result)) {
                KitLog.info(TAG, "response is StopCapture");
                return;
            }
            Optional.ofNullable(hiVoiceRecognizerListener).ifPresent(listener -> {
                listener.onPartialResult(result);
            });
        } else {
            // The removal is posted, not done directly, so it runs on the main looper after any
            // retry message already in its queue.
            Optional.ofNullable(handler).ifPresent(h -> {
                h.sendMessage(h.obtainMessage(MESSAGE_REMOVE_RETRY));
            });
            Optional.ofNullable(hiVoiceRecognizerListener).ifPresent(listener -> {
                listener.onResult(result);
                listener.onEnd();
            });
        }
    }

    /**
     * Runs only when there is a body. If the body does not parse, asrInfo is empty, and the
     * description falls back to "interaction fail" when there is no "errorMsg".
     */
    private void reportFault(JSONObject responseBody, int errorCode) {
        if (responseBody != null) {
            String asrInfo = Optional.ofNullable(GsonUtils.toBean(responseBody.toString(), VoiceKitMessage.class))
                    .map(VoiceKitMessage::getAsrInfo)
                    .orElse("");
            interactionFaultRecord.setDecisionResult(asrInfo);
            interactionFaultRecord.setRecognizeRetCode(errorCode);
            interactionFaultRecord.setErrorCode(errorCode);
            interactionFaultRecord.setDescription(responseBody.optString("errorMsg", "interaction fail"));
            InteractionFaultReporter.getInstance().reportFault();
        }
    }

    /**
     * Called for every transport error before it is classified. It records the exception name and
     * sends maintenance data with original error code 99.
     */
    private void reportNetworkExceptionInfo(Exception exception) {
        OperationReportUtils.getInstance().getNetworkStatusCollection()
                .setException(BaseUtils.getSecureExceptionName(exception));
        VoiceKitMessage messageIn = new VoiceKitMessage();
        messageIn.setOriErrorCode(99);
        OperationReportUtils.getInstance().reportNluMaintenanceData(messageIn);
    }

    /**
     * The token is fetched asynchronously. Each callback first checks, under clientLock, that
     * startAuth has not stored a different request since, then checks isReleased. A null
     * currentAuth skips the staleness check.
     */
    private void requestToken(final AuthRequest currentAuth, final String event) {
        AccessTokenManager.getInstance().getAccessToken(currentAuth, new AccessTokenListener() {
            @Override
            public void onFailed(ErrorInfo errorInfo) {
                synchronized (clientLock) {
                    // The failure path uses the looser checkAuthRequestIsSame. The success path
                    // needs full equality unless the request is an auth-code verification.
                    if (currentAuth != null && !checkAuthRequestIsSame(currentAuth, authRequest)) {
                        return;
                    }
                }
                if (isReleased) {
                    return;
                }
                handleAuthFailed(event, errorInfo.getErrorCode(), errorInfo.getErrorMsg());
            }

            @Override
            public void onSuccess(String token, String uid) {
                synchronized (clientLock) {
                    if (currentAuth != null && !currentAuth.isAuthCodeVerify()
                            && !currentAuth.equals(authRequest)) {
                        return;
                    }
                }
                if (isReleased) {
                    return;
                }
                // A uid from the token service fills a request that had none. While the request is
                // still the one held in authRequest, later appendAuthRequest calls send it with
                // that uid.
                if (currentAuth != null && TextUtils.isEmpty(currentAuth.getUid()) && !TextUtils.isEmpty(uid)) {
                    currentAuth.setUid(uid);
                }
                // The event picks the listener callback; any other event succeeds with no
                // callback.
                if ("generateToken".equals(event)) {
                    Optional.ofNullable(hiVoiceRecognizerListener).ifPresent(listener -> {
                        listener.onInit();
                    });
                }
                if ("updateAccessToken".equals(event)) {
                    Optional.ofNullable(hiVoiceRecognizerListener).ifPresent(listener -> {
                        listener.onAtUpdate();
                    });
                }
                if ("switchRealMachine".equals(event)) {
                    Optional.ofNullable(hiVoiceRecognizerListener).ifPresent(listener -> {
                        listener.onSwitchResult(0);
                    });
                }
            }
        });
    }

    /**
     * Runs when MESSAGE_RETRY_SEND fires for the current session. The first time, the
     * "startSolleDor" request is cancelled, a freshly encrypted body is sent with the same bundle,
     * another retry is scheduled and onDmTimeout(1) is reported. The second time, onDmTimeout(2)
     * is reported and recognition is cancelled.
     */
    private void retrySend(Session session) {
        KitLog.info(TAG, "retrySend");
        if (!isCurrentSession(session)) {
            KitLog.warn(TAG, "retrySend is not current session");
            return;
        }
        Bundle bundle;
        boolean requestHasRetried;
        synchronized (clientLock) {
            // The bundle and its flag are read together under the lock, so a concurrent
            // cancelRecognize either clears the bundle first or is seen afterwards.
            bundle = voiceRequestBundle;
            if (bundle == null) {
                KitLog.warn(TAG, "retrySend voiceRequestBundle is null");
                return;
            }
            requestHasRetried = bundle.getBoolean(KEY_REQUEST_RETRY);
        }
        if (!requestHasRetried) {
            httpReqSender.cancelRequest("startSolleDor");
            synchronized (clientLock) {
                if (sdkFactory != null) {
                    sdkFactory.encryptStreamRequestBody().ifPresent(streamRequestBody -> {
                        // sendStreamEventRequest removes pending retry messages and clears backup
                        // audio, after the body has been encrypted here.
                        sendStreamEventRequest(bundle, streamRequestBody);
                    });
                }
                // Marking the same bundle sends the next trigger to the give-up branch. With
                // dmWaitTimeout 4000, that is about 4000 ms after this resend.
                bundle.putBoolean(KEY_REQUEST_RETRY, true);
            }
            // Must come after sendStreamEventRequest, whose cleanBackupData removes
            // MESSAGE_RETRY_SEND and would otherwise drop this new retry.
            sendRetryMessage(session);
            Optional.ofNullable(hiVoiceRecognizerListener).ifPresent(listener -> {
                listener.onDmTimeout(1, session);
            });
        } else {
            KitLog.warn(TAG, "retrySend time out");
            Optional.ofNullable(hiVoiceRecognizerListener).ifPresent(listener -> {
                listener.onDmTimeout(2, session);
            });
            cancelRecognize();
        }
    }

    /**
     * A null bundle returns silently; an empty "requestBody" reports -10002. Text-recognition and
     * voice-context events cancel a pending audio retry. The auth data is then attached, and the
     * request is handed either to the subclass's text sender or to a string POST.
     */
    private void sendEventRequest(Bundle bundle, boolean isTextSend) {
        if (bundle == null) {
            KitLog.error(TAG, "[sendEventRequest] intent is null");
            return;
        }
        String event = BaseUtils.getStringFromBundle(bundle, "requestEvent");
        if ("updateEvent".equals(event)) {
            KitLog.debug(TAG, "UPDATE EVENT");
        } else {
            KitLog.debug(TAG, "other event type.");
        }
        if (TextUtils.isEmpty(BaseUtils.getStringFromBundle(bundle, "requestBody"))) {
            callErrorListener(-10002, "input error");
            KitLog.error(TAG, "sendEventRequest null EXT_REQUEST");
            return;
        }
        if ("textRecognize".equals(event) || "updateVoiceContext".equals(event)) {
            Optional.ofNullable(handler).ifPresent(h -> {
                KitLog.debug(TAG, "remove retry text recognizer");
                h.removeMessages(MESSAGE_RETRY_SEND);
            });
        }
        appendAuthRequest(bundle);
        if (isTextSend) {
            doTextRecEventSend(bundle);
        } else {
            httpReqSender.doPostEventStringAsync(new ResponseCallback(postRequestListener), bundle);
        }
        OperationReportUtils.getInstance().reportDataUpstream("0",
                "text");
    }

    /**
     * Removing before posting keeps at most one retry pending, always timed from the latest call.
     */
    private void sendRetryMessage(Session session) {
        Optional.ofNullable(handler).ifPresent(h -> {
            h.removeMessages(MESSAGE_RETRY_SEND);
            h.sendMessageDelayed(h.obtainMessage(MESSAGE_RETRY_SEND, session), dmWaitTimeout);
        });
    }

    /**
     * The sender calls the provider when it needs the body. The provider returns empty once the
     * client is released or voiceRequestBundle no longer refers to the bundle the sender passes
     * in. A cached body is replaced by a freshly encrypted one from the factory.
     */
    private void sendStreamEventRequest(Bundle intent, final StreamRequestBody cache) {
        if (TextUtils.isEmpty(BaseUtils.getStringFromBundle(intent, "requestBody"))) {
            callErrorListener(-10002, "input error");
            KitLog.error(TAG, "sendStreamEventRequest null EXT_REQUEST");
            return;
        }

        Optional.ofNullable(handler).ifPresent(h -> {
            h.removeMessages(MESSAGE_RETRY_SEND);
        });
        // Also removes any retry message, so a retry already pending for the previous request
        // cannot fire against this one.
        cleanBackupData();
        if (TextUtils.isEmpty(BaseUtils.getStringFromBundle(intent, "requestEvent"))) {
            // Requests without an event default to speechRecognize, so handleOnError and
            // handlePostResponse treat them as speech.
            intent.putString("requestEvent", "speechRecognize");
        }
        appendAuthRequest(intent);
        httpReqSender.doPostEventMultipartAsync(new StreamRequestBodyProvider() {
            @Override
            public Optional<StreamRequestBody> provide(Bundle bundle) {
                synchronized (clientLock) {
                    if (isReleased) {
                        KitLog.warn(TAG, "sendStreamEventRequest provide isReleased");
                        return Optional.empty();
                    } else if (voiceRequestBundle != bundle) {
                        KitLog.warn(TAG, "sendStreamEventRequest provide voiceRequestBundle changed");
                        return Optional.empty();
                    }
                }
                StreamRequestBody body = cache;
                // Here the factory produces a new encrypted body instead of resending the captured
                // one; if it yields nothing, the upload gets an empty Optional.
                if (body.isCached()) {
                    SdkFactory factory = Optional.ofNullable(sdkFactory).orElse(null);
                    if (factory == null) {
                        KitLog.error(TAG, "handleCachedRequest::do nothing, because sdkFactory is null");
                        return Optional.empty();
                    }
                    body = factory.encryptStreamRequestBody().orElse(null);
                }
                return Optional.ofNullable(body);
            }
        }, new ResponseCallback(postRequestListener), intent);
    }

    /**
     * This websocket counterpart checks only isReleased, not the bundle identity. The event is
     * read before the default is written, so getWssClientCallback gets the original, possibly
     * empty, event.
     */
    private void sendWssStreamRequestBody(Bundle bundle, final StreamRequestBody requestBody) {
        cleanBackupData();
        String event = BaseUtils.getStringFromBundle(bundle, "requestEvent");
        if (TextUtils.isEmpty(event)) {
            BaseUtils.syncPutStringToBundle(bundle, "requestEvent",
                    "speechRecognize");
        }
        httpReqSender.doWssAudioAsync(new StreamRequestBodyProvider() {
            @Override
            public Optional<StreamRequestBody> provide(Bundle bundle) {
                synchronized (clientLock) {
                    if (isReleased) {
                        KitLog.warn(TAG, "sendWssStreamRequestBody provide isReleased");
                        return Optional.empty();
                    }
                }

                return Optional.ofNullable(requestBody);
            }
        }, getWssClientCallback(bundle, event), bundle);
    }

    /**
     * Does nothing after destroy. A non-empty "recognizeUrl" replaces connectAddress for all later
     * requests. The parsed request is stored even when parsing gives null. With no network, the
     * failure goes through handleAuthFailed as 801009 and no token is requested.
     */
    private void startAuth(Bundle bundle) {
        if (isReleased) {
            return;
        }
        String requestBody = BaseUtils.getStringFromBundle(bundle, "requestBody");
        String event = BaseUtils.getStringFromBundle(bundle, "requestEvent");
        String url = BaseUtils.getStringFromBundle(bundle, "recognizeUrl");
        if (!TextUtils.isEmpty(url)) {
            KitLog.info(TAG, event + " startAuth with url");
            connectAddress = url;
        }
        AuthRequest currentAuthRequest = GsonUtils.toBean(requestBody, AuthRequest.class);
        if (currentAuthRequest != null) {
            // The address is set on the request before it is stored, so appendAuthRequest later
            // sends the address the token was requested for.
            currentAuthRequest.setConnectAddress(connectAddress);
        }
        synchronized (clientLock) {
            authRequest = currentAuthRequest;
        }
        if (!isNetworkValid(false)) {
            KitLog.error(TAG, event + " startAuth network invalid");
            handleAuthFailed(event, 801009, "network not available");
            return;
        }
        requestToken(currentAuthRequest, event);
    }

    /**
     * 将鉴权信息添加到bundle中
     *
     * @param bundle bundle
     */
    protected void appendAuthRequest(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        synchronized (clientLock) {
            BaseUtils.syncPutStringToBundle(bundle, "recognizeUrl", connectAddress);
            BaseUtils.syncPutStringToBundle(bundle, "authRequestBody",
                    GsonUtils.toJson(authRequest));
        }
    }

    /**
     * Silent once destroy has cleared the listener; the session passed on is whatever
     * latestSession holds at the moment.
     */
    protected void callErrorListener(int errorCode, String errorMessage) {
        KitLog.debug(TAG, "callErrorListener");
        Optional.ofNullable(hiVoiceRecognizerListener).ifPresent(listener -> {
            listener.onError(errorCode, errorMessage, latestSession);
        });
    }

    /**
     * Cancels only the request tagged "startSolleDor"; handleOnError calls it after a failure in a
     * speechRecognize event.
     */
    protected void cancelAudioRequest() {
        httpReqSender.cancelRequest("startSolleDor");
    }

    @Override
    public void cancelLorveDorRecognize() {
        KitLog.info(TAG, "cancelLorveDorRecognize");
        httpReqSender.cancelRequest("lorveDorTag");
    }

    /**
     * The bundle is cleared first, so a stream provider already running sees the change and stops.
     * Then the session, retry message and dm timer are dropped, audio input stops, and the audio,
     * text and voice-context requests are cancelled.
     */
    @Override
    public void cancelRecognize() {
        KitLog.debug(TAG, "cancelRecognize");
        synchronized (clientLock) {
            voiceRequestBundle = null;
        }
        latestSession = null;
        isSpeechEnd = true;
        Optional.ofNullable(handler).ifPresent(h -> {
            h.removeMessages(MESSAGE_RETRY_SEND);
        });
        dmTimeoutCheck.cancel();
        Optional.ofNullable(sdkFactory).ifPresent(factory -> {
            factory.stopAudioInput();
        });
        httpReqSender.cancelRequest("startSolleDor");
        httpReqSender.cancelRequest("startTextRecognize");
        httpReqSender.cancelRequest("updateVoiceContextTag");
    }

    @Override
    public void cancelRequest(final String tag) {
        httpReqSender.cancelRequest(tag);
    }

    /**
     * Backup audio is cleared under the lock, because destroy may set sdkFactory to null at the
     * same time. Pending retry messages are removed as well.
     */
    protected void cleanBackupData() {
        KitLog.debug(TAG, "clean backup data");
        synchronized (clientLock) {
            if (sdkFactory != null) {
                sdkFactory.clearBackupAudioData();
            }
        }
        Optional.ofNullable(handler).ifPresent(h -> {
            h.removeMessages(MESSAGE_RETRY_SEND);
        });
    }

    /**
     * isReleased is set first, so callbacks already in flight stop before the factory, handler and
     * listener are nulled. After this, every Optional-guarded post or callback does nothing.
     */
    @Override
    public void destroy() {
        KitLog.debug(TAG, "destroy");
        isReleased = true;
        synchronized (clientLock) {
            voiceRequestBundle = null;
            if (sdkFactory != null) {
                sdkFactory.clean();
                sdkFactory.clearLibraryEngine();
                sdkFactory = null;
            }
        }
        httpReqSender.cancelRequest("startSolleDor");
        httpReqSender.cancelRequest("startTextRecognize");
        httpReqSender.cancelRequest("updateVoiceContextTag");
        httpReqSender.cancelRequest("updateVoiceEventTag");
        httpReqSender.cancelRequest("contactUpdateTag");
        httpReqSender.cancelRequest("prepare");
        Optional.ofNullable(handler).ifPresent(h -> {
            h.removeMessages(MESSAGE_RETRY_SEND);
        });
        dmTimeoutCheck.cancel();
        handler = null;
        hiVoiceRecognizerListener = null;
        context = null;
    }

    /**
     * Classes are compared exactly with getClass().equals. A plain IOException is dropped with no
     * callback, while subclasses such as SocketTimeoutException go on to the mapping below.
     * HttpFailureException and WssCloseException match through instanceof, so their subclasses
     * match too.
     */
    protected void handleOnError(ResponseListener listener, Exception error, String event) {
        reportNetworkExceptionInfo(error);
        if (listener == null || isReleased || error == null) {
            return;
        }
        KitLog.debug(TAG, "onError::Exception toString->{}", error.toString());

        // A stream read failure is reported as 801999, and for speech recognition the audio upload
        // is cancelled as well.
        if (error.getClass().equals(StreamReadException.class)) {
            KitLog.info(TAG, "onError::StreamReadException, event->" + event);
            listener.onFailed(801999, "other error", event);
            if (TextUtils.equals(event, "speechRecognize")) {
                cancelAudioRequest();
            }

            return;
        } else if (error.getClass().equals(IOException.class)) {
            KitLog.info(TAG, "onError::IOException, event->" + event);
            // 不回调error状态
            return;
        } else {
            KitLog.warn(TAG, "onError::else, event->" + event
                    + ", exception->" + error.getClass());
            // For example, a ConnectException gives 801009, which postRequestListener passes on
            // unchanged with "network not available".
            if (error.getClass().equals(SSLException.class)
                    || error.getClass().equals(MultipartStream.MalformedStreamException.class)
                    || error.getClass().equals(ConnectException.class)
                    || error.getClass().equals(SocketException.class)) {
                listener.onFailed(801009,
                        "network not available", event);
            } else if (error.getClass().equals(SocketTimeoutException.class)
                    || error.getClass().equals(UnknownHostException.class)) {
                listener.onFailed(20002, "network timeout", event);
            } else if (error instanceof HttpFailureException) {
                HttpFailureException httpFailureException = (HttpFailureException) error;
                listener.onFailed(httpFailureException.getErrorCode(),
                        httpFailureException.getErrorMessage(), event);
            } else if (error instanceof WssCloseException) {
                listener.onFailed(1011,
                        "server close socket", event);
            } else {
                // Any unlisted exception gives 802000, which postRequestListener then reports as
                // 801999.
                listener.onFailed(802000,
                        "response error", event);
            }
            // Speech recognition failures also cancel the audio upload, so no more audio is sent
            // for a failed interaction.
            if (TextUtils.equals(event, "speechRecognize")) {
                cancelAudioRequest();
            }
        }
    }

    /**
     * 云端识别初始化
     *
     * @param bundle bundle
     */
    @Override
    public void init(Bundle bundle) {
        KitLog.debug(TAG, "init");
        if (bundle == null) {
            callErrorListener(-10002, "input error");
            return;
        }
        int duration = SecureIntentUtil.getSecureBundleInt(bundle,
                "cloudBusinessRespTimeout", 4000);
        dmWaitTimeout = duration;
        dmTimeoutCheck.setTimeout(duration);

        startAuth(bundle);
    }

    /**
     * Both sessions must be non-null with equal session ids and interaction ids. After
     * cancelRecognize clears latestSession, every check returns false.
     */
    protected boolean isCurrentSession(Session session) {
        if (session != null && latestSession != null) {
            if (TextUtils.equals(latestSession.getSessionId(), session.getSessionId())
                    && latestSession.getInteractionId() == session.getInteractionId()) {
                return true;
            }
            KitLog.info(TAG, "isCurrentSession sessionId or interactionId different");
            return false;
        } else {
            KitLog.info(TAG, "isCurrentSession session is null");
            return false;
        }
    }

    /**
     * Only when withError is true is the caller's listener told 801009; otherwise the caller
     * decides how to report.
     */
    protected boolean isNetworkValid(boolean withError) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            return true;
        }
        if (withError) {
            KitLog.info(TAG, "checkState NETWORK_NOT_AVAILABLE");
            callErrorListener(801009, "network not available");
        }
        return false;
    }

    /**
     * "errorCode" is read as text with a default of "0"; non-numeric text counts as 0, that is,
     * success, and is not reported. Code 40002 forces a token refresh for the auth in the request
     * bundle, falling back to the stored one. The result then goes to the update, wake-word,
     * success or failure path.
     */
    protected void parseBoundary(Map headers, JSONObject responseBody, String event, Bundle bundle) {
        int errorCode;
        try {
            errorCode = Integer.parseInt(responseBody.optString("errorCode", "0"));
            if (errorCode != 0) {
                reportFault(responseBody, errorCode);
            }
        } catch (NumberFormatException e) {
            errorCode = 0;
            KitLog.warn(TAG, "error code parseInt exception");
        }
        // The log names 40002 ERROR_TOKEN_INVALID; the token is refreshed, but the reply is still
        // delivered below with that code.
        if (errorCode == 40002) {
            KitLog.error(TAG, "parseBoundary ERROR_TOKEN_INVALID");
            AuthRequest updateAuth = GsonUtils.toBean(
                    BaseUtils.getStringFromBundle(bundle, "authRequestBody"),
                    AuthRequest.class);
            if (updateAuth == null) {
                synchronized (clientLock) {
                    updateAuth = authRequest;
                }
            }
            if (updateAuth != null) {
                AccessTokenManager.getInstance().updateAccessToken(updateAuth, true);
            }
        }
        final int code = errorCode;
        if ("updateEvent".equals(event) || "DeleteUserExperienceVoice".equals(event)) {
            KitLog.debug(TAG, "user event update");
            Optional.ofNullable(hiVoiceRecognizerListener).ifPresent(listener -> {
                listener.onUserEventUpdateResult(code, getResult(responseBody, event));
            });
        } else if ("wakeupWords".equals(event)) {
            Optional.ofNullable(hiVoiceRecognizerListener).ifPresent(listener -> {
                listener.onUploadWakeupResult(code);
            });
        } else {
            // A non-zero code on other events cancels the retry and delivers the error body
            // through onResult, without onEnd.
            if (errorCode == 0) {
                onRequestSuccess(headers, responseBody, event);
            } else {
                final HiVoiceResult result = getResult(responseBody, event);
                Optional.ofNullable(handler).ifPresent(h -> {
                    h.sendMessage(h.obtainMessage(MESSAGE_REMOVE_RETRY));
                });
                Optional.ofNullable(hiVoiceRecognizerListener).ifPresent(listener -> {
                    listener.onResult(result);
                });
            }
        }
    }

    /**
     * Builds latestSession from the bundle's ids and event. An interactionId that is missing,
     * non-numeric or out of short range (for example "40000") becomes 0.
     */
    protected void refreshLatestSession(Bundle bundle) {
        String sessionId = BaseUtils.getStringFromBundle(bundle,
                "sessionId");
        short interactionId;
        try {
            interactionId = Short.parseShort(BaseUtils.getStringFromBundle(bundle,
                    "interactionId"));
        } catch (NumberFormatException e) {
            interactionId = 0;
            KitLog.error(TAG, "parseShort error.");
        }
        String messageId = BaseUtils.getStringFromBundle(bundle, "messageId");
        String event = BaseUtils.getStringFromBundle(bundle, "requestEvent");
        latestSession = new Session().setSessionId(sessionId).setMessageId(messageId)
                .setInteractionId(interactionId).setMessageName(event);
    }

    /**
     * Resends a string event with fresh auth data, with no network or body check; replies and
     * failures go through postRequestListener.
     */
    @Override
    public void resendNlu(Bundle bundle) {
        KitLog.debug(TAG, "resendNlu");
        if (bundle == null) {
            KitLog.warn(TAG, "resendNlu bundle is null");
            return;
        }
        appendAuthRequest(bundle);
        httpReqSender.doPostEventStringAsync(new ResponseCallback(postRequestListener), bundle);
        OperationReportUtils.getInstance().reportDataUpstream("0",
                "text");
    }

    /**
     * Builds a new bundle that copies the session ids and carries the body "--end--" as a
     * speechRecognize event over the websocket; it attaches no auth data.
     */
    protected void sendFullDuplexTerminator(Session session) {
        Bundle bundle = new Bundle();
        bundle.putString("sessionId", session.getSessionId());
        bundle.putString("interactionId",
                String.valueOf(session.getInteractionId()));
        bundle.putString("messageId", String.valueOf(session.getMessageId()));
        bundle.putString("dialogId", String.valueOf(session.getDialogId()));
        bundle.putString("requestEvent", "speechRecognize");
        bundle.putString("requestBody", "--end--");
        httpReqSender.doWssEventAsync(getWssClientCallback(bundle,
                "speechRecognize"), bundle);
    }

    /**
     * The session is refreshed before validation, so an error for an invalid bundle already
     * carries the new session. After connecting, audio capture is restarted only if it is not
     * already running, and the captured stream goes to sendWssStreamRequestBody.
     */
    @Override
    public void sendWssAudioEvent(final Bundle bundle) {
        KitLog.info(TAG, "sendFullDuplexAudioEvent");
        refreshLatestSession(bundle);
        if (isInvalidBundle(bundle)) {
            return;
        }
        String event = BaseUtils.getStringFromBundle(bundle, "requestEvent");
        if (TextUtils.isEmpty(event)) {
            BaseUtils.syncPutStringToBundle(bundle, "requestEvent",
                    "speechRecognize");
        }
        appendAuthRequest(bundle);
        // event is the value read before the default was written, so the callback may get an empty
        // event while the bundle says speechRecognize.
        final WssRspCallBack callBack = getWssClientCallback(bundle, event);
        httpReqSender.doWssConnectEventAsync(callBack, bundle, false);

        Optional.ofNullable(sdkFactory).ifPresent(factory -> {
            factory.clearBackupAudioData();
            Optional.ofNullable(factory.getAudioInput()).ifPresent(input -> {
                if (!input.isInputWorking()) {
                    KitLog.error(TAG, "input is not working, restart");
                    input.registerAudioInputListener(new AudioInput.AudioInputListener() {
                        @Override
                        public void onStartRecord(StreamRequestBody cache) {
                            sendWssStreamRequestBody(bundle, cache);
                        }

                        @Override
                        public void onStopRecord() {
                        }
                    });
                    input.startRecord();
                }
            });
        });
        Optional.ofNullable(hiVoiceRecognizerListener).ifPresent(listener -> {
            listener.onRecognizeStart();
        });
        isSpeechEnd = false;
    }

    /**
     * In full-duplex mode a check is armed only when volume callbacks are enabled and a timeout is
     * present in the recognize context. Otherwise, type 1 arms a first stage that, on expiry, arms
     * type 2 and reports onDmTimeout(1); type 2, on expiry, reports onDmTimeout(2) and cancels
     * recognition.
     */
    protected void sendWssDmTimeoutMessage(final int timeoutType, final Session session) {
        if (session == null) {
            KitLog.warn(TAG, "session is null.");
            return;
        }
        if (session.isFullDuplexMode()) {
            if (IAssistantConfig.getInstance().sdkConfig().isNeedVolumeCallback()
                    && VoiceKitSdkContext.getInstance().getRecognizeContext(
                    "cloudBusinessRespTimeout", Integer.class).isPresent()) {
                KitLog.debug(TAG, "sendFullDuplexDmTimeoutMessage");
                dmTimeoutCheck.startFullDuplexCheck(session, () -> {
                    KitLog.warn(TAG, "fullDuplex wait dm result " + dmWaitTimeout * 2
                            + "ms time out");
                    Optional.ofNullable(hiVoiceRecognizerListener).ifPresent(listener -> {
                        listener.onDmTimeout(2, session);
                    });
                    cancelRecognize();
                });
            }
        } else {
            KitLog.info(TAG, "sendNonFullDuplexDmTimeoutMessage");
            if (timeoutType == 1) {
                // first timeout: report it and schedule the final one
                dmTimeoutCheck.startCheck(session, () -> {
                    KitLog.warn(TAG, "wss wait dm result " + dmWaitTimeout + "ms time out");
                    Optional.ofNullable(hiVoiceRecognizerListener).ifPresent(listener -> {
                        // The second stage is armed inside ifPresent, so it runs only while a
                        // listener is set.
                        sendWssDmTimeoutMessage(2, session);
                        listener.onDmTimeout(1, session);
                    });
                }, false);
            } else {
                dmTimeoutCheck.startCheck(session, () -> {
                    KitLog.warn(TAG, "wss wait dm result " + dmWaitTimeout * 2 + "ms time out");
                    Optional.ofNullable(hiVoiceRecognizerListener).ifPresent(listener -> {
                        listener.onDmTimeout(2, session);
                    });
                    cancelRecognize();
                }, false);
            }
        }
    }

    /**
     * Unlike sendWssAudioEvent, this sends on the websocket without attaching auth data and
     * without refreshing latestSession.
     */
    @Override
    public void sendWssRecognizeEvent(Bundle bundle) {
        KitLog.info(TAG, "sendFullDuplexRecognizeEvent");
        if (isInvalidBundle(bundle)) {
            return;
        }
        String event = BaseUtils.getStringFromBundle(bundle, "requestEvent");
        if (TextUtils.isEmpty(event)) {
            bundle.putString("requestEvent",
                    "speechRecognize");
        }
        httpReqSender.doWssEventAsync(getWssClientCallback(bundle, event), bundle);
    }

    /**
     * The parameter hides the field. Storing it in the field makes it the bundle that stream
     * providers and retrySend check. The factory gets its opus flag, and setOemLong when the
     * business type is "AiAssistant", before startSolleDor.
     */
    @Override
    public void sendWssStreamRequestBodyEvent(Bundle voiceRequestBundle, boolean needOpus) {
        KitLog.info(TAG, "sendFullDuplexStreamRequestBodyEvent");
        SdkFactory factory = Optional.ofNullable(sdkFactory).orElse(null);
        if (voiceRequestBundle == null || factory == null) {
            KitLog.error(TAG, "sendFullDuplexStreamRequestBodyEvent null");
            callErrorListener(-10002, "input error");
            return;
        }
        factory.setNeedOpus(needOpus);
        Optional<String> name = VoiceKitSdkContext.getInstance().get("businessType",
                String.class);
        if (TextUtils.equals("AiAssistant", name.orElse(""))) {
            factory.setOemLong(true);
        }
        // Written without clientLock, unlike the other writes to this field.
        this.voiceRequestBundle = voiceRequestBundle;
        factory.startSolleDor();
    }

    /**
     * Unlike updateEvent, a missing network is reported through onError as 801009; a valid bundle
     * is sent through the subclass text path.
     */
    @Override
    public void startTextRecognize(Bundle bundle) {
        KitLog.info(TAG, "startTextRecognize");
        if (!isNetworkValid(true)) {
            return;
        }
        if (bundle == null) {
            KitLog.error(TAG, "updateInfo null");
            callErrorListener(-10002, "input error");
            return;
        }

        sendEventRequest(bundle, true);
    }

    /**
     * Reuses startAuth, so the outcome arrives as onSwitchResult(0) or onSwitchResult(-1) through
     * requestToken or handleAuthFailed.
     */
    @Override
    public void switchRealMachineTestMode(Bundle bundle) {
        KitLog.debug(TAG, "switchRealMachineTestMode");
        if (bundle == null) {
            callErrorListener(-10002, "input error");
            return;
        }
        startAuth(bundle);
    }

    /**
     * Failures before sending are reported as onUserEventUpdateResult(-1, null); isTextSend picks
     * the subclass text path or a string POST.
     */
    @Override
    public void updateEvent(boolean isTextSend, Bundle bundle) {
        KitLog.info(TAG, "updateEvent");
        if (!isNetworkValid(false)) {
            Optional.ofNullable(hiVoiceRecognizerListener).ifPresent(listener -> {
                listener.onUserEventUpdateResult(-1, null);
            });
            return;
        }
        if (bundle == null) {
            KitLog.error(TAG, "updateInfo null");
            Optional.ofNullable(hiVoiceRecognizerListener).ifPresent(listener -> {
                listener.onUserEventUpdateResult(-1, null);
            });
            return;
        }
        sendEventRequest(bundle, isTextSend);
    }

    /**
     * A missing network gives -10000 and empty input gives -10002, both through
     * onUploadWakeupResult. The body is filled only when sdkFactory exists; otherwise an empty
     * body is uploaded.
     */
    @Override
    public void uploadWakeupWords(Bundle bundle, String userWords) {
        KitLog.debug(TAG, "uploadWakeupWords");
        if (!isNetworkValid(false)) {
            Optional.ofNullable(hiVoiceRecognizerListener).ifPresent(listener -> {
                listener.onUploadWakeupResult(-10000);
            });
            return;
        }
        String requestBody = BaseUtils.getStringFromBundle(bundle, "requestBody");
        if (TextUtils.isEmpty(requestBody) || TextUtils.isEmpty(userWords)) {
            Optional.ofNullable(hiVoiceRecognizerListener).ifPresent(listener -> {
                listener.onUploadWakeupResult(-10002);
            });
            KitLog.error(TAG, "uploadWakeupWords null EXT_REQUEST");
            return;
        }
        final StreamRequestBody requestBodyInner = new StreamRequestBody();
        Optional.ofNullable(sdkFactory).ifPresent(factory -> {
            WakeupWordUploader.fillRequestBody(requestBodyInner, userWords, factory);
        });
        appendAuthRequest(bundle);
        httpReqSender.doPostEventMultipartAsync(new StreamRequestBodyProvider() {
            @Override
            public Optional<StreamRequestBody> provide(Bundle bundle) {
                // The provider always returns the same prepared body; it does not check isReleased
                // or voiceRequestBundle.
                return Optional.ofNullable(requestBodyInner);
            }
        }, new ResponseCallback(postRequestListener), bundle);
    }

    @Override
    public void writeAudio(final byte[] audio) {
        // Audio written after destroy, or after a constructor that returned early, is dropped
        // because sdkFactory is null.
        Optional.ofNullable(sdkFactory).ifPresent(s -> {
            s.writeAudio(audio);
        });
    }

    /**
     * Subclass hook for text-recognition events; sendEventRequest calls it after the auth data has
     * been attached.
     */
    abstract void doTextRecEventSend(Bundle bundle);

    /**
     * Subclass hook called by handleStopCapture with isVadEnd true when the server stops capture.
     */
    abstract void executeSpeechEnd(Session session, boolean isVadEnd);

    /**
     * Subclass hook that supplies the websocket reply handler; it receives the bundle and the
     * event as read before any default was applied.
     */
    abstract WssRspCallBack getWssClientCallback(Bundle bundle,
                                                 String event);

    /**
     * Adapts HttpReqSender callbacks to this client: transport errors go to handleOnError, bodies
     * to parseBoundary, and status codes to the wrapped ResponseListener.
     */
    protected class ResponseCallback extends HttpRspCallback {
        ResponseListener responseListener;

        ResponseCallback(ResponseListener listener) {
            responseListener = listener;
        }

        @Override
        public void onError(Submit submit, Exception e, int errorCode, String event, Bundle bundle) {
            handleOnError(responseListener, e, event);
        }

        @Override
        public void onParseBegin(HttpResponse response, Bundle bundle) {
            // After destroy, the 502 check is skipped so nothing is touched on a released client.
            if (isReleased) {
                // 已经销毁，不处理
                return;
            }
            if (response.get().getCode() == 502) {
                cloudClose();
            }
        }

        @Override
        public void onParseCompleted(String event, Bundle bundle) {
            // Every completed parse, whatever the event, is reported to the listener as 801999
            // "other error".
            KitLog.warn(TAG, "cmd onClose");
            callErrorListener(801999, "other error");
        }

        @Override
        public void onParseData(Map headers, JSONObject responseBody,
                                String event, Bundle bundle) {
            KitLog.debug(TAG, "cmd onResponseBody");
            if (responseBody == null) {
                KitLog.error(TAG, "responseBody is null");
                return;
            }
            // An overload code (507001503) in a body is reported as "asrOverload" without going
            // through parseBoundary, so no retry removal or onResult happens.
            if (responseBody.optInt("errorCode") == 507001503) {
                callErrorListener(507001503, "asrOverload");
                return;
            }
            parseBoundary(headers, responseBody, event, bundle);
        }

        /**
         * A parse failure on a wake-word upload is only logged. A non-success status gives 503 for
         * rate limiting or -10000 with the status appended, and is recorded as a fault. A success
         * status that failed to parse gives 801999.
         */
        @Override
        public void onParseFailed(HttpResponse response, String event, Bundle bundle) {
            KitLog.warn(TAG, "onParseFailed");
            if (response == null) {
                KitLog.error(TAG, "response is null");
                return;
            }
            if ("wakeupWords".equals(event)) {
                KitLog.warn(TAG, "parse wakeupWord error");
            } else if (!response.get().isSuccessful()) {
                interactionFaultRecord.setRecognizeMode(ModuleInstanceFactory.Ability.recognize().getAbilityType())
                        .setStatusCode(response.get().getCode());

                if (response.get().getCode() == 503) {
                    callErrorListener(503, "http rate limiting");
                    interactionFaultRecord.setErrorCode(503).setDescription("onParseFailed http rate limiting");
                } else {
                    callErrorListener(-10000, "network error" + response.get().getCode());
                    interactionFaultRecord.setErrorCode(-10000).setDescription("onParseFailed network error");
                }
                InteractionFaultReporter.getInstance().reportFault();
            } else {
                callErrorListener(801999, "onParseFailed");
            }
        }

        /**
         * requestCall is stored before the release check, so getResult can read the protocol. 502
         * closes the audio stream with no error callback; any other non-success status goes to
         * onFailed, which postRequestListener reports as 802001.
         */
        @Override
        public void onResponse(HttpResponse response, int totalSize, String event, Bundle bundle) {
            if (response == null) {
                return;
            }
            requestCall = response.getRequestCall();
            super.onResponse(response, totalSize, event, bundle);
            if (responseListener == null || isReleased) {
                return;
            }
            if (response.get().getCode() == 502) {
                cloudClose();
            } else if (response.get().isSuccessful()) {
                responseListener.onSucceed(response.get().getCode(), event);
            } else {
                interactionFaultRecord.setRecognizeMode(ModuleInstanceFactory.Ability.recognize().getAbilityType())
                        .setStatusCode(response.get().getCode());
                responseListener.onFailed(response.get().getCode(), "server response error code:"
                        + response.get().getCode(), event);
            }
        }

        @Override
        public void onWebsocketParseFailed(String event, Bundle bundle) {
            KitLog.warn(TAG, "onWebsocketParseFailed");
            callErrorListener(801999, "onWebsocketParseFailed");
        }
    }

    /**
     * Runs on the main looper, where retry and remove-retry messages are handled in post order.
     */
    protected final class MainHandler extends Handler {
        MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_RETRY_SEND:
                    KitLog.info(TAG, "MESSAGE_RETRY_SEND");
                    // An obj that is not a Session becomes null, which isCurrentSession rejects,
                    // so the retry is skipped.
                    retrySend(BaseUtils.getTargetInstance(msg.obj, Session.class).orElse(null));
                    break;
                case MESSAGE_REMOVE_RETRY:
                    KitLog.info(TAG, "MESSAGE_REMOVE_RETRY");
                    // Cancels the pending audio retry and the websocket dm timer together once a
                    // final result has been delivered.
                    removeMessages(MESSAGE_RETRY_SEND);
                    dmTimeoutCheck.cancel();
                    break;
                default:
                    break;
            }
        }
    }
}
