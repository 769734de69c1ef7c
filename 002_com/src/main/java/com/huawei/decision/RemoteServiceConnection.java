package com.huawei.decision;

import android.content.Context;
import android.content.Intent;

import com.huawei.common.service.IDecision;

/**
 * Transport to the remote decision service. The abstract methods are package-private, so only
 * classes in this package can implement them.
 */
public abstract class RemoteServiceConnection {
    /**
     * binder connect api
     *
     * @param context calling context
     * @param sdkListener sdk listener
     * @param onConnectListener connect listener
     * @return true if success, otherwise false
     */
    abstract boolean bind(Context context, DecisionServiceSdkListener sdkListener,
                          OnConnectListener onConnectListener);

    /**
     * binder reconnect api
     *
     * @param context calling context
     * @param onConnectListener connect listener
     * @return true if success, otherwise false
     */
    abstract boolean reBind(Context context, OnConnectListener onConnectListener);

    /**
     * binder disconnect api
     *
     * @param context calling context
     * @return true if success, otherwise false
     */
    abstract boolean unbind(Context context);

    /**
     * dispatch message to remote service api
     *
     * @param intent encoded message
     * @param callback result callback
     * @return true if success, otherwise false
     */
    abstract boolean dispatch(Intent intent, DecisionCallback callback);

    /**
     * get message to remote AIDL api
     *
     * @return IDecision, return null if failed
     */
    abstract IDecision getDecisionApi();

    /**
     * DecisionServiceImpl uses these callbacks to set and clear its bound state after bind and
     * reBind.
     */
    public interface OnConnectListener {
        /**
         * report when service connected
         */
        void onConnect();

        /**
         * report when service disconnected
         */
        void onDisconnect();
    }
}
