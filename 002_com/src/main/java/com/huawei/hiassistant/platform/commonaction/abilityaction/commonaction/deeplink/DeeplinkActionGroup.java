/*
 * Runs a "Deeplink" command: it checks the Deeplink, launches either an ohos ability or an Android
 * activity, reports the attempt, and returns a status code. processDeeplink is the only public
 * entry. It picks startOhosAbility when the app type is "harmonyos" (any case) and
 * startAndroidActivity otherwise. Both helpers build an Intent from the Deeplink's fields and
 * start it from the global app context. The product-specific remapping mutates the Deeplink in
 * place before any of its fields are read, so the check, the launch and the report all see the
 * remapped values.
 */
package com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.deeplink;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.action.Action;
import com.huawei.hiassistant.platform.base.action.BaseActionGroup;
import com.huawei.hiassistant.platform.base.action.OperateType;
import com.huawei.hiassistant.platform.base.adapter.emuiadapter.SystemProxyFactory;
import com.huawei.hiassistant.platform.base.fa.FaAbilityProxyFactory;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.NumberUtil;
import com.huawei.hiassistant.platform.base.util.PropertyUtil;
import com.huawei.hiassistant.platform.base.util.common.HonorNameManager;
import com.huawei.hiassistant.platform.base.util.common.PackageNameManager;
import com.huawei.hiassistant.platform.base.util.report.DeeplinkReportUtil;
import com.huawei.hiassistant.platform.commonaction.R;
import com.huawei.hiassistant.platform.commonaction.payload.command.Deeplink;
import com.huawei.hiassistant.platform.commonaction.payload.command.util.AppUtils;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * DeeplinkActionGroup process deeplink
 *
 */
public class DeeplinkActionGroup extends BaseActionGroup {
    private static final String TAG = "DeeplinkUtil";
    /**
     * Fallback used when the "action" call parameter cannot be parsed as an int.
     */
    private static final int INVALID_VALUE = -1;

    /**
     * 鸿蒙的能力
     *
     * @param deeplink deeplink
     * @return result
     */
    private static boolean startOhosAbility(Deeplink deeplink) {
        // Targets the ability explicitly by package and ability name only when package, ability
        // and module names are all non-empty. Otherwise it falls back to an ACTION_VIEW intent on
        // the url, and returns false when the url is empty too. The module name is only checked
        // here and is not put on the intent.
        KitLog.info(TAG, "processStartAbility");
        Intent intent = new Intent();
        String packageName = deeplink.getPackageName();
        String abilityName = deeplink.getAbilityName();
        String moduleName = deeplink.getModuleName();
        String ohosDeeplinkUrl = deeplink.getUrl();
        JsonObject callParams = deeplink.getCallParams();
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(abilityName) || TextUtils.isEmpty(moduleName)) {
            if (!TextUtils.isEmpty(ohosDeeplinkUrl)) {
                intent.setData(Uri.parse(ohosDeeplinkUrl));
                intent.setAction(Intent.ACTION_VIEW);
            } else {
                KitLog.error(TAG, "deeplink params is empty");
                return false;
            }
        } else {
            intent.setPackage(packageName);
            ComponentName componentName = new ComponentName(packageName, abilityName);
            intent.setComponent(componentName);
        }

        // The whole object goes in as one JSON string under "callParams", and each top-level entry
        // is also copied as its own extra, as text from getParamsKeyValue. The one exception: when
        // "intentName" equals the query name checked below, the "action" key is sent as an int, so
        // "3" arrives as 3 rather than "3".
        if (callParams != null) {
            KitLog.debug(TAG, "callParams = " + callParams);
            intent.putExtra("callParams", callParams.toString());
            String actionName = getParamsKeyValue(callParams, "intentName");
            for (Map.Entry<String, JsonElement> callParamsEntry : callParams.entrySet()) {
                String key = callParamsEntry.getKey();
                String value = getParamsKeyValue(callParams, key);
                if (TextUtils.equals(actionName, "iqiyi_qyhot_query") && TextUtils.equals(key, "action")) {
                    KitLog.debug(TAG, "iqiyi");
                    int newValue = NumberUtil.parseInt(value, INVALID_VALUE, TAG);
                    intent.putExtra(key, newValue);
                } else {
                    intent.putExtra(key, value);
                }
                KitLog.debug(TAG, "key = {}; value = {}.", key, value);
            }
        }

        // The method reports true once the intent is handed to startFaAbility; the outcome of that
        // call is not inspected here.
        intent.putExtra("ohos.extra.param.key.INSTALL_ON_DEMAND", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("time_start", System.currentTimeMillis());

        Context context = IAssistantConfig.getInstance().getAppContext();
        FaAbilityProxyFactory.getFaAbility().startFaAbility(context, intent);
        return true;
    }

    /**
     * Primitives give their raw text, so a JSON string "abc" gives abc and the number 5 gives "5".
     * Objects, arrays and JsonNull are not primitives and give their JSON text, so JsonNull gives
     * "null". A missing key gives "".
     */
    private static String getParamsKeyValue(JsonObject callParams, String keyString) {
        JsonElement element = callParams.get(keyString);
        if (element != null && element.isJsonPrimitive()) {
            KitLog.debug(TAG, "jsonPrimitive ");
            return Optional.of(element).map(JsonElement::getAsString).orElse("");
        }
        KitLog.debug(TAG, "toString");
        return Optional.ofNullable(element).map(JsonElement::toString).orElse("");
    }

    /**
     * 安卓的能力
     *
     * @param deeplink deeplink
     * @return result
     */
    private static boolean startAndroidActivity(Deeplink deeplink) {
        // An empty url fails before any intent is built, because this path always sets the url as
        // intent data.
        String deeplinkUrl = deeplink.getUrl();
        if (TextUtils.isEmpty(deeplinkUrl)) {
            return false;
        }
        KitLog.info(TAG, "processStartActivity action=" + deeplink.getAction());
        Intent intent = new Intent();
        Context context = IAssistantConfig.getInstance().getAppContext();
        // The Deeplink's own action is used only when some activity resolves it for this url and
        // package; otherwise it falls back to ACTION_VIEW.
        if (isAndroidActionValid(context, deeplink)) {
            KitLog.debug(TAG, "use dm action");
            intent.setAction(deeplink.getAction());
        } else {
            intent.setAction(Intent.ACTION_VIEW);
        }
        intent.setData(Uri.parse(deeplinkUrl));
        String packageName = deeplink.getPackageName();
        // The package is remapped through PackageNameManager only when non-empty, the same way
        // isAndroidActionValid remaps it for its query.
        if (!TextUtils.isEmpty(packageName)) {
            packageName = PackageNameManager.getCurrentPackageName(deeplink.getPackageName());
        }
        intent.setPackage(packageName);
        // setFlags replaces any existing flags with NEW_TASK, which is needed because the start
        // comes from the application context rather than an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SystemProxyFactory.getProxy().addStringSafelyFlag(intent);
        try {
            // 启动拉起App指定Ability页面
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException activityNotFoundException) {
            KitLog.error(TAG, "activity is not found");
            AppUtils.searchAppFromWeb(deeplink.getAppName());
            return false;
        } catch (SecurityException securityException) {
            KitLog.error(TAG, "not have the permission for the app");
            return false;
        }
    }

    /**
     * Builds the same action, url and remapped package the launch would use, and asks
     * PackageManager for matching activities. The result is true only when at least one activity
     * resolves; an empty action gives false without a query.
     */
    private static boolean isAndroidActionValid(Context context, Deeplink deeplink) {
        String action = deeplink.getAction();
        KitLog.debug(TAG, "isActionValid action = {}", action);
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        String packageName = deeplink.getPackageName();
        if (!TextUtils.isEmpty(packageName)) {
            packageName = PackageNameManager.getCurrentPackageName(packageName);
        }
        Intent queryIntent = new Intent(action).setData(Uri.parse(deeplink.getUrl())).setPackage(
                packageName);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(queryIntent, 0);
        if (resolveInfo != null) {
            return !resolveInfo.isEmpty();
        }

        KitLog.info(TAG, "action " + action + "is not exist in:" + deeplink.getPackageName());
        return false;
    }

    /**
     * The "harmonyos" app type skips these checks because startOhosAbility does its own checks.
     * Every other type needs both a non-empty url and a non-empty package.
     */
    private static boolean baseCheckDeeplinkParam(String deeplinkUrl, String packageName, Deeplink deeplink) {
        if (!TextUtils.isEmpty(deeplink.getAppType())
            && TextUtils.equals(deeplink.getAppType().toLowerCase(), "harmonyos")) {
            return true;
        }
        if (TextUtils.isEmpty(deeplinkUrl)) {
            KitLog.error(TAG, "url is error");
            return false;
        }
        if (TextUtils.isEmpty(packageName)) {
            KitLog.error(TAG, "appName is error");
            return false;
        }
        return true;
    }

    /**
     * process deeplink command
     *
     * @param deeplink deeplink
     * @return int
     */
    @Action(name = "Deeplink", nameSpace = "Command", operateType = OperateType.OPER_APP)
    public int processDeeplink(Deeplink deeplink) {
        // Returns 18 for a null or invalid Deeplink after speaking the can't-execute text, 8 when
        // the launch helper succeeded and 16 when it failed.
        KitLog.info(TAG, "processDeeplink called");
        if (deeplink == null) {
            KitLog.info(TAG, "deeplink is null");
            displayAndSpeakRobotContent(IAssistantConfig.getInstance().getString(R.string.can_not_execute_text));
            return 18;
        }
        // 判断荣耀product
        if (PropertyUtil.isHonorProduct() && PropertyUtil.isAndroidSdkGreaterThanS()) {
            KitLog.debug(TAG, "processDeeplink honor");
            deeplink.setPackageName(HonorNameManager.getHonorPackageName(deeplink.getPackageName()));
            deeplink.setUrl(HonorNameManager.getHonorDeepLinkUrl(deeplink.getUrl()));
            deeplink.setAction(HonorNameManager.getHonorAction(deeplink.getAction()));
        }
        String deeplinkUrl = deeplink.getUrl();
        String packageName = deeplink.getPackageName();
        if (!baseCheckDeeplinkParam(deeplinkUrl, packageName, deeplink)) {
            KitLog.error(TAG, "data is error");
            displayAndSpeakRobotContent(IAssistantConfig.getInstance().getString(R.string.can_not_execute_text));
            return 18;
        }
        boolean start;
        if (!TextUtils.isEmpty(deeplink.getAppType())
            && TextUtils.equals(deeplink.getAppType().toLowerCase(), "harmonyos")) {
            start = startOhosAbility(deeplink);
        } else {
            start = startAndroidActivity(deeplink);
        }
        // The report uses the package and url captured before the launch, and it is sent whether
        // the launch succeeded or not.
        DeeplinkReportUtil.reportDeeplink(getCurrentSession(), packageName, deeplinkUrl,
            deeplink.getModuleName(), deeplink.getAbilityName(), deeplink.getAppType());
        // 释放会话
        int isDis = deeplink.getIsDis();
        KitLog.info(TAG, "deeplink isDis is " + isDis);
        // Only isDis equal to 1 releases the engine; any other value leaves the session as it is.
        if (isDis == 1) {
            sendReleaseEngineMessage("RELEASE_ENGINE");
        }
        return start ? 8 : 16;
    }
}
