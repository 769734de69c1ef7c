/*
 * Routes an NLP intent to a processor chosen by its domain string and returns that processor's int
 * code, or a fixed code for domains that need only a helper call. dispatchIntent covers the
 * general domains, and dispatchOpenAppIntent handles only OpenApp through the control processor. A
 * static map, filled once in a static block, records which bean class a domain-plus-intent key
 * converts to.
 */
package com.huawei.draleria.deviceai.intent;

import android.text.TextUtils;

import com.huawei.draleria.deviceai.bean.CommonBean;
import com.huawei.draleria.deviceai.constant.NlpTypeConstant;
import com.huawei.draleria.deviceai.intent.common.CommonIntentProcessor;
import com.huawei.draleria.deviceai.intent.common.CommonProcessHelper;
import com.huawei.draleria.deviceai.intent.control.ControlIntentProcessor;
import com.huawei.hicar.deviceai.intent.music.MusicIntentProcessor;
import com.huawei.draleria.pluginsdk.Bean;

import app.util3.DraleRiaLog;

import java.util.HashMap;
import java.util.Map;

public class IntentProcessorFactory {
    private static final String TAG = "OnDeviceAi_IntentProcessorFactory ";

    private static final int MAX_SUPPORT_INTNET_SIZE = 30;

    // Bean classes to convert to, keyed by domain followed by intent type
    private static Map<String, Class<? extends Bean>> sNeedConvertMap =
            new HashMap<>(MAX_SUPPORT_INTNET_SIZE);

    static {
        // The key is a plain concatenation, "Common" + "ExeNativeSkill" = "CommonExeNativeSkill",
        // so a lookup must build its key the same way, with no separator.
        sNeedConvertMap.put(NlpTypeConstant.DomainType.COMMON + NlpTypeConstant.CommonIntentType.EXEC_NATIVE_SKILL,
                CommonBean.class);
    }

    /**
     * Returns DRALERIA_NOT_SUPPORT (2) if domain or intentType is empty or the bean is null.
     * Otherwise it returns an ExecuteResult.
     */
    public static int dispatchIntent(String domain, String intentType, Bean intentBean) {
        DraleRiaLog.info(TAG, "domain: " + domain + ", intentType: " + intentType);
        // Checking domain for emptiness here also keeps null out of the String switch below, which
        // would throw a NullPointerException on a null domain.
        if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(intentType) || intentBean == null) {
            return NlpTypeConstant.InvokeResult.DRALERIA_NOT_SUPPORT;
        }

        // The result stays 0 for the three helper-only domains and for any domain without a case,
        // so those paths return SUCCESS whatever the helper did.
        int result = NlpTypeConstant.ExecuteResult.SUCCESS;
        switch (domain) {
            case NlpTypeConstant.DomainType.COMMON:
                result = CommonIntentProcessor.getInstance().execute(intentType, intentBean);
                break;
            case NlpTypeConstant.DomainType.ICON_PAGE_SLIDE:
                CommonProcessHelper.slideIconPage(intentType);
                break;
            case NlpTypeConstant.DomainType.BACK_HOME:
                CommonProcessHelper.backToHomeCardPage();
                break;
            case NlpTypeConstant.DomainType.BACK_TO_APP_LIST:
                CommonProcessHelper.backToAppList();
                break;
            case NlpTypeConstant.DomainType.MUSIC:
                result = MusicIntentProcessor.getInstance().execute(intentType, intentBean);
                break;
            case NlpTypeConstant.DomainType.VEHICLE_CONTROL:
            case NlpTypeConstant.DomainType.SETTINGS:
                result = ControlIntentProcessor.getInstance().execute(intentType, intentBean);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * This returns the static map itself, not a copy, so a put by a caller changes the keys that
     * every later lookup sees.
     */
    public static Map<String, Class<? extends Bean>> getConvertedMap() {
        return sNeedConvertMap;
    }

    /**
     * The domain is passed as the intent type to execute. A null or non-OPEN_APP domain yields
     * DRALERIA_NOT_SUPPORT, because equals on a constant handles null.
     */
    public static int dispatchOpenAppIntent(String domain, Bean intentBean) {
        // The bean is checked before the domain, so a null bean returns 2 even when the domain is
        // "OpenApp".
        if (intentBean == null) {
            DraleRiaLog.warn(TAG, "jumpThirdParty domain or intentType or bean null");
            return NlpTypeConstant.InvokeResult.DRALERIA_NOT_SUPPORT;
        }

        int result = NlpTypeConstant.InvokeResult.DRALERIA_NOT_SUPPORT;
        if (NlpTypeConstant.DomainType.OPEN_APP.equals(domain)) {
            result = ControlIntentProcessor.getInstance().execute(domain, intentBean);
        }

        return result;
    }

    private IntentProcessorFactory() {
    }
}
