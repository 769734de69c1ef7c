package com.huawei.draleria.pluginsdk.media;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.IBinder;

/**
 * Media Plugin Service interface
 */
public interface IMediaPluginService {
    /**
     * onPluginAttach method
     *
     * @param service service
     * @param context context
     * @param resources resources
     */
    void onPluginAttach(Service service, Context context, Resources resources);

    /**
     * onPluginBind method
     *
     * @param intent intent
     * @return IBinder
     */
    default IBinder onPluginBind(Intent intent) {
        // Default null: a plugin that does not override this gives no binder back to a bind
        // request.
        return null;
    }

    /**
     * onPluginUnbind method
     *
     * @param intent intent
     * @return boolean
     */
    default boolean onPluginUnbind(Intent intent) {
        // Default false. In the Service unbind contract that these methods follow, false means no
        // rebind is requested, so a plugin that needs onPluginRebind must override this.
        return false;
    }

    /**
     * onPluginRebind method
     *
     * @param intent intent
     */
    default void onPluginRebind(Intent intent) {
    }

    /**
     * onPluginStart method
     *
     * @param intent intent
     * @param callBack callback
     */
    void onPluginStart(Intent intent, IMediaPluginCallBack callBack);

    /**
     * onPluginCommand method
     *
     * @param intent intent
     * @param callBack callback
     * @return int
     */
    int onPluginCommand(Intent intent, IMediaPluginCallBack callBack);

    /**
     * onPluginTrimMemory method
     *
     * @param level level
     */
    default void onPluginTrimMemory(int level) {
    }

    /**
     * onPluginTaskRemoved method
     *
     * @param rootIntent rootIntent
     */
    default void onPluginTaskRemoved(Intent rootIntent) {
    }

    /**
     * onPluginLowMemory method
     */
    default void onPluginLowMemory() {
    }

    /**
     * onPluginDestroy method
     */
    void onPluginDestroy();

    /**
     * onPluginConfigurationChanged method
     *
     * @param newConfig newConfig
     */
    default void onPluginConfigurationChanged(Configuration newConfig) {
    }
}
