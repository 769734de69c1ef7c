/*
 * Connects an app to a cloud voice-clone service for model load and unload, training tasks,
 * corpus, model query, update, delete and invite, and live noise and recording checks. Each public
 * request method validates its Intent through ParamsVerify, then posts a task to mAsClientThread
 * in which the AsClient sends the Intent extras tagged with a "messageName" value. HTTP replies
 * come back through mAsClientCallback into handleResponse, which parses a ModelResult, and
 * sendCloneCallback then picks the IHwTTsModelCallback method by that tag. The two detection flows
 * use a WebSocket instead: a start method opens it with an AsWebSocketListener, write methods
 * stream copied audio, and a stop method sends an end marker, with the shared mIsCallbackOnMessage
 * flag keeping close and failure paths from reporting after a result was already given. init must
 * come first, since it starts the thread, creates the AsClient there and stores mInitParams for
 * every later request.
 */
package com.huawei.hiai.tts.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.huawei.hiai.tts.HandlerThreadImpl;
import com.huawei.hiai.tts.constants.ParamsVerify;
import com.huawei.hiai.tts.network.AsClient;
import com.huawei.hiai.tts.utils.GsonUtil;
import com.huawei.hiai.tts.utils.TLog;
import com.huawei.tts.voiceclone.interfaces.IHwTTsModelCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import model.CorpusInfo;
import model.ModelResult;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * 音色克隆云侧实现类
 */
public class VoiceCloneCloudTtsImpl {
    /**
     * 初始化/加载合成模型
     */
    private static final String SYNTHESIS_MODEL_LOAD = "synthesisModelLoad";

    /**
     * 卸载合成模型
     */
    private static final String SYNTHESIS_MODEL_UNLOAD = "synthesisModelUnload";

    /**
     * 创建训练任务
     */
    private static final String TRAIN_TASK_CREATE = "trainTaskCreate";

    /**
     * 提交训练数据
     */
    private static final String TRAIN_TASK_COMMIT = "trainTaskCommit";

    /**
     * 获取音色训练语料
     */
    private static final String TRAIN_MODEL_GET_CORPUS = "trainModelGetCorpus";

    /**
     * 查询音色模型
     */
    private static final String TRAIN_MODEL_QUERY = "trainModelQuery";

    /**
     * 查询音色模型
     */
    private static final String TRAIN_MODEL_QUERY_V2 = "trainModelQueryV2";

    /**
     * 更新音色模型
     */
    private static final String TRAIN_MODEL_UPDATE = "trainModelUpdate";

    /**
     * 删除音色模型
     */
    private static final String TRAIN_MODEL_DELETE = "trainModelDelete";

    /**
     * 邀请码邀请
     */
    private static final String TRAIN_MODEL_INVITE = "trainModelInvite";

    /**
     * 音色增强提交模型
     */
    private static final String TRAIN_ENHANCED_COMMIT = "trainEnhancedCommit";

    /**
     * 噪音检测
     */
    private static final String TRAIN_NOISE_DETECT = "trainNoiseDetect";

    /**
     * 录音检测
     */
    private static final String TRAIN_RECORD_DETECT = "trainRecordDetect";

    /**
     * invalid text idx
     */
    private static final int INVALID_TEXT_IDX = -1;

    /**
     * thread param
     */
    private static final int THREAD_PRIORITY = -20;

    /**
     * requestId param
     */
    private static final String REQUEST_ID = "requestId";

    /**
     * Log tag, also used by init as the name passed to initHandlerThread.
     */
    private static final String TAG = "VoiceCloneCloudTtsImpl";

    /**
     * Used only to construct the AsClient inside init's queued task.
     */
    private final Context mContext;

    /**
     * Receives every result of this class; sendCloneCallback skips delivery when it is null.
     */
    private final IHwTTsModelCallback mHwTtsModelCallback;

    /**
     * Created lazily by init's task and only touched inside tasks posted to mAsClientThread; every
     * task checks it for null, so a task that runs before it exists does nothing.
     */
    private AsClient mAsClient;

    /**
     * Extras of the Intent given to init, passed as the first argument to every doVoiceClone and
     * doVoiceCloneWs call; it stays null until init succeeds.
     */
    private Bundle mInitParams;

    /**
     * 是否在onMessage回调
     */
    private volatile boolean mIsCallbackOnMessage = false;

    /**
     * 初始化
     *
     * @param context           上下文
     * @param hwTTsModelCallback 回调服务
     */
    public VoiceCloneCloudTtsImpl(Context context,
                                  IHwTTsModelCallback hwTTsModelCallback) {
        // Only stores its arguments; no thread or network client exists until init is called.
        TLog.i(TAG, "VoiceCloneService create");
        this.mHwTtsModelCallback = hwTTsModelCallback;
        this.mContext = context;
    }

    /**
     * Worker on which all AsClient calls run, so the public methods return at once while the
     * network work happens here.
     */
    private final HandlerThreadImpl mAsClientThread = new HandlerThreadImpl();

    /**
     * Bridges AsClient's HTTP results into this class; the second argument of onResponse is handed
     * on as the message name that sendCloneCallback switches on.
     */
    private final AsClient.AsClientCallback mAsClientCallback = new AsClient.AsClientCallback() {
        @Override
        public void onResponse(Response resp, String mName) {
            handleResponse(resp, mName);
        }

        @Override
        public void onError(int errorNo, String errorStr) {
            // Errors reported here are only logged, so no IHwTTsModelCallback method is called for
            // that request.
            TLog.e(TAG, errorNo + ":" + errorStr);
        }
    };

    /**
     * Single entry point for posting AsClient work; callers never run network code on their own
     * thread.
     */
    private void executeInAsClientThread(Runnable task) {
        if (mAsClientThread != null) {
            mAsClientThread.execute(task);
        }
    }

    /**
     * Builds a synthetic result for local failures; only the code and message are set, so for a
     * tag like trainTaskCreate the task fields carry whatever ModelResult holds by default.
     */
    private ModelResult getCallbackInfo(int errorCode, String errorMsg) {
        ModelResult modelResult = new ModelResult();
        modelResult.setResultCode(errorCode);
        modelResult.setResultMsg(errorMsg);
        JsonObject json = new JsonObject();
        json.addProperty("resultCode", errorCode);
        json.addProperty("resultMsg", errorMsg);
        return modelResult;
    }

    /**
     * Turns one HTTP reply into exactly one sendCloneCallback call. A null reply gives code -1
     * with "invalid"; a non-2xx status such as 404 gives code 404 with "getCloneResponseInner |
     * resp code: 404"; a missing body reuses the status code; an unreadable body gives -1; JSON
     * that fails to parse gives 10006; JSON that parses to null gives 10005. Only a parsed
     * ModelResult is passed through as the server sent it.
     */
    private void handleResponse(Response resp, String messageName) {
        if (resp == null) {
            sendCloneCallback(messageName, getCallbackInfo(INVALID_TEXT_IDX, "invalid"));
            return;
        }

        int errorCode = resp.code();
        if (!resp.isSuccessful()) {
            sendCloneCallback(messageName, getCallbackInfo(errorCode,
                "getCloneResponseInner | resp code: " + errorCode));
            // Each early return closes the response itself because the try/finally below is not
            // reached on these paths.
            resp.close();
            return;
        }

        ResponseBody body = resp.body();
        if (body == null) {
            sendCloneCallback(messageName, getCallbackInfo(errorCode,
                "getCloneResponseInner | resp body is null"));
            resp.close();
            return;
        }

        try {
            // Reads the whole body into one string; an IOException here is caught by the outer
            // handler and reported with code -1.
            String respResult = body.string();
            TLog.d(TAG, "respResult = " + respResult);
            try {
                // Parse errors are caught separately from read errors so the two get different
                // result codes.
                ModelResult modelResult = GsonUtil.fromJson(respResult, ModelResult.class);
                if (modelResult == null) {
                    sendCloneCallback(messageName, getCallbackInfo(10005, "parseJson to modelResult is null"));
                } else {
                    sendCloneCallback(messageName, modelResult);
                }
            } catch (JsonSyntaxException e) {
                TLog.e(TAG, "getCloneResponseInner JSONException");
                sendCloneCallback(messageName, getCallbackInfo(10006, e.toString()));
            }
        } catch (IOException e) {
            TLog.e(TAG, "getCloneResponseInner IOException: " + e.getMessage());
            sendCloneCallback(messageName, getCallbackInfo(INVALID_TEXT_IDX, e.toString()));
        } finally {
            // Closes the response on every path after the body check, whether parsing succeeded,
            // failed or threw.
            resp.close();
        }
    }

    /**
     * Wraps the single CorpusInfo parsed from corpusJson in a one-element list. Null or empty
     * JSON, or JSON that parses to null, gives an empty list instead, so onModelGetCorpus receives
     * a list in every case this method returns normally.
     */
    private List<CorpusInfo> respToCorpusData(String corpusJson) {
        if (TextUtils.isEmpty(corpusJson)) {
            return Collections.emptyList();
        }

        CorpusInfo corpusResult = GsonUtil.fromJson(corpusJson, CorpusInfo.class);
        if (corpusResult == null) {
            return Collections.emptyList();
        }

        List<CorpusInfo> pageResult = new ArrayList<>();
        pageResult.add(corpusResult);
        return pageResult;
    }

    /**
     * Dispatches a result by the tag its request carried. Both the server's ModelResult and those
     * built by getCallbackInfo arrive here, so callers see the same callback for network and local
     * failures. For example, a trainTaskCommit reply with estimateLeftTime 120 reaches
     * onTaskCommit as an Intent whose "estimateLeftTime" extra is 120.
     */
    private void sendCloneCallback(String messageName, ModelResult modelResult) {
        if (mHwTtsModelCallback == null || modelResult == null) {
            TLog.e(TAG, "sendCloneCallback mHwTtsModelCallback or modelResult is null");
            return;
        }
        int resultCode = modelResult.getResultCode();
        String resultMsg = modelResult.getResultMsg();
        TLog.d(TAG, "messageName = " + messageName + " resultCode = " + resultCode + " resultMsg = " + resultMsg);
        // Tags not listed below, including the two detection tags, are only logged and produce no
        // callback.
        switch (messageName) {
            case SYNTHESIS_MODEL_LOAD:
                mHwTtsModelCallback.onModelLoad(resultCode, resultMsg);
                break;
            case SYNTHESIS_MODEL_UNLOAD:
                mHwTtsModelCallback.onModelUnload(resultCode, resultMsg);
                break;
            case TRAIN_TASK_CREATE:
                mHwTtsModelCallback.onTaskCreate(resultCode, resultMsg, modelResult.getTaskId(), modelResult.getTaskInfo());
                break;
            case TRAIN_TASK_COMMIT:
                // The commit callback takes an Intent, so the remaining-time estimate is carried
                // as an extra rather than an argument.
                Intent intent = new Intent();
                intent.putExtra("estimateLeftTime", modelResult.getEstimateLeftTime());
                mHwTtsModelCallback.onTaskCommit(resultCode, resultMsg, intent);
                break;
            case TRAIN_MODEL_GET_CORPUS:
                // The corpus arrives as a JSON string inside the result and is expanded here into
                // CorpusInfo objects.
                mHwTtsModelCallback.onModelGetCorpus(resultCode, resultMsg, respToCorpusData(modelResult.getCorpusJson()));
                break;
            case TRAIN_MODEL_QUERY:
            // Both query tags share one callback; this class itself only sends the V2 tag, from
            // queryModel.
            case TRAIN_MODEL_QUERY_V2:
                mHwTtsModelCallback.onModelQuery(resultCode, resultMsg, modelResult.getModelInfo());
                break;
            case TRAIN_MODEL_UPDATE:
                mHwTtsModelCallback.onModelUpdate(resultCode, resultMsg);
                break;
            case TRAIN_MODEL_DELETE:
                mHwTtsModelCallback.onModelDelete(resultCode, resultMsg);
                break;
            case TRAIN_MODEL_INVITE:
                mHwTtsModelCallback.onModelInvite(resultCode, resultMsg, modelResult.getInviteId(), modelResult.getInviteCode(), modelResult.getInviteTime());
                break;
            case TRAIN_ENHANCED_COMMIT:
                // Same packing as the plain commit case, under the same extra key, but delivered
                // to onEnhanceTaskCommit.
                Intent enhancedCommitIntent = new Intent();
                enhancedCommitIntent.putExtra("estimateLeftTime", modelResult.getEstimateLeftTime());
                mHwTtsModelCallback.onEnhanceTaskCommit(resultCode, resultMsg, enhancedCommitIntent);
                break;
            default:
                TLog.w(TAG, "onCloneResultCode unSupport messageName: " + messageName);
                break;
        }
    }

    /**
     * 加载合成模型
     *
     * @param intent initParams
     * @return 错误码
     */
    public int loadModel(Intent intent) {
        // Follows the pattern of every request method below: a ParamsVerify code other than 100 is
        // returned at once and nothing is queued; otherwise the task is posted and 100 is returned
        // before any network call, so 100 means accepted, and the outcome arrives later through
        // onModelLoad.
        TLog.i(TAG, "loadModel");
        int errorCode = ParamsVerify.verifyLoadModelParams(intent);
        if (errorCode != 100) {
            return errorCode;
        }
        executeInAsClientThread(() -> {
            Bundle loadBundle = intent.getExtras();
            // The tag is written into the extras bundle that is sent, and handleResponse gets it
            // back to choose the callback.
            loadBundle.putString("messageName", SYNTHESIS_MODEL_LOAD);
            if (mAsClient != null) {
                mAsClient.doVoiceClone(mInitParams, loadBundle);
            }
        });
        return 100;
    }

    /**
     * 卸载合成模型
     *
     * @param intent 卸载合成模型的参数
     * @return 错误码
     */
    public int unloadModel(Intent intent) {
        TLog.i(TAG, "unloadModel");
        // Validated with the same ParamsVerify check as loadModel; the result arrives through
        // onModelUnload.
        int errorCode = ParamsVerify.verifyLoadModelParams(intent);
        if (errorCode != 100) {
            return errorCode;
        }
        executeInAsClientThread(() -> {
            if (mAsClient != null) {
                Bundle unloadBundle = intent.getExtras();
                unloadBundle.putString("messageName", SYNTHESIS_MODEL_UNLOAD);
                mAsClient.doVoiceClone(mInitParams, unloadBundle);
            }
        });
        return 100;
    }

    /**
     * 创建训练任务
     *
     * @param intent 创建训练任务需要的参数
     * @return 错误码
     */
    public int createTask(Intent intent) {
        TLog.i(TAG, "createTask");
        // The outcome, including the new task id and task info, arrives through onTaskCreate.
        int errorCode = ParamsVerify.verifyCreateTaskParams(intent);
        if (errorCode != 100) {
            return errorCode;
        }
        executeInAsClientThread(() -> {
            if (mAsClient != null) {
                Bundle createTaskBundle = intent.getExtras();
                createTaskBundle.putString("messageName", TRAIN_TASK_CREATE);
                mAsClient.doVoiceClone(mInitParams, createTaskBundle);
            }
        });
        return 100;
    }

    /**
     * 提交训练任务
     *
     * @param intent 提交训练任务需要的参数
     * @return 错误码，错误码的定义请参考 ParamsVerify
     */
    public int commitTask(Intent intent) {
        TLog.i(TAG, "commitTask");
        // The outcome arrives through onTaskCommit, with the remaining-time estimate in its
        // Intent.
        int errorCode = ParamsVerify.verifyCommitTaskParams(intent);
        if (errorCode != 100) {
            return errorCode;
        }
        executeInAsClientThread(() -> {
            if (mAsClient != null) {
                Bundle commitTaskBundle = intent.getExtras();
                commitTaskBundle.putString("messageName", TRAIN_TASK_COMMIT);
                mAsClient.doVoiceClone(mInitParams, commitTaskBundle);
            }
        });
        return 100;
    }

    /**
     * 获取训练语料
     *
     * @return 错误码
     */
    public int getCorpus() {
        // Takes no input and skips validation, so it always returns 100; the request bundle
        // carries nothing but the tag.
        TLog.i(TAG, "getCorpus");
        executeInAsClientThread(() -> {
            if (mAsClient != null) {
                Bundle corpusBundle = new Bundle();
                corpusBundle.putString("messageName", TRAIN_MODEL_GET_CORPUS);
                mAsClient.doVoiceClone(mInitParams, corpusBundle);
            }
        });
        return 100;
    }

    /**
     * 查询音色模型
     *
     * @param intent 查询音色模型需要的参数
     * @return 错误码
     */
    public int queryModel(Intent intent) {
        TLog.i(TAG, "queryModel");
        // Sends the V2 query tag; the model info in the reply is passed to onModelQuery.
        int errorCode = ParamsVerify.verifyQueryModelParams(intent);
        if (errorCode != 100) {
            return errorCode;
        }
        executeInAsClientThread(() -> {
            if (mAsClient != null) {
                Bundle queryModelBundle = intent.getExtras();
                queryModelBundle.putString("messageName", TRAIN_MODEL_QUERY_V2);
                mAsClient.doVoiceClone(mInitParams, queryModelBundle);
            }
        });
        return 100;
    }

    /**
     * 更新音色模型
     *
     * @param intent 更新音色模型需要的参数
     * @return 错误码
     */
    public int updateModel(Intent intent) {
        TLog.i(TAG, "updateModel");
        // The outcome arrives through onModelUpdate with only a code and message.
        int errorCode = ParamsVerify.verifyUpdateModelParams(intent);
        if (errorCode != 100) {
            return errorCode;
        }
        executeInAsClientThread(() -> {
            if (mAsClient != null) {
                Bundle updateModelBundle = intent.getExtras();
                updateModelBundle.putString("messageName", TRAIN_MODEL_UPDATE);
                mAsClient.doVoiceClone(mInitParams, updateModelBundle);
            }
        });
        return 100;
    }

    /**
     * 删除音色模型
     *
     * @param intent 删除音色模型需要的参数
     * @return 错误码
     */
    public int deleteModel(Intent intent) {
        TLog.i(TAG, "deleteModel");
        // Validated with the same ParamsVerify check as loadModel; the outcome arrives through
        // onModelDelete.
        int errorCode = ParamsVerify.verifyLoadModelParams(intent);
        if (errorCode != 100) {
            return errorCode;
        }
        executeInAsClientThread(() -> {
            if (mAsClient != null) {
                Bundle deleteModelBundle = intent.getExtras();
                deleteModelBundle.putString("messageName", TRAIN_MODEL_DELETE);
                mAsClient.doVoiceClone(mInitParams, deleteModelBundle);
            }
        });
        return 100;
    }

    /**
     * 邀请码邀请
     *
     * @param intent 邀请需要的参数
     * @return 错误码
     */
    public int inviteModel(Intent intent) {
        TLog.i(TAG, "inviteModel");
        // The reply's invite id, code and time are passed to onModelInvite.
        int errorCode = ParamsVerify.verifyInviteModelParams(intent);
        if (errorCode != 100) {
            return errorCode;
        }
        executeInAsClientThread(() -> {
            if (mAsClient != null) {
                Bundle inviteModelBundle = intent.getExtras();
                inviteModelBundle.putString("messageName", TRAIN_MODEL_INVITE);
                mAsClient.doVoiceClone(mInitParams, inviteModelBundle);
            }
        });
        return 100;
    }

    /**
     * 提交音色增强模型
     *
     * @param intent 提交音色增强任务需要的参数
     * @return 错误码
     */
    public int commitEnhanceTask(Intent intent) {
        TLog.i(TAG, "commitEnhanceTask");
        // The outcome arrives through onEnhanceTaskCommit, packed like a normal commit.
        int errorCode = ParamsVerify.verifyCommitEnhanceTask(intent);
        if (errorCode != 100) {
            return errorCode;
        }
        executeInAsClientThread(() -> {
            if (mAsClient != null) {
                Bundle commitDataBundle = intent.getExtras();
                commitDataBundle.putString("messageName", TRAIN_ENHANCED_COMMIT);
                mAsClient.doVoiceClone(mInitParams, commitDataBundle);
            }
        });
        return 100;
    }

    /**
     * 初始化
     *
     * @param intent initParams
     * @return 错误码
     */
    public int init(Intent intent) {
        // Order matters: the thread is started before anything is posted to it, the AsClient is
        // created inside a posted task, and the init extras are stored for later requests. A
        // second call re-runs initHandlerThread and replaces mInitParams but keeps an existing
        // AsClient, because creation happens only when it is null.
        int errorCode = ParamsVerify.verifyCloudInitParams(intent);
        if (errorCode != 100) {
            return errorCode;
        }
        mAsClientThread.initHandlerThread(TAG, THREAD_PRIORITY);
        executeInAsClientThread(() -> {
            if (mAsClient == null) {
                mAsClient = new AsClient(mContext, mAsClientCallback);
            }
        });
        mInitParams = intent.getExtras();
        return 100;
    }

    /**
     * 资源释放
     */
    public void release() {
        // The cleanup task is posted before releaseHandlerThread is called, so it is queued ahead
        // of the thread release; mAsClient itself is left assigned.
        TLog.i(TAG, "release");
        executeInAsClientThread(() -> {
            if (mAsClient != null) {
                mAsClient.removeExpiredTokenAndTime();
                mAsClient.release();
            }
        });
        mAsClientThread.releaseHandlerThread(100L);
    }

    /**
     * One listener per detection session; its messageName decides which callback pair it drives.
     * Constructing it clears the shared mIsCallbackOnMessage flag, so the new session starts with
     * no result reported.
     */
    private class AsWebSocketListener extends WebSocketListener {
        private String messageName;

        private AsWebSocketListener(String messageName) {
            this.messageName = messageName;
            mIsCallbackOnMessage = false;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            TLog.i(TAG, "onOpen ");
            if (TRAIN_NOISE_DETECT.equals(messageName)) {
                mHwTtsModelCallback.onNoiseDetect(0, "trainNoiseDetect success");
            } else if (TRAIN_RECORD_DETECT.equals(messageName)) {
                mHwTtsModelCallback.onRecording(0,  "trainRecordDetect success");
            } else {
                TLog.i(TAG, "onOpen do nothing");
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            TLog.i(TAG, "onMessage: " + text);
            try {
                // 回调 mHwTtsModelCallback
                ModelResult modelResult = GsonUtil.fromJson(text, ModelResult.class);
                int resultCode = modelResult.getResultCode();
                String resultMsg = modelResult.getResultMsg();

                    if (TRAIN_NOISE_DETECT.equals(messageName)) {
                        mHwTtsModelCallback.onNoiseDetectResult(resultCode, resultMsg);
                        // Set after reporting so that the onClosing and onClosed calls triggered
                        // by the close below do not send a second, error result.
                        mIsCallbackOnMessage = true;
                    } else if (TRAIN_RECORD_DETECT.equals(messageName)) {
                        mHwTtsModelCallback.onRecordingResult(resultCode, resultMsg);
                        mIsCallbackOnMessage = true;
                    } else {
                        TLog.i(TAG, "onMessage do nothing");
                    }
            } catch (JsonSyntaxException e) {
                TLog.e(TAG, "onMessage JSONException: " + e.getMessage());
            } finally {
                // 1000 is the WebSocket normal-closure status code.
                webSocket.close(1000, "close old webSocket");
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            super.onClosing(webSocket, code, reason);
            TLog.e(TAG, "--- onClosing ---" + code + " : " + reason);
            if (mIsCallbackOnMessage) {
                return;
            }
            if (TRAIN_NOISE_DETECT.equals(messageName)) {
                mHwTtsModelCallback.onNoiseDetectResult(-414, "websocket onClosing " + reason);
            } else if (TRAIN_RECORD_DETECT.equals(messageName)) {
                mHwTtsModelCallback.onRecordingResult(-415, "websocket onClosing " + reason);
            } else {
                TLog.i(TAG, "onClosing do nothing");
            }
            mIsCallbackOnMessage = true;
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
            TLog.e(TAG, "--- onClosed ---" + code + " : " + reason);
            if (mIsCallbackOnMessage) {
                return;
            }
            if (TRAIN_NOISE_DETECT.equals(messageName)) {
                mHwTtsModelCallback.onNoiseDetectResult(-414, "websocket onClosed " + reason);
            } else if (TRAIN_RECORD_DETECT.equals(messageName)) {
                mHwTtsModelCallback.onRecordingResult(-415, "websocket onClosed " + reason);
            } else {
                TLog.i(TAG, "onClosed do nothing");
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            super.onFailure(webSocket, t, response);
            TLog.e(TAG, "onFailure = " + t.getMessage());
            TLog.e(TAG, "onFailure1 = " + Arrays.toString(t.getStackTrace()));
            if (response != null) {
                try {
                    ResponseBody body = response.body();
                    if (body != null) {
                        // The error body is read only for logging and is not part of the reported
                        // message.
                        TLog.i(TAG, "response = " + body.string());
                    }
                } catch (IOException e) {
                    TLog.e(TAG, "onFailure IOException: " + e.getMessage());
                }
            }
            if (mIsCallbackOnMessage) {
                return;
            }
            if (TRAIN_NOISE_DETECT.equals(messageName)) {
                mHwTtsModelCallback.onNoiseDetectResult(-414, t.toString());
            } else if (TRAIN_RECORD_DETECT.equals(messageName)) {
                mHwTtsModelCallback.onRecordingResult(-415, t.toString());
            } else {
                TLog.i(TAG, "onFailure do nothing");
            }
        }
    }

    /**
     * 录音检测
     *
     * @param textContent 文本内容，用于第三方指定文本时候携带
     * @param intent      intent,客户端信息参数
     * @return 启动是否成功
     */
    public int startRecordDetect(String textContent, Intent intent) {
        // Validates the Intent, then rejects null or empty text with -409 before anything is
        // queued. The text rides in the extras as "textContent", and the listener is created
        // inside the task, so the flag reset happens when the task runs on the worker thread.
        TLog.i(TAG, "startRecordDetect");
        int errorCode = ParamsVerify.verifyStartRecordDetect(intent);
        if (errorCode != 100) {
            return errorCode;
        }
        if (TextUtils.isEmpty(textContent)) {
            TLog.e(TAG, "startRecordDetect text is empty ");
            return -409;
        }
        executeInAsClientThread(() -> {
            if (mAsClient != null) {
                Bundle recordDetect = intent.getExtras();
                recordDetect.putString("messageName", TRAIN_RECORD_DETECT);
                recordDetect.putString("textContent", textContent);
                mAsClient.doVoiceCloneWs(mInitParams, recordDetect, new AsWebSocketListener(TRAIN_RECORD_DETECT));
            }
        });
        return 100;
    }

    /**
     * 写入录音检测数据
     *
     * @param buff   录音数据
     * @param length 录音数据长度
     */
    public void writeRecordDetect(byte[] buff, int length) {
        TLog.i(TAG, "writeRecordDetect");
        // Only the first length bytes of buff are sent. They are copied here, so the caller may
        // reuse buff.
        if (buff == null || buff.length == 0 || length == 0) {
            TLog.e(TAG, "writeRecordDetect buff is null or length 0");
            return;
        }
        // For example, with a 3200-byte buffer and length 4096 the copy holds 3200 bytes; with
        // length 1600 it holds the first 1600.
        byte[] data = Arrays.copyOf(buff, Math.min(length, buff.length));
        executeInAsClientThread(() -> {
            if (mAsClient != null) {
                mAsClient.webSocketSend(data);
            }
        });
    }

    /**
     * 结束录音检测
     */
    public void stopRecordDetect() {
        // Sends the text marker "--end--" to finish the recording stream. If the send fails and no
        // result has been given yet, -415 "websocket closed" is reported here and the flag set so
        // the listener's close callbacks do not report again.
        TLog.i(TAG, "stopRecordDetect");
        executeInAsClientThread(() -> {
            if (mAsClient != null) {
                boolean isSuccess = mAsClient.webSocketSend("--end--");
                if (!isSuccess && !mIsCallbackOnMessage) {
                    mHwTtsModelCallback.onRecordingResult(-415, "websocket closed");
                    mIsCallbackOnMessage = true;
                }
                // The logged code and message are fixed text, printed whether or not the send
                // failed.
                TLog.e(TAG, "stopRecordDetect isSuccess:" + isSuccess + " mIsCallbackOnMessage:" + mIsCallbackOnMessage + " errorCode:" + -415 + " errorMsg:" + "websocket closed");
            }
        });
    }

    /**
     * 噪音检测
     *
     * @return 启动是否成功
     */
    public int startNoiseDetect() {
        // Unlike startRecordDetect there is no validation and no text; the bundle carries only the
        // tag, and 100 is always returned.
        TLog.i(TAG, "startNoiseDetect");
        executeInAsClientThread(() -> {
            if (mAsClient != null) {
                Bundle noiseDetect = new Bundle();
                noiseDetect.putString("messageName", TRAIN_NOISE_DETECT);
                mAsClient.doVoiceCloneWs(mInitParams, noiseDetect, new AsWebSocketListener(TRAIN_NOISE_DETECT));
            }
        });
        return 100;
    }

    /**
     * 写入噪音检测数据
     *
     * @param buff   录音数据
     * @param length 录音数据长度
     */
    public void writeNoisePcm(byte[] buff, int length) {
        TLog.i(TAG, "writeNoisePcm");
        // Only the first length bytes of buff are sent, copied so the caller may reuse buff.
        if (buff == null || length <= 0) {
            return;
        }
        byte[] data = Arrays.copyOf(buff, Math.min(length, buff.length));
        executeInAsClientThread(() -> {
            if (mAsClient != null) {
                mAsClient.webSocketSend(data);
            }
        });
    }

    /**
     * 结束噪音检测
     */
    public void stopNoiseDetect() {
        // When the marker send succeeds nothing is reported here; any result then comes from the
        // session's AsWebSocketListener through onNoiseDetectResult.
        TLog.i(TAG, "stopNoiseDetect");
        executeInAsClientThread(() -> {
            if (mAsClient != null) {
                // Same end marker as the recording session. Like stopRecordDetect, this one also
                // sets the flag after reporting the error.
                boolean isSuccess = mAsClient.webSocketSend("--end--");
                if (!isSuccess && !mIsCallbackOnMessage) {
                    mHwTtsModelCallback.onNoiseDetectResult(-414, "websocket closed");
                    mIsCallbackOnMessage = true;
                }
                // As in stopRecordDetect, the logged code and message are constants, shown even
                // when the send succeeded.
                TLog.e(TAG, "stopNoiseDetect isSuccess:" + isSuccess + " mIsCallbackOnMessage:" + mIsCallbackOnMessage + " errorCode:" + -414 + " errorMsg:" + "websocket closed");
            }
        });
    }
}
