/*
 * Opens a service link's target with a VIEW intent, trying the deep link first, then the quick
 * app, then the web URL. isLinkValid applies the same three tests in the same order, so any link
 * it accepts is one that openLink will act on.
 */
package app.locationservice;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.android.content.IntentExEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.client.bean.locationservice.ServiceLink;
import com.huawei.draleria.client.model.IBaseControllerInitListener;
import com.huawei.draleria.mobile.utils.ConstantUtils;

import client.control.CardController;

import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

/**
 * 生活服务卡片职责
 */
public class LocationServiceClientImpl extends CardController{
    public LocationServiceClientImpl(IBaseControllerInitListener iBaseControllerInitListener,
                                     ConstantUtils.CardType cardType) {
        super(iBaseControllerInitListener, cardType);
    }

    /**
     * An empty URL is logged and ignored. An empty package leaves the intent open to any handler
     * that can view the URI.
     */
    private void openUrl(String url, String pkg) {
        if(TextUtils.isEmpty(url)) {
            DraleRiaLog.warn("LocationServiceClientImpl ", "the service link is invalid.");
            return;
        }
        Intent startIntent = new Intent("android.intent.action.VIEW");
        startIntent.setData(Uri.parse(url));
        if (!TextUtils.isEmpty(pkg)) {
            startIntent.setPackage(pkg);
        }
        // NEW_TASK is needed because the activity is started from the application context rather
        // than an activity; CLEAR_TASK also clears any existing task of the target.
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        IntentExEx.addHwFlags(startIntent, 16);
        ComponentUtils2.startActivitySafely(CarApplication.getAppContext(), startIntent);
    }

    public boolean isLinkValid(ServiceLink serviceLink) {
        if(serviceLink == null){
            return false;
        }
        ServiceLink.DeepLink deepLink = serviceLink.getDeepLink();
        // A deep link counts only when both its URL and its app package are set; a quick app needs
        // only a URL.
        if (deepLink != null && !TextUtils.isEmpty(deepLink.getUrl()) && !TextUtils.isEmpty(deepLink.getAppPackage())) {
            return true;
        }

        ServiceLink.QuickApp quickApp = serviceLink.getQuickApp();
        if (quickApp != null && !TextUtils.isEmpty(quickApp.getUrl())) {
            return true;
        }

        if (!TextUtils.isEmpty(serviceLink.getWebUrl())) {
            return true;
        }

        return false;
    }

    public void openLink(ServiceLink serviceLink) {
        if (serviceLink == null) {
            return;
        }

        // Example: a deep link with a URL but an empty package fails this test, so the quick app
        // is tried; if that is null too, the web URL is opened with an empty package and no
        // package restriction.
        ServiceLink.DeepLink deepLink = serviceLink.getDeepLink();
        if (deepLink != null && !TextUtils.isEmpty(deepLink.getUrl()) && !TextUtils.isEmpty(deepLink.getAppPackage())) {
            openUrl(deepLink.getUrl(), deepLink.getAppPackage());
            return;
        } else {
            ServiceLink.QuickApp quickApp = serviceLink.getQuickApp();
            if (quickApp != null && !TextUtils.isEmpty(quickApp.getUrl())) {
                // Quick-app URLs are always opened inside this one fixed package.
                openUrl(quickApp.getUrl(), "com.huawei.fastapp");
                return;
            }
        }

        // A link with nothing usable in any of the three sources opens nothing and reports
        // nothing.
        if (!TextUtils.isEmpty(serviceLink.getWebUrl())) {
            openUrl(serviceLink.getWebUrl(), "");
        }
    }
}
