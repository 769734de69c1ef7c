/*
 * Lazily created singleton that sends commands to a RemoteService through RemoteCaller. Each
 * public method picks a fixed command code from 0 to 4 and a Bundle, and all of them end in
 * sendCommand.
 */
package client;

import app.listener.aidl.RemoteService;

import android.content.ComponentName;
import android.os.Bundle;

import ipc.RemoteCaller;

public class RemoteServiceClient {

    public static final Object LOCK = new Object();
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    public static volatile RemoteServiceClient instance;

    public static RemoteServiceClient getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new RemoteServiceClient();
                }
            }
        }
        return instance;
    }

    public void sendData(Bundle params) {
        if (params == null) return;
        sendCommand(2, params);
    }

    public void sendStart(Bundle params) {
        if (params == null) return;
        sendCommand(1, params);
    }

    public int queryStatus() {
        return sendWithEmptyBundle(0);
    }

    public int queryComponent(ComponentName component) {
        // A null component returns -1 without making any remote call.
        if (component == null) return -1;
        Bundle params = new Bundle();
        params.putParcelable("component", component);
        return sendCommand(3, params);
    }

    public int sendRequest(Bundle params) {
        return sendCommand(4, params);
    }

    private int sendWithEmptyBundle(int command) {
        return sendCommand(command, new Bundle());
    }

    private int sendCommand(int command, Bundle params) {
        // A null Bundle, which only sendRequest can pass, becomes an empty one; the lambda can
        // capture only an effectively final local, hence the separate variable.
        final Bundle safeParams = (params == null) ? new Bundle() : params;
        return RemoteCaller.call((RemoteService service) -> service.execute(
                command,
                safeParams
        ), -1);
    }

}
