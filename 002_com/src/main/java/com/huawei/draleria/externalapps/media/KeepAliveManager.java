/*
 * Keeps one binding per media package to that package's callback service so the service stays
 * running while it is bound. bindKeepAlive creates or reuses a KeepAliveConnection in a map keyed
 * by package, and unbindKeepAlive or releaseAll take entries out and unbind them. Each connection
 * tracks a released flag, the received binder and a single-retry flag, and the service callbacks
 * use these to undo late connections, retry a null binding once, and drop the map entry when the
 * binding dies. The map is guarded by this object's monitor, which callers may also hold.
 */
package com.huawei.draleria.externalapps.media;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.hicarsdk.ICarOperateMgr;

import app.music.MediaUtils;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import java.util.HashMap;
import java.util.Map;

class KeepAliveManager {
    /**
     * Keyed by package name, with at most one connection per package; entries stay after a
     * disconnect until unbindKeepAlive, releaseAll or onBindingDied removes them.
     */
    private Map<String, KeepAliveConnection> connections = new HashMap<>(0);

    public void bindKeepAlive(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        synchronized (this) {
            // An existing entry is reused and binds again only when it holds no binder, for
            // example after onServiceDisconnected cleared it.
            if (connections.containsKey(pkgName)) {
                KeepAliveConnection connection = connections.get(pkgName);
                if (!connection.isConnected()) {
                    connection.connect();
                }
            } else {
                KeepAliveConnection connection = new KeepAliveConnection(pkgName);
                connections.put(pkgName, connection);
                connection.connect();
            }
        }
    }

    public void unbindKeepAlive(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        // The entry leaves the map under the lock, but the unbind itself runs outside it.
        KeepAliveConnection connection = removeConnection(pkgName);
        if (connection != null) {
            connection.disconnect();
        }
    }

    public synchronized void releaseAll() {
        for (KeepAliveConnection connection : connections.values()) {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Because the map is emptied, a later bindKeepAlive for any package builds a fresh
        // connection whose retry is allowed again.
        connections.clear();
    }

    private synchronized KeepAliveConnection removeConnection(String pkgName) {
        return connections.remove(pkgName);
    }

    private class KeepAliveConnection implements ServiceConnection {
        private ICarOperateMgr service = null;
        private String pkgName;
        /**
         * Starts true, so a connection that was never connected, or has been disconnected, ignores
         * late callbacks.
         */
        private boolean released = true;
        /**
         * Never set back to true, so each connection object retries a null binding at most once.
         */
        private boolean canRetry = true;

        KeepAliveConnection(String pkgName) {
            this.pkgName = pkgName;
        }

        private void bindService() {
            DraleRiaLog.info("MediaAppKeepAlive ", "connect pkgName=" + pkgName);
            Intent intent = new Intent();
            intent.setAction("com.huawei.draleria.CALLBACK_EVENT");
            intent.setPackage(pkgName);
            intent.putExtra("packageName", pkgName);
            Intent androidIntent = MediaUtils.createPermissionIntent(pkgName);
            if (androidIntent != null) {
                intent.putExtra("permissionIntent", androidIntent);
            }
            // BIND_AUTO_CREATE starts the target service if needed, and BIND_IMPORTANT raises the
            // bound process's importance; setPackage limits the match to the one package.
            ComponentUtils2.bindServiceSafely(CarApplication.getAppContext(), 
                intent, this, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        }

        public void connect() {
            // Cleared before binding so onServiceConnected keeps the binder instead of unbinding.
            released = false;
            bindService();
        }

        public void disconnect() {
            // Set first: if the bind is still pending, service is null and nothing is unbound
            // here, so onServiceConnected sees the flag and unbinds when the binder arrives.
            released = true;
            if (isConnected()) {
                try {
                    DraleRiaLog.info("MediaAppKeepAlive ", "disconnect pkgName=" + pkgName);
                    CarApplication.getAppContext().unbindService(this);
                } catch (IllegalArgumentException e) {
                    DraleRiaLog.error("MediaAppKeepAlive ",
                            "unbind service exception, packageName:" + pkgName);
                }
            }
            service = null;
        }

        @Override
        public void onBindingDied(ComponentName componentName) {
            DraleRiaLog.warn("MediaAppKeepAlive ", "onBindingDied pkgName=" + pkgName);
            try {
                CarApplication.getAppContext().unbindService(this);
            } catch (IllegalArgumentException e) {
                DraleRiaLog.error("MediaAppKeepAlive ",
                        "unbind service exception, packageName:" + pkgName);
            }
            service = null;
            // removeConnection takes the outer manager's lock; the next bindKeepAlive for this
            // package then creates a new connection.
            removeConnection(pkgName);
        }

        @Override
        public void onNullBinding(ComponentName componentName) {
            DraleRiaLog.warn("MediaAppKeepAlive ", "onNullBinding pkgName=" + pkgName);
            CarApplication.getAppContext().unbindService(this);
            // A released connection is only unbound, never retried.
            if (released) {
                return;
            }
            // Retry binding only once
            if (canRetry) {
                canRetry = false;
                service = null;
                bindService();
            }
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            DraleRiaLog.info("MediaAppKeepAlive ", "onServiceConnected pkgName=" + pkgName);
            // A bind that completes after disconnect is undone here instead of being kept.
            if (released) {
                CarApplication.getAppContext().unbindService(this);
                return;
            }
            service = ICarOperateMgr.Stub.asInterface(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            DraleRiaLog.info("MediaAppKeepAlive ", "onServiceDisconnected pkgName=" + pkgName);
            // Only the binder reference goes; the binding stays registered, and isConnected now
            // reports false.
            service = null;
        }

        public boolean isConnected() {
            return service != null;
        }
    }
}
