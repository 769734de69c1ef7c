/*
 * Builds map deep-link URLs and launches them as activities for voice navigation requests.
 * Subclasses supply the package name and the URL shapes through package-private abstract methods.
 * This class picks a base URL, assembles the link and hands it to startAction. Phone-mode requests
 * launch from the application context, and other modes launch from the voice engine's current
 * context on the car display. Going home or to work branches first by wakeup mode and then by old
 * or new map or system version, and the car branch appends via points and launches from a TTS
 * callback.
 */
package com.huawei.hicar.carvoice.adapter.navigation;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.android.content.IntentExEx;
import com.huawei.hiassistant.voice.common.util.PackageUtil;
import com.huawei.draleria.CarApplication;
import com.huawei.hicar.carvoice.HiVoiceEngine;
import com.huawei.hicar.carvoice.client.tts.VoiceTtsManager;
import com.huawei.hicar.carvoice.intent.IntentContextHolder;
import com.huawei.draleria.base.entity.NavigationFindResultPayload;
import com.huawei.draleria.almedex.intent.common.payload.ProfileAddress;
import com.huawei.hicar.almedex.intent.navigation.NavigationApplicationHelper;
import com.huawei.hicar.common.ActivityUtils;
import com.huawei.hicar.common.CollectionUtils;
import app.util3.DraleRiaLog;
import com.huawei.draleria.common.constant.MapConstant;
import com.huawei.hicar.common.display.CarDisplayUtil;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseNavigationController {
    protected static final String MAP_NAVIGATION_TYPE_HOME = "home";

    protected static final String MAP_NAVIGATION_TYPE_COMPANY = "company";

    protected static final String NAVTYPE_WALK = "walk";

    private static final String TAG = "BaseNavigationController ";

    private static final String OLD_EMUI_VERSION = "EmotionUI_10";

    private static final String COORDINATE_TYPE = "gcj02";

    private static final String CAR_MAP_HOME_OR_COMPANY_ADDRESS_URL =
            "%s/navi/common?addr=%s&coord_type=bd09ll&src=com.huawei.hicar";

    private static final int INIT_CAPACITY = 16;

    /**
     * Returns -1 without launching when the link is null or empty, and otherwise returns whatever
     * the chosen start helper returns. PHONE_MODE starts from the application context, while any
     * other mode, including null, starts through CarDisplayUtil with HiVoiceEngine's current
     * context.
     */
    protected int startAction(String mapLink, IVoiceNavigationController.WakeupMode mode) {
        if (TextUtils.isEmpty(mapLink)) {
            DraleRiaLog.warn(TAG, "startAction fail. mapLink empty");
            return -1;
        }
        Intent intent = new Intent();
        intent.setData(Uri.parse(mapLink));
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-activity
        // context such as the application context. CLEAR_TOP clears the activities above an
        // existing instance of the target in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        IntentExEx.addHwFlags(intent, 16);
        if (mode == IVoiceNavigationController.WakeupMode.PHONE_MODE) {
            return ActivityUtils.startActivity(CarApplication.getAppContext(), intent);
        }
        return CarDisplayUtil.startActivity(HiVoiceEngine.getInstance().getCurrentContext(), intent);
    }

    /**
     * Looks up a fixed URL for the package first and falls back to MapConstant.constructDeepLink
     * only when that lookup is null or empty. If no deep link can be built, the result is
     * Optional.empty().
     */
    protected Optional<String> getPhoneBasicUrl(String packageName) {
        String url = MapConstant.getPhoneMapUrls().get(packageName);
        if (TextUtils.isEmpty(url)) {
            Optional<String> deepLink = MapConstant.constructDeepLink(packageName);
            if (!deepLink.isPresent()) {
                return Optional.empty();
            }
            return Optional.ofNullable(deepLink.get());
        }
        return Optional.ofNullable(url);
    }

    /**
     * Uses the phone base URL and a PHONE_MODE launch whatever the origin of the request. Returns
     * -1 when the package has no base URL, otherwise startAction's result.
     */
    protected int startNavigation(IVoiceNavigationController.NavigationParam origin,
            IVoiceNavigationController.NavigationParam destination, String pathMode) {
        String packageName = getPackageName();
        Optional<String> basicUrl = getPhoneBasicUrl(packageName);
        if (!basicUrl.isPresent()) {
            DraleRiaLog.warn(TAG, "startNavigation fail, No basicUrl " + packageName);
            return -1;
        }
        String mapLink = getNavUrl(basicUrl.get(), origin, destination, pathMode);
        return startAction(mapLink, IVoiceNavigationController.WakeupMode.PHONE_MODE);
    }

    /**
     * The abstract hooks are package-private, so implementing subclasses must live in this
     * package. getRequestFromPhoneUrl's result is appended as is after the car-mode home or
     * company link and before any via points.
     */
    abstract String getPackageName();

    abstract String getRequestFromPhoneUrl();

    abstract String getNavUrl(String basicUrl, IVoiceNavigationController.NavigationParam origin,
            IVoiceNavigationController.NavigationParam destination, String pathMode);

    abstract String getLookUpUrl(String basicUrl, ProfileAddress address);

    abstract String getHomeOrCompanyUrl(String type, String basicUrl);

    /**
     * The base URL source depends on the mode: PHONE_MODE uses getPhoneBasicUrl, and any other
     * mode asks NavigationApplicationHelper. No launch result reaches the caller, and failures are
     * only logged.
     */
    protected void goHomeOrCompany(IVoiceNavigationController.WakeupMode mode, String type,
            List<NavigationFindResultPayload> midWays) {
        String packageName = getPackageName();
        DraleRiaLog.info(TAG, "goHomeOrCompany " + mode + " ," + type + ", " + packageName);
        Optional<String> basicUrl;
        if (mode == IVoiceNavigationController.WakeupMode.PHONE_MODE) {
            basicUrl = getPhoneBasicUrl(packageName);
        } else {
            basicUrl = NavigationApplicationHelper.getBasicMapUrl(packageName);
        }
        if (!basicUrl.isPresent()) {
            DraleRiaLog.warn(TAG, "goHomeOrCompany fail, No basicUrl " + packageName);
            return;
        }
        // Only CAR_MODE takes the car path with via points, and every other mode ignores midWays.
        if (mode == IVoiceNavigationController.WakeupMode.CAR_MODE) {
            goCarHomeOrCompany(type, basicUrl, midWays);
        } else {
            goPhoneHomeOrCompany(type, basicUrl);
        }
    }

    private void goCarHomeOrCompany(String type, Optional<String> basicUrl, List<NavigationFindResultPayload> midWays) {
        String request = getMidWays(midWays);
        // When the system version string contains EmotionUI_10, the link carries the address type
        // rather than coordinates, with coord_type=bd09ll fixed in the template.
        if (PackageUtil.getFakeEmuiVersion().contains(OLD_EMUI_VERSION)) {
            DraleRiaLog.info(TAG, "goCarHomeOrCompany old method");
            String mapLink =
                    String.format(Locale.ROOT, CAR_MAP_HOME_OR_COMPANY_ADDRESS_URL, basicUrl.get(), type);
            mapLink += getRequestFromPhoneUrl() + request;
            // mapLink is reassigned above, so it is not effectively final and has to be copied
            // before a lambda can capture it.
            String finalMapLink = mapLink;
            VoiceTtsManager.getInstance().speakWithCallback(IntentContextHolder.getInstance().getContext(),
                    () -> startAction(finalMapLink, IVoiceNavigationController.WakeupMode.CAR_MODE));
            return;
        }

        // Only the exact string "home" selects homeAddress, and any other type, including null,
        // falls through to companyAddress.
        final Optional<ProfileAddress> address = NavigationApplicationHelper.getAddressOptional(
                MAP_NAVIGATION_TYPE_HOME.equals(type) ? "homeAddress" : "companyAddress");
        if (!address.isPresent()) {
            DraleRiaLog.info(TAG, "goCarHomeOrCompany Ids no address");
            return;
        }
        DraleRiaLog.info(TAG, "goCarHomeOrCompany");
        // Example: base B with latitude 31.2 and longitude 121.5 gives
        // B/navi?src=com.huawei.hicar&coord_type=gcj02&location=31.2,121.5, followed by the
        // phone-url suffix and the via points.
        StringBuilder mapLinkBuilder =
                new StringBuilder(String.format(Locale.ROOT, "%s/navi?src=com.huawei.hicar&coord_type=",
                        basicUrl.get()))
                        .append(COORDINATE_TYPE)
                        .append("&location=")
                        .append(address.get().getLatitude() + "," + address.get().getLongitude());
        mapLinkBuilder.append(getRequestFromPhoneUrl()).append(request);
        // The map is launched from the callback passed to speakWithCallback rather than directly.
        // A missing address returns above, so nothing is spoken in that case.
        VoiceTtsManager.getInstance().speakWithCallback(IntentContextHolder.getInstance().getContext(),
                () -> startAction(mapLinkBuilder.toString(), IVoiceNavigationController.WakeupMode.CAR_MODE));
    }

    private void goPhoneHomeOrCompany(String type, Optional<String> basicUrl) {
        // For old map versions the subclass builds a type-based URL. Newer versions need the
        // stored address and a subclass lookup URL built from it.
        if (CollectionUtils.isOldMapVersion()) {
            DraleRiaLog.info(TAG, "goPhoneHomeOrCompany old method");
            String mapLink = getHomeOrCompanyUrl(type, basicUrl.get());
            startAction(mapLink, IVoiceNavigationController.WakeupMode.PHONE_MODE);
            return;
        }
        String param = MAP_NAVIGATION_TYPE_HOME.equals(type) ? "homeAddress" : "companyAddress";
        final Optional<ProfileAddress> address = NavigationApplicationHelper.getHomeOrCompanyAddress(param);
        if (!address.isPresent()) {
            DraleRiaLog.warn(TAG, "goPhoneHomeOrCompany Ids no address");
            return;
        }
        DraleRiaLog.info(TAG, "goPhoneHomeOrCompany");
        String mapLink = getLookUpUrl(basicUrl.get(), address.get());
        // Unlike the car path, the phone path launches at once, with no speech and no via points.
        startAction(mapLink, IVoiceNavigationController.WakeupMode.PHONE_MODE);
    }

    /**
     * Returns "" for a null or empty list, and also when every entry was skipped. Otherwise it
     * returns "&viaPoints=" followed by {"viaPoints":[{"name":..,"lng":..,"lat":..},...]},
     * appended URL-encoded.
     */
    private String getMidWays(List<NavigationFindResultPayload> midWaysPayloads) {
        if (midWaysPayloads == null || midWaysPayloads.isEmpty()) {
            return "";
        }
        JSONArray viaPoints = new JSONArray();
        StringBuilder requestBuilder = new StringBuilder(INIT_CAPACITY);
        for (NavigationFindResultPayload place : midWaysPayloads) {
            // Example: a list [A, null, B] yields a two-element array, because a null entry or one
            // whose JSON put fails is dropped rather than stopping the whole request.
            Optional<JSONObject> point = createViaPoint(place);
            if (!point.isPresent()) {
                continue;
            }
            viaPoints.put(point.get());
        }
        // If every entry was dropped, nothing is appended and the link carries no viaPoints
        // parameter at all.
        if (viaPoints.length() != 0) {
            JSONObject result = createViaPoints(viaPoints);
            requestBuilder.append("&viaPoints=");
            // Uri.encode percent-encodes the JSON so its braces, quotes and commas travel as a
            // single query value.
            requestBuilder.append(Uri.encode(result.toString()));
        }
        return requestBuilder.toString();
    }

    private Optional<JSONObject> createViaPoint(NavigationFindResultPayload place) {
        if (place == null) {
            DraleRiaLog.error(() -> "BaseNavigationController createViaPoint fail place");
            return Optional.empty();
        }
        JSONObject finalPoint = new JSONObject();
        // A failing put discards the whole point, so a partly filled object is never added to the
        // array.
        try {
            finalPoint.put("name", place.getName());
            finalPoint.put("lng", place.getLongitude());
            finalPoint.put("lat", place.getLatitude());
        } catch (JSONException ignore) {
            DraleRiaLog.error(TAG, "createViaPoint fail");
            return Optional.empty();
        }
        return Optional.ofNullable(finalPoint);
    }

    private JSONObject createViaPoints(JSONArray jsonArray) {
        JSONObject viaPoints = new JSONObject();
        try {
            viaPoints.put("viaPoints", jsonArray);
        } catch (JSONException ignore) {
            DraleRiaLog.error(TAG, "createViaPoints fail parse json");
        }
        return viaPoints;
    }
}
