/*
 * Started and bound service for theme switching. A start with the theme action stores the theme
 * identifier and a service theme type in the app settings, then queues message 0, whose handler
 * calls CarThemeManager.applyTheme. The binder returns a fixed theme mode, the stored identifier,
 * and a default name read from a string resource.
 */
package com.huawei.draleria.theme;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.IRemoteThemeService;
import com.huawei.draleria.R;

import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;
import app.util3.IntentWrapperUtils;

/**
 * Theme Management
 *
 */
public class CarThemeService extends Service {
    private static final String TAG = "CarThemeService ";

    private Handler themeHandler = new ThemeMessageHandler();
    private IBinder binder = new IRemoteThemeService.Stub() {
        @Override
        public int getThemeMode() {
            // Always 1, whatever the stored settings hold.
            return 1;
        }

        @Override
        public String getCurrentThemeName() throws RemoteException {
            // Falls back to the default theme name when IDENTIFY has not been stored.
            return DraleRiaSettings.getInstance().getString("IDENTIFY", defaultThemeName(CarThemeService.this));
        }

        @Override
        public String getDefaultThemeName() throws RemoteException {
            return defaultThemeName(CarThemeService.this);
        }
    };

    static String defaultThemeName(CarThemeService service) {
        return service.loadDefaultThemeName();
    }

    private String loadDefaultThemeName() {
        return CarApplication.getAppContext().getString(R.string.default_theme);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return Service.START_NOT_STICKY;
        }
        String intentAction = intent.getAction();
        String identify = IntentWrapperUtils.getStringExtra(intent, "IDENTIFY");
        DraleRiaLog.info(TAG, "DraleRia theme service on Start.");
        if ("com.huawei.draleria.action.DRALERIA_THEME_EXTRA".equals(intentAction)) {
            // Dropping any queued message first collapses several starts that arrive before the
            // handler runs into a single applyTheme call.
            themeHandler.removeMessages(0);
            themeHandler.sendEmptyMessage(0);
            // The handler runs on this thread's looper, so the message is handled after this
            // method returns and these values are already written when applyTheme runs.
            ContentValues values = new ContentValues();
            values.put("IDENTIFY", identify);
            values.put("ThemeType", "ServiceThemeType");
            DraleRiaSettings.getInstance().putAll(values);
        } else {
            DraleRiaLog.warn(TAG, "unknown action.");
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private static class ThemeMessageHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            if (message == null) {
                return;
            }
            DraleRiaLog.info(TAG, "message = " + message.what);
            // Only message 0 applies the theme; other codes are just logged.
            if (message.what == 0) {
                CarThemeManager.getInstance().applyTheme();
            }
        }
    }
}
