/*
 * Wraps a ConnectManager behind the ApiClient interface. The constructor keeps the application
 * context, copies the caller's callbacks into its own set, and creates and configures the manager.
 * connect then hands those callbacks to the manager, while disconnect and the status queries just
 * forward to it.
 */
package appgallery2;

import android.content.Context;

import com.huawei.appgallery.coreservice.api.ApiClient;
import com.huawei.appgallery.coreservice.api.ConnectConfig;

import java.util.HashSet;
import java.util.Set;

/**
 * IApiClient interface implementation class.
 *
 */
public class ApiClientImpl implements ApiClient {

    private ConnectManager connectManager;

    private Context context;

    /**
     * Filled once by addAll in the constructor, so later changes to the caller's set do not reach
     * connect; equal callbacks are kept only once.
     */
    private final Set<ConnectionCallback> callbacks = new HashSet<>();

    /**
     * ApiClient constructor
     *
     * @param context               context
     * @param connectionCallbacks   callback set
     * @param config                configuration
     */
    public ApiClientImpl(Context context,
            Set<ConnectionCallback> connectionCallbacks, ConnectConfig config) {
        this.context = context.getApplicationContext();
        callbacks.addAll(connectionCallbacks);
        connectManager = new ConnectManager(context);
        connectManager.setConnectConfig(config);
    }

    /**
     * Exposes the same ConnectManager that connect, disconnect and the status queries use.
     */
    public com.huawei.appgallery.coreservice.c_2 getManager() {
        return connectManager;
    }

    @Override
    public void connect() {
        connectManager.connect(callbacks);
    }

    @Override
    public void disconnect() {
        connectManager.disconnect();
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public boolean isConnecting() {
        return connectManager.isConnecting();
    }

    @Override
    public boolean isConnected() {
        return connectManager.isConnected();
    }

    @Override
    public ApiClient getDelegate() {
        // No delegate is wrapped, so callers always get null here.
        return null;
    }
}
