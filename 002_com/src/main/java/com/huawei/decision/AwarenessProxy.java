/*
 * Queries a device fusion feature record from the awareness short-term memory service and passes
 * the outcome to a DecisionInnerCallback. queryFusionFeature builds the request first.
 * launchClient then connects the shared AwarenessManager, or reuses one already connected, and
 * dispatches the request on connect. The receiver reports code 0 with the parsed value, or -101
 * with an empty value when the envelope has no args. In both cases it disconnects and drops the
 * manager, so the next query creates a new one.
 */
package com.huawei.decision;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.decision.util.DataTransformationUtil;
import com.huawei.hiai.awareness.client.AwarenessEnvelope;
import com.huawei.hiai.awareness.client.AwarenessManager;
import com.huawei.hiai.awareness.client.AwarenessRequest;
import com.huawei.hiai.awareness.client.AwarenessServiceConnection;
import com.huawei.hiai.awareness.client.OnEnvelopeReceiver;
import com.huawei.hiai.awareness.client.QueryObject;

import java.util.Locale;

public class AwarenessProxy {
    /**
     * Passed as the contentType argument of every fusion-feature query.
     */
    private static final int CONTENT_TYPE_STRING = 3;

    private static final String TAG = "AwarenessProxy";

    private static final String QUERY_TYPE = "get_record";

    private static final String SHORT_TERM_MEMORY_NAME = "short_term_memory";

    private static final String RESULT_CONTENT = "Content";

    /**
     * Shared by launchClient and disconnectAwareness; null means no client exists and launchClient
     * creates one on demand.
     */
    private AwarenessManager awarenessManager;

    /**
     * disconnect from Awareness
     */
    public void disconnectAwareness() {
        Logger.info(TAG, "disconnectAwareness start");
        // Nulling the field makes the next launchClient build a fresh manager, and the null check
        // makes repeated calls harmless.
        if (awarenessManager != null) {
            awarenessManager.disconnectService();
            awarenessManager = null;
        }
    }

    /**
     * Proxy of query logic
     *
     * @param sessionJson sessionJson
     * @param context context
     * @param innerCallback inner callback invoked by proxy
     */
    public void queryFusionFeature(String sessionJson, Context context, DecisionInnerCallback innerCallback) {
        Logger.debug(TAG, "execute query fusion feature by ca");
        // The method returns without calling back when either is missing, since context is needed
        // to create the manager and innerCallback to report.
        if (innerCallback == null || context == null) {
            Logger.warn(TAG, "innerCallback or context is null");
            return;
        }

        QueryObject query = QueryObject.create(QUERY_TYPE);
        query.putArg("record", "deviceFusionFeature");
        query.putArg("contentType", CONTENT_TYPE_STRING);

        AwarenessRequest request = AwarenessRequest.buildQuery(SHORT_TERM_MEMORY_NAME, query,
            new OnEnvelopeReceiver.Stub() {
                @Override
                public void onReceive(AwarenessEnvelope envelope) throws RemoteException {
                    Logger.info(TAG, "AwarenessEnvelope onReceive");
                    Bundle bundle = envelope.getArgs();
                    // With no args there is nothing to parse, but the caller still gets a result
                    // marked -101 with an empty value.
                    if (bundle == null) {
                        Logger.error(TAG, "bundle is null");
                        innerCallback.onResult(
                            DataTransformationUtil.buildFusionFeatureResult(sessionJson, -101, ""));
                        disconnectAwareness();
                        return;
                    }
                    String contentString = bundle.getString(RESULT_CONTENT);
                    // The value is reported with code 0 whatever parserPrimitiveValueOf returns,
                    // including when the Content string is empty.
                    String value = DataTransformationUtil.parserPrimitiveValueOf(contentString,
                        "deviceFusionFeature");
                    if (!TextUtils.isEmpty(contentString)) {
                        Logger.debug(TAG,
                            String.format(Locale.ENGLISH, "contentString result is: %s", contentString));
                    }
                    innerCallback.onResult(DataTransformationUtil.buildFusionFeatureResult(sessionJson, 0, value));
                    disconnectAwareness();
                }
            });

        launchClient(context, new AwarenessConnectListener() {
            @Override
            public void onConnect() {
                // If disconnectAwareness cleared the manager before this callback, the request is
                // not sent and innerCallback is never called.
                if (awarenessManager != null) {
                    awarenessManager.dispatch(request);
                }
            }

            @Override
            public void onDisconnect() {
                Logger.info(TAG, "onDisconnect");
            }
        });
    }

    private void launchClient(Context context, AwarenessConnectListener connectListener) {
        if (awarenessManager == null) {
            awarenessManager = new AwarenessManager(context);
        }
        // A connected manager is reused and onConnect fires at once on the calling thread;
        // otherwise it fires later from the connection callback.
        if (!awarenessManager.isConnected()) {
            awarenessManager.connectService(new AwarenessServiceConnection() {
                @Override
                public void onConnected() {
                    connectListener.onConnect();
                }

                @Override
                public void onDisconnected() {
                    connectListener.onDisconnect();
                }
            });
        } else {
            connectListener.onConnect();
        }
    }

    private interface AwarenessConnectListener {
        void onConnect();

        void onDisconnect();
    }
}
