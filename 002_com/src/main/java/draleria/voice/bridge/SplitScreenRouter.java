/*
 * Forwards split-screen requests to an ISplitScreenRouterProvider, fetched through
 * FentaViaHelper.service(...).getService() on every call, so no provider reference is kept between
 * calls. When the lookup yields null, each method does nothing, or returns false in the query
 * case, so callers see no error when the split-screen service is absent. No state is shared, and
 * the methods may be called in any order.
 */
package draleria.voice.bridge;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.draleria.base.router.ISplitScreenRouterProvider;

import app.fentavia.FentaViaHelper;

/**
 * 分屏服务路由调用辅助类
 *
 */
public class SplitScreenRouter {
    /**
     * 当前ROM 是否支持自动分屏
     *
     * @return true 支持自动分屏
     */
    public static boolean isAutoSplitSupported() {
        ISplitScreenRouterProvider provider =
                FentaViaHelper.service(ISplitScreenRouterProvider.class).getService();
        // With no provider, auto split is reported as unsupported rather than unknown.
        if (provider != null) {
            return provider.isCurrentRomSupportAutoSplit();
        }
        return false;
    }

    /**
     * 通过分屏服务打开三方应用
     *
     * @param context 上下文
     * @param intent  指令触发的intent内容
     */
    public static void openThirdApp(Context context, Intent intent) {
        // A null intent returns before the provider lookup, so nothing is forwarded.
        if (intent == null) {
            return;
        }
        ISplitScreenRouterProvider provider =
                FentaViaHelper.service(ISplitScreenRouterProvider.class).getService();
        if (provider != null) {
            provider.openThirdApp(context, intent);
        }
    }

    /**
     * 当语音指令执行关闭了第三方app之后，发送通知 包含空判断
     *
     * @param name 当前语音控制app的包名
     */
    public static void notifyVoiceCloseApp(String name) {
        ISplitScreenRouterProvider provider =
                FentaViaHelper.service(ISplitScreenRouterProvider.class).getService();
        // Both conditions must hold, so an empty or null package name is dropped even when a
        // provider exists.
        if (provider != null && !TextUtils.isEmpty(name)) {
            provider.sendVoiceCloseAppNotify(name);
        }
    }

    /**
     * 如果需要切换到导航APP
     */
    public static void switchToCurrentNavAppIfNeeded() {
        ISplitScreenRouterProvider provider =
                FentaViaHelper.service(ISplitScreenRouterProvider.class).getService();
        if (provider != null) {
            provider.switchToCurrentNavAppIfNeed();
        }
    }
}
