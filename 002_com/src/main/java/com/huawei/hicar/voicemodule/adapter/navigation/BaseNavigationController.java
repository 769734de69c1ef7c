/*
 * Builds map deep-link URLs and launches the map app with them, either on the phone or on the car
 * screen. Subclasses give the map package name and the app-specific URL pieces through the
 * abstract methods. goHomeOrCompany and startNavigation first choose a base URL: the phone map URL
 * table or a built deep link in phone mode, ProfileAddressStore in car mode. They then branch on
 * the mode and build the URL. startAction turns it into an Intent aimed at the package and starts
 * it on the phone or through the car context. A voice-triggered car home or company launch is
 * handed to ReplyManager when some package is in the foreground.
 */
package com.huawei.hicar.voicemodule.adapter.navigation;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.android.content.IntentExEx;
import com.huawei.deviceai.util.PackageUtil;
import com.huawei.hicar.base.AppContextProvider;
import com.huawei.draleria.base.constant.BaseMapConstant;
import com.huawei.draleria.base.entity.NavigationFindResultPayload;
import com.huawei.draleria.base.entity.ProfileAddress;
import com.huawei.draleria.base.entity.TriggerMode;
import com.huawei.draleria.base.entity.WakeupMode;
import com.huawei.hicar.voicemodule.VoiceContextHolder;
import com.huawei.hicar.voicemodule.VoiceModuleManager;
import com.huawei.hicar.voicemodule.intent.DialogStateManager;
import com.huawei.hicar.voicemodule.intent.navigation.ProfileAddressStore;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import reply.ReplyManager;

import utils.ActivityLauncher;
import utils.AppUtils;
import app.util3.DraleRiaLog;
import com.huawei.draleria.base.entity.Location;

/**
 * 音控导航适配抽象层
 *
 */
public abstract class BaseNavigationController {
    private static final String TAG = "BaseNavigationController ";
    /**
     * 导航目的地类型：家
     */
    protected static final String MAP_NAVIGATION_TYPE_HOME = "home";

    /**
     * 导航目的地类型：公司
     */
    protected static final String MAP_NAVIGATION_TYPE_COMPANY = "company";

    /**
     * 位置坐标类型
     */
    private static final String COORDINATE_TYPE = "gcj02";

    /**
     * Substring of PackageUtil.getFakeEmuiVersion() that selects the older car home/company URL,
     * which carries the type instead of stored coordinates.
     */
    private static final String OLD_EMUI_VERSION = "EmotionUI_10";

    /**
     * 步行导航
     */
    protected static final String NAVTYPE_WALK = "walk";

    /**
     * Starting capacity of the via-point builder; the StringBuilder grows past it as needed.
     */
    private static final int INIT_CAPACITY = 16;

    /**
     * Filled with the base URL and the type string; e.g. base "b" and type "home" give
     * "b/navi/common?addr=home&coord_type=bd09ll&src=...", before the phone suffix and via points
     * are added.
     */
    private static final String CAR_MAP_HOME_OR_COMPANY_ADDRESS_URL
            = "%s/navi/common?addr=%s&coord_type=bd09ll&src=com.huawei.hicar";

    abstract String getPackageName();

    abstract String getHomeOrCompanyUrl(String homeOrCompanyType, String baseUrl);

    abstract String getNavUrl(String baseUrl, Location start, Location end, String type);

    /**
     * 通过路线规划获取地点信息的url
     * @param baseUrl 应用url前缀
     * @param profile 地址详情
     */
    abstract String getLookUpUrl(String baseUrl, ProfileAddress profile);

    /**
     * 获取手机自带参数
     * @return 参数
     */
    abstract String getRequestFromPhoneUrl();

    /**
     * An empty or missing entry in the phone URL table falls back to a deep link built for the
     * package, which can itself be empty.
     */
    protected Optional<String> getPhoneBasicUrl(String packageName) {
        String baseUrl = BaseMapConstant.getPhoneMapUrls().get(packageName);
        if (TextUtils.isEmpty(baseUrl)) {
            return BaseMapConstant.constructDeepLink(packageName);
        } else {
            return Optional.of(baseUrl);
        }
    }

    protected <T> void goHomeOrCompany(WakeupMode model, TriggerMode triggerMode,
            String type, List<T> midWays) {
        String packageName = getPackageName();
        DraleRiaLog.info(TAG, "goHomeOrCompany " + model + " ," + type + ", " + packageName);
        // PHONE_MODE reads the phone URL; every other mode reads the car base URL from
        // ProfileAddressStore.
        Optional<String> baseUrl = model == WakeupMode.PHONE_MODE ? getPhoneBasicUrl(packageName)
                : ProfileAddressStore.getCarBasicUrl(packageName);
        if (!baseUrl.isPresent()) {
            DraleRiaLog.warn(TAG, "goHomeOrCompany fail, No basicUrl " + packageName);
            return;
        }

        // Only CAR_MODE takes the car path; every other mode, PHONE_MODE included, takes the phone
        // path.
        if (model == WakeupMode.CAR_MODE) {
            goCarHomeOrCompany(type, triggerMode, baseUrl, midWays);
        } else {
            goPhoneHomeOrCompany(type, baseUrl);
        }
    }

    private <T> void goCarHomeOrCompany(String type, TriggerMode triggerMode, Optional<String> baseUrl,
            List<T> midWays) {
        // Built once and appended in either branch; it is "" when there are no usable via points.
        String midWayString = getMidWays(midWays);
        if (PackageUtil.getFakeEmuiVersion().contains(OLD_EMUI_VERSION)) {
            DraleRiaLog.info(TAG, "goCarHomeOrCompany old method");
            String mapUrl = String.format(Locale.ROOT, CAR_MAP_HOME_OR_COMPANY_ADDRESS_URL, baseUrl.get(), type)
                    + getRequestFromPhoneUrl() + midWayString;
            String foregroundPackage = DialogStateManager.getInstance().getForegroundPackage();
            // A click-triggered launch, or one with no foreground package, starts at once;
            // otherwise the start is posted to ReplyManager under the foreground package instead
            // of being run here.
            if (triggerMode == TriggerMode.CLICK_MODE || TextUtils.isEmpty(foregroundPackage)) {
                startAction(mapUrl, WakeupMode.CAR_MODE);
            } else {
                ReplyManager.getInstance().postTask(foregroundPackage, () -> startAction(mapUrl, WakeupMode.CAR_MODE));
            }
        } else {
            // Any type other than "home" looks up the company address.
            String key = MAP_NAVIGATION_TYPE_HOME.equals(type) ? "homeAddress" : "companyAddress";
            Optional<ProfileAddress> addressOptional = ProfileAddressStore.getCarProfileAddress(key, triggerMode);
            if (!addressOptional.isPresent()) {
                DraleRiaLog.info(TAG, "goCarHomeOrCompany Ids no address");
                return;
            }
            DraleRiaLog.info(TAG, "goCarHomeOrCompany");
            // Unlike the older branch, this URL carries the stored address's latitude and
            // longitude.
            String mapUrl = getHomeCompanyNavUrl(baseUrl.get(), addressOptional.get(), midWayString);
            String foregroundPackage = DialogStateManager.getInstance().getForegroundPackage();
            if (triggerMode == TriggerMode.CLICK_MODE || TextUtils.isEmpty(foregroundPackage)) {
                startAction(mapUrl, WakeupMode.CAR_MODE);
            } else {
                ReplyManager.getInstance().postTask(foregroundPackage, () -> startAction(mapUrl, WakeupMode.CAR_MODE));
            }
        }
    }

    private void goPhoneHomeOrCompany(String type, Optional<String> baseUrl) {
        // Legacy map versions get the subclass's type-based URL; newer ones need a stored phone
        // address and get the subclass's lookup URL, or nothing starts.
        if (AppUtils.isLegacyMapVersion()) {
            DraleRiaLog.info(TAG, "goPhoneHomeOrCompany old method");
            String mapUrl = getHomeOrCompanyUrl(type, baseUrl.get());
            startAction(mapUrl, WakeupMode.PHONE_MODE);
        } else {
            String key = MAP_NAVIGATION_TYPE_HOME.equals(type) ? "homeAddress" : "companyAddress";
            Optional<ProfileAddress> addressOptional = ProfileAddressStore.getPhoneProfileAddress(key);
            if (!addressOptional.isPresent()) {
                DraleRiaLog.warn(TAG, "goPhoneHomeOrCompany Ids no address");
                return;
            }
            DraleRiaLog.info(TAG, "goPhoneHomeOrCompany");
            String mapUrl = getLookUpUrl(baseUrl.get(), addressOptional.get());
            startAction(mapUrl, WakeupMode.PHONE_MODE);
        }
    }

    /**
     * Latitude comes before longitude; e.g. base "b", latitude 30.1, longitude 120.2, empty phone
     * suffix and no via points give "b/navi?src=...&coord_type=gcj02&location=30.1,120.2".
     */
    String getHomeCompanyNavUrl(String baseUrl, ProfileAddress address, String viaPoints) {
        StringBuilder result = new StringBuilder();
        result.append(String.format(Locale.ROOT, "%s/navi?src=com.huawei.hicar&coord_type=", baseUrl));
        result.append(COORDINATE_TYPE);
        result.append("&location=");
        result.append(address.getLatitude());
        result.append(",");
        result.append(address.getLongitude());
        result.append(getRequestFromPhoneUrl());
        result.append(viaPoints);
        return result.toString();
    }

    /**
     * Only NavigationFindResultPayload entries count; others are skipped. If no point is built,
     * the result is "" and the URL has no viaPoints parameter. Otherwise it looks like
     * &viaPoints= followed by {"viaPoints":[{"name":..,"lng":..,"lat":..}]}, URL-encoded.
     */
    private <T> String getMidWays(List<T> midWays) {
        if (midWays == null || midWays.isEmpty()) {
            return "";
        }
        JSONArray viaPoints = new JSONArray();
        for (T midWay : midWays) {
            if (midWay instanceof NavigationFindResultPayload) {
                // A point whose fields cannot be put into JSON is skipped, so the array can be
                // shorter than the input list.
                Optional<JSONObject> viaPointOptional = createViaPoint((NavigationFindResultPayload) midWay);
                if (!viaPointOptional.isPresent()) {
                    continue;
                }
                viaPoints.put(viaPointOptional.get());
            }
        }
        StringBuilder builder = new StringBuilder(INIT_CAPACITY);
        if (viaPoints.length() != 0) {
            JSONObject json = createViaPoints(viaPoints);
            builder.append("&viaPoints=");
            builder.append(Uri.encode(json.toString()));
        }
        return builder.toString();
    }

    private Optional<JSONObject> createViaPoint(NavigationFindResultPayload place) {
        if (place == null) {
            DraleRiaLog.warn(TAG, "createViaPoint fail place");
            return Optional.empty();
        }
        JSONObject viaPoint = new JSONObject();
        try {
            viaPoint.put("name", place.getName());
            viaPoint.put("lng", place.getLongitude());
            viaPoint.put("lat", place.getLatitude());
        } catch (JSONException e) {
            DraleRiaLog.error(TAG, "createViaPoint fail");
            return Optional.empty();
        }
        return Optional.ofNullable(viaPoint);
    }

    private JSONObject createViaPoints(JSONArray viaPoints) {
        JSONObject points = new JSONObject();
        try {
            points.put("viaPoints", viaPoints);
        } catch (JSONException e) {
            DraleRiaLog.error(TAG, "createViaPoints fail parse json");
        }
        return points;
    }

    /**
     * Returns -1 when no base URL is found; otherwise returns what startAction returns for the
     * built URL.
     */
    protected int startNavigation(Location start, Location end, String type, WakeupMode model) {
        String packageName = getPackageName();
        DraleRiaLog.info(TAG, "startNavigation " + model + " ," + type + ", " + packageName);
        Optional<String> baseUrl = model == WakeupMode.PHONE_MODE ? getPhoneBasicUrl(packageName)
                : ProfileAddressStore.getCarBasicUrl(packageName);
        if (!baseUrl.isPresent()) {
            DraleRiaLog.warn(TAG, "startNavigation fail, No basicUrl " + packageName);
            return -1;
        }

        if (model == WakeupMode.PHONE_MODE) {
            return startPhoneNavigation(baseUrl, start, end, type, model);
        } else {
            // Car mode uses only the destination; start and type are ignored.
            return startCarNavigation(baseUrl, end);
        }
    }

    private int startCarNavigation(Optional<String> baseUrl, Location end) {
        String mapUrl = getCarNavUrl(baseUrl.get(), end.getLatitude(), end.getLongitude());
        return startAction(mapUrl, WakeupMode.CAR_MODE);
    }

    /**
     * Same shape as getHomeCompanyNavUrl but without the phone suffix or via points; the latitude
     * and longitude strings are inserted as given.
     */
    protected String getCarNavUrl(String baseUrl, String latitude, String longitude) {
        StringBuilder result = new StringBuilder();
        result.append(String.format(Locale.ROOT, "%s/navi?src=com.huawei.hicar&coord_type=", baseUrl));
        result.append(COORDINATE_TYPE);
        result.append("&location=");
        result.append(latitude);
        result.append(",");
        result.append(longitude);
        return result.toString();
    }

    private int startPhoneNavigation(Optional<String> baseUrl, Location start,
            Location end, String type, WakeupMode model) {
        String mapUrl = getNavUrl(baseUrl.get(), start, end, type);
        return startAction(mapUrl, model);
    }

    protected int startAction(String mapLink, WakeupMode model) {
        String packageName = getPackageName();
        // An empty link or package name returns -1 without starting anything.
        if (TextUtils.isEmpty(mapLink) || TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(TAG, "startAction fail. mapLink empty or packageName empty");
            return -1;
        }
        Intent mapIntent = new Intent();
        mapIntent.setPackage(packageName);
        mapIntent.setData(Uri.parse(mapLink));
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a context that is
        // not an Activity; CLEAR_TOP brings an existing map activity forward instead of stacking a
        // new one.
        mapIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        mapIntent.putExtra("isStartOnPhone", ProfileAddressStore.isStartOnPhone(packageName));
        IntentExEx.addHwFlags(mapIntent, 16);
        // Phone mode starts on the phone; any other mode marks the intent with IS_START_FROM_VOICE
        // and starts it through the car context, returning that launcher's result.
        if (model == WakeupMode.PHONE_MODE) {
            return ActivityLauncher.startActivity(AppContextProvider.getContext(), mapIntent);
        } else {
            mapIntent.putExtra("IS_START_FROM_VOICE", true);
            return VoiceModuleManager.getInstance().startActivityOnCar(
                    VoiceContextHolder.getInstance().getCarContext(), mapIntent);
        }
    }
}
