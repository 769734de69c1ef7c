/*
 * Turns a voice request to open or close car windows into a command for the car, and turns the
 * car's reply into a spoken result. executeControl stores the listener and checks the request and
 * percent support. openWindow or closeWindow then map the spoken location to a field through
 * tables built from resources, and if the vehicle status store reports that window as supported,
 * sendWindowCommand sends a nested JSON payload. The car's reply arrives later through
 * handleResponse, which stores the per-window statuses and builds a sentence from getWindowType
 * and the name table. The listener is shared state: notifyResult reports through it and then
 * clears it, so a listener set by executeControl receives one result.
 */
package vehicle.control;

import android.content.res.Resources;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.hicar.R;
import com.huawei.draleria.base.entity.VehicleControlBean;
import com.huawei.draleria.base.voice.CarControlDirectiveListener;

import app.cardata.CarDataChannelManager;
import app.carcontrol3.CarControlMgrImpl;
import app.carcontrol3.VehicleStatusManager;
import app.util3.DraleRiaLog;
import app.voice.directive.DirectiveCallbackUtil;

import app.exception.CarChannelNotFoundException;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.hicar.common.voice.VoiceStringUtil;

/**
 * 车窗控制，参数获取，响应处理
 *
 */
public class VehicleWindowManager {
    private static final String TAG = "VehicleWindowManager ";

    private static final String WINDOW_CLOSE = "close";

    private static final String WINDOW_OPEN = "open";

    private static final String ALL_FIELD = "all";

    private static final String BACK_FIELD = "back";

    private static final String FRONT_FIELD = "front";

    private static final String RIGHT_FRONT_FIELD = "rightFront";

    private static final String RIGHT_BACK_FIELD = "rightBack";

    private static final String LEFT_FRONT_FIELD = "leftFront";

    private static final String LEFT_BACK_FIELD = "leftBack";

    /**
     * Created lazily by getInstance under the class lock, so every caller shares the same tables
     * and listener.
     */
    private static VehicleWindowManager instance;

    /**
     * Maps both the display name and the alias of each window to its location key, so either
     * spoken form resolves to the same field.
     */
    private Map<String, String> windowLocations;

    /**
     * Reverse table from location key to display name, used by findLocationName to put a window's
     * name into the spoken reply.
     */
    private Map<String, String> windowNames;

    /**
     * The three arrays are parallel: index i of each describes the same window.
     */
    private String[] windowNameArray;

    private String[] windowAliasArray;

    private String[] windowLocationKeyArray;

    /**
     * Listener of the request in progress; executeControl sets it and notifyResult clears it after
     * reporting.
     */
    private CarControlDirectiveListener listener;

    private VehicleWindowManager() {
        Resources resources = CarApplication.getAppContext().getResources();
        windowNameArray = resources.getStringArray(R.array.windows_array);
        windowAliasArray = resources.getStringArray(R.array.windows_alias_array);
        // The arrays must be loaded before initWindowLocations, which reads all three; if their
        // lengths disagree, both maps stay null.
        windowLocationKeyArray = resources.getStringArray(R.array.windows_location_key_array);
        initWindowLocations();
        reset();
    }

    /**
     * Returns the location key for a spoken name or alias, or "" when it is empty or unknown; ""
     * then fails isWindowSupported, so the user hears the not-supported sentence.
     */
    private String toWindowField(String windowLoc) {
        if (TextUtils.isEmpty(windowLoc)) {
            DraleRiaLog.warn(TAG, "windows location field is valid");
            return "";
        }
        String windowField = windowLocations.get(windowLoc);
        if (!TextUtils.isEmpty(windowField)) {
            return windowField;
        }
        return "";
    }

    private void notifyResult(int result, String speech) {
        DirectiveCallbackUtil.notifyResult(result, speech, listener);
        listener = null;
    }

    public static synchronized VehicleWindowManager getInstance() {
        if (instance == null) {
            instance = new VehicleWindowManager();
        }
        return instance;
    }

    /**
     * For a single window the name is used whatever status it reports; for front, back or all, at
     * least one member window must report the requested status. Example: the reply has
     * leftFrontStatus "close" and rightFrontStatus "open", and status is "close"; getWindowType
     * gives front, leftFront matches, so the front name is formatted into the closed sentence.
     */
    private String buildResponse(JSONObject response, String status) {
        String leftFront = response.optString("leftFrontStatus");
        String rightFront = response.optString("rightFrontStatus");
        String leftback = response.optString("leftBackStatus");
        String rightBack = response.optString("rightBackStatus");
        String windoField = getWindowType(response);
        String rsp = null;
        switch (windoField) {
            case LEFT_FRONT_FIELD:
            case RIGHT_FRONT_FIELD:
            case LEFT_BACK_FIELD:
            case RIGHT_BACK_FIELD:
                String fieldString = findLocationName(windoField);
                rsp = fieldString;
                break;
            case FRONT_FIELD:
                if (status.equals(leftFront) || status.equals(rightFront)) {
                    rsp = findLocationName(FRONT_FIELD);
                }
                break;
            case BACK_FIELD:
                if (status.equals(leftback) || status.equals(rightBack)) {
                    rsp = findLocationName(BACK_FIELD);
                }
                break;
            case ALL_FIELD:
                if (status.equals(leftFront) || status.equals(rightFront) || status.equals(leftback)
                    || status.equals(rightBack)) {
                    // All windows get a fixed sentence with no window name to format in.
                    return WINDOW_CLOSE.equalsIgnoreCase(status) ?
                        VoiceStringUtil.getString2(R.string.vehicle_all_windows_closed) :
                        VoiceStringUtil.getString2(R.string.vehicle_all_windows_opened);
                }
                break;
            default:
                break;
        }
        // rsp is still null when no member window of front, back or all reached the status, and
        // empty when no name is found for the key.
        if (TextUtils.isEmpty(rsp)) {
            return VoiceStringUtil.getString2(R.string.vehicle_windows_not_supported);
        }
        return WINDOW_CLOSE.equalsIgnoreCase(status) ?
            String.format(Locale.ROOT, VoiceStringUtil.getString2(R.string.vehicle_windows_closed), rsp) :
            String.format(Locale.ROOT, VoiceStringUtil.getString2(R.string.vehicle_windows_opened), rsp);
    }

    private void closeWindow(String percent, String windowLoc) throws JSONException {
        String windowField;
        // With no location, closing targets all windows.
        if (TextUtils.isEmpty(windowLoc)) {
            windowField = ALL_FIELD;
        } else {
            windowField = toWindowField(windowLoc);
        }
        if (!isWindowSupported(windowField)) {
            notifyResult(1,
                VoiceStringUtil.getString2(R.string.vehicle_windows_not_supported));
            return;
        }
        sendWindowCommand(WINDOW_CLOSE, windowField, percent);
    }

    private void openWindow(String percent, String windowLoc) throws JSONException {
        String windowField;
        // With no location, opening targets only the left front window, unlike closing.
        if (TextUtils.isEmpty(windowLoc)) {
            windowField = LEFT_FRONT_FIELD;
        } else {
            windowField = toWindowField(windowLoc);
        }
        if (!isWindowSupported(windowField)) {
            DraleRiaLog.warn(TAG, "Window not Support Control");
            notifyResult(1,
                VoiceStringUtil.getString2(R.string.vehicle_windows_not_supported));
            return;
        }
        sendWindowCommand(WINDOW_OPEN, windowField, percent);
    }

    private void initWindowLocations() {
        // Each name and each alias points to the same key; if a name or alias repeats, the later
        // index overwrites the earlier entry.
        if (windowNameArray == null || windowLocationKeyArray == null
            || windowNameArray.length != windowLocationKeyArray.length
            || windowAliasArray.length != windowLocationKeyArray.length) {
            DraleRiaLog.info(TAG, "init window location array failed");
            return;
        }

        windowLocations = new ConcurrentHashMap<>(windowNameArray.length);
        windowNames = new ConcurrentHashMap<>(windowNameArray.length);
        for (int i = 0; i < windowNameArray.length; i++) {
            windowNames.put(windowLocationKeyArray[i], windowNameArray[i]);
            windowLocations.put(windowNameArray[i], windowLocationKeyArray[i]);
            windowLocations.put(windowAliasArray[i], windowLocationKeyArray[i]);
        }
    }

    private boolean isWindowSupported(String field) {
        if (TextUtils.isEmpty(field)) {
            DraleRiaLog.info(TAG, "field is null");
            return false;
        }
        boolean result = false;
        DraleRiaLog.info(TAG, "isWindowSupportControl: field is " + field);
        // A group counts as supported when any one member window is. Example: front with leftFront
        // "true" and rightFront "false" gives true, and the command is still sent for the whole
        // front.
        switch (field) {
            case ALL_FIELD:
                result = getStatus(LEFT_FRONT_FIELD) || getStatus(LEFT_BACK_FIELD) || getStatus(RIGHT_BACK_FIELD)
                    || getStatus(RIGHT_FRONT_FIELD);
                break;
            case BACK_FIELD:
                result = getStatus(RIGHT_BACK_FIELD) || getStatus(LEFT_BACK_FIELD);
                break;
            case FRONT_FIELD:
                result = getStatus(LEFT_FRONT_FIELD) || getStatus(RIGHT_FRONT_FIELD);
                break;
            default:
                result = getStatus(field);
                break;
        }
        DraleRiaLog.info(TAG, "the isSupportVoiceControl is " + result);
        return result;
    }

    private boolean getStatus(String windowStatus) {
        // True only when the status store holds exactly the string "true" for this key; any other
        // value, including null, means unsupported.
        return Boolean.TRUE.toString().equals(VehicleStatusManager.getInstance().getStatus(windowStatus));
    }

    private boolean isPercentSupported() {
        return Boolean.TRUE.toString().equals(
            VehicleStatusManager.getInstance().getStatus("isPercentSupport"));
    }

    private void sendWindowCommand(String status, String windowField, String percent) throws JSONException {
        // The payload is {"VehicleControl":{"vehicleWindow":{"intent","windowType","percent"}}}
        // encoded as UTF-8, and the intent is also passed as the command name alongside
        // "WindowSwitch".
        JSONObject window = new JSONObject();
        window.put("intent", status);
        window.put("windowType", windowField);
        window.put("percent", percent);

        JSONObject vehicleControlJson = new JSONObject();
        vehicleControlJson.put("vehicleWindow", window);
        JSONObject paramJson = new JSONObject();
        paramJson.put("VehicleControl", vehicleControlJson);
        byte[] payload = paramJson.toString().getBytes(CommonUtil.UTF8);
        try {
            // A successful send reports nothing here; the result is reported later by
            // handleResponse when the car replies.
            CarDataChannelManager.getInstance().getVehicleCommandMgr().sendCommandToCar(payload, status,
                "WindowSwitch");
        } catch (CarChannelNotFoundException exception) {
            DraleRiaLog.error(TAG, "CarChannelNotFoundException");
            // Without a channel, the request ends with result -1 and no speech.
            notifyResult(-1, null);
        }
    }

    private String findLocationName(String location) {
        if (windowLocations == null || windowLocations.size() <= 0) {
            DraleRiaLog.warn(TAG, "mWindowLocationPairs init failed");
            return "";
        }

        // Linear scan of the key-to-name table; returns "" when the key has no name.
        for (Map.Entry<String, String> entry : windowNames.entrySet()) {
            if (location.equals(entry.getKey())) {
                return entry.getValue();
            }
        }

        return "";
    }

    /**
     * A window's status is stored only when it equals the requested status, so a window that did
     * not reach it keeps its earlier stored value.
     */
    private void saveWindowStatus(JSONObject response, String status) {
        String leftFrontStatus = response.optString("leftFrontStatus");
        if (status.equals(leftFrontStatus)) {
            VehicleStatusManager.getInstance().updateStatus("leftFrontStatus",
                leftFrontStatus);
        }

        String rightFrontStatus = response.optString("rightFrontStatus");
        if (status.equals(rightFrontStatus)) {
            VehicleStatusManager.getInstance().updateStatus("rightFrontStatus",
                rightFrontStatus);
        }

        String leftBackStatus = response.optString("leftBackStatus");
        if (status.equals(leftBackStatus)) {
            VehicleStatusManager.getInstance().updateStatus("leftBackStatus",
                leftBackStatus);
        }

        String rightBackStatus = response.optString("rightBackStatus");
        if (status.equals(rightBackStatus)) {
            VehicleStatusManager.getInstance().updateStatus("rightBackStatus",
                rightBackStatus);
        }

        DraleRiaLog.info(TAG, "leftFront-" + leftFrontStatus + " rightFront-" + rightFrontStatus
            + " leftBack" + leftBackStatus + " rightBack" + rightBackStatus);
    }

    private void reset() {
    }

    /**
     * 获取车窗字段
     *
     * @param response cmd
     * @return 字段
     */
    public String getWindowType(JSONObject response) {
        // Order decides the field: all four statuses present gives all, then both front, then both
        // back, then the first single present in the order leftFront, rightFront, leftBack,
        // rightBack. Present means non-empty, whether open or close. Example: only leftFront and
        // leftBack present gives leftFront, not back.
        if (response == null) {
            DraleRiaLog.warn(TAG, "response wrong");
            return "";
        }
        String leftFront = response.optString("leftFrontStatus");
        String rightFront = response.optString("rightFrontStatus");
        String leftBack = response.optString("leftBackStatus");
        String rightBack = response.optString("rightBackStatus");

        if (!TextUtils.isEmpty(leftFront) && !TextUtils.isEmpty(rightFront)
            && !TextUtils.isEmpty(leftBack) && !TextUtils.isEmpty(rightBack)) {
            return ALL_FIELD;
        }
        if (!TextUtils.isEmpty(leftFront) && !TextUtils.isEmpty(rightFront)) {
            return FRONT_FIELD;
        }
        if (!TextUtils.isEmpty(leftBack) && !TextUtils.isEmpty(rightBack)) {
            return BACK_FIELD;
        }
        if (!TextUtils.isEmpty(leftFront)) {
            return LEFT_FRONT_FIELD;
        }
        if (!TextUtils.isEmpty(rightFront)) {
            return RIGHT_FRONT_FIELD;
        }
        if (!TextUtils.isEmpty(leftBack)) {
            return LEFT_BACK_FIELD;
        }
        if (!TextUtils.isEmpty(rightBack)) {
            return RIGHT_BACK_FIELD;
        }
        return "";
    }

    /**
     * 控制结果响应
     *
     * @param command     控制指令
     * @param windowField 车窗字段
     * @param response    结果
     */
    public void handleResponse(String command, String windowField, JSONObject response) {
        // windowField is only checked for emptiness; the window type used for the reply is derived
        // again from the response.
        if (TextUtils.isEmpty(command) || response == null || TextUtils.isEmpty(windowField)) {
            DraleRiaLog.warn(TAG, "the lasted command or response is null" + response);
            notifyResult(-1, null);
            return;
        }
        String rsp = "";
        // Result 0 is kept only for an open or close command that yields a non-empty sentence; an
        // unknown command or an empty sentence gives -1.
        int result = 0;
        if (WINDOW_OPEN.equalsIgnoreCase(command)) {
            saveWindowStatus(response, WINDOW_OPEN);
            rsp = buildResponse(response, WINDOW_OPEN);
        } else if (WINDOW_CLOSE.equalsIgnoreCase(command)) {
            saveWindowStatus(response, WINDOW_CLOSE);
            rsp = buildResponse(response, WINDOW_CLOSE);
        } else {
            result = -1;
            DraleRiaLog.info(TAG, "nothing to do");
        }
        if (TextUtils.isEmpty(rsp)) {
            result = -1;
        }
        notifyResult(result, rsp);
    }

    /**
     * 处理车窗操作请求
     *
     * @param vehicleControlBean 请求参数
     * @param listener           监听
     */
    public void executeControl(VehicleControlBean vehicleControlBean, CarControlDirectiveListener listener) {
        // Stored first, so every early return below reports through this listener.
        this.listener = listener;
        // check vehicle control
        if (!CarControlMgrImpl.isVehicleControl(vehicleControlBean)) {
            DraleRiaLog.warn(TAG, "vehicleControl invalid");
            notifyResult(-1, "");
            return;
        }
        // check window param
        if (!"WindowSwitch".equals(vehicleControlBean.getName())) {
            DraleRiaLog.warn(TAG, "param invalid");
            notifyResult(-1, "");
            return;
        }

        // All three values come from the request payload; a missing one is treated as empty by the
        // checks that follow.
        String percent = CommonUtil.getJsonProperty("percent", vehicleControlBean.getPayload());
        String command = CommonUtil.getJsonProperty("action", vehicleControlBean.getPayload());
        String windowLoc = CommonUtil.getJsonProperty("windowType", vehicleControlBean.getPayload());
        DraleRiaLog.info(TAG, "percent-" + percent + " action-" + command + " windowLoc" + windowLoc);
        // A percent the car cannot honour is refused with result 1 before any command is sent.
        if (!TextUtils.isEmpty(percent) && !isPercentSupported()) {
            DraleRiaLog.warn(TAG, "Window not Support Percent Control");
            notifyResult(1,
                VoiceStringUtil.getString2(R.string.vehicle_windows_not_supported));
            return;
        }
        if (TextUtils.isEmpty(percent)) {
           // With no percent, the command asks for full travel.
           percent = "100";
        }
        try {
            if (WINDOW_OPEN.equalsIgnoreCase(command)) {
                openWindow(percent, windowLoc);
            } else if (WINDOW_CLOSE.equalsIgnoreCase(command)) {
                closeWindow(percent, windowLoc);
            } else {
                // Any action other than open or close gets result 1 with the not-supported
                // sentence.
                notifyResult(1,
                    VoiceStringUtil.getString2(R.string.vehicle_windows_not_supported));
            }
        } catch (JSONException exception) {
            // A failure building the command JSON ends the request with result -1 and empty
            // speech.
            DraleRiaLog.error(TAG, "json exception");
            notifyResult(-1, "");
        }
    }
}
