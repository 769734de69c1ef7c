/*
 * Receives requests that the dis server posts as Messages through the binder handed out by
 * DisReceiverService, and passes them to one registered DisCallback. For each message,
 * distributeMsg records the sender's replyTo Messenger and requestId as the single pending reply.
 * With no receiver it answers at once with an empty success reply; otherwise it wraps the session
 * and callParams JSON into one string for the receiver. The business code answers through
 * sendResponse, which sends the reply and clears the pending pair, so each recorded request is
 * answered at most once.
 */
package com.huawei.dis;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.huawei.dis.util.JsonUtil;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * DisReceiverManager handles the messages sent from the dis server.
 * There can only be one single receiver through the whole process,
 * and only the latest one registered takes effect.
 */
public class DisReceiverManager extends Handler {
    private static final String TAG = "DisClient::MsgHandler";
    private static final String SESSION_KEY = "session";
    private static final String CALL_PARAMS_KEY = "callParams";
    private static final String REQUEST_ID_KEY = "requestId";
    private static final String EMPTY_STR = "";
    private static final int MESSAGE_TYPE = 2;
    private static final int PASS_TYPE = 3;
    private static final int PASS_CMD_MSG = 10001;
    private static final int RESPONSE_SUCCESS = 0;
    private static final int RESPONSE_FAIL = -1;
    /**
     * Guards msgToReply and requestToReply together so the Messenger and its requestId are set,
     * read and cleared as one pair.
     */
    private static final Object MSG_LOCK = new byte[0];
    /**
     * Limit in UTF-8 bytes, 6 * 1024 = 6144; a reply of 2500 three-byte characters is 7500 bytes
     * and is refused.
     */
    private static final int RESPONSE_LEN_LIMIT = 6 * 1024;

    private volatile int listenedType;
    private volatile Messenger msgToReply;
    private volatile String requestToReply = EMPTY_STR;
    private volatile DisCallback receiver;

    /**
     * This class is the singleton. Use getInstance() to get the instance. Return the current instance.
     */
    public static DisReceiverManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void handleMessage(Message message) {
        if (message == null) {
            Log.w(TAG, "Received message is null.");
            return;
        }
        distributeMsg(message);
    }

    /**
     * Registers the receiver for the given type; only the message and pass types are supported.
     */
    public void registerReceiver(int receiverType, DisCallback receiver) {
        switch (receiverType) {
            case MESSAGE_TYPE:
            case PASS_TYPE:
                // A null receiver is accepted and clears the registration, after which requests
                // get the automatic empty reply; unsupported types leave the earlier receiver and
                // type unchanged.
                this.receiver = receiver;
                listenedType = receiverType;
                return;
            default:
                Log.w(TAG, "Registered type is not support");
                return;
        }
    }

    /**
     * Replies to the pending request with the given response code and data.
     */
    public int sendResponse(String session, int responseCode, String serviceReply) {
        // Checked before taking the lock; a null or empty reply always passes.
        if (!isInLenLimit(serviceReply)) {
            Log.w(TAG, "Response data is too long out of limit.");
            return RESPONSE_FAIL;
        }

        synchronized (MSG_LOCK) {
            if (msgToReply == null) {
                Log.w(TAG, "Current message to reply is null.");
                return RESPONSE_FAIL;
            }

            Bundle responseBundle = new Bundle();
            responseBundle.putInt("responseCode", responseCode);
            responseBundle.putString("serviceReply", serviceReply);
            responseBundle.putString(REQUEST_ID_KEY, requestToReply);
            final Message replyMsg = Message.obtain(null, PASS_CMD_MSG);
            replyMsg.setData(responseBundle);

            try {
                msgToReply.send(replyMsg);
                Log.i(TAG, String.format(Locale.ENGLISH, "Session: %s replied to request: %s.", session, requestToReply));
            } catch (RemoteException e) {
                Log.e(TAG, "Connection with dis server disconnected.");
                return RESPONSE_FAIL;
            } finally {
                // Runs on success and on RemoteException, so a second sendResponse for the same
                // request finds msgToReply null and returns RESPONSE_FAIL.
                msgToReply = null;
                requestToReply = EMPTY_STR;
            }
        }

        return RESPONSE_SUCCESS;
    }

    /**
     * The no-argument Handler constructor binds to the current thread's Looper, so handleMessage
     * runs on the thread whose first getInstance call loaded SingletonHolder.
     */
    private DisReceiverManager() {
    }

    private void callbackToBusiness(DisCallback receiver, String data) {
        if (receiver == null){
            Log.w(TAG, "Input receiver now is null.");
            return;
        }

        try {
            Log.i(TAG, "Registered receiver is called.");
            // Reports listenedType as the message type; only RemoteException is caught, so any
            // other exception from the receiver reaches the Looper.
            receiver.onResult(listenedType, RESPONSE_SUCCESS, data);
        } catch (RemoteException e) {
            Log.e(TAG, "Callback to business get error.");
        }
    }

    private void distributeMsg(Message message) {
        Bundle bundle = message.getData();
        if (bundle == null) {
            Log.w(TAG, "Message bundle data is null.");
            return;
        }

        final String requestId = bundle.getString(REQUEST_ID_KEY, EMPTY_STR);
        if (receiver == null) {
            // No receiver registered, reply with an empty response
            Log.i(TAG, "Registered receiver is null, now to reply message.");
            // The pending reply must be recorded first because sendResponse reads it; a missing
            // requestId is echoed back as the empty string.
            setMsgToReply(message.replyTo, requestId);
            sendResponse(EMPTY_STR, RESPONSE_SUCCESS, EMPTY_STR);
        } else {
            JsonObject session = JsonUtil.getJsonObject(bundle.getString(SESSION_KEY));
            JsonObject callParams = JsonUtil.getJsonObject(bundle.getString(CALL_PARAMS_KEY));
            String data = getDataToCallback(session, callParams);
            // Recorded before the receiver runs, so the receiver may answer synchronously; a later
            // message replaces any reply still pending, so only the latest request can be
            // answered.
            setMsgToReply(message.replyTo, requestId);
            callbackToBusiness(this.receiver, data);
        }
    }

    private String getDataToCallback(JsonObject session, JsonObject callParams) {
        JsonObject dataToCallback = new JsonObject();
        // Gson stores JSON null for a null element, so the result always has both keys, e.g.
        // {"session":{...},"callParams":null}.
        dataToCallback.add(SESSION_KEY, session);
        dataToCallback.add(CALL_PARAMS_KEY, callParams);
        return dataToCallback.toString();
    }

    private boolean isInLenLimit(String msgData) {
        return TextUtils.isEmpty(msgData) || msgData.getBytes(StandardCharsets.UTF_8).length <= RESPONSE_LEN_LIMIT;
    }

    private void setMsgToReply(Messenger msgToReply, String requestToReply) {
        synchronized (MSG_LOCK) {
            this.msgToReply = msgToReply;
            this.requestToReply = requestToReply;
        }
    }

    private static class SingletonHolder {
        private static final DisReceiverManager INSTANCE = new DisReceiverManager();
    }
}
