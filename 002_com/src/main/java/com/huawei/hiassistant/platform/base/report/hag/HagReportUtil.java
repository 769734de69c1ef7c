/*
 * Builds an Android Intent that carries one operation receipt as nested JSON, and decides which
 * header keys call for such a receipt. generateOperationIntent is the entry point: it sets the
 * routing extras, then generateReceiptList wraps a single Receipt from generateReceipt together
 * with an EndPoint describing this device and the current voice language (generateEndpoint and
 * generateDevice). generateReportMsg then nests that payload under operationInfo.events[0]. The
 * device-type map is filled once in the static block and is only read after that.
 */
package com.huawei.hiassistant.platform.base.report.hag;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.adapter.emuiadapter.SystemProxyFactory;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.util.DeviceUtil;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.PackageUtil;
import com.huawei.hiassistant.platform.base.util.PropertyUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * HAG运营回执上报工具类
 *
 */
public class HagReportUtil {
    private static final String TAG = "HagReportUtil";

    private static final String SENDER_HAG = "hiVoiceApp";

    private static final String RECEIVER_HAG = "hag";

    private static final String MSG_NAME_RECEIPT = "putActivityReceipt";

    /**
     * Numeric device-type codes sent in the receipt; DEVICE_TYPE_INVALID is what generateDevice
     * sends when the device name is null or not a key of RECEIPT_DEVICE_TYPE_MAP.
     */
    private static final int DEVICE_TYPE_PHONE = 0;
    private static final int DEVICE_TYPE_SPEAKER = 1;
    private static final int DEVICE_TYPE_PAD = 2;
    private static final int DEVICE_TYPE_HD = 3;
    private static final int DEVICE_TYPE_WATCH = 4;
    private static final int DEVICE_TYPE_CAR = 5;
    private static final int DEVICE_TYPE_INVALID = -1;

    /**
     * isNeedReceipt matches these keys exactly and case-sensitively through List.contains.
     */
    private static final List<String> RECEIPT_HEADER_KEY_LIST = Arrays
            .asList("Command.Deeplink", "UserInteraction.WebView",
                    "Command.QuickApp");

    /**
     * A plain HashMap that is written only in the static block below and read afterward. Two watch
     * names share code 4.
     */
    private static final Map<String, Integer> RECEIPT_DEVICE_TYPE_MAP = new HashMap<>();

    static {
        RECEIPT_DEVICE_TYPE_MAP.put("phone", DEVICE_TYPE_PHONE);
        RECEIPT_DEVICE_TYPE_MAP.put("speaker", DEVICE_TYPE_SPEAKER);
        RECEIPT_DEVICE_TYPE_MAP.put("pad", DEVICE_TYPE_PAD);
        RECEIPT_DEVICE_TYPE_MAP.put("hd", DEVICE_TYPE_HD);
        RECEIPT_DEVICE_TYPE_MAP.put("sportWatch", DEVICE_TYPE_WATCH);
        RECEIPT_DEVICE_TYPE_MAP.put("intelligentWatch", DEVICE_TYPE_WATCH);
        RECEIPT_DEVICE_TYPE_MAP.put("builtinCar", DEVICE_TYPE_CAR);
    }

    /**
     * 是否需要上报回执.
     *
     * @param headerKey headerKey
     * @return true/false
     */
    public static boolean isNeedReceipt(String headerKey) {
        // A null or unknown key gives false, because the list holds only these three non-null
        // strings.
        return RECEIPT_HEADER_KEY_LIST.contains(headerKey);
    }

    /**
     * 生成回执Intent.
     *
     * @param operateChips 回执数据
     * @return Intent对象
     */
    public static Intent generateOperationIntent(OperateChips operateChips) {
        // A null chip, or one that needs no receipt, yields an empty Intent with no extras rather
        // than null.
        if (operateChips == null || !operateChips.isNeedReceipt()) {
            return new Intent();
        }
        Intent intent = new Intent();
        intent.putExtra("messageName", MSG_NAME_RECEIPT);
        intent.putExtra("sender", SENDER_HAG);
        intent.putExtra("receiver", RECEIVER_HAG);

        JsonElement jsonElement = generateReceiptList(operateChips);
        // The receipt payload becomes events[0].payload under a header with name "receipt" and
        // namespace "operation".
        JsonObject jsonObject = generateReportMsg("receipt", "operation", jsonElement);

        // The extra is a JSON string shaped like
        // {"operationInfo":{"events":[{"header":{...},"payload":{"endpoint":...,"receiptList":[...]}}]}}.
        intent.putExtra("OperationMsg", jsonObject.toString());
        return intent;
    }

    private static Receipt generateReceipt(OperateChips operateChips) {
        Receipt receipt = new Receipt();
        receipt.setActivityId(operateChips.getActivityId());
        receipt.setReceiptType(operateChips.getReceiptType());
        // Every receipt gets the fixed action type "USE", and its timestamp is the build time in
        // epoch milliseconds.
        receipt.setActionType("USE");
        receipt.setLinkType(operateChips.getLinkType());
        receipt.setPromotionTraceId(operateChips.getPromotionTraceId());
        receipt.setTs(System.currentTimeMillis());
        return receipt;
    }

    private static JsonElement generateReceiptList(OperateChips operateChips) {
        List<Receipt> receipts = new ArrayList<>();
        // The list always holds exactly one receipt.
        receipts.add(generateReceipt(operateChips));

        ReceiptPayload payload = new ReceiptPayload();
        // The endpoint is rebuilt on every call, so each receipt carries the current device and
        // language values.
        payload.setEndpoint(generateEndpoint());
        payload.setReceiptList(receipts);

        return GsonUtils.toJsonElement(payload);
    }

    private static EndPointDevice generateDevice(Context context) {
        EndPointDevice endPointDevice = new EndPointDevice();
        endPointDevice.setDeviceId(DeviceUtil.getUdid());
        endPointDevice.setBrand(PropertyUtil.getBrand());
        // If getDeviceName returns null, or a name that is not a map key, get yields null, the
        // Optional becomes empty and -1 is sent. For example, "sportWatch" maps to 4.
        endPointDevice.setDeviceType(Optional.ofNullable(DeviceUtil.getDeviceName())
                .map(RECEIPT_DEVICE_TYPE_MAP::get).orElse(DEVICE_TYPE_INVALID));
        // Build.PRODUCT is used when the model is null or empty.
        endPointDevice.setPhoneType(TextUtils.isEmpty(DeviceUtil.getDeviceModel())
                ? Build.PRODUCT : DeviceUtil.getDeviceModel());
        endPointDevice.setOsVer(Build.VERSION.RELEASE);
        endPointDevice.setRomVer(Build.DISPLAY);
        endPointDevice.setSysVer(SystemProxyFactory.getProxy().getEmuiVersion());
        // context must be non-null; this reports the version of the app's own package.
        endPointDevice.setPrdVer(PackageUtil.getAppVersion(context, context.getPackageName()));
        return endPointDevice;
    }

    private static EndPoint generateEndpoint() {
        EndPoint endPoint = new EndPoint();
        endPoint.setDevice(generateDevice(IAssistantConfig.getInstance().getAppContext()));
        // language and locale both take the voice language, while sysLocale takes only the
        // language code of the default Locale, with no region.
        endPoint.setLanguage(IAssistantConfig.getCurrentVoiceLang());
        endPoint.setSysLocale(Locale.getDefault().getLanguage());
        endPoint.setLocale(IAssistantConfig.getCurrentVoiceLang());
        return endPoint;
    }

    private static JsonObject generateReportMsg(String messageName, String namespace,
                                                JsonElement jsonElement) {
        JsonObject headerJsonObject = new JsonObject();
        headerJsonObject.addProperty("name", messageName);
        headerJsonObject.addProperty("namespace", namespace);

        JsonObject eventsJsonObject = new JsonObject();
        eventsJsonObject.add("header", headerJsonObject);
        eventsJsonObject.add("payload", jsonElement);

        JsonArray eventsJsonArray = new JsonArray();
        eventsJsonArray.add(eventsJsonObject);

        JsonObject eventsHeaderJsonObject = new JsonObject();
        eventsHeaderJsonObject.add("events", eventsJsonArray);

        JsonObject operationInfoJsonObject = new JsonObject();
        operationInfoJsonObject.add("operationInfo", eventsHeaderJsonObject);

        // The message is serialised a second time only for this debug log, which includes the
        // device id.
        KitLog.debug(TAG, "ReportMsg: " + GsonUtils.toJson(operationInfoJsonObject));
        return operationInfoJsonObject;
    }

    /**
     * The private constructor keeps this static-only class from being instantiated.
     */
    private HagReportUtil() {
    }
}
