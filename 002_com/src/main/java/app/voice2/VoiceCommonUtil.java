/*
 * Static helpers for a voice assistant. They build context JSON, turn NLU slot payloads into a
 * Bundle or a single string, and resolve a spoken app name to a package name through several
 * ordered match tiers. They also decide whether to send a HOME dock broadcast and pull the
 * decision priority or app name out of NLP reply payloads. Most device and app state comes from
 * the ExternalFeatureProxy2 singleton. The only mutable state is the volatile locating flag,
 * written by setLocating and read by isLocating.
 */
package app.voice2;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceContext;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Header;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.draleria.base.entity.BaseAppInfo;
import com.huawei.draleria.base.entity.LocationBean;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.entity.NlpRecognizePayload;
import com.huawei.draleria.base.entity.SlotsPayload;
import com.huawei.draleria.base.entity.SlotsValuePayload;
import com.huawei.draleria.base.listener.ILocationCallback;
import com.huawei.hicar.common.voice.VoiceStringUtil;
import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;
import com.huawei.draleria.R;
import com.huawei.draleria.voicemodule.focus.AudioFocusManager;
import com.huawei.draleria.voicemodule.intent.common.payload.NluIntentionsBean;
import com.huawei.draleria.voicemodule.intent.common.payload.NluResultPayload;

import app.location.LocationManager2;
import app.util3.BroadcastWrapperUtil;
import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;
import app.util3.MobileAppWrapperUtils;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Common util
 */
public class VoiceCommonUtil {
    private static final String TAG = "VoiceCommonUtil ";

    /**
     * Slot name used two ways: buildSlotsBundle leaves it out of the Bundle, and parseSlotsAppName
     * looks it up.
     */
    private static final String APP_NAME = "appName";

    /**
     * Package that backToHomeIfNeeded keeps in front when the new launcher is in use.
     */
    private static final String AMAP_PKG = "com.autonavi.minimap";

    /**
     * Header name that marks NLU recognition payloads; parseNlpPriority and parseSlotsAppName only
     * read headers with this name.
     */
    private static final String NLP_RECOGNIZE = "NLPRecognizer";

    /**
     * Namespace that parseSlotsAppName requires when onlyCommand is false.
     */
    private static final String COMMAND = "Command";

    /**
     * Volatile, so a value written by setLocating on one thread is seen by isLocating on another;
     * startLocation does not change it.
     */
    private static volatile boolean locating = false;

    /**
     * build event context json
     *
     * @param nameSpace name space
     * @param name      event name
     * @param jsonData  json object data
     * @return context json
     */
    public static String buildContextJson(String nameSpace, String name, JsonObject jsonData) {
        // A blank namespace or name, or null data, gives "" rather than null, so callers must
        // treat "" as failure.
        if (TextUtils.isEmpty(nameSpace) || TextUtils.isEmpty(name) || jsonData == null) {
            DraleRiaLog.warn(TAG, "[NameSpace-" + nameSpace + " Name-" + name + "]");
            return "";
        }
        // Header takes the event name first and the namespace second, the reverse of this method's
        // parameter order.
        Header header = new Header(name, nameSpace);
        Payload payload = new Payload();
        payload.setJsonObject(jsonData);

        HeaderPayload headerPayload = new HeaderPayload();
        headerPayload.setHeader(header);
        headerPayload.setPayload(payload);

        VoiceContext voiceContext = new VoiceContext();
        // The serialized context holds exactly one entry, which wraps jsonData.
        voiceContext.getVoiceContexts().add(headerPayload);

        return GsonUtils.toJson(voiceContext);
    }

    /**
     * build slots bundle
     *
     * @param slotsPayloadList slots payload list
     * @return optional of bundle
     */
    public static Optional<Bundle> buildSlotsBundle(List<SlotsPayload> slotsPayloadList) {
        // A null or empty list gives an empty Optional; otherwise a Bundle is always returned, and
        // it can be empty if every slot is skipped.
        if (CommonWrapperUtil.isListEmpty(slotsPayloadList)) {
            return Optional.empty();
        }
        Bundle slotsBundle = new Bundle();
        for (int i = 0; i < slotsPayloadList.size(); i++) {
            SlotsPayload slotsPayload = slotsPayloadList.get(i);
            String name = slotsPayload.getName();
            List<SlotsValuePayload> slotsValuePayloads = slotsPayload.getValue();
            if (CommonWrapperUtil.isListEmpty(slotsValuePayloads)) {
                DraleRiaLog.info(TAG, name + " slotsValuePayloads null");
                continue;
            }
            // The array has one element per value, so a null value leaves a null at its index and
            // positions stay aligned; values [a, null, c] give [normal(a), null, normal(c)].
            String[] valueArray = new String[slotsValuePayloads.size()];
            for (int j = 0; j < slotsValuePayloads.size(); j++) {
                SlotsValuePayload valuePayload = slotsValuePayloads.get(j);
                if (valuePayload != null) {
                    valueArray[j] = valuePayload.getNormalValue();
                }
            }
            // The appName slot is left out of the Bundle; parseSlotsAppName reads it from the raw
            // payloads instead.
            if (APP_NAME.equals(name)) {
                continue;
            }
            DraleRiaLog.info(TAG, "name: " + name + ", valueArray: " + Arrays.toString(valueArray));
            // If two slots share a name, the later putStringArray replaces the earlier array.
            slotsBundle.putStringArray(name, valueArray);
        }
        return Optional.of(slotsBundle);
    }

    /**
     * back to home if needed
     *
     * @param pkgName       pkg name
     * @param isNaviFocused if is navi
     */
    public static void backToHomeIfNeeded(String pkgName, boolean isNaviFocused) {
        // A blank package name does nothing: no card removal and no broadcast.
        if (TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.warn(TAG, "pkgName null");
            return;
        }
        String topApp = ExternalFeatureProxy2.getInstance().getTopRealAppPackageName();
        DraleRiaLog.info(TAG, "topApp is " + topApp + " pkgName is " + pkgName);
        // Navigation cards are removed whenever the target is the current navigation package,
        // whether or not the HOME broadcast follows.
        if (TextUtils.equals(pkgName, ExternalFeatureProxy2.getInstance().getCurrentNavPkgName())) {
            ExternalFeatureProxy2.getInstance().removeNavigationRemoteCards();
        }
        // With navigation focused, the target package itself must be on top; without it, any map
        // app on top is enough. For example, isNaviFocused=false with a map app on top gives true
        // even when pkgName is a different app.
        boolean isMapToFront = (isNaviFocused && pkgName.equals(topApp))
                || (!isNaviFocused && ExternalFeatureProxy2.getInstance().isMapApp(topApp));
        // With the new launcher, this one map package stays in front and no HOME broadcast is sent
        // for it.
        boolean needKeepFront = ExternalFeatureProxy2.getInstance().isUseNewLauncher()
                && TextUtils.equals(AMAP_PKG, pkgName);
        if (isMapToFront && !needKeepFront) {
            BroadcastWrapperUtil.sendDockClickBroadcast("HOME");
        } else {
            DraleRiaLog.info(TAG, "no need to back home");
        }
    }

    /**
     * get optional string
     *
     * @param target target string
     * @param value target value
     * @return optional string
     */
    private static Optional<String> findKeyByValue(Map<String, String> target, String value) {
        // Returns the key of the first entry whose value equals value exactly, so with duplicate
        // values the map's iteration order picks the winner; null values never match.
        for (Map.Entry<String, String> entry : target.entrySet()) {
            if (value.equals(entry.getValue())) {
                return Optional.ofNullable(entry.getKey());
            }
        }
        return Optional.empty();
    }

    /**
     * get white packages name
     *
     * @return result list
     */
    private static List<String> getWhiteListPackages() {
        // Collects the package names of all listed apps, skipping null entries and blank package
        // names; duplicates are kept.
        List<BaseAppInfo> allAppList = ExternalFeatureProxy2.getInstance().getAllAppList();
        List<String> whiteListPkgNames = new ArrayList<>(10);
        for (BaseAppInfo info : allAppList) {
            if (info == null || TextUtils.isEmpty(info.getPackageName())) {
                continue;
            }
            whiteListPkgNames.add(info.getPackageName());
        }
        return whiteListPkgNames;
    }

    /**
     * get first valid priority of DecisionPriority
     *
     * @param intentions nlu list
     * @return valid priority
     */
    private static String getFirstValidPriority(List<NluIntentionsBean> intentions) {
        // Picks the first intention, in list order, with a non-empty decision priority; null
        // entries are filtered out by hasDecisionPriority.
        Optional<NluIntentionsBean> champion = intentions.stream()
                .filter(VoiceCommonUtil::hasDecisionPriority)
                .findFirst();

        if (!champion.isPresent()) {
            DraleRiaLog.warn(TAG, " intentionBean is invalid");
            return "";
        }
        return champion.get().getDecisionPriority();
    }

    /**
     * get current car info
     *
     * @return model + brand
     */
    public static String getCurrentAppInfo() {
        // Model id and brand are joined by one space; a missing part becomes empty, so the result
        // is " " when both are absent.
        return ExternalFeatureProxy2.getInstance().getCurrentConnectDeviceModelId().orElse("") + " "
                + ExternalFeatureProxy2.getInstance().getCurrentConnectDeviceBrandName().orElse("");
    }

    /**
     * find package name by app name
     *
     * @param appName app name
     * @return package name
     */
    public static Optional<String> findPackageByAppName(String appName) {
        // A blank name ends the search at once with an empty result.
        if (TextUtils.isEmpty(appName)) {
            DraleRiaLog.warn(TAG, "appName null");
            return Optional.empty();
        }
        // Phone-alone mode resolves the name only through MobileAppWrapperUtils and skips all four
        // match tiers below.
        if (ExternalFeatureProxy2.getInstance().getCurrentModeName() == ModeName.PHONE_ALONE) {
            String packageName = MobileAppWrapperUtils.resolvePackageName(appName, null);
            if (TextUtils.isEmpty(packageName)) {
                return Optional.empty();
            }
            return Optional.of(packageName);
        }
        // package name to app name map
        Map<String, String> packageMap = ExternalFeatureProxy2.getInstance().getSupportedAppMap();
        List<String> whiteListPkgNames = getWhiteListPackages();

        // white list full match
        Optional<String> whiteListFullMatch = findKeyByValue(packageMap, appName);
        if (whiteListFullMatch.isPresent() && whiteListPkgNames.contains(whiteListFullMatch.get())) {
            DraleRiaLog.info(TAG, "white list full match");
            return whiteListFullMatch;
        }

        // For example, appName "Music" with a supported entry "Music Player" and an installed app
        // named "Music" fails tier one and is returned by this installed-list exact tier.
        List<BaseAppInfo> allAppList = ExternalFeatureProxy2.getInstance().getAllAppList();
        // base app list full match
        for (BaseAppInfo baseAppInfo : allAppList) {
            if (baseAppInfo == null) {
                continue;
            }
            if (appName.equals(baseAppInfo.getAppName())) {
                DraleRiaLog.info(TAG, "app list full match");
                // ofNullable means an exact name match whose package is null returns empty and
                // stops the search; later tiers are not tried.
                return Optional.ofNullable(baseAppInfo.getPackageName());
            }
        }
        // white list partial match
        Optional<String> whiteListPartialMatch = findKeyByPartialValue(packageMap, appName);
        if (whiteListPartialMatch.isPresent() && whiteListPkgNames.contains(whiteListPartialMatch.get())) {
            DraleRiaLog.info(TAG, "white list partial match");
            return whiteListPartialMatch;
        }
        // base app list partial match
        for (BaseAppInfo baseAppInfo : allAppList) {
            if (baseAppInfo == null) {
                continue;
            }
            String name = baseAppInfo.getAppName();
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            // Same prefix-or-suffix rule as findKeyByPartialValue, applied to installed app names;
            // blank names are skipped.
            if (name.startsWith(appName) || name.endsWith(appName)) {
                DraleRiaLog.info(TAG, "app list partial match");
                return Optional.ofNullable(baseAppInfo.getPackageName());
            }
        }
        return Optional.empty();
    }

    /**
     * get normal value by key
     *
     * @param slotsPayloadList slots payload
     * @param paramName param name
     * @return target value
     */
    public static String getNormalValueByKey(List<SlotsPayload> slotsPayloadList, String paramName) {
        // A null or empty list gives "" instead of null.
        if (CommonWrapperUtil.isListEmpty(slotsPayloadList)) {
            DraleRiaLog.warn(TAG, "getNormalValueByKey slotsPayloadList is null");
            return "";
        }
        for (SlotsPayload slotsPayload : slotsPayloadList) {
            // TextUtils.equals also matches when both names are null.
            if (slotsPayload != null && TextUtils.equals(slotsPayload.getName(), paramName)) {
                if (CommonWrapperUtil.isListEmpty(slotsPayload.getValue())) {
                    continue;
                }
                // Only the first non-null value of the first matching slot with values is used;
                // the method returns from inside the loop.
                for (SlotsValuePayload valuePayload : slotsPayload.getValue()) {
                    if (valuePayload == null) {
                        continue;
                    }
                    // When the value's name equals the localized music-app string, the name is
                    // returned instead of the normal value.
                    if (TextUtils.equals(valuePayload.getName(), VoiceStringUtil.getString(R.string.app_name_hwmusic))) {
                        return valuePayload.getName();
                    }
                    return valuePayload.getNormalValue();
                }
            }
        }
        return "";
    }

    /**
     * parse percent
     *
     * @param str str
     * @return double
     */
    public static double parsePercent(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0.0;
        }
        // Parses with the default locale's percent format, so "50%" gives 0.5.
        NumberFormat nf = NumberFormat.getPercentInstance();
        // Starts at 0, so any parse failure returns 0.0. In a locale whose percent pattern ends
        // with "%", input without the sign, such as "50", fails this way.
        Number number = 0;
        try {
            number = nf.parse(str);
        } catch (ParseException | NumberFormatException e) {
            DraleRiaLog.error(TAG, "ParseException or NumberFormatException");
        }
        return number.doubleValue();
    }

    /**
     * voice is focused
     *
     * @return true : is focus
     */
    public static boolean isVoiceFocused() {
        // True while audio focus is busy, or while in ringtone mode when voice calls are disabled.
        return AudioFocusManager.getInstance().isAudioBusy()
                || (!DialUtils.isVoiceCallEnabled() && AudioFocusManager.getInstance().isInRingtoneMode());
    }

    /**
     * can start voice, not phone alone mode, not b network, not b dongle
     *
     * @return true : can start voice
     */
    public static boolean canStartVoice() {
        // All three conditions must hold: not phone-alone mode, not the B-network vision device,
        // and not the B dongle.
        return ExternalFeatureProxy2.getInstance().getCurrentModeName() != ModeName.PHONE_ALONE
                && !ExternalFeatureProxy2.getInstance().isCarVisionDeviceBnetwork()
                && !ExternalFeatureProxy2.getInstance().isDongleB();
    }

    /**
     * parse nlp priority
     *
     * @param payloads nlp reply payloads
     * @return priority, or empty string
     */
    public static String parseNlpPriority(List<HeaderPayload> payloads) {
        // A null or empty list gives "" instead of null.
        if (payloads == null || payloads.size() <= 0) {
            DraleRiaLog.warn(TAG, " payloads is invalid");
            return "";
        }
        for (HeaderPayload payload : payloads) {
            // Entries missing a header or payload are skipped.
            if (payload == null || payload.getHeader() == null || payload.getPayload() == null) {
                continue;
            }
            if (TextUtils.equals(NLP_RECOGNIZE, payload.getHeader().getName())) {
                // The payload is converted to JSON and back so it can be read as an
                // NluResultPayload.
                String json = GsonUtils.toJson(payload.getPayload());

                NluResultPayload nluResultPayload = GsonUtils.toBean(json, NluResultPayload.class);
                if (nluResultPayload == null || nluResultPayload.getFinalNluResult() == null
                        || nluResultPayload.getFinalNluResult().getIntentions() == null ||
                        nluResultPayload.getFinalNluResult().getIntentions().size() <= 0) {
                    // A payload with no usable intentions moves the loop on to the next
                    // NLPRecognizer entry.
                    continue;
                }
                // The first payload with intentions decides the result; even if it has no valid
                // priority and this returns "", later payloads are not checked.
                return getFirstValidPriority(nluResultPayload.getFinalNluResult().getIntentions());
            }
        }
        return "";
    }

    /**
     * parse appName in NLP_RECOGNIZE
     *
     * @param payloads nlp reply payloads
     * @param onlyCommand whether the namespace check is skipped
     * @return appName, or empty string
     */
    public static String parseSlotsAppName(List<HeaderPayload> payloads, boolean onlyCommand) {
        if (payloads == null || payloads.size() <= 0) {
            DraleRiaLog.warn(TAG, "parseSlotsAppName payloads is null");
            return "";
        }
        for (HeaderPayload payload : payloads) {
            if (payload == null || payload.getHeader() == null) {
                continue;
            }
            String headerNameSpace = payload.getHeader().getNamespace();
            String headerName = payload.getHeader().getName();
            // When onlyCommand is true any namespace passes; when false, only the Command
            // namespace is read.
            if (!onlyCommand && !COMMAND.equals(headerNameSpace)) {
                continue;
            }
            if (!NLP_RECOGNIZE.equals(headerName)) {
                continue;
            }

            String json = GsonUtils.toJson(payload.getPayload());

            // If deserialization gives null, the loop moves on to the next header.
            NlpRecognizePayload nlpRecognizePayload = GsonUtils.toBean(json, NlpRecognizePayload.class);
            if (nlpRecognizePayload == null) {
                continue;
            }

            // Reads the appName slot through getNormalValueByKey, including its music-app name
            // rule.
            String appName = getNormalValueByKey(nlpRecognizePayload.getSlots(), APP_NAME);
            if (!TextUtils.isEmpty(appName)) {
                return appName;
            }
            // Only the first NLPRecognizer payload that deserializes is examined; an empty app
            // name there ends the search with "".
            break;
        }
        return "";
    }

    /**
     * get optional string
     *
     * @param target target map
     * @param value target name
     * @return optional string
     */
    private static Optional<String> findKeyByPartialValue(Map<String, String> target, String value) {
        // Returns the key of the first entry whose non-empty value starts or ends with value;
        // iteration order picks among several matches.
        for (Map.Entry<String, String> entry : target.entrySet()) {
            String name = entry.getValue();
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            if (name.startsWith(value) || name.endsWith(value)) {
                return Optional.ofNullable(entry.getKey());
            }
        }
        return Optional.empty();
    }

    /**
     * Start location.
     */
    public static void startLocation() {
        DraleRiaLog.info(TAG, "startLocation");
        // Requests a battery-saving location fix. Both callbacks only log, so the result is
        // discarded and the locating flag is not changed.
        LocationManager2.getInstance().getBatterySavingLocation(new ILocationCallback() {
            @Override
            public void onLocationSuccess(LocationBean location) {
                DraleRiaLog.info(TAG, "onLocationSuccess");
            }

            @Override
            public void onLocationFail(int errorCode) {
                DraleRiaLog.info(TAG, "onLocationFail");
            }
        }, TAG);
    }

    /**
     * Is phone locating.
     *
     * @return Is locating.
     */
    public static boolean isLocating() {
        // Reports only what setLocating last stored.
        return locating;
    }

    /**
     * Is phone alone mode.
     *
     * @return Is phone alone mode.
     */
    public static boolean isPhoneAloneMode() {
        // The same mode check that canStartVoice and findPackageByAppName use.
        return ExternalFeatureProxy2.getInstance().getCurrentModeName() == ModeName.PHONE_ALONE;
    }

    /**
     * Used as the filter in getFirstValidPriority; null beans and blank priorities are rejected.
     */
    private static boolean hasDecisionPriority(NluIntentionsBean intentionsBean) {
        return intentionsBean != null && !TextUtils.isEmpty(intentionsBean.getDecisionPriority());
    }

    /**
     * Set locating.
     *
     * @param locating Is locating.
     */
    public static void setLocating(boolean locating) {
        // The class name is needed because the parameter shadows the static field of the same
        // name.
        VoiceCommonUtil.locating = locating;
    }
}
