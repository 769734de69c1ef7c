package com.huawei.hicar.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.draleria.base.entity.AppBean;
import com.huawei.draleria.base.voice.AppControlDirectiveListener;
import com.huawei.draleria.base.voice.ResponseBuilder;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.launcher.util.BaseAppInfoConverter;
import com.huawei.hicar.common.voice.VoiceStringUtil;
import com.huawei.hicar.deviceai.R;
import com.huawei.hicar.launcher.app.model.AppInfo;

import app.display6.CarDisplayUtils;
import app.util3.DraleRiaLog;
import proxy.VoiceCapabilityProxy;

import java.util.Locale;
import java.util.Optional;

/**
 * Opens an app on the screen in use, or searches the app market, for a voice directive of AppControlCenter.
 */
public class VoiceAppControlHelper {
    private static final String TAG = "VoiceAppControlHelper ";

    /**
     * Opens the app of the bean: its package, else the package matched to its name. Reports 0 when the app
     * starts, 1 when it is not installed, not allowed while driving or does not start.
     *
     * @param appBean  app name and package
     * @param listener result callback
     */
    public void openApp(AppBean appBean, AppControlDirectiveListener listener) {
        String appName = appBean.getAppName();
        String packageName = TextUtils.isEmpty(appBean.getPackageName())
                ? VoiceCapabilityProxy.getInstance().getMatchedPackageName(appName).orElse("")
                : appBean.getPackageName();
        DraleRiaLog.info(TAG, "openApp " + packageName);
        Optional<AppInfo> appInfo = TextUtils.isEmpty(packageName)
                ? Optional.empty() : CarDefaultAppManager.getInstance().getAppByPackageName(packageName);
        if (!appInfo.isPresent() || !appInfo.get().getIntent().isPresent()) {
            sendResult(listener, 1, VoiceStringUtil.getString2(R.string.app_not_installed));
            return;
        }
        if (!AppControlUtil.isAppAllowed(BaseAppInfoConverter.toBaseAppInfo(appInfo.get()).orElse(null))) {
            sendResult(listener, 1, String.format(Locale.ROOT,
                    VoiceStringUtil.getRandomString(R.array.abnormal_session_tips_array), appName));
            return;
        }
        Intent intent = new Intent(appInfo.get().getIntent().get());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startForResult(AppControlUtil.getCurrentContext(), intent, listener);
    }

    /**
     * Opens the app market's search for the keyword. Reports 0 when the market starts, else 1.
     *
     * @param keyword  the words to search
     * @param listener result callback
     */
    public void searchKeyword(String keyword, AppControlDirectiveListener listener) {
        if (TextUtils.isEmpty(keyword)) {
            DraleRiaLog.warn(TAG, "keyword empty");
            sendResult(listener, 1, null);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + Uri.encode(keyword)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startForResult(AppControlUtil.getCurrentContext(), intent, listener);
    }

    private void startForResult(Context context, Intent intent, AppControlDirectiveListener listener) {
        if (CarDisplayUtils.startActivitySafely(context, intent) == 0) {
            sendResult(listener, 0, null);
        } else {
            sendResult(listener, 1, VoiceStringUtil.getString2(R.string.there_seems_to_be_something_wrong));
        }
    }

    private static void sendResult(AppControlDirectiveListener listener, int code, String text) {
        if (listener == null) {
            return;
        }
        ResponseBuilder builder = new ResponseBuilder();
        if (!TextUtils.isEmpty(text)) {
            builder.setResponseText(text);
        }
        listener.onResult(code, builder.build(), null);
    }
}
