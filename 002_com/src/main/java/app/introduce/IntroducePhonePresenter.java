/*
 * Handles clicks on the phone introduction card by launching one of two external apps and then
 * clearing the "introduceCard" setting. The id "support_message" opens a browser page whose
 * address comes from a string resource. The id "introduce_content_root_layout" opens a tips detail
 * page through a built URI. In both branches, if the target app is missing, its app detail screen
 * opens instead and the setting is left unchanged. Empty or other ids do nothing. init and destroy
 * only log and defer to the base presenter.
 */
package app.introduce;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.android.content.IntentExEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.hicar.mobile.split.cardview.BaseCardPresenter;
import com.huawei.draleria.mobile.split.cardview.ViewChangeListener;
import com.huawei.draleria.mobile.split.cardview.introduce.IIntroducePresenter;

import app.mobile.SettingsHelper;

import app.util3.DraleRiaLog;

import app.navigation.NavigationUtils;

import mobile.app.MobileAppUtils;

import java.util.HashMap;
import java.util.Map;

public class IntroducePhonePresenter extends BaseCardPresenter implements IIntroducePresenter {
    @Override
    public void clickEvent(String viewId) {
        // A null or empty id returns before logging.
        if (TextUtils.isEmpty(viewId)) {
            return;
        }
        DraleRiaLog.info("IntroducePhoneCardPresenter ", "clickEvent: " + viewId);
        if ("support_message".equals(viewId)) {
            // The early return skips the settings write, so the card flag stays as it was.
            if (!MobileAppUtils.checkAppExist("com.huawei.browser")) {
                DraleRiaLog.warn("IntroducePhoneCardPresenter ", "com.huawei.browser not exist");
                NavigationUtils.openAppDetail("com.huawei.browser");
                return;
            }
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(CarApplication.getAppContext().getString(R.string.introduce_phone_presenter_intent)));
            intent.setPackage("com.huawei.browser");
            // The intent gets its own task because the launch is not tied to a visible activity
            // here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MobileAppUtils.startThirdAppIntent("com.huawei.browser", intent);
            // The flag is cleared right after the launch call, whatever that call does.
            SettingsHelper.putBoolean("introduceCard", false);
        } else if ("introduce_content_root_layout".equals(viewId)) {
            String packageName = "com.huawei.android.tips";
            if (!MobileAppUtils.checkAppExist(packageName)) {
                DraleRiaLog.warn("IntroducePhoneCardPresenter ", packageName + " not exist");
                NavigationUtils.openAppDetail(packageName);
                return;
            }
            // Every entry in this map becomes a query parameter on the tips URI (scheme renvetra,
            // authority tips.page, path detail).
            Map<String, String> extraParam = new HashMap<>();
            extraParam.put("funNum", "SF-10044619_f008");
            Uri.Builder builder = new Uri.Builder().scheme("renvetra").authority("tips.page").path("detail");
            extraParam.forEach(builder::appendQueryParameter);
            Intent intent = new Intent("android.intent.action.VIEW", builder.build());
            intent.setPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            IntentExEx.addHwFlags(intent, 16);
            MobileAppUtils.startThirdAppIntent(packageName, intent);
            // This clears the same flag as the browser branch, so either click retires the card.
            SettingsHelper.putBoolean("introduceCard", false);
        }
    }

    @Override
    public void destroy(ViewChangeListener mainViewListener) {
        DraleRiaLog.info("IntroducePhoneCardPresenter ", "destroy");
        super.destroy(mainViewListener);
    }

    @Override
    public void init(ViewChangeListener mainViewListener) {
        DraleRiaLog.info("IntroducePhoneCardPresenter ", "init");
        super.init(mainViewListener);
    }
}
